package com.peldavik.rimcraft.combat;

import com.peldavik.rimcraft.ai.Reservations;
import com.peldavik.rimcraft.entity.ColonistEntity;

import java.util.EnumMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ProjectileWeaponItem;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.items.IItemHandler;

/**
 * The scans that feed gear acquisition: the colonist's known containers plus
 * a 16-block ground scan with a 6-block vertical reach.
 */
public final class GearSearch {

    private GearSearch() {}

    /**
     * Serves both as the horizontal half-width of the ground scan and as the distance scale of the
     * value falloff in consider.
     */
    public static final double GROUND_RADIUS = 16.0;
    /** Ammo pickups stop once the colonist carries this many rounds. */
    public static final int WANTED_AMMO = 32;

    public enum Kind { WEAPON, TOOL, AMMO }

    /** A scored upgrade: either a container slot or a ground item. */
    public record Choice(@Nullable BlockPos container, int slot,
                         @Nullable UUID groundItem, ItemStack stack, Kind kind) {}

    /**
     * A snapshot of what the colonist carries, taken once per search. Candidates are compared
     * against it rather than against changes made during the scan.
     */
    private static final class State {
        final ColonistEntity pawn;
        final float weapon;
        final Map<Gear.ToolKind, Float> tools = new EnumMap<>(Gear.ToolKind.class);
        final boolean freeSlot;
        @Nullable final Predicate<ItemStack> ammo;
        Choice best;
        float bestValue;

        State(ColonistEntity pawn) {
            this.pawn = pawn;
            this.weapon = Gear.bestWeaponScore(pawn);
            // Each kind appraised once: consider() runs per candidate and would
            // otherwise rescan the bag per kind per item.
            for (Gear.ToolKind k : Gear.ToolKind.values())
                tools.put(k, Gear.bestToolTier(pawn, k));
            this.freeSlot = Gear.hasFreeSlot(pawn);
            ItemStack ranged = Gear.rangedWeapon(pawn);
            // Ammo is only wanted while a ranged weapon is carried and fewer than WANTED_AMMO
            // rounds fit it. Otherwise the predicate is null and ammo is never chosen.
            this.ammo = ranged.m_41720_() instanceof ProjectileWeaponItem w
                    && Gear.countAmmo(pawn, ranged) < WANTED_AMMO ? w.m_6437_() : null;
        }

        void consider(ItemStack s, double distSq, @Nullable BlockPos container, int slot, @Nullable UUID ground) {
            if (s.m_41619_()) return;
            float value = 0f;
            Kind kind = null;
            // A weapon must beat the best carried score by more than 1; weapons
            // take precedence over tools, tools over ammo.
            float score = Gear.combatScore(pawn, s);
            // Example: with a best carried score of 2 (a fist), a candidate scoring 7 has value 5,
            // while one scoring 3 is rejected.
            if (score > weapon + 1f) {
                value = score - weapon;
                kind = Kind.WEAPON;
            }
            Gear.ToolKind tk = Gear.toolKind(s);
            // A tool needs a free bag slot, a job that wants it, and a tier beating the carried
            // one by more than 0.5.
            if (kind == null && tk != null && freeSlot && Gear.wantsTool(pawn, tk)
                    && Gear.toolTier(s, tk) > tools.get(tk) + 0.5f) {
                value = 0.5f;
                kind = Kind.TOOL;
            }
            if (kind == null && ammo != null && ammo.test(s)) {
                // Across candidates, ammo (0.8) outranks a tool (0.5) at equal distance, and any
                // accepted weapon is worth more than 1.
                value = 0.8f;
                kind = Kind.AMMO;
            }
            if (kind == null) return;
            // Value falls off with distance, so near choices win.
            value /= (float) (1.0 + Math.sqrt(distSq) / GROUND_RADIUS);
            // The comparison is strict, so the first candidate seen wins ties, and containers are
            // scanned before ground items.
            if (best == null || value > bestValue) {
                best = new Choice(container, slot, ground, s.m_41777_(), kind);
                bestValue = value;
            }
        }
    }

    /** The highest-tier {@code kind} tool in the reservable known containers.
     *  Ties break to the nearer container. */
    @Nullable
    public static Choice findTool(ColonistEntity pawn, Gear.ToolKind kind) {
        Choice best = null;
        float bestTier = 0f;
        double bestD = Double.MAX_VALUE;
        for (BlockPos p : pawn.surroundings.containers()) {
            if (!Reservations.canReserve(pawn, p)) continue;
            BlockEntity be = pawn.m_9236_().m_7702_(p);
            if (be == null) continue;
            IItemHandler h = be.getCapability(ForgeCapabilities.ITEM_HANDLER, null).resolve().orElse(null);
            if (h == null) continue;
            double d = pawn.m_20183_().m_123331_(p);
            for (int i = 0; i < h.getSlots(); i++) {
                ItemStack s = h.getStackInSlot(i);
                if (s.m_41619_() || Gear.toolKind(s) != kind) continue;
                float tier = Gear.toolTier(s, kind);
                // Higher tier wins, and an equal tier goes to the nearer container.
                if (tier > bestTier || (tier == bestTier && d < bestD)) {
                    best = new Choice(p, i, null, s.m_41777_(), Kind.TOOL);
                    bestTier = tier;
                    bestD = d;
                }
            }
        }
        return best;
    }

    /**
     * The best scored upgrade within reach: a stored item in a reservable
     * known container or a loose ground item that can be reserved. Null when
     * nothing clearly better exists — choices are weighed by distance so the
     * search never sends a pawn across the map for a small gain.
     */
    @Nullable
    public static Choice findUpgrade(ColonistEntity pawn) {
        State st = new State(pawn);

        // Known containers.
        for (BlockPos p : pawn.surroundings.containers()) {
            if (!Reservations.canReserve(pawn, p)) continue;
            BlockEntity be = pawn.m_9236_().m_7702_(p);
            if (be == null) continue;
            IItemHandler h = be.getCapability(ForgeCapabilities.ITEM_HANDLER, null).resolve().orElse(null);
            if (h == null) continue;
            double d = pawn.m_20183_().m_123331_(p);
            for (int i = 0; i < h.getSlots(); i++)
                st.consider(h.getStackInSlot(i), d, p, i, null);
        }

        // Ground: live drops without pickup delay that can be reserved.
        for (ItemEntity e : pawn.m_9236_().m_6443_(ItemEntity.class,
                pawn.m_20191_().m_82377_(GROUND_RADIUS, 6.0, GROUND_RADIUS),
                e -> e.m_6084_() && !e.m_32063_())) {
            if (!Reservations.canReserve(pawn, e.m_20183_())) continue;
            // Ground choices carry no container, slot -1 and the item's UUID. Container choices
            // carry the position and slot with a null UUID.
            st.consider(e.m_32055_(), pawn.m_20280_(e), null, -1, e.m_20148_());
        }
        return st.best;
    }
}
