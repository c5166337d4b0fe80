package com.peldavik.rimcraft.mind.needs;

import com.peldavik.rimcraft.entity.ColonistEntity;

import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;

/**
 * Mood. Seeker need whose target is derived from the pawn's total mood
 * offset from thoughts.
 *
 * The target is the def's base level plus the offset / 100, clamped to 0..1.
 */
public class NeedMood extends NeedSeeker {

    public NeedMood(ColonistEntity pawn, NeedDef def) { super(pawn, def); }

    /**
     * Example: base 0.5 with offset -30 gives 0.2. From base 0.5, offsets beyond ±50 hit the 0..1
     * bounds.
     */
    @Override public float instantLevel() {
        // Map ±100 mood offset → base ± 1.0.
        return Mth.m_14036_(def.baseLevel + pawn.thoughts.totalMoodOffset() / 100f, 0f, 1f);
    }

    @Override public void setInitialLevel() {
        // Starts at the target at once instead of seeking toward it from the base level.
        this.cur = instantLevel();
    }

    @Override public Component stateLabel() {
        float l = cur;
        String key;
        // Bands on the raw level with inclusive lower bounds: exactly 0.35 reads as neutral.
        if      (l < 0.05f) key = "broken";
        else if (l < 0.20f) key = "very_bad";
        else if (l < 0.35f) key = "bad";
        else if (l < 0.65f) key = "neutral";
        else if (l < 0.90f) key = "content";
        else                key = "happy";
        return Component.m_237115_("rimcraft.need.mood." + key);
    }
}
