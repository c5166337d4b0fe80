/*
 * Places and runs a two-half tomb whose state holds FACING and PART, with a TombBlockEntity only
 * in the head half. Placement treats the clicked cell as the foot and puts the head one step along
 * FACING. After placement it sets the head state and copies any TombOf inscription onto the new
 * entity. m_7417_ then keeps the two halves tied together. Use reaches the entity through headOf
 * and branches on whether the player carries a corpse and whether the tomb is occupied; breaking
 * spills the vault only where the entity sits.
 */
package com.peldavik.rimcraft.block;

import com.peldavik.rimcraft.entity.CorpseEntity;
import com.peldavik.rimcraft.net.MemorialPacket;
import com.peldavik.rimcraft.net.RimNetwork;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSetPassengersPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Containers;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * A two-part grave block, laid out like a bed. The block entity lives in
 * the head half; placing a tomb item that carries a "TombOf" tag restores
 * the inscription of the grave it came from.
 *
 * Interaction:
 *  - carrying a corpse to an empty tomb → bury it;
 *  - occupied tomb → the memorial screen (sneaking: open the vault);
 *  - empty tomb → a quiet hint.
 *
 * On break, the items in the vault spill into the world, each marked with
 * the name of the buried.
 */
public class TombBlock extends BaseEntityBlock {

    public static final DirectionProperty FACING = HorizontalDirectionalBlock.f_54117_;
    public static final EnumProperty<BedPart> PART = BlockStateProperties.f_61391_;

    private static final VoxelShape SLAB = Block.m_49796_(0, 0, 0, 16, 9, 16);

    public TombBlock(BlockBehaviour.Properties props) {
        super(props);
        // The PART value here is FOOT, and m_5573_ changes only FACING on m_49966_(), so the
        // placed cell is the foot and m_6402_ adds the head.
        m_49959_(f_49792_.m_61090_()
                .m_61124_(FACING, Direction.NORTH)
                .m_61124_(PART, BedPart.FOOT));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(FACING, PART);
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos,
                               CollisionContext ctx) {
        // The same SLAB is returned for every facing and both halves.
        return SLAB;
    }

    @Override
    public RenderShape m_7514_(BlockState state) {
        return RenderShape.MODEL;
    }

    @Nullable
    @Override
    public BlockState m_5573_(BlockPlaceContext ctx) {
        Direction facing = ctx.m_8125_();
        // The head is one step along the facing: facing NORTH, it lands in the cell just north of
        // the clicked one.
        BlockPos head = ctx.m_8083_().m_121945_(facing);
        Level level = ctx.m_43725_();
        // Placement gives null when the head cell fails m_60629_ for this context or fails the
        // m_6857_ check, so a foot is never placed without room for its head.
        if (!level.m_8055_(head).m_60629_(ctx)
                || !level.m_6857_().m_61937_(head)) {
            return null;
        }
        return m_49966_().m_61124_(FACING, facing);
    }

    @Override
    public void m_6402_(Level level, BlockPos pos, BlockState state,
                            @Nullable LivingEntity placer, ItemStack stack) {
        super.m_6402_(level, pos, state, placer, stack);
        // Only the side where f_46443_ is false writes the head and restores the inscription, so
        // the pair is set up once.
        if (level.f_46443_) return;

        BlockPos head = pos.m_121945_(state.m_61143_(FACING));
        // From here the head cell holds the HEAD state, the only state for which m_142194_ makes a
        // block entity.
        level.m_7731_(head, state.m_61124_(PART, BedPart.HEAD), 3);
        level.m_6289_(pos, Blocks.f_50016_);

        // A grave moved as an item keeps its inscription.
        CompoundTag tombOf = stack.m_41737_("TombOf");
        // Without a TombOf tag, or with no TombBlockEntity at the head, the tomb starts empty.
        if (tombOf != null && level.m_7702_(head) instanceof TombBlockEntity tomb) {
            tomb.restore(tombOf);
        }
    }

    /**
     * Gives the side where the partner half sits: a foot looks along FACING toward its head, and a
     * head looks the other way.
     */
    private static Direction toOther(BedPart part, Direction facing) {
        return part == BedPart.FOOT ? facing : facing.m_122424_();
    }

