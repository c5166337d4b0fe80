/*
 * Places, links and removes furniture that spans kind.width by kind.height cells, each cell a
 * state of this block carrying its facing and cell index. Placement checks every other cell's
 * spot, then placeRest fills them in. cellPos maps an index to a position and origin maps any cell
 * back to cell 0, so clicks, comparator reads and creative breaks all reach the one block entity
 * that owns the inventory. Removing any cell spills the origin's items and clears the rest of the
 * footprint, with the origin dropping the item. Fire behaviour and the clone stack follow the
 * material kept in each cell's block entity.
 */
package com.peldavik.rimcraft.block;

import com.peldavik.rimcraft.item.FurnitureItem;
import com.peldavik.rimcraft.work.FurnitureMaterials;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Containers;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.network.NetworkHooks;

/** Multi-cell furniture: cell c sits c % width to the side of the origin (cell 0) and c / width above it. */
public class BigFurnitureBlock extends BaseEntityBlock {
    public static final DirectionProperty FACING = HorizontalDirectionalBlock.f_54117_;
    /**
     * The cell index is bounded 0 to 3 by the values passed here.
     */
    public static final IntegerProperty CELL = IntegerProperty.m_61631_("cell", 0, 3);

    public final FurnitureBlock.Kind kind;

    public BigFurnitureBlock(FurnitureBlock.Kind kind, BlockBehaviour.Properties props) {
        super(props);
        this.kind = kind;
        // The default state is facing north, cell 0, so a placed block is an origin unless
        // placeRest writes another index.
        m_49959_(f_49792_.m_61090_().m_61124_(FACING, Direction.NORTH).m_61124_(CELL, 0));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(FACING, CELL);
    }

    /** True for the non-origin cells. */
    public static boolean isSecondary(BlockState st) {
        return st.m_60734_() instanceof BigFurnitureBlock && st.m_61143_(CELL) != 0;
    }

    /** Cell c of a footprint built facing {@code facing}; the origin is cell 0. */
    public BlockPos cellPos(BlockPos origin, Direction facing, int c) {
        // Example with width 2: cell 3 gives x = 3 % 2 = 1 and y = 3 / 2 = 1, one step to the side
        // and one up; cell 1 gives x = 1, y = 0.
        int x = c % kind.width;
        int y = c / kind.width;
        return origin.m_5484_(facing.m_122428_(), x).m_6630_(y);
    }

    public int cells() { return kind.width * kind.height; }

    /** Back from any cell to the origin, which holds the shared inventory. */
    public BlockPos origin(BlockPos pos, BlockState st) {
        // Undoes cellPos from the state's own index and facing, so no origin position needs
        // storing; with width 2, cell 2 steps back 0 to the side and 1 down.
        int c = st.m_61143_(CELL);
        int x = c % kind.width;
        int y = c / kind.width;
        return pos.m_5484_(st.m_61143_(FACING).m_122427_(), x).m_6625_(y);
    }

    @Nullable @Override
    public BlockState m_5573_(BlockPlaceContext ctx) {
        Direction facing = ctx.m_8125_().m_122424_();
        Level level = ctx.m_43725_();
        for (int c = 1; c < cells(); c++) { // the clicked spot holds cell 0
            BlockPos p = cellPos(ctx.m_8083_(), facing, c);
            // Each non-origin cell must pass all three checks; the first cell that fails rejects
            // the whole placement by returning null.
            if (!level.m_6857_().m_61937_(p) || p.m_123342_() >= level.m_151558_()
                    || !level.m_8055_(p).m_60629_(ctx))
                return null; // a footprint is all or nothing
        }
        // Only FACING is set here; CELL stays 0 from the default state, so the placed block is the
        // origin.
        return m_49966_().m_61124_(FACING, facing);
    }

    @Override
    public void m_6402_(Level level, BlockPos pos, BlockState st, @Nullable LivingEntity by, ItemStack stack) {
        super.m_6402_(level, pos, st, by, stack);
        // Returns early when the level flag is set or the state is not cell 0, so only an origin
        // placement fills in the footprint.
        if (level.f_46443_ || st.m_61143_(CELL) != 0) return;
        placeRest(level, pos, st, stack);
    }

    /** Places cells 1..n next to the origin and copies the item's material onto every block entity. */
    public void placeRest(Level level, BlockPos pos, BlockState st, ItemStack stack) {
        // The origin takes the material first; each new cell then gets the same facing, its own
        // index and the same material, so all cells render alike.
        if (level.m_7702_(pos) instanceof BigFurnitureBlockEntity be)
            be.setFrom(stack);
        for (int c = 1; c < cells(); c++) {
            BlockPos p = cellPos(pos, st.m_61143_(FACING), c);
            level.m_7731_(p, st.m_61124_(CELL, c), 3);
            if (level.m_7702_(p) instanceof BigFurnitureBlockEntity be)
                be.setFrom(stack);
        }
    }

    @Override
    public BlockState m_6843_(BlockState st, Rotation rotation) {
        // Only FACING turns and CELL is kept, so a turned footprint still maps back to its origin
        // through the new facing.
        return st.m_61124_(FACING, rotation.m_55954_(st.m_61143_(FACING)));
    }

