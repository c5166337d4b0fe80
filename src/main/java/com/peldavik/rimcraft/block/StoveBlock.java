/*
 * Builds a two-block cooking station from one block type whose PART property marks a PREP or a
 * STOVE half. Placement yields the PREP half after checking the partner spot, and m_6402_ then
 * writes the STOVE half there with the same FACING and LIT. partner and stovePos map either half
 * to the other using FACING alone. Only STOVE positions get a StoveBlockEntity and a server
 * ticker, so clicks, m_6782_ and container drops all route through stovePos or a STOVE check.
 * Removing one half removes its matching partner.
 */
package com.peldavik.rimcraft.block;

import com.peldavik.rimcraft.registry.RimBlocks;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.util.StringRepresentable;
import net.minecraft.world.Containers;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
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
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraftforge.network.NetworkHooks;

/**
 * Stove (two-block craft station). The block that is placed is the PREP half; the
 * STOVE half forms in the block beside it, facing the same way, and the two halves
 * are removed together. Only the STOVE half owns the {@link StoveBlockEntity}; using
 * either half opens its screen.
 */
public class StoveBlock extends BaseEntityBlock {

    public enum Part implements StringRepresentable {
        STOVE, PREP;
        /**
         * The lower-case names "stove" and "prep" are the serialized values of the "part"
         * property.
         */
        @Override public String m_7912_() { return name().toLowerCase(); }
    }

    public static final DirectionProperty FACING = HorizontalDirectionalBlock.f_54117_;
    public static final BooleanProperty LIT = BlockStateProperties.f_61443_;
    public static final EnumProperty<Part> PART = EnumProperty.m_61587_("part", Part.class);

    public StoveBlock(BlockBehaviour.Properties props) {
        super(props);
        // A state built without placement is an unlit STOVE half facing NORTH. m_5573_ overrides
        // PART and FACING.
        m_49959_(f_49792_.m_61090_().m_61124_(FACING, Direction.NORTH).m_61124_(LIT, false).m_61124_(PART, Part.STOVE));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(FACING, LIT, PART);
    }

    /**
     * The other half: STOVE lies counter-clockwise of PREP's facing; PREP lies clockwise
     * of STOVE's facing.
     */
    public static BlockPos partner(BlockPos pos, BlockState state) {
        Direction f = state.m_61143_(FACING);
        // Example using the rule above: a PREP at (0,0,0) facing NORTH finds its STOVE one step
        // counter-clockwise, west at (-1,0,0). That STOVE, also facing NORTH, looks one step
        // clockwise, east, and lands back on (0,0,0). The round trip holds only while both halves
        // share FACING.
        return state.m_61143_(PART) == Part.PREP ? pos.m_121945_(f.m_122428_()) : pos.m_121945_(f.m_122427_());
    }

    /** Position of the STOVE half. */
    public static BlockPos stovePos(BlockPos pos, BlockState state) {
        return state.m_61143_(PART) == Part.STOVE ? pos : partner(pos, state);
    }

    @Nullable
    @Override
    public BlockState m_5573_(BlockPlaceContext ctx) {
        // The PREP half faces ctx.m_8125_() turned by m_122424_, and that facing alone decides
        // where partner puts the STOVE half.
        BlockState prep = m_49966_().m_61124_(FACING, ctx.m_8125_().m_122424_()).m_61124_(PART, Part.PREP);
        BlockPos other = partner(ctx.m_8083_(), prep);
        Level level = ctx.m_43725_();
        // Both the border check and m_60629_ on the partner spot must pass; otherwise null refuses
        // the placement and neither half is placed.
        if (level.m_6857_().m_61937_(other) && level.m_8055_(other).m_60629_(ctx)) return prep;
        return null;
    }

