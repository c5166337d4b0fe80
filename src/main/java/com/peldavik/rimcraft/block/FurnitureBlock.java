/*
 * Defines one block class shared by every furniture kind, with the kind fixed per instance and the
 * wood, facing and four joined-side flags held in the blockstate. Placement, neighbour updates,
 * rotation and mirroring all recompute or move those flags. Collision shapes are authored facing
 * north, rotated once per horizontal facing in the constructor and looked up by facing. Material
 * and wool come from the block entity when present, with the wood property as fallback. That
 * material also drives the picked item and whether the piece burns.
 */
package com.peldavik.rimcraft.block;

import com.peldavik.rimcraft.entity.SeatEntity;
import com.peldavik.rimcraft.item.FurnitureItem;
import com.peldavik.rimcraft.work.FurnitureMaterials;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.StringRepresentable;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.pathfinder.PathComputationType;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * The generic furniture block. Every {@link Kind} shares this one class.
 *
 * The wood flavour rides the {@link #WOOD} property. Joining kinds keep
 * track of their neighbours in the side properties.
 */
public class FurnitureBlock extends Block implements EntityBlock {

    /** Every kind of furniture in the mod. */
    public enum Kind {
        // Seats.
        CHAIR(true, false),
        /**
         * Seat and table kinds use the two-flag constructor, so each is a single block with no
         * storage slots.
         */
        STOOL(true, false),
        ARMCHAIR(true, false),
        BENCH(true, false),

        // Tables.
        TABLE(false, true),
        END_TABLE(false, true),

        // Storage: inventory rides the block entity.
        DRESSER(2, 1, 1, 20, 10),
        NIGHTSTAND(1, 1, 1, 10, 5),
        CLOSET(1, 2, 1, 20, 10),
        RACK(2, 2, 1, 72, 12),

        // Multi-block bed.
        DOUBLE_BED(2, 1, 2, 0, 0);

        public final boolean seat;
        public final boolean table;
        public final int width, height, depth;
        public final int slots;   // storage slots (0 for non-storage)
        /**
         * For RACK, 72 slots over 12 columns gives 6 rows.
         */
        public final int columns; // container menu width

        Kind(boolean seat, boolean table) {
            this.seat = seat;
            this.table = table;
            this.width = this.height = this.depth = 1;
            this.columns = this.slots = 0;
        }

        Kind(int width, int height, int depth, int slots, int columns) {
            this.table = this.seat = false;
            this.width = width;
            this.height = height;
            this.depth = depth;
            this.slots = slots;
            this.columns = columns;
        }

        public String id() { return name().toLowerCase(); }

        public boolean joins() { return this == TABLE || this == END_TABLE || this == BENCH; }

        public boolean cushioned() { return this == ARMCHAIR || this == DOUBLE_BED; }

        public boolean storage() { return slots > 0; }

        /**
         * True when the footprint covers more than one block: RACK gives 2*2*1 = 4, while
         * NIGHTSTAND gives 1.
         */
        public boolean big() { return width * height * depth > 1; }

        public boolean cosy() { return this == DRESSER || this == NIGHTSTAND || this == CLOSET; }
    }

    /** Which tree the plank is cut from. */
    public enum Wood implements StringRepresentable {
        OAK, SPRUCE, BIRCH, JUNGLE, ACACIA, DARK_OAK, MANGROVE, CHERRY, BAMBOO, CRIMSON, WARPED;

        /**
         * Lower-cased enum name, used as the blockstate value and in langKey; DARK_OAK becomes
         * "dark_oak" and its key "rimcraft.wood.dark_oak".
         */
        @Override public String m_7912_() { return name().toLowerCase(); }

        /** The vanilla plank this wood cuts to. */
        public Item planks() {
            return switch (this) {
                case OAK -> Items.f_42647_; case SPRUCE -> Items.f_42700_;
                case BIRCH -> Items.f_42753_; case JUNGLE -> Items.f_42794_;
                case ACACIA -> Items.f_42795_; case DARK_OAK -> Items.f_42796_;
                case MANGROVE -> Items.f_220174_; case CHERRY -> Items.f_271154_;
                case BAMBOO -> Items.f_243694_; case CRIMSON -> Items.f_42797_;
                case WARPED -> Items.f_42798_; };
        }

        /** The vanilla log or stem of this wood. */
        public Item log() {
            return switch (this) {
                case OAK -> Items.f_41837_; case SPRUCE -> Items.f_41838_;
                case BIRCH -> Items.f_41839_; case JUNGLE -> Items.f_41840_;
                case ACACIA -> Items.f_41841_; case DARK_OAK -> Items.f_41842_;
                case MANGROVE -> Items.f_220179_; case CHERRY -> Items.f_271090_;
                case BAMBOO -> Items.f_256933_; case CRIMSON -> Items.f_41843_;
                case WARPED -> Items.f_41844_; };
        }

        public Item slab() {
            return switch (this) {
                case OAK -> Items.f_41914_; case SPRUCE -> Items.f_41915_;
                case BIRCH -> Items.f_41916_; case JUNGLE -> Items.f_41917_;
                case ACACIA -> Items.f_41918_; case DARK_OAK -> Items.f_41919_;
                case MANGROVE -> Items.f_220183_; case CHERRY -> Items.f_271349_;
                case BAMBOO -> Items.f_243860_; case CRIMSON -> Items.f_41920_;
                case WARPED -> Items.f_41921_; };
        }

        /** Translation key for this wood's name. */
        public String langKey() { return "rimcraft.wood." + m_7912_(); }
    }

    public static final DirectionProperty FACING = HorizontalDirectionalBlock.f_54117_;
    public static final EnumProperty<Wood> WOOD = EnumProperty.m_61587_("wood", Wood.class);
    public static final BooleanProperty NORTH = BlockStateProperties.f_61368_;
    public static final BooleanProperty EAST = BlockStateProperties.f_61369_;
    public static final BooleanProperty SOUTH = BlockStateProperties.f_61370_;
    public static final BooleanProperty WEST = BlockStateProperties.f_61371_;

    /**
     * Fixed at construction, so a registered block never changes kind; only the state properties
     * vary per placed block.
     */
    public final Kind kind;

    // One shape per facing, built once.
    private final Map<Direction, VoxelShape> shapes = new EnumMap<>(Direction.class);

    public FurnitureBlock(Kind kind, BlockBehaviour.Properties props) {
        super(props);
        this.kind = kind;
        // The default state faces north, is oak and has no joined sides, so anything placed
        // without the placement hook starts unjoined.
        m_49959_(f_49792_.m_61090_()
                .m_61124_(FACING, Direction.NORTH)
                .m_61124_(WOOD, Wood.OAK)
                .m_61124_(NORTH, false).m_61124_(EAST, false)
                .m_61124_(SOUTH, false).m_61124_(WEST, false));
        // Shapes are built once per block here rather than on every collision query.
        for (Direction d : Direction.Plane.HORIZONTAL) shapes.put(d, shape(kind, d));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> b) {
        b.m_61104_(FACING, WOOD, NORTH, EAST, SOUTH, WEST);
    }

    /**
     * Maps a direction to its side flag; any direction not matched, including up and down, falls
     * to NORTH.
     */
    public static BooleanProperty side(Direction d) {
        return switch (d) {
            case EAST -> EAST;
            case SOUTH -> SOUTH;
            case WEST -> WEST;
            default -> NORTH;
        };
    }

    /** Does this furniture join whatever stands on the given side? */
    public boolean joinsTo(BlockState self, BlockGetter level, BlockPos pos, Direction side) {
        // Non-joining kinds never report a join, whatever stands beside them.
        if (!kind.joins()) return false;
        BlockPos otherPos = pos.m_121945_(side);
        BlockState other = level.m_8055_(otherPos);
        // Only furniture whose kind joins counts as ours; a chair or dresser beside this block is
        // treated like any other block.
        boolean ours = other.m_60734_() instanceof FurnitureBlock f && f.kind.joins();
        return switch (kind) {
            // A table joins any table-ish surface beside it.
            case TABLE -> ours && ((FurnitureBlock) other.m_60734_()).kind != Kind.BENCH;
            // && binds tighter than ||, so an end table joins a table or end table, or any block
            // outside the joining furniture whose face toward it passes the neighbour-state check,
            // such as a wall.
            case END_TABLE -> ours && ((FurnitureBlock) other.m_60734_()).kind != Kind.BENCH
                    || !ours && other.m_60783_(level, otherPos, side.m_122424_());
            // Benches string together end to end, along the bench's own axis.
            case BENCH -> {
                Direction facing = self.m_61143_(FACING);
                // For a bench facing north, the side axis must differ from its facing axis, so
                // only east and west count, and only toward a bench whose facing shares that axis,
                // north or south.
                yield side.m_122434_() != facing.m_122434_()
                        && other.m_60734_() instanceof FurnitureBlock f
                        && f.kind == Kind.BENCH
                        && other.m_61143_(FACING).m_122434_() == facing.m_122434_();
            }
            default -> false;
        };
    }

    /**
     * Recomputes all four side flags against the current neighbours; placement relies on it so a
     * new piece joins straight away.
     */
    private BlockState joined(BlockState state, BlockGetter level, BlockPos pos) {
        for (Direction d : Direction.Plane.HORIZONTAL)
            state = state.m_61124_(side(d), joinsTo(state, level, pos, d));
        return state;
    }

    @Override
    public BlockState m_7417_(BlockState state, Direction side, BlockState other,
                              LevelAccessor level, BlockPos pos, BlockPos otherPos) {
        // Only horizontal neighbours matter, since side() would send up or down to the NORTH flag
        // and overwrite it.
        if (!kind.joins() || side.m_122434_().m_122478_()) return state;
        return state.m_61124_(side(side), joinsTo(state, level, pos, side));
    }

    @Override
    @SuppressWarnings("deprecation")
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player,
                                     InteractionHand hand, BlockHitResult hit) {
        // Sneak-use is left alone.
        if (!kind.seat || player.m_6144_() || !player.m_21120_(hand).m_41619_()
                || player.m_20159_()) return InteractionResult.PASS;
        // The client only reports success; the sitting itself happens on the server through
        // SeatEntity.sit, and a failed sit passes the use on.
        if (level.f_46443_) return InteractionResult.SUCCESS;
        return SeatEntity.sit(player, pos)
                ? InteractionResult.CONSUME : InteractionResult.PASS;
    }

    /** Every kind carries a block entity for its material and wool. */
    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new FurnitureBlockEntity(pos, state);
    }

    /** A furniture BE's material, or the wood-property guess if there is
     *  no such block entity. */
    public static ResourceLocation materialAt(BlockGetter level, BlockPos pos, BlockState state) {
        // A block entity wins whenever it implements FurnitureLook; the wood property, or oak for
        // a state lacking it, is only the fallback.
        if (level.m_7702_(pos) instanceof FurnitureLook look) return look.material();
        return FurnitureMaterials.of(state.m_61138_(WOOD) ? state.m_61143_(WOOD) : Wood.OAK);
    }

    /** Pick furniture out of the world and you get the item with this
     *  piece's material and wool. */
    @Override
    public ItemStack getCloneItemStack(BlockState state, HitResult target,
                                       BlockGetter level, BlockPos pos, Player player) {
        // If the block's item is not a FurnitureItem, the default pick result is used; wool is
        // null when no FurnitureBlockEntity stands there.
        if (m_5456_() instanceof FurnitureItem item)
            return item.of(materialAt(level, pos, state),
                    level.m_7702_(pos) instanceof FurnitureBlockEntity f ? f.wool() : null);
        return super.getCloneItemStack(state, target, level, pos, player);
    }

    /** Only wooden furniture burns. */
    @Override
    public boolean isFlammable(BlockState state, BlockGetter level, BlockPos pos, Direction face) {
        // Burning depends on the material, not on the wood property, so a piece made of a
        // non-wooden material never catches even while its state says oak.
        return FurnitureMaterials.wooden(materialAt(level, pos, state));
    }

    @Override
    public int getFlammability(BlockState state, BlockGetter level, BlockPos pos, Direction face) {
        // Both fire values reread the material through isFlammable, so they always agree with it.
        return isFlammable(state, level, pos, face) ? 20 : 0;
    }

    @Override
    public int getFireSpreadSpeed(BlockState state, BlockGetter level, BlockPos pos, Direction face) {
        return isFlammable(state, level, pos, face) ? 5 : 0;
    }

    @Override
    public BlockState m_5573_(BlockPlaceContext ctx) {
        // Face the player.
        return joined(m_49966_()
                .m_61124_(FACING, ctx.m_8125_().m_122424_()),
                ctx.m_43725_(), ctx.m_8083_());
    }

    @Override
    public BlockState m_6843_(BlockState state, Rotation rot) {
        // Each side flag moves with the turn: under a quarter turn clockwise the north flag is
        // written to east, and each target is set from the old state.
        BlockState out = state.m_61124_(FACING, rot.m_55954_(state.m_61143_(FACING)));
        // Sides follow the rotation.
        for (Direction d : Direction.Plane.HORIZONTAL)
            out = out.m_61124_(side(rot.m_55954_(d)), state.m_61143_(side(d)));
        return out;
    }

    @Override
    public BlockState m_6943_(BlockState state, Mirror mirror) {
        // The mirror becomes the rotation that carries the current facing to its mirrored facing,
        // applied through the state so the side flags move as in the rotation above.
        return state.m_60717_(mirror.m_54846_(state.m_61143_(FACING)));
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
        VoxelShape shape = shapes.get(state.m_61143_(FACING));
        // An end table grows a panel toward each joined side.
        if (kind == Kind.END_TABLE) {
            for (Direction d : Direction.Plane.HORIZONTAL) {
                // Side flags are world directions, so these panels are not rotated: north gives
                // box 1,0,0 to 15,16,2 and east gives 14,0,1 to 16,16,15, each a two-pixel
                // full-height panel at that edge.
                if (state.m_61143_(side(d))) shape = Shapes.m_83110_(shape, Block.m_49796_(
                        d == Direction.WEST ? 0 : d == Direction.EAST ? 14 : 1, 0,
                        d == Direction.NORTH ? 0 : d == Direction.SOUTH ? 14 : 1,
                        d == Direction.WEST ? 2 : d == Direction.EAST ? 16 : 15, 16,
                        d == Direction.NORTH ? 2 : d == Direction.SOUTH ? 16 : 15));
            }
        }
        return shape;
    }

    @Override
    public boolean m_7357_(BlockState state, BlockGetter level, BlockPos pos, PathComputationType type) {
        // Reports the block as impassable for every path computation type.
        return false;
    }

    // --- shapes ---------------------------------------------------------
    // Authored facing north (-Z), rotated to match where the model faces.

    private static VoxelShape shape(Kind kind, Direction d) {
        return switch (kind) {
            // Table is a full-width top from y 14 to 16 over a body inset one pixel on each side.
            case TABLE -> Shapes.m_83110_(box(d, 0, 14, 0, 16, 16, 16),
                    box(d, 1, 0, 1, 15, 14, 15));
            case END_TABLE -> box(d, 1, 0, 1, 15, 16, 15);
            case BENCH -> box(d, 0, 0, 3, 16, 9, 13);
            case CHAIR -> Shapes.m_83110_(box(d, 2, 0, 2, 14, 9, 14), // seat
                    box(d, 2, 9, 12, 14, 16, 14));                    // back
            case STOOL -> box(d, 3, 0, 3, 13, 10, 13);
            case ARMCHAIR -> Shapes.m_83124_(box(d, 1, 0, 1, 15, 8, 15),  // seat
                    box(d, 1, 8, 12, 15, 16, 15),                         // back
                    box(d, 1, 8, 1, 3, 12, 12), box(d, 13, 8, 1, 15, 12, 12)); // arms
            // Everything else fills the whole block.
            default -> Shapes.m_83144_();
        };
    }

    /**
     * Rotates a north-authored box about the block centre; the chair back 2,9,12 to 14,16,14
     * becomes 2,9,2 to 14,16,4 for south and 2,9,2 to 4,16,14 for east.
     */
    private static VoxelShape box(Direction d, double x1, double y1, double z1,
                                  double x2, double y2, double z2) {
        return switch (d) {
            case SOUTH -> Block.m_49796_(16 - x2, y1, 16 - z2, 16 - x1, y2, 16 - z1);
            case EAST -> Block.m_49796_(16 - z2, y1, x1, 16 - z1, y2, x2);
            case WEST -> Block.m_49796_(z1, y1, 16 - x2, z2, y2, 16 - x1);
            default -> Block.m_49796_(x1, y1, z1, x2, y2, z2);
        };
    }
}
