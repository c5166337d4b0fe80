/*
 * Defines a small lamp block that faces a horizontal direction, needs support from the block
 * below, and records a metal item id on its OilLampBlockEntity. m_5573_ takes FACING from the
 * placement context and refuses the spot when m_60710_ fails. A later change reported from below
 * that fails the same check turns the lamp into the default state of Blocks.f_50016_. The metal id
 * goes from stack to block entity in m_6402_ and back onto the stack in getCloneItemStack.
 * m_214162_ only adds particles at the lamp's front.
 */
package com.peldavik.rimcraft.block;

import com.peldavik.rimcraft.item.OilLampItem;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Oil lamp: a small horizontal-facing block that needs a supporting block below.
 * The metal id is kept in {@link OilLampBlockEntity} so placing and pick-block
 * preserve it.
 */
public class OilLampBlock extends BaseEntityBlock {

    public static final DirectionProperty FACING = HorizontalDirectionalBlock.f_54117_;

    /**
     * NS and EW use the same six numbers with the first and third pairs swapped, so EW is NS
     * turned a quarter; the shape method picks between them by axis.
     */
    private static final VoxelShape NS = Block.m_49796_(4, 0, 2, 12, 7, 14);
    private static final VoxelShape EW = Block.m_49796_(2, 0, 4, 14, 7, 12);

    public OilLampBlock(BlockBehaviour.Properties props) {
        super(props);
        // Every fresh lamp state starts as FACING = NORTH until m_5573_ sets the placer's
        // direction.
        m_49959_(f_49792_.m_61090_().m_61124_(FACING, Direction.NORTH));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(FACING);
    }

    @Override
    public RenderShape m_7514_(BlockState state) {
        return RenderShape.MODEL;
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
        // Facings on the Z axis (NORTH, SOUTH) get NS; the X-axis ones get EW.
        return state.m_61143_(FACING).m_122434_() == Direction.Axis.Z ? NS : EW;
    }

    @Override
    @Nullable
    public BlockState m_5573_(BlockPlaceContext ctx) {
        BlockState state = m_49966_().m_61124_(FACING, ctx.m_8125_());
        // Returning null refuses the placement, so this path never puts a lamp where m_60710_
        // fails.
        return state.m_60710_(ctx.m_43725_(), ctx.m_8083_()) ? state : null;
    }

    @Override
    public boolean m_7898_(BlockState state, LevelReader level, BlockPos pos) {
        // Tests the block under the lamp against its UP face; nothing above or beside the lamp is
        // consulted.
        return Block.m_49863_(level, pos.m_7495_(), Direction.UP);
    }

    @Override
    public BlockState m_7417_(BlockState state, Direction dir, BlockState other,
                                  LevelAccessor level, BlockPos pos, BlockPos otherPos) {
        // Only a change reported from DOWN rechecks support, so neighbours on the sides or above
        // never remove the lamp here.
        if (dir == Direction.DOWN && !state.m_60710_(level, pos)) {
            return Blocks.f_50016_.m_49966_();
        }
        return super.m_7417_(state, dir, other, level, pos, otherPos);
    }

    // --- persist the recorded metal through the item round-trip ---------------

    @Override
    public void m_6402_(Level level, BlockPos pos, BlockState state,
                            @Nullable LivingEntity by, ItemStack stack) {
        super.m_6402_(level, pos, state, by, stack);
        // super runs first. If the block entity at pos is not an OilLampBlockEntity, no metal is
        // recorded. If OilLampItem.metalOf yields null or an empty id, setMetal stores iron
        // instead.
        if (level.m_7702_(pos) instanceof OilLampBlockEntity lamp) {
            lamp.setMetal(OilLampItem.metalOf(stack));
        }
    }

    @Override
    public ItemStack getCloneItemStack(BlockState state, HitResult target,
                                       BlockGetter level, BlockPos pos, Player player) {
        ItemStack cloned = super.getCloneItemStack(state, target, level, pos, player);
        // Pairs with m_6402_: the id written onto the clone is what OilLampItem.metalOf reads back
        // when that stack is placed.
        if (level.m_7702_(pos) instanceof OilLampBlockEntity lamp) {
            OilLampItem.setMetal(cloned, lamp.metal());
        }
        return cloned;
    }

    // --- block entity -----------------------------------------------------------

    @Override
    @Nullable
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new OilLampBlockEntity(pos, state);
    }

    // --- particles -------------------------------------------------------------

    @Override
    public void m_214162_(BlockState state, Level level, BlockPos pos, RandomSource random) {
        // Continues only when m_188503_(3) yields 0. The extra particle on the later check also
        // needs m_188503_(4) to be 0.
        if (random.m_188503_(3) != 0) return;
        Direction facing = state.m_61143_(FACING);
        // Flame sits at the open (front) end of the lamp.
        double x = pos.m_123341_() + 0.5 + facing.m_122429_() * 0.36;
        double z = pos.m_123343_() + 0.5 + facing.m_122431_() * 0.36;
        double y = pos.m_123342_() + 0.5;
        level.m_7106_(ParticleTypes.f_175834_, x, y, z, 0.0, 0.0, 0.0);
        if (random.m_188503_(4) == 0) {
            level.m_7106_(ParticleTypes.f_123762_, x, y + 0.05, z, 0.0, 0.01, 0.0);
        }
    }
}