    @Override
    public void m_6402_(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
        super.m_6402_(level, pos, state, placer, stack);
        // Runs on the server only, and only for a PREP. The STOVE half is the PREP state with PART
        // swapped, so FACING and LIT match and partner resolves back.
        if (!level.f_46443_ && state.m_61143_(PART) == Part.PREP) {
            level.m_7731_(partner(pos, state), state.m_61124_(PART, Part.STOVE), 3);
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

    @Override
    public RenderShape m_7514_(BlockState state) { return RenderShape.MODEL; }

    @Nullable
    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        // PREP states get no block entity, so anything that needs the inventory must go through
        // stovePos.
        return state.m_61143_(PART) == Part.STOVE ? new StoveBlockEntity(pos, state) : null;
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state, BlockEntityType<T> type) {
        // Clients get no ticker. On the server, the helper ties serverTick to STOVE_BE, which only
        // STOVE halves carry.
        if (level.f_46443_) return null;
        return m_152132_(type, RimBlocks.STOVE_BE.get(),
                (lvl, pos, st, be) -> StoveBlockEntity.serverTick(lvl, pos, st, be));
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player,
                                     InteractionHand hand, BlockHitResult hit) {
        if (level.f_46443_) return InteractionResult.SUCCESS;
        // Either half resolves to the STOVE position, so clicking PREP opens the same menu. The
        // result is CONSUME even when no StoveBlockEntity is found there.
        BlockPos stovePos = stovePos(pos, state);
        if (level.m_7702_(stovePos) instanceof StoveBlockEntity be && player instanceof ServerPlayer sp) {
            NetworkHooks.openScreen(sp, be, stovePos);
        }
        return InteractionResult.CONSUME;
    }

    @Override
    public void m_5707_(Level level, BlockPos pos, BlockState state, Player player) {
        // Creative break of the PREP half: remove the STOVE half as well.
        if (!level.f_46443_ && player.m_7500_() && state.m_61143_(PART) == Part.PREP) {
            BlockPos other = partner(pos, state);
            if (level.m_8055_(other).m_60713_(this)) {
                // Empty the stove first so removing it drops none of its contents.
                if (level.m_7702_(other) instanceof StoveBlockEntity be) {
                    be.m_6211_();
                }
                level.m_7731_(other, Blocks.f_50016_.m_49966_(), 35);
            }
        }
        super.m_5707_(level, pos, state, player);
    }

    @Override
    public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState newState, boolean moved) {
        // Skipped when the replacement is the same block, so a state change such as LIT toggling
        // drops nothing and keeps the partner.
        if (!state.m_60713_(newState.m_60734_())) {
            // Only the STOVE half drops contents, because PREP holds no inventory.
            if (state.m_61143_(PART) == Part.STOVE && level.m_7702_(pos) instanceof StoveBlockEntity be) {
                Containers.m_19002_(level, pos, be);
            }
            BlockPos other = partner(pos, state);
            BlockState os = level.m_8055_(other);
            // The partner is touched only if it is this block, has the opposite PART and points
            // back at pos, so a neighbouring stove's half is never taken along.
            if (os.m_60713_(this) && os.m_61143_(PART) != state.m_61143_(PART) && partner(other, os).equals(pos)) {
                // A remaining STOVE half is destroyed with drops; a PREP half is just removed.
                if (os.m_61143_(PART) == Part.STOVE) level.m_46961_(other, true);
                else level.m_7731_(other, Blocks.f_50016_.m_49966_(), 35);
            }
        }
        super.m_6810_(state, level, pos, newState, moved);
    }

    @Override
    public boolean m_7278_(BlockState state) { return true; }

    @Override
    public int m_6782_(BlockState state, Level level, BlockPos pos) {
        // Both halves compute m_6782_ from the STOVE's block entity through stovePos, so they
        // report the same value.
        return AbstractContainerMenu.m_38918_(level.m_7702_(stovePos(pos, state)));
    }

    /** Sound, smoke and flame while the STOVE half is lit. */
    @Override
    public void m_214162_(BlockState state, Level level, BlockPos pos, RandomSource rand) {
        // Effects come only from a lit STOVE half, never from PREP.
        if (!state.m_61143_(LIT) || state.m_61143_(PART) != Part.STOVE) return;
        double x = pos.m_123341_() + 0.5, y = pos.m_123342_() + 1.0, z = pos.m_123343_() + 0.5;
        if (rand.m_188500_() < 0.1) {
            level.m_7785_(x, pos.m_123342_(), z, SoundEvents.f_12472_, SoundSource.BLOCKS, 1f, 1f, false);
        }
        // For draws in 0..1, the smoke offset (r - 0.5) * 0.4 spans -0.2 to 0.2 around the top
        // centre.
        level.m_7106_(ParticleTypes.f_123762_, x + (rand.m_188500_() - 0.5) * 0.4, y,
                z + (rand.m_188500_() - 0.5) * 0.4, 0, 0.02, 0);
        Direction f = state.m_61143_(FACING);
        if (rand.m_188500_() < 0.3) {
            // 0.52 along the facing puts the flame 0.02 past the front face. With m_122429_ = 1,
            // it appears at pos x + 1.02 and height + 0.3.
            level.m_7106_(ParticleTypes.f_123744_, x + f.m_122429_() * 0.52, pos.m_123342_() + 0.3,
                    z + f.m_122431_() * 0.52, 0, 0, 0);
        }
    }
}
