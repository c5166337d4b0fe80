package com.peldavik.rimcraft.perception;

import com.peldavik.rimcraft.ai.Reservations;
import com.peldavik.rimcraft.entity.ColonistEntity;
import com.peldavik.rimcraft.mind.thoughts.ThoughtDef;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.items.IItemHandler;

/**
 * Scores food for a pawn and finds the best food in its inventory or in nearby
 * containers.
 *
 * <p>Score = 300 − distance + tier offset + the mood of the tier's thought
 * (through {@link #moodCurve}) + a bonus for the pawn's favourite food.
 */
public final class FoodSearch {
    /**
     * slot indexes the pawn's inventory when fromInventory is true and container is null;
     * otherwise it indexes the container's item handler.
     */
    public record Choice(ItemStack stack, @Nullable BlockPos container, int slot,
                         boolean fromInventory, float score) {}

    /** Added to the score of the pawn's favourite food. */
    public static final float FAVORITE_BONUS = 40f;

    private FoodSearch() {}

    /** Mood → score value, piecewise linear between knots. */
    public static float moodCurve(float mood) {
        // Knot moods must increase strictly. Moods below -100 give -600, and moods above 100 give
        // 800. For example, mood -3 gives -70 + 0.5 × 20 = -60, and mood 50 gives 400. Small bad
        // moods weigh far more than small good ones: -1 gives -50, while +1 gives 8.
        float[][] pts = { {-100, -600}, {-10, -100}, {-5, -70}, {-1, -50}, {0, 0}, {100, 800} };
        if (mood <= pts[0][0]) return pts[0][1];
        for (int i = 1; i < pts.length; i++) {
            if (mood <= pts[i][0]) {
                float t = (mood - pts[i - 1][0]) / (pts[i][0] - pts[i - 1][0]);
                return pts[i - 1][1] + t * (pts[i][1] - pts[i - 1][1]);
            }
        }
        return pts[pts.length - 1][1];
    }

    /** Score of a food at a distance; negative infinity if it would not be eaten. */
    private static float score(ItemStack stack, float dist, boolean desperate) {
        FoodPrefs.Tier tier = FoodPrefs.tierOf(stack);
        if (tier == null) return Float.NEGATIVE_INFINITY;
        // DESPERATE_ONLY food is excluded unless the pawn is desperate.
        if (tier == FoodPrefs.Tier.DESPERATE_ONLY && !desperate) return Float.NEGATIVE_INFINITY;
        // Each block of distance costs one point. For example, a simple meal 5 blocks away starts
        // at 300 - 5 + 16 = 311.
        float s = 300f - dist + tier.optimalityOffset;
        if (tier.thought != null) {
            ThoughtDef def = ThoughtDef.get(tier.thought);
            // A missing thought definition or stage adds nothing rather than failing.
            if (def != null && def.stage(tier.thoughtStage) != null) {
                s += moodCurve(def.stage(tier.thoughtStage).mood());
            }
        }
        return s;
    }

    /** Whether a pawn would eat this stack. */
    public static boolean edible(ItemStack stack, boolean desperate) {
        // Distance is 0 because only tier and desperation decide edibility.
        return !stack.m_41619_() && score(stack, 0f, desperate) > Float.NEGATIVE_INFINITY;
    }

    /** {@link #score} plus the favourite-food bonus. */
    private static float score(ColonistEntity pawn, ItemStack stack, float dist, boolean desperate) {
        float s = score(stack, dist, desperate);
        // The bonus is only added to a finite score, so an inedible favourite stays inedible.
        if (s > Float.NEGATIVE_INFINITY && pawn.personality.isFavoriteFood(stack)) s += FAVORITE_BONUS;
        return s;
    }

    /**
     * The best food in the pawn's inventory or in nearby containers it can
     * reserve. Desperate admits {@code DESPERATE_ONLY} food.
     */
    @Nullable
    public static Choice findBest(ColonistEntity pawn, boolean desperate) {
        Choice best = null;

        for (int i = 0; i < pawn.inventory.m_6643_(); i++) {
            ItemStack st = pawn.inventory.m_8020_(i);
            float s = score(pawn, st, 0f, desperate);
            // A strict > keeps the first of equal scores: inventory before containers, lower slots
            // first.
            if (s > Float.NEGATIVE_INFINITY && (best == null || s > best.score)) {
                best = new Choice(st.m_41777_(), null, i, true, s);
            }
        }

        for (BlockPos pos : pawn.surroundings.containers()) {
            // Containers that cannot be reserved are skipped. Nothing is reserved here, so the
            // caller must reserve the chosen container.
            if (!Reservations.canReserve(pawn, pos)) continue;
            BlockEntity be = pawn.m_9236_().m_7702_(pos);
            if (be == null) continue;
            IItemHandler h = be.getCapability(ForgeCapabilities.ITEM_HANDLER, null).resolve().orElse(null);
            if (h == null) continue;
            // One straight-line distance applies to every slot in the container. For example, an
            // offset of (3, 0, 4) costs 5 points.
            float dist = (float) Math.sqrt(pos.m_123331_(pawn.m_20183_()));
            for (int i = 0; i < h.getSlots(); i++) {
                ItemStack st = h.getStackInSlot(i);
                float s = score(pawn, st, dist, desperate);
                if (s > Float.NEGATIVE_INFINITY && (best == null || s > best.score)) {
                    best = new Choice(st.m_41777_(), pos, i, false, s);
                }
            }
        }
        return best;
    }
}
