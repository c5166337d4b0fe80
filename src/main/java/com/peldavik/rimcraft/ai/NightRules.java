package com.peldavik.rimcraft.ai;

import com.peldavik.rimcraft.ai.think.JobGivers;
import com.peldavik.rimcraft.colony.ColonyBase;
import com.peldavik.rimcraft.core.RimTime;
import com.peldavik.rimcraft.entity.ColonistEntity;
import com.peldavik.rimcraft.rooms.RoomMemory;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LightLayer;

/**
 * Night-time safety rules for colonists.
 */
public final class NightRules {
    /** Block light at or above which a spot counts as lit. */
    public static final int LIT = 10;

    private NightRules() {}

    /**
     * Must the pawn stay somewhere safe? After dark, unless drafted, downed or in a mental state,
     * only if it has shelter and isn't scheduled to work.
     */
    public static boolean mustStaySafe(ColonistEntity p) {
        // All conditions must hold. A pawn with no shelter is never forced to stay safe, because
        // there is nowhere to go.
        return RimTime.isDark(p.m_9236_()) && !p.combat.isDrafted() && !p.isDowned() && !p.mental.active()
                && hasShelter(p) && p.schedule.current(p.m_9236_()) != Schedule.Assignment.WORK;
    }

    /**
     * Is there any shelter at all? Known rooms; for wild pawns a home position;
     * otherwise at least one colony building.
     */
    public static boolean hasShelter(ColonistEntity p) {
        if (!p.roomMemory.rooms().isEmpty()) return true;
        // A home position counts only for wild pawns, and only when no room is known.
        if (p.isWild()) return p.homePos != null;
        return p.m_9236_() instanceof ServerLevel sl && !ColonyBase.get(sl).buildings().isEmpty();
    }

    /** A spot is safe if lit, inside a known room, or roofed and close to a colony building. */
    public static boolean isSafe(ColonistEntity p, BlockPos pos) {
        Level level = p.m_9236_();
        // Either of the two checked cells reaching LIT makes the spot lit.
        boolean lit = level.m_45517_(LightLayer.BLOCK, pos) >= LIT
                || level.m_45517_(LightLayer.BLOCK, pos.m_7494_()) >= LIT;
        if (lit) return true;
        if (p.roomMemory.roomAt(pos) != null) return true;
        // roofed and within 8 blocks of the nearest building's inside
        if (level instanceof ServerLevel sl && !level.m_45527_(pos.m_7494_())) {
            var b = ColonyBase.get(sl).nearest(pos);
            // This is a squared distance: 64 = 8², so 8 blocks from the building's inside.
            return b != null && b.inside().m_123331_(pos) <= 64;
        }
        // Outside a ServerLevel, an unlit spot with no room is never safe.
        return false;
    }

    /** Is the pawn's current spot safe (or is it asleep)? */
    public static boolean isSafeHere(ColonistEntity p) {
        // A sleeping pawn counts as safe wherever it lies.
        return p.isAsleep() || isSafe(p, p.m_20183_());
    }

    /**
     * Where to go for safety: own bedroom, then the nearest common area, then a sleepable room,
     * then a lit spot nearby.
     */
    @Nullable
    public static BlockPos safeSpot(ColonistEntity p) {
        RoomMemory rm = p.roomMemory;
        // own bedroom first
        if (p.ownedBed != null && p.ownsBedroom()) {
            RoomMemory.Room own = rm.roomAt(p.ownedBed);
            BlockPos cell = own == null ? null : reachableCell(p, own);
            if (cell != null) return cell;
        }
        // then the nearest common area
        RoomMemory.Room common = rm.nearestCommonArea();
        if (common != null) {
            BlockPos cell = reachableCell(p, common);
            if (cell != null) return cell;
        }
        // then any sleepable room, at most three tried
        List<RoomMemory.Room> rooms = rm.sleepableRooms();
        // At most three rooms × three samples each, so at most nine reachability checks before the
        // lit-spot fallback.
        for (int i = 0; i < rooms.size() && i < 3; i++) {
            BlockPos cell = reachableCell(p, rooms.get(i));
            if (cell != null) return cell;
        }
        // fall back to a lit spot nearby
        return JobGivers.GetRest.litSpot(p, 24);
    }

    @Nullable
    private static BlockPos reachableCell(ColonistEntity p, RoomMemory.Room room) {
        // Three random floor cells. Null if none is reachable, so the caller moves on to its next
        // option.
        for (int i = 0; i < 3; i++) {
            BlockPos cell = p.roomMemory.randomFloorCell(room);
            if (JobGivers.GetRest.reachable(p, cell)) return cell;
        }
        return null;
    }

    /** A safe spot for a short stroll nearby; `null` if nothing suitable is close at hand. */
    @Nullable
    public static BlockPos strollSpot(ColonistEntity p) {
        // the current room if the pawn is in one; otherwise a random safe cell close by
        RoomMemory.Room room = p.roomMemory.roomAt(p.m_20183_());
        // A cell in the current room is returned without a reachability or safety check.
        if (room != null) return p.roomMemory.randomFloorCell(room);
        // Six random tries at the pawn's height. This can return null even when safe cells exist
        // nearby.
        for (int i = 0; i < 6; i++) {
            BlockPos c = p.m_20183_().m_7918_(p.m_217043_().m_188503_(7) - 3, 0, p.m_217043_().m_188503_(7) - 3);
            if (isSafe(p, c)) return c;
        }
        return null;
    }
}
