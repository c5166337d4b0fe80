/*
 * Turns the barrel's block into the player's way of working its brewing entity, covering facing,
 * ticking, bucket and bottle use, the menu, and spilling items on removal. Facing is a single
 * horizontal property kept through placement, rotation and mirroring. Clicks are decided on the
 * server: the client just answers SUCCESS for the handled items and never changes the entity.
 * Held-item branches run in order (water bucket, empty bucket, glass bottle), and only an
 * unmatched click opens the menu.
 */
package com.peldavik.rimcraft.block;

import com.peldavik.rimcraft.registry.RimBlocks;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.Containers;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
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
import net.minecraft.world.phys.BlockHitResult;
import net.minecraftforge.network.NetworkHooks;

/** <p>The brewing barrel. Facing is horizontal; each barrel holds up to
 *  10 buckets of its own water. Right-click opens the UI; right-click with
 *  a water bucket adds one bucket and returns the empty bucket, with an
 *  empty bucket takes one bucket of water back out, and with a glass
 *  bottle fills one bottle from the finished brew.</p> */
public class BrewingBarrelBlock extends BaseEntityBlock {
  /** Horizontal direction the barrel faces. */
  public static final DirectionProperty FACING = HorizontalDirectionalBlock.f_54117_;

  public BrewingBarrelBlock(BlockBehaviour.Properties props) {
    super(props);
    // Sets NORTH as the default facing so a barrel built without placement context still has a
    // valid state.
    m_49959_(this.f_49792_.m_61090_().m_61124_(FACING, Direction.NORTH));
  }

  @Override
  protected void m_7926_(StateDefinition.Builder<Block, BlockState> b) {
    b.m_61104_(FACING);
  }

  @Override
  public BlockState m_5573_(BlockPlaceContext ctx) {
    // The facing is taken from the placement context's horizontal direction and turned around
    // once, not copied directly.
    return m_49966_().m_61124_(FACING, ctx.m_8125_().m_122424_());
  }

  @Override
  public BlockState m_6843_(BlockState state, Rotation rot) {
    return state.m_61124_(FACING, rot.m_55954_(state.m_61143_(FACING)));
  }

  @Override
  public BlockState m_6943_(BlockState state, Mirror mirror) {
    return state.m_60717_(mirror.m_54846_(state.m_61143_(FACING)));
  }

  @Override
  public RenderShape m_7514_(BlockState state) {
    return RenderShape.MODEL;
  }

  @Override
  @Nullable
  public BlockEntity m_142194_(BlockPos pos, BlockState state) {
    return new BrewingBarrelBlockEntity(pos, state);
  }

  @Override
  @Nullable
  public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state,
      BlockEntityType<T> type) {
    // No ticker on the client. The helper returns the lambda only when the requested type is the
    // registered barrel entity type, which is what makes the cast inside it hold.
    return level.f_46443_ ? null
        : m_152132_(type, RimBlocks.BARREL_BE.get(),
            (lvl, p, s, b) -> BrewingBarrelBlockEntity.serverTick(lvl, p, s, (BrewingBarrelBlockEntity) b));
  }

  @Override
  public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player,
      InteractionHand hand, BlockHitResult hit) {
    // A click on a position with no barrel entity falls through to PASS, so other handlers can
    // still act.
    if (!(level.m_7702_(pos) instanceof BrewingBarrelBlockEntity be)) return InteractionResult.PASS;
    ItemStack held = player.m_21120_(hand);

    if (held.m_150930_(Items.f_42447_)) {
      if (level.f_46443_) return InteractionResult.SUCCESS;
      // Simulate first, so a full barrel costs the player nothing. With 9500 mB stored the
      // simulated add returns 500, which is below 1000, so the full message is shown and no water
      // is added.
      if (be.addWater(BrewingBarrelBlockEntity.BUCKET, true) < BrewingBarrelBlockEntity.BUCKET) {
        player.m_5661_(Component.m_237115_("rimcraft.barrel.full"), true);
        return InteractionResult.CONSUME;
      }
      be.addWater(BrewingBarrelBlockEntity.BUCKET, false);
      // When f_35937_ is set on the abilities, the held bucket stays as it is.
      if (!player.m_150110_().f_35937_) player.m_21008_(hand, new ItemStack(Items.f_42446_));
      level.m_5594_(null, pos, SoundEvents.f_11778_, SoundSource.BLOCKS, 1.0f, 1.0f);
      return InteractionResult.CONSUME;
    }

    if (held.m_150930_(Items.f_42446_)) {
      if (level.f_46443_) return InteractionResult.SUCCESS;
      // Needs at least 1000 mB. With 700 stored nothing is removed and the no-water message is
      // shown.
      if (!be.takeBucket()) {
        player.m_5661_(Component.m_237115_("rimcraft.barrel.no_water"), true);
        return InteractionResult.CONSUME;
      }
      ItemStack bucket = new ItemStack(Items.f_42447_);
      if (!player.m_150110_().f_35937_) {
        // Takes one empty bucket off the stack; a stack emptied this way is replaced in the hand,
        // otherwise the filled bucket goes to the inventory or is dropped.
        held.m_41774_(1);
        if (held.m_41619_()) player.m_21008_(hand, bucket);
        else if (!player.m_150109_().m_36054_(bucket)) player.m_36176_(bucket, false);
      }
      level.m_5594_(null, pos, SoundEvents.f_11781_, SoundSource.BLOCKS, 1.0f, 1.0f);
      return InteractionResult.CONSUME;
    }

    if (held.m_150930_(Items.f_42590_)) {
      if (level.f_46443_) return InteractionResult.SUCCESS;
      // Returns empty below 250 mB or with no drink type; otherwise removes 250 mB and clears the
      // brew type once less than a bottle remains.
      ItemStack drink = be.takeBottle();
      if (drink.m_41619_()) {
        player.m_5661_(Component.m_237115_("rimcraft.barrel.no_brew"), true);
        return InteractionResult.CONSUME;
      }
      if (!player.m_150110_().f_35937_) held.m_41774_(1);
      // An unshrunk stack is never empty, so with f_35937_ set the drink always goes to the
      // inventory path.
      if (held.m_41619_()) player.m_21008_(hand, drink);
      else if (!player.m_150109_().m_36054_(drink)) player.m_36176_(drink, false);
      level.m_5594_(null, pos, SoundEvents.f_11770_, SoundSource.BLOCKS, 1.0f, 1.0f);
      return InteractionResult.CONSUME;
    }

    if (level.f_46443_) return InteractionResult.SUCCESS;
    // The entity serves as the menu provider, and pos is sent along so the client menu can find
    // the barrel.
    if (player instanceof ServerPlayer sp) NetworkHooks.openScreen(sp, be, pos);
    return InteractionResult.CONSUME;
  }

  @Override
  public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState next, boolean moved) {
    // Slots are only scattered when the block becomes a different block, so a state-only change
    // such as a new facing keeps the contents.
    if (!state.m_60713_(next.m_60734_())) {
      if (level.m_7702_(pos) instanceof BrewingBarrelBlockEntity be) Containers.m_19002_(level, pos, be);
    }
    // Runs after the scatter so the entity is still present when its slots are read.
    super.m_6810_(state, level, pos, next, moved);
  }
}
