package com.peldavik.rimcraft.block;

import com.peldavik.rimcraft.registry.RimBlocks;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.StringRepresentable;
import net.minecraft.world.Containers;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraftforge.network.NetworkHooks;

/**
 * A wide two-part carpentry table, one block with a {@code PART}
 * property: the WOOD half owns the block entity and its menu; the STONE
 * half forwards interaction to it. The item always places the wood
 * half, the one you are aiming at.
 */
public class CarpentryTableBlock extends BaseEntityBlock {

    /** Which half the block state is: the wood half runs the table. */
    public enum Part implements StringRepresentable {
        WOOD,
        STONE;

        @Override public String m_7912_() { return name().toLowerCase(); }
    }

    public static final DirectionProperty FACING = HorizontalDirectionalBlock.f_54117_;
    public static final EnumProperty<Part> PART = EnumProperty.m_61587_("part", Part.class);

    public CarpentryTableBlock(BlockBehaviour.Properties props) {
        super(props);
        m_49959_(f_49792_.m_61090_().m_61124_(FACING, Direction.NORTH).m_61124_(PART, Part.WOOD));
    }

    @Override protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(FACING, PART);
    }

    /** The other half of the pair: counter-clockwise of the wood half,
     *  clockwise of the stone one. */
    public static BlockPos partner(BlockPos pos, BlockState state) {
        Direction facing = state.m_61143_(FACING);
        return state.m_61143_(PART) == Part.WOOD
                ? pos.m_121945_(facing.m_122428_())
                : pos.m_121945_(facing.m_122427_());
    }

    /** The position of the wood half, which holds the block entity. */
    public static BlockPos mainPos(BlockPos pos, BlockState state) {
        return state.m_61143_(PART) == Part.WOOD ? pos : partner(pos, state);
    }

    @Override
    public @Nullable BlockState m_5573_(BlockPlaceContext ctx) {
        // the item always places the wood half, the one you aim at
        BlockState wood = m_49966_().m_61124_(FACING, ctx.m_8125_().m_122424_()).m_61124_(PART, Part.WOOD);
        // The wood half is placed only if its partner cell is inside the border and free;
        // otherwise null cancels the placement, so no lone half is placed by the item.
        BlockPos other = partner(ctx.m_8083_(), wood);
        Level level = ctx.m_43725_();
        return (level.m_6857_().m_61937_(other) && level.m_8055_(other).m_60629_(ctx)) ? wood : null;
    }

    @Override
    public void m_6402_(Level level, BlockPos pos, BlockState state,
            @Nullable LivingEntity by, ItemStack stack) {
        super.m_6402_(level, pos, state, by, stack);
        // Server only. The stone state is derived from this one, so FACING matches and partner()
        // pairs the two halves.
        if (!level.f_46443_ && state.m_61143_(PART) == Part.WOOD) {
            level.m_7731_(partner(pos, state), state.m_61124_(PART, Part.STONE), 3);
        }
    }

    @Override
    public BlockState m_6843_(BlockState state, Rotation rotation) {
        return state.m_61124_(FACING, rotation.m_55954_(state.m_61143_(FACING)));
    }

    @Override
    public BlockState m_6943_(BlockState state, Mirror mirror) {
        return state.m_60717_(mirror.m_54846_(state.m_61143_(FACING)));
    }

    @Override public RenderShape m_7514_(BlockState state) { return RenderShape.MODEL; }

    @Override
    public @Nullable BlockEntity m_142194_(BlockPos pos, BlockState state) {
        // Only the wood half has a block entity, so the stone half neither stores items nor ticks.
        return state.m_61143_(PART) == Part.WOOD
                ? new CarpentryTableBlockEntity(pos, state) : null;
    }

    @Override
    public <T extends BlockEntity> @Nullable BlockEntityTicker<T> m_142354_(Level level,
            BlockState state, BlockEntityType<T> type) {
        // Ticking drives the window's stock counts only (see serverTick).
        return level.f_46443_ ? null
                : m_152132_(type, RimBlocks.CARPENTRY_BE.get(),
                        (lvl, pos, st, be) -> CarpentryTableBlockEntity.serverTick(lvl, pos, st, (CarpentryTableBlockEntity) be));
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player,
            InteractionHand hand, BlockHitResult hit) {
        // The client only reports success. The server resolves the wood half, so a click on either
        // half opens the same menu. A stone half whose wood half is gone opens nothing but still
        // consumes the click.
        if (level.f_46443_) return InteractionResult.SUCCESS;
        BlockPos at = mainPos(pos, state);
        if (level.m_7702_(at) instanceof CarpentryTableBlockEntity table
                && player instanceof ServerPlayer sp) {
            NetworkHooks.openScreen(sp, table, at);
        }
        return InteractionResult.CONSUME;
    }

    @Override
    public void m_5707_(Level level, BlockPos pos, BlockState state, Player player) {
        // In creative, breaking the stone half clears and removes the
        // wood half without drops.
        if (!level.f_46443_ && player.m_7500_() && state.m_61143_(PART) == Part.STONE) {
            BlockPos other = partner(pos, state);
            if (level.m_8055_(other).m_60713_(this)) {
                // Clearing before the wood half is removed leaves nothing for its removal to
                // spill, so a creative break drops no items.
                if (level.m_7702_(other) instanceof CarpentryTableBlockEntity table) table.m_6211_();
                level.m_7731_(other, Blocks.f_50016_.m_49966_(), 35);
            }
        }
        super.m_5707_(level, pos, state, player);
    }

    @Override
    public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState next, boolean moved) {
        // Only a change to a different block counts as removal; a state change of this same block
        // skips the whole cascade.
        if (!state.m_60713_(next.m_60734_())) {
            // the wood half spills its contents when removed
            if (state.m_61143_(PART) == Part.WOOD
                    && level.m_7702_(pos) instanceof CarpentryTableBlockEntity table) {
                Containers.m_19002_(level, pos, table);
            }
            // the matching other half goes with it
            BlockPos other = partner(pos, state);
            BlockState otherState = level.m_8055_(other);
            // All three checks must hold, so a neighbouring half of another table is left alone.
            // This cell already holds next, so the partner's own removal finds no table here and
            // the cascade stops after one step.
            if (otherState.m_60713_(this)
                    && otherState.m_61143_(PART) != state.m_61143_(PART)
                    && partner(other, otherState).equals(pos)) {
                // Losing the stone half destroys the wood half with drops, which then spills its
                // contents; losing the wood half removes the stone half without drops.
                if (otherState.m_61143_(PART) == Part.WOOD) {
                    level.m_46961_(other, true); // the wood half drops the table item
                } else {
                    level.m_7731_(other, Blocks.f_50016_.m_49966_(), 35);
                }
            }
        }
        super.m_6810_(state, level, pos, next, moved);
    }
}