    @Override
    public BlockState m_6943_(BlockState st, Mirror mirror) {
        return st.m_60717_(mirror.m_54846_(st.m_61143_(FACING)));
    }

    @Override public RenderShape m_7514_(BlockState st) { return RenderShape.MODEL; }

    @Override
    public VoxelShape m_5940_(BlockState st, BlockGetter level, BlockPos pos, CollisionContext ctx) {
        // The nightstand gets an inset box, 1 to 15 across and 14 high in sixteenths; every other
        // kind uses the shape from Shapes.
        if (kind == FurnitureBlock.Kind.NIGHTSTAND)
            return Block.m_49796_(1, 0, 1, 15, 14, 15);
        return Shapes.m_83144_();
    }

    @Nullable @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState st) {
        return new BigFurnitureBlockEntity(pos, st);
    }

    @Override
    public InteractionResult m_6227_(BlockState st, Level level, BlockPos pos, Player player, InteractionHand hand,
            BlockHitResult hit) {
        // On this side of the level nothing is opened.
        if (level.f_46443_) return InteractionResult.SUCCESS;
        // Any cell forwards to the origin's block entity: one inventory, whichever cell was clicked.
        BlockPos at = origin(pos, st);
        if (level.m_7702_(at) instanceof BigFurnitureBlockEntity be && player instanceof ServerPlayer sp)
            NetworkHooks.openScreen(sp, be, buf -> buf.m_130068_(be.kind()));
        return InteractionResult.CONSUME;
    }

    @Override
    public ItemStack getCloneItemStack(BlockState st, HitResult target, BlockGetter level,
            BlockPos pos, Player player) {
        // Creative middle-click: the block's stack carries no material, the look does.
        if (m_5456_() instanceof FurnitureItem fi && level.m_7702_(pos) instanceof FurnitureLook look)
            return fi.of(look.material());
        return super.getCloneItemStack(st, target, level, pos, player);
    }

    @Override
    public void m_5707_(Level level, BlockPos pos, BlockState st, Player player) {
        // Creative breaking a secondary cell removes the origin without drops; its removal then clears the other cells.
        if (!level.f_46443_ && player.m_7500_() && st.m_61143_(CELL) != 0) {
            BlockPos base = origin(pos, st);
            // Acts only while the origin is still this block; if it is already gone the secondary
            // cell breaks normally.
            if (level.m_8055_(base).m_60713_(this)) {
                // Empty the origin first so its inventory does not spill.
                if (level.m_7702_(base) instanceof BigFurnitureBlockEntity be)
                    be.m_6211_();
                level.m_7731_(base, Blocks.f_50016_.m_49966_(), 35);
            }
        }
        super.m_5707_(level, pos, st, player);
    }

    @Override
    public void m_6810_(BlockState st, Level level, BlockPos pos, BlockState next, boolean moved) {
        // Runs only when the block becomes a different block, so a change between states of this
        // block keeps the footprint.
        if (!st.m_60713_(next.m_60734_())) {
            // Only the origin cell holds items; removing it spills the inventory in place.
            if (st.m_61143_(CELL) == 0 && level.m_7702_(pos) instanceof BigFurnitureBlockEntity be)
                Containers.m_19002_(level, pos, be);
            // Removing any cell clears the rest of the footprint.
            BlockPos base = origin(pos, st);
            Direction facing = st.m_61143_(FACING);
            for (int c = 0; c < cells(); c++) {
                BlockPos p = cellPos(base, facing, c);
                if (p.equals(pos)) continue; // the cell itself is already being replaced
                BlockState other = level.m_8055_(p);
                // Index and facing must match this footprint, so a neighbouring piece of the same
                // block is left alone; cells already cleared fail the block check, which ends the
                // chain when each cleared cell's own removal runs this method again.
                if (other.m_60713_(this) && other.m_61143_(CELL) == c && other.m_61143_(FACING) == facing) {
                    if (c == 0)
                        level.m_46961_(p, true); // the origin drops the item
                    else
                        level.m_7731_(p, Blocks.f_50016_.m_49966_(), 35);
                }
            }
        }
        super.m_6810_(st, level, pos, next, moved);
    }

    /** Burns only when the furniture's material is wooden. */
    public boolean isFlammable(BlockState st, BlockGetter level, BlockPos pos, Direction face) {
        // A cell whose block entity is not a FurnitureLook passes null to the wooden check.
        return FurnitureMaterials.wooden(level.m_7702_(pos) instanceof FurnitureLook look ? look.material() : null);
    }

    @Override
    public int getFlammability(BlockState st, BlockGetter level, BlockPos pos, Direction face) {
        // Flammability 20 and spread speed 5 apply only to wooden material; any other material
        // gives 0 for both.
        return isFlammable(st, level, pos, face) ? 20 : 0;
    }

    @Override
    public int getFireSpreadSpeed(BlockState st, BlockGetter level, BlockPos pos, Direction face) {
        return isFlammable(st, level, pos, face) ? 5 : 0;
    }

    @Override public boolean m_7278_(BlockState st) { return true; }

    @Override
    public int m_6782_(BlockState st, Level level, BlockPos pos) {
        // Reads from the origin's block entity, so every cell gives the same signal.
        return AbstractContainerMenu.m_38918_(level.m_7702_(origin(pos, st)));
    }
}
