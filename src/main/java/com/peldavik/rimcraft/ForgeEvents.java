package com.peldavik.rimcraft;

import com.peldavik.rimcraft.block.BrewingBarrelBlockEntity;
import com.peldavik.rimcraft.block.TombBlock;
import com.peldavik.rimcraft.colony.Arrivals;
import com.peldavik.rimcraft.colony.HelpEvent;
import com.peldavik.rimcraft.command.RimCommands;
import com.peldavik.rimcraft.defs.DefLoaders;
import com.peldavik.rimcraft.entity.ColonistEntity;
import com.peldavik.rimcraft.entity.CorpseEntity;
import com.peldavik.rimcraft.item.StoringBarrelItem;
import com.peldavik.rimcraft.net.BedTagsPacket;
import com.peldavik.rimcraft.net.RimNetwork;
import com.peldavik.rimcraft.social.WildSettlers;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.AddReloadListenerEvent;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * Forge-bus event handlers: data reloads, commands, crafting hooks, block interaction and placement hooks,
 * and the level and player ticks.
 */
public final class ForgeEvents {
	private ForgeEvents() {}

	@SubscribeEvent
	public static void onAddReloadListeners(AddReloadListenerEvent e) {
		DefLoaders.register(e);
	}

	@SubscribeEvent
	public static void onRegisterCommands(RegisterCommandsEvent e) {
		RimCommands.register(e.getDispatcher());
	}

	/**
	 * Right-clicking a brewing barrel with a storing barrel (while not sneaking) takes from the brewing barrel
	 * into the held storing barrel. Returns whether the click was consumed.
	 */
	private static boolean storingBarrelTakes(PlayerInteractEvent.RightClickBlock e) {
		net.minecraft.world.item.ItemStack held = e.getItemStack();
		net.minecraft.world.level.Level lvl = e.getLevel();
		if (!(held.getItem() instanceof StoringBarrelItem) || e.getEntity().isShiftKeyDown()) return false;
		if (!(lvl.getBlockEntity(e.getPos()) instanceof BrewingBarrelBlockEntity bb)) return false;
		// Cancelling on both sides stops the brewing barrel's own click handling; only the server
		// then moves contents into the held barrel.
		e.setCanceled(true);
		e.setCancellationResult(net.minecraft.world.InteractionResult.SUCCESS);
		if (lvl.isClientSide()) return true;
		if (StoringBarrelItem.takeFrom(held, bb, e.getEntity()))
			lvl.playSound(null, e.getPos(), net.minecraft.sounds.SoundEvents.BREWING_STAND_BREW,
					net.minecraft.sounds.SoundSource.BLOCKS, 1f, 1f);
		return true;
	}

	/** Crafting a colony tablet on the server notifies Arrivals. */
	@SubscribeEvent
	public static void onCrafted(PlayerEvent.ItemCraftedEvent e) {
		if (e.getEntity() instanceof ServerPlayer sp
				&& e.getCrafting().getItem() instanceof com.peldavik.rimcraft.item.ColonyTabletItem)
			Arrivals.onTabletCrafted(sp);
	}

	/** Reflected access to a brewing stand's (non-public) fuel counter. */
	private static java.lang.reflect.Field brewFuel;

	/**
	 * Adds 10 fuel (capped at 20) to a vanilla brewing stand and spends one coal from the given stack.
	 * Does nothing when the stand already has 20 or more; returns whether the stand took the coal.
	 */
	public static boolean fuelBrewingStand(net.minecraft.world.level.Level lvl, net.minecraft.core.BlockPos pos,
			net.minecraft.world.item.ItemStack coal) {
		if (!(lvl.getBlockEntity(pos) instanceof net.minecraft.world.level.block.entity.BrewingStandBlockEntity be))
			return false;
		try {
			// The field is looked up once and cached; if the lookup throws, it stays null and the
			// next call tries again.
			if (brewFuel == null)
				brewFuel = net.minecraftforge.fml.util.ObfuscationReflectionHelper.findField(
						net.minecraft.world.level.block.entity.BrewingStandBlockEntity.class, "f_58979_");
			int fuel = brewFuel.getInt(be);
			// A full stand refuses the coal, so nothing is spent. Fuel 15 becomes min(20, 25) = 20
			// and still costs one whole coal.
			if (fuel >= 20) return false;
			brewFuel.setInt(be, Math.min(20, fuel + 10));
			// The coal is spent only after the new fuel value is written, so a failed write keeps
			// the coal.
			coal.shrink(1);
			be.setChanged();
			lvl.playSound(null, pos, net.minecraft.sounds.SoundEvents.BLAZE_SHOOT, net.minecraft.sounds.SoundSource.BLOCKS, 0.5f, 1.4f);
			return true;
		} catch (RuntimeException | IllegalAccessException ex) {
			RimCraft.LOGGER.warn("RimCraft: couldn't fuel a brewing stand with coal", ex);
			return false;
		}
	}