    @Override
    public BlockState m_7417_(BlockState state, Direction direction, BlockState neighbor,
                                  LevelAccessor level, BlockPos pos, BlockPos neighborPos) {
        if (direction == toOther(state.m_61143_(PART), state.m_61143_(FACING))) {
            // An update from the partner side keeps this half only while that cell is this block
            // with the other PART. Otherwise the half becomes the default state of
            // Blocks.f_50016_, so a half does not outlive its pair.
            return neighbor.m_60713_(this) && neighbor.m_61143_(PART) != state.m_61143_(PART)
                    ? state : Blocks.f_50016_.m_49966_();
        }
        return super.m_7417_(state, direction, neighbor, level, pos, neighborPos);
    }

    @Nullable
    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        // The foot gets null, which is why callers go through headOf and why removing the foot
        // alone spills nothing.
        return state.m_61143_(PART) == BedPart.HEAD ? new TombBlockEntity(pos, state) : null;
    }

    public static BlockPos headOf(BlockState state, BlockPos pos) {
        // A foot finds its head one step along FACING, matching m_6402_; a head returns its own
        // pos.
        return state.m_61143_(PART) == BedPart.HEAD
                ? pos : pos.m_121945_(state.m_61143_(FACING));
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player,
                                  InteractionHand hand, BlockHitResult hit) {
        // When f_46443_ is set, this only reports SUCCESS; burying, messages and screens happen on
        // the other side.
        if (level.f_46443_) return InteractionResult.SUCCESS;

        if (!(level.m_7702_(headOf(state, pos)) instanceof TombBlockEntity tomb)) {
            // A half with no TombBlockEntity at its head consumes the click and does nothing.
            return InteractionResult.CONSUME;
        }
        CorpseEntity body = CorpseEntity.carriedBy(player);

        if (body != null) {
            // A corpse brought to an occupied tomb is refused with the occupant's name, and the
            // player keeps it.
            if (tomb.occupied()) {
                player.m_5661_(Component
                        .m_237110_("rimcraft.tomb.taken", tomb.buried())
                        .m_130940_(ChatFormatting.RED), true);
            } else {
                tomb.bury(body, player.m_7755_().getString());
                // The corpse leaves the rider's shoulders.
                if (player instanceof ServerPlayer sp) {
                    // The packet is sent after bury has removed the body, so the player's
                    // passenger list is refreshed without it.
                    sp.f_8906_.m_9829_(new ClientboundSetPassengersPacket(sp));
                }
            }
            return InteractionResult.CONSUME;
        }

        if (!tomb.occupied()) {
            player.m_5661_(
                    Component.m_237115_("rimcraft.tomb.empty"), true);
            return InteractionResult.CONSUME;
        }

        // Show the memorial screen; sneaking opens the vault instead.
        if (player.m_6144_() || !(player instanceof ServerPlayer sp)) {
            // A player that is not a ServerPlayer also gets the vault, since RimNetwork.toPlayer
            // takes a ServerPlayer.
            player.m_5893_(tomb);
        } else {
            // memorial() may first write the lines for an occupied tomb that has none, so the
            // packet never carries an empty memorial for a named grave.
            RimNetwork.toPlayer(sp,
                    new MemorialPacket(tomb.m_58899_(),
                            tomb.buried(), tomb.who(), tomb.memorial()));
        }
        return InteractionResult.CONSUME;
    }

    @Override
    public void m_6810_(BlockState state, Level level, BlockPos pos,
                         BlockState newState, boolean moving) {
        // Spilling happens only when the block itself changes. A new state of the same block, such
        // as another FACING or PART, keeps the vault.
        if (!state.m_60713_(newState.m_60734_())
                && level.m_7702_(pos) instanceof TombBlockEntity tomb) {
            for (int i = 0; i < tomb.m_6643_(); i++) {
                // m_8016_ takes each stack out of its slot, so nothing stays behind in the vault.
                ItemStack stack = tomb.m_8016_(i);
                if (stack.m_41619_()) continue;
                // Belongings left in the vault still name their owner.
                if (tomb.occupied()) TombBlockEntity.markBelonged(stack, tomb.buried());
                Containers.m_18992_(level, pos.m_123341_() + 0.5, pos.m_123342_() + 0.5,
                        pos.m_123343_() + 0.5, stack);
            }
        }
        super.m_6810_(state, level, pos, newState, moving);
    }
}
