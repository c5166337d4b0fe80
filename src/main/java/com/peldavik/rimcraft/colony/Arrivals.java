package com.peldavik.rimcraft.colony;

import com.peldavik.rimcraft.dialogue.Dialogue;
import com.peldavik.rimcraft.entity.ColonistEntity;
import com.peldavik.rimcraft.registry.RimEntities;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.levelgen.Heightmap;

/** Colonists joining the colony; the first one arrives on the first tablet craft. */
public final class Arrivals {
    /** Player tag: once the first colonist has joined, no new one arrives from the tablet. */
    public static final String FIRST_JOINED = "rimcraft_first_colonist";

    private Arrivals() {}

    /** A random walkable spot around {@code center} at a radius of random(min, max); null after 30 failed tries. */
    @Nullable
    public static BlockPos spotNear(ServerLevel level, BlockPos center, int min, int max) {
        RandomSource r = level.m_213780_();
        for (int i = 0; i < 30; i++) {
            // Angle is uniform over a full circle and d is the distance, so spots lie on a ring
            // around the centre rather than in a square.
            double a = r.m_188500_() * Math.PI * 2;
            // Math.max keeps the bound at least 1 when max < min, and d is then always min.
            // Example: min 12, max 20 gives a bound of 9, so d runs from 12 to 20.
            int d = min + r.m_188503_(Math.max(1, max - min + 1));
            int x = center.m_123341_() + (int) Math.round(Math.cos(a) * d);
            int z = center.m_123343_() + (int) Math.round(Math.sin(a) * d);
            // Only x and z matter here; the centre's y is used just to test whether the column is
            // loaded.
            if (!level.m_46805_(new BlockPos(x, center.m_123342_(), z))) continue; // loaded chunks only
            // The heightmap gives the first y above the top motion-blocking non-leaf block, so p
            // is the air cell standing on the surface.
            int y = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
            BlockPos p = new BlockPos(x, y, z);
            // The ground below must be free of fluid and have a sturdy top face.
            if (!level.m_6425_(p.m_7495_()).m_76178_()) continue; // no pawns on water
            if (!level.m_8055_(p.m_7495_()).m_60783_(level, p.m_7495_(), Direction.UP)) continue;
            // Both p and the block above must be air so the pawn has two blocks of headroom.
            if (!level.m_8055_(p).m_60795_() || !level.m_8055_(p.m_7494_()).m_60795_()) continue;
            return p;
        }
        return null;
    }

    /** Spawns a fresh colonist near the player (at the player's position if no spot is found)
     *  and sends it walking to them. Null if the pawn could not be created. */
    @Nullable
    public static ColonistEntity arrive(ServerPlayer player, int min, int max) {
        ServerLevel level = player.m_284548_();
        BlockPos at = spotNear(level, player.m_20183_(), min, max);
        // This fallback position is not checked for footing or headroom.
        if (at == null) at = player.m_20183_();
        ColonistEntity c = RimEntities.COLONIST.get().m_20615_(level);
        if (c == null) return null;
        c.m_7678_(at.m_123341_() + 0.5, at.m_123342_(), at.m_123343_() + 0.5,
                level.m_213780_().m_188501_() * 360f, 0f);
        // The pawn is initialised with the event spawn reason before it is added to the level.
        c.m_6518_(level, level.m_6436_(at), MobSpawnType.EVENT, null, null);
        // Home is where the player stood when the pawn arrived, not the spawn spot.
        c.homePos = player.m_20183_().m_7949_();
        level.m_7967_(c);
        c.m_21573_().m_5624_(player, 1.0);
        return c;
    }

    /** On first tablet craft — the first colonist comes to the colony. */
    public static void onTabletCrafted(ServerPlayer player) {
        CompoundTag root = player.getPersistentData();
        CompoundTag data = root.m_128469_(ServerPlayer.PERSISTED_NBT_TAG);
        // The flag is set before the spawn, so if the pawn cannot be created the next craft does
        // not try again.
        if (data.m_128471_(FIRST_JOINED)) return;
        data.m_128379_(FIRST_JOINED, true);
        // The sub-tag is written back because the lookup gives a detached tag when the key is
        // absent.
        root.m_128365_(ServerPlayer.PERSISTED_NBT_TAG, data);

        ColonistEntity c = arrive(player, 12, 20);
        if (c == null) return;
        player.m_213846_(Component.m_237110_("rimcraft.event.first_colonist", c.m_7755_())
                .m_130940_(ChatFormatting.GREEN));
        Dialogue.say(c, "joined_colony");
    }
}
