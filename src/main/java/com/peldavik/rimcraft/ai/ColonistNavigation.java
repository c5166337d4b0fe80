package com.peldavik.rimcraft.ai;

import com.peldavik.rimcraft.work.Paths;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.navigation.GroundPathNavigation;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.TrapDoorBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Half;
import net.minecraft.world.level.pathfinder.BlockPathTypes;
import net.minecraft.world.level.pathfinder.Node;
import net.minecraft.world.level.pathfinder.PathFinder;
import net.minecraft.world.level.pathfinder.WalkNodeEvaluator;

/**
 * Navigation for colonists: they open trapdoor hatches by hand and climb ladders
 * up and down through them.
 */
public class ColonistNavigation extends GroundPathNavigation {

    /** Minimum malus for walkable nodes that aren't on a path block. */
    private static final float OFF_PATH = 0.35F;
    /** Minimum malus for climb nodes. */
    private static final float CLIMB = 0.6F;

    public ColonistNavigation(Mob mob, Level level) {
        super(mob, level);
    }

    @Override
    protected PathFinder m_5532_(int maxVisited) {
        // The evaluator is stored in the navigation field as well as passed to the path finder, so
        // both use the same one.
        this.f_26508_ = new ColonistNodes();
        this.f_26508_.m_77351_(true);
        return new PathFinder(this.f_26508_, maxVisited);
    }

    /**
     * The path may also be followed while on a ladder.
     */
    @Override
    protected boolean m_7632_() {
        // On a ladder the path can be followed even when the base check fails.
        return super.m_7632_() || f_26494_.m_6147_();
    }

    /**
     * Walk evaluator that lets hatches be passed and adds climb moves up and down ladders.
     */
    private static class ColonistNodes extends WalkNodeEvaluator {
        @Override
        public BlockPathTypes m_8086_(BlockGetter level, int x, int y, int z) {
            BlockPos p = new BlockPos(x, y, z);
            BlockState state = level.m_8055_(p);
            if (state.m_60734_() instanceof TrapDoorBlock) {
                boolean open = state.m_61143_(TrapDoorBlock.f_57514_);
                // an open trapdoor is passable only when it is a hatch over a ladder
                if (open) return isHatch(level, p) ? BlockPathTypes.OPEN : BlockPathTypes.BLOCKED;
                // A closed trapdoor in the top half blocks the way; one in the bottom half is
                // reported as TRAPDOOR.
                return state.m_61143_(TrapDoorBlock.f_57515_) == Half.TOP
                        ? BlockPathTypes.BLOCKED
                        : BlockPathTypes.TRAPDOOR;
            }
            BlockPathTypes type = super.m_8086_(level, x, y, z);
            // standing over an open trapdoor means the floor below is a hole
            if (type == BlockPathTypes.WALKABLE || type == BlockPathTypes.WATER_BORDER) {
                BlockState below = level.m_8055_(p.m_7495_());
                // An open trapdoor under the node means there is no floor, so the node is reported
                // as OPEN rather than ground.
                if (below.m_60734_() instanceof TrapDoorBlock && below.m_61143_(TrapDoorBlock.f_57514_))
                    return BlockPathTypes.OPEN;
            }
            return type;
        }

        @Override
        public Node m_7171_() {
            if (this.f_77313_.m_6147_()) {
                // On a ladder, start from the block we are in
                Node node = this.m_230631_(this.f_77313_.m_20183_());
                // If no node can be made there, falls back to the default start.
                if (node != null) return node;
            }
            return super.m_7171_();
        }

        @Override
        public int m_6065_(Node[] neighbors, Node node) {
            int n = super.m_6065_(neighbors, node);
            BlockPos p = new BlockPos(node.f_77271_, node.f_77272_, node.f_77273_);
            // climb up a ladder when the two blocks above can be passed
            if (n < neighbors.length && climbable(f_77312_, p)
                    && passableClimbing(f_77312_, p.m_7494_()) && passableClimbing(f_77312_, p.m_6630_(2))) {
                Node climb = climbNode(p.m_7494_());
                if (climb != null) neighbors[n++] = climb;
            }
            // climb down onto a ladder or through a hatch
            BlockPos below = p.m_7495_();
            // A closed hatch below still qualifies, because passableClimbing accepts any hatch.
            if (n < neighbors.length && (climbable(f_77312_, below) || isHatch(f_77312_, below))
                    && passableClimbing(f_77312_, below)) {
                Node climb = climbNode(below);
                if (climb != null) neighbors[n++] = climb;
            }
            return n;
        }

        /**
         * Node for a climb move, made walkable if needed and given at least the climb malus.
         */
        @Nullable
        private Node climbNode(BlockPos p) {
            Node node = this.m_5676_(p.m_123341_(), p.m_123342_(), p.m_123343_());
            // No neighbour is added when this node is rejected.
            if (node.f_77279_) return null;
            // Nodes with no type or a negative malus are forced walkable so the climb is not
            // discarded.
            if (node.f_77282_ == null || node.f_77281_ < 0.0F) node.f_77282_ = BlockPathTypes.WALKABLE;
            // The malus becomes at least 0.6: 0 becomes 0.6, and 2.0 stays 2.0.
            node.f_77281_ = Math.max(node.f_77281_, CLIMB);
            return node;
        }

        @Override
        @Nullable
        protected Node m_164725_(int x, int y, int z, int maxUp, double floor, Direction dir, BlockPathTypes prev) {
            Node node = super.m_164725_(x, y, z, maxUp, floor, dir, prev);
            // Walking off a path block costs a little extra
            if (node != null && node.f_77281_ >= 0.0F && node.f_77282_ == BlockPathTypes.WALKABLE
                    && !Paths.isPath(f_77312_.m_8055_(new BlockPos(node.f_77271_, node.f_77272_ - 1, node.f_77273_)))) {
                // For example, a malus of 0 becomes 0.35 off a path block.
                node.f_77281_ = Math.max(node.f_77281_, OFF_PATH);
            }
            return node;
        }
    }

    /** a trapdoor that can be opened by hand with a climbable block below it */
    public static boolean isHatch(BlockGetter level, BlockPos p) {
        BlockState state = level.m_8055_(p);
        return state.m_60734_() instanceof TrapDoorBlock && canOpenByHand(state)
                && climbable(level, p.m_7495_());
    }

    /** whether a colonist may open this trapdoor by hand */
    public static boolean canOpenByHand(BlockState state) {
        // One trapdoor block type can never be opened by hand.
        return !state.m_60713_(Blocks.f_50376_);
    }

    /** in the climbable tag and not a trapdoor */
    public static boolean climbable(BlockGetter level, BlockPos p) {
        BlockState state = level.m_8055_(p);
        // Trapdoors are excluded, so a trapdoor never counts as the ladder under a hatch.
        return state.m_204336_(BlockTags.f_13082_) && !(state.m_60734_() instanceof TrapDoorBlock);
    }

    /**
     * Whether a climb can pass this block: a hatch, a climbable block, or empty space
     * without fluid.
     */
    static boolean passableClimbing(BlockGetter level, BlockPos p) {
        BlockState state = level.m_8055_(p);
        if (state.m_60734_() instanceof TrapDoorBlock) return isHatch(level, p);
        if (climbable(level, p)) return true;
        // Empty space: no collision shape and no fluid.
        return state.m_60812_(level, p).m_83281_() && state.m_60819_().m_76178_();
    }
}
