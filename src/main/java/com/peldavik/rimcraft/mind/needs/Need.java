package com.peldavik.rimcraft.mind.needs;

import com.peldavik.rimcraft.entity.ColonistEntity;

import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;

/**
 * A single need of a pawn.
 *
 * Subclasses either drain and get refilled by jobs (food, rest, joy), or
 * chase a target level (see {@link NeedSeeker}).
 *
 * Levels are stored in 0..max(). `percent()` returns cur / max().
 */
public abstract class Need {

    protected final ColonistEntity pawn;
    public final  NeedDef def;

    /** Current level; the storage is shared across all need kinds. */
    protected float cur;

    /**
     * cur starts at the raw base level; the tracker calls setInitialLevel() right after
     * construction, which rescales it by max() or applies a subclass's own start value.
     */
    protected Need(ColonistEntity pawn, NeedDef def) {
        this.pawn = pawn;
        this.def  = def;
        this.cur  = def.baseLevel;
    }

    // ── Public surface ────────────────────────────────────────────────────

    public float level() { return cur; }

    /** Set the level directly; clamps to [0, max]. Use sparingly — interval()
     *  is the regular update path. */
    public void setLevel(float v) { this.cur = Mth.m_14036_(v, 0f, max()); }

    /** Maximum level. */
    public float max() { return 1f; }

    /** Ratio for UI bars. */
    public float percent() { return cur / max(); }

    /** Applies the per-interval delta. Called by the tracker every interval. */
    public abstract void interval();

    /** Set the initial value. Default is the def's base level; subclasses
     *  may add jitter. */
    public void setInitialLevel() { this.cur = def.baseLevel * max(); }

    /** Localised current-state descriptor. */
    public Component stateLabel() { return Component.m_237119_(); }

    /** Convenience for subclasses. */
    protected boolean frozenWhileSleeping() {
        return pawn.isAsleep();
    }
}
