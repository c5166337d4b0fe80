// Stand-in for net.minecraft.server.level.ServerPlayerGameMode: what the server does when its player right-clicks a block or the air, or breaks a block.
package net.minecraft.server.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.eventbus.api.Event;

public class ServerPlayerGameMode {
	private final ServerPlayer player;

	public ServerPlayerGameMode(ServerPlayer player) {
		this.player = player;
	}

	/** useItemOn: RightClickBlock, then the block's use (unless sneaking with something in hand), then the item's useOn. */
	public InteractionResult m_7179_(ServerPlayer player, Level level, ItemStack stack, InteractionHand hand, BlockHitResult hit) {
		BlockPos pos = hit.m_82425_();
		PlayerInteractEvent.RightClickBlock event = new PlayerInteractEvent.RightClickBlock(player, hand, pos, hit);
		MinecraftForge.EVENT_BUS.post(event);
		if (event.isCanceled()) return event.getCancellationResult();
		if (player.m_5833_()) return InteractionResult.PASS;
		boolean hasItems = !player.m_21205_().m_41619_() || !player.m_21206_().m_41619_();
		boolean bypass = player.m_6144_() && hasItems;
		if (event.getUseBlock() == Event.Result.ALLOW || event.getUseBlock() != Event.Result.DENY && !bypass) {
			InteractionResult r = level.m_8055_(pos).m_60664_(level, player, hand, hit);
			if (r.m_19077_()) return r;
		}
		// Unlike Forge's useItemOn, this stub never calls the item's onItemUseFirst before useOn,
		// and a spectator gets PASS without any block menu being opened.
		if (event.getUseItem() == Event.Result.DENY || stack.m_41619_() || player.m_36335_().m_41519_(stack.m_41720_())) return InteractionResult.PASS;
		UseOnContext ctx = new UseOnContext(player, hand, hit);
		int count = stack.m_41613_();
		InteractionResult r = placeItemIntoWorld(ctx, stack);
		if (player.m_150110_().f_35937_) stack.m_41764_(count);
		return r;
	}

	/** Forge's onPlaceItemIntoWorld: the item's useOn; a block it placed posts EntityPlaceEvent, and a canceled one is undone. */
	private InteractionResult placeItemIntoWorld(UseOnContext ctx, ItemStack stack) {
		Level level = ctx.m_43725_();
		BlockPos at = new BlockPlaceContext(ctx).m_8083_();
		BlockState before = level.m_8055_(at);
		int count = stack.m_41613_();
		InteractionResult r = stack.m_41661_(ctx);
		// Only the one position the place context picks is compared and restored, whereas Forge
		// captures snapshots of every block the item changed.
		if (!(stack.m_41720_() instanceof BlockItem) || !r.m_19077_() || level.m_8055_(at) == before) return r;
		BlockState against = level.m_8055_(at.m_121945_(ctx.m_43719_().m_122424_()));
		BlockEvent.EntityPlaceEvent event = new BlockEvent.EntityPlaceEvent(level, at, level.m_8055_(at), against, player);
		MinecraftForge.EVENT_BUS.post(event);
		if (!event.isCanceled()) return r;
		level.m_7731_(at, before, 11);
		stack.m_41764_(count);
		return InteractionResult.FAIL;
	}

	/** useItem: the held item's use in the air; the hand takes the stack it returns. */
	public InteractionResult m_6261_(ServerPlayer player, Level level, ItemStack stack, InteractionHand hand) {
		// Forge posts RightClickItem here so that a listener can cancel the use, but this stub
		// posts no event.
		if (player.m_5833_() || stack.m_41619_() || player.m_36335_().m_41519_(stack.m_41720_())) return InteractionResult.PASS;
		int count = stack.m_41613_();
		InteractionResultHolder<ItemStack> held = stack.m_41682_(level, player, hand);
		ItemStack result = held.m_19095_();
		if (result == stack && result.m_41613_() == count && result.m_41779_() <= 0) return held.m_19089_();
		if (held.m_19089_() == InteractionResult.FAIL && result.m_41779_() > 0 && !player.m_6117_()) return held.m_19089_();
		if (result != stack) player.m_21008_(hand, result);
		if (player.m_150110_().f_35937_ && !result.m_41619_()) result.m_41764_(count);
		if (result.m_41619_()) player.m_21008_(hand, ItemStack.f_41583_);
		return held.m_19089_();
	}

	/** destroyBlock: BreakEvent, playerWillDestroy, the block's removal (onRemove), then its drops when the held tool may harvest it. */
	public boolean m_9280_(BlockPos pos) {
		Level level = player.m_9236_();
		BlockState state = level.m_8055_(pos);
		if (state.m_60795_() || player.m_5833_()) return false;
		BlockEvent.BreakEvent event = new BlockEvent.BreakEvent(level, pos, state, player);
		MinecraftForge.EVENT_BUS.post(event);
		if (event.isCanceled()) return false;
		BlockEntity be = level.m_7702_(pos);
		Block block = state.m_60734_();
		block.m_5707_(level, pos, state, player);
		boolean removed = level.m_7731_(pos, level.m_6425_(pos).m_76188_(), 11);
		if (player.m_150110_().f_35937_ || !removed) return removed;
		ItemStack tool = player.m_21205_();
		ItemStack used = tool.m_41777_();
		boolean harvest = player.m_36298_(state);
		tool.m_41720_().m_6813_(tool, level, state, pos, player);
		// This stub drops no experience, unlike the game, which pops the amount held by the break
		// event.
		if (harvest) block.m_6240_(level, player, pos, state, be, used);
		return true;
	}
}