	@SubscribeEvent
	public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock e) {
		// Storing barrel on a brewing barrel: take from it.
		if (storingBarrelTakes(e)) return;
		// Coal on a vanilla brewing stand (not sneaking): refuel the stand.
		if (e.getItemStack().is(net.minecraft.tags.ItemTags.COALS) && !e.getEntity().isShiftKeyDown()
				&& e.getLevel().getBlockState(e.getPos()).is(net.minecraft.world.level.block.Blocks.BREWING_STAND)) {
			// Only the server changes the stand, but both sides cancel below so vanilla doesn't
			// open the stand's menu.
			if (!e.getLevel().isClientSide()) {
				net.minecraft.world.item.ItemStack use = e.getItemStack();
				// Shrinking the copy leaves the held stack unchanged in creative.
				if (e.getEntity().getAbilities().instabuild) use = use.copy(); // creative doesn't spend the pile
				if (fuelBrewingStand(e.getLevel(), e.getPos(), use))
					e.getEntity().displayClientMessage(net.minecraft.network.chat.Component.translatable(
							"rimcraft.brewing.fueled").withStyle(net.minecraft.ChatFormatting.GOLD), true);
				else
					e.getEntity().displayClientMessage(net.minecraft.network.chat.Component.translatable(
							"rimcraft.brewing.full"), true);
			}
			e.setCanceled(true);
			e.setCancellationResult(net.minecraft.world.InteractionResult.SUCCESS);
			return;
		}
		// Carrying a corpse: sneak-clicking anything but a tomb lays the body down against the clicked face.
		var body = CorpseEntity.carriedBy(e.getEntity());
		// The event fires once per hand; checking the main hand keeps one click from laying the
		// body down twice.
		if (body != null && e.getHand() == net.minecraft.world.InteractionHand.MAIN_HAND
				&& e.getEntity().isShiftKeyDown()
				&& !(e.getLevel().getBlockState(e.getPos()).getBlock() instanceof TombBlock)) {
			if (!e.getLevel().isClientSide) {
				// A missing face falls back to the block above the clicked one.
				net.minecraft.core.BlockPos at = e.getPos().relative(e.getFace() == null
						? net.minecraft.core.Direction.UP : e.getFace());
				body.putDown(net.minecraft.world.phys.Vec3.atCenterOf(at));
			}
			e.setCanceled(true);
			e.setCancellationResult(net.minecraft.world.InteractionResult.SUCCESS);
			return;
		}
		// Carrying a colonist: clicking a bed puts them in it, sneak-clicking elsewhere sets them down.
		if (com.peldavik.rimcraft.entity.PlayerCarry.carried(e.getEntity()) != null
				&& e.getHand() == net.minecraft.world.InteractionHand.MAIN_HAND) {
			boolean bedHit = e.getLevel().getBlockState(e.getPos()).getBlock()
					instanceof net.minecraft.world.level.block.BedBlock;
			if (bedHit || e.getEntity().isShiftKeyDown()) {
				// The client only cancels; placing the colonist happens on the server.
				if (e.getEntity() instanceof ServerPlayer sp) {
					if (bedHit)
						com.peldavik.rimcraft.entity.PlayerCarry.putInBed(sp, e.getPos());
					else
						com.peldavik.rimcraft.entity.PlayerCarry.putDown(sp,
								e.getPos().relative(e.getFace() == null
										? net.minecraft.core.Direction.UP : e.getFace()));
				}
				e.setCanceled(true);
				e.setCancellationResult(net.minecraft.world.InteractionResult.SUCCESS);
				return;
			}
		}
		// Holding the colony tablet: only doors, trapdoors and fence gates still react to the click.
		if (!(e.getItemStack().getItem() instanceof com.peldavik.rimcraft.item.ColonyTabletItem)) return;
		net.minecraft.world.level.block.Block b = e.getLevel().getBlockState(e.getPos()).getBlock();
		if (b instanceof net.minecraft.world.level.block.DoorBlock
				|| b instanceof net.minecraft.world.level.block.TrapDoorBlock
				|| b instanceof net.minecraft.world.level.block.FenceGateBlock) return;
		// DENY stops the clicked block's own use; the tablet's item use still runs.
		e.setUseBlock(net.minecraftforge.eventbus.api.Event.Result.DENY);
	}

	@SubscribeEvent
	public static void onLevelTick(TickEvent.LevelTickEvent e) {
		// The END phase on server levels only, so these run once per level per tick.
		if (e.phase != TickEvent.Phase.END || !(e.level instanceof ServerLevel level)) return;
		WildSettlers.tick(level);
		HelpEvent.tick(level);
	}

	/** Placing a block with a block entity clears the linked-storage cache. */
	@SubscribeEvent
	public static void onBlockPlaced(net.minecraftforge.event.level.BlockEvent.EntityPlaceEvent e) {
		// Any placed block entity clears the whole cache, not just storage blocks.
		if (e.getPlacedBlock().hasBlockEntity()) com.peldavik.rimcraft.work.LinkedStorage.clearAll();
	}

	@SubscribeEvent
	public static void onBlockBroken(net.minecraftforge.event.level.BlockEvent.BreakEvent e) {
		if (e.getState().hasBlockEntity()) com.peldavik.rimcraft.work.LinkedStorage.clearAll();
		net.minecraft.world.level.block.state.BlockState st = e.getState();
		// The block is still in place when BreakEvent fires, so its block entity can still be
		// checked.
		if (e.getLevel() instanceof ServerLevel lvl
				&& com.peldavik.rimcraft.work.Storage.isBox(lvl.getBlockEntity(e.getPos()))
				// breaking one half of a double chest doesn't forget its rules
				&& !(st.getBlock() instanceof net.minecraft.world.level.block.ChestBlock
					&& st.getValue(net.minecraft.world.level.block.ChestBlock.TYPE)
						!= net.minecraft.world.level.block.state.properties.ChestType.SINGLE))
			com.peldavik.rimcraft.work.ChestRules.get(lvl).forget(lvl, e.getPos());
	}

	/**
	 * Sleeping through the night skips time: every living colonist that is asleep catches up rest for the
	 * skipped ticks (see NeedRest.catchUpSleep).
	 */
	@SubscribeEvent
	public static void onSleepFinished(net.minecraftforge.event.level.SleepFinishedTimeEvent e) {
		if (!(e.getLevel() instanceof ServerLevel lvl)) return;
		// For example, waking at 24000 from day time 13000 gives 11000 skipped ticks. A zero or
		// negative gap changes nothing.
		long skipped = e.getNewTime() - lvl.getDayTime();
		if (skipped <= 0) return;
		for (var c : lvl.getEntities(com.peldavik.rimcraft.registry.RimEntities.COLONIST.get(),
				col -> col.isAlive() && col.isAsleep())) {
			var rest = c.needs.rest();
			// Colonists without a rest need are skipped.
			if (rest != null) rest.catchUpSleep(skipped);
		}
	}

	/** Server side, hands every entity's drops to HelpEvent.onPackDrops. */
	@SubscribeEvent
	public static void onLivingDrops(net.minecraftforge.event.entity.living.LivingDropsEvent e) {
		if (e.getEntity().level().isClientSide) return;
		com.peldavik.rimcraft.colony.HelpEvent.onPackDrops(e.getEntity(), e.getDrops());
	}

	/** Every second, while the player holds a colony tablet, push bed tags of nearby colonists to the client. */
	@SubscribeEvent
	public static void onPlayerTick(TickEvent.PlayerTickEvent e) {
		if (e.phase != TickEvent.Phase.END || !(e.player instanceof ServerPlayer sp)) return;
		// 20 ticks is one second. The plan check below sits behind this gate, so it fires every 40
		// ticks, two seconds.
		if (sp.tickCount % 20 != 0) return;
		// Syncs only run while the player holds a tablet.
		if (com.peldavik.rimcraft.item.ColonyTabletItem.held(sp).isEmpty()) return;
		var tags = new java.util.ArrayList<BedTagsPacket.Tag>();
		for (ColonistEntity c : com.peldavik.rimcraft.item.ColonyTabletItem.colonistsNear(sp)) {
			// The distance is squared, so this keeps beds within 64 blocks.
			if (c.ownedBed != null && c.ownedBed.distSqr(sp.blockPosition()) < 64 * 64)
				tags.add(new BedTagsPacket.Tag(c.ownedBed, c.identity.firstName, c.ownsBedroom()));
		}
		// The packet is sent even when the list is empty.
		RimNetwork.toPlayer(sp, new BedTagsPacket(tags));
		// Plan sync every two seconds.
		if (sp.tickCount % 40 == 0)
			RimNetwork.toPlayer(sp, com.peldavik.rimcraft.net.PlanSyncPacket.build(sp));
	}

	/** A construction site was registered: tell players within 160 blocks of it. */
	public static void announceRegistered(ServerLevel level, com.peldavik.rimcraft.colony.Constructions.Site s) {
		var name = com.peldavik.rimcraft.colony.Blueprints.siteName(false, s.name);
		var msg = net.minecraft.network.chat.Component.translatable(
				"rimcraft.colony.building_joined", name).withStyle(net.minecraft.ChatFormatting.AQUA);
		for (var p : level.players())
			if (p.blockPosition().distSqr(s.center()) < 160.0 * 160.0) p.sendSystemMessage(msg);
	}

	/** A construction site was finished: tell players within 160 blocks of it. */
	public static void announceFinished(ServerLevel level, com.peldavik.rimcraft.colony.Constructions.Site s) {
		// Lights, furniture, bridges and wild huts finish without an announcement.
		if (s.name.equals("lights") || s.name.startsWith("furniture.") || s.name.equals("bridge")
				|| s.name.equals("wild_hut")) return;
		// The flag passed to siteName is true only for MINE sites.
		var name = com.peldavik.rimcraft.colony.Blueprints.siteName(s.kind == com.peldavik.rimcraft.colony.Constructions.Kind.MINE, s.name);
		var msg = net.minecraft.network.chat.Component.translatable(
				"rimcraft.plan.finished", name).withStyle(net.minecraft.ChatFormatting.GREEN);
		for (var p : level.players())
			if (p.blockPosition().distSqr(s.center()) < 160.0 * 160.0) p.sendSystemMessage(msg);
	}
}
