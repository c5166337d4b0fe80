/*
 * Each test builds a fresh world through the console, spawns adult colonists with their needs
 * filled, and sets up blocks, chests and plans. It then turns on only the work types under test,
 * one OrderPacket per switch through RimNetwork.toServer, and ticks until a check on chests,
 * inventories, blocks or entities passes. start must run before any helper, because it sets c and
 * level, which every other method reads. tickUntil copies each tick's console output into said.
 * why() puts that output in failure messages, and some tests search it for announcements.
 */
package com.peldavik.rimcraft;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.function.BooleanSupplier;

import com.peldavik.rimcraft.colony.Blueprints;
import com.peldavik.rimcraft.colony.ColonyZones;
import com.peldavik.rimcraft.colony.Constructions;
import com.peldavik.rimcraft.colony.Requests;
import com.peldavik.rimcraft.entity.ColonistEntity;
import com.peldavik.rimcraft.entity.CorpseEntity;
import com.peldavik.rimcraft.entity.Trait;
import com.peldavik.rimcraft.item.MealItem;
import com.peldavik.rimcraft.net.Order;
import com.peldavik.rimcraft.net.OrderPacket;
import com.peldavik.rimcraft.net.PlanPacket;
import com.peldavik.rimcraft.net.RequestPacket;
import com.peldavik.rimcraft.net.RimNetwork;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.Container;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.LightLayer;

/** A colonist does the work its switches allow, as a player sets it up from the console. */
class WorkJobsTest {
	/**
	 * Null until start runs; quit ends this console after each test.
	 */
	private Console c;
	/**
	 * The level every helper reads blocks, block entities and entities from; set in start from the
	 * console's server.
	 */
	private ServerLevel level;
	/** What the console printed while ticking. */
	private final StringBuilder said = new StringBuilder();

	/** A fresh world at mid-morning: adult colonists, fed, rested and content, and the colony tablet in the player's hand. */
	private ColonistEntity start(int colonists) {
		c = new Console();
		level = c.game.server.m_129783_();
		// The tablet goes to the player by the name Player, which is how the console's player is
		// addressed.
		c.run("/time set 4000", "/rimcraft spawnmany " + colonists + " adult", "/give Player rimcraft:colony_tablet");
		for (ColonistEntity col : colonists()) {
			col.needs.food().setLevel(1);
			col.needs.rest().setLevel(1);
			col.needs.joy().setLevel(1);
		}
		// The first colonist in the order level.entities() yields them; the two-colonist test
		// relies on colonists() giving the same order again.
		return colonists().get(0);
	}

	/** What went on, for a failed assertion. */
	private String why() {
		// Adds the colony list and the entity list at the moment of failure to everything printed
		// while ticking.
		return said + c.run("/rimcraft list", "entities");
	}

	@AfterEach
	void quit() {
		// Runs after every test, failed ones too, so no console is left running into the next
		// test.
		c.quit();
	}

	private List<ColonistEntity> colonists() {
		// Filters the level's entities again on each call, so a colonist killed or added since
		// start shows up correctly.
		return level.entities().stream().filter(e -> e instanceof ColonistEntity).map(e -> (ColonistEntity) e).toList();
	}

	/** The tablet's work tab: every work type switched off, then the given ones on. */
	private void work(ColonistEntity col, Order... on) {
		// All eight off orders go out first, so whatever work types the colonist had before, only
		// those in on stay switched on; work(ann) with no arguments leaves all eight off.
		for (Order o : List.of(Order.CHOP_OFF, Order.HAUL_OFF, Order.FISH_OFF, Order.COOK_OFF, Order.BUILD_OFF, Order.MINE_OFF, Order.FARM_OFF, Order.SOLDIER_OFF))
			order(col, o);
		for (Order o : on) order(col, o);
	}

	private void order(ColonistEntity col, Order o) {
		// The order is addressed by entity id in a one-element array, as if one colonist were
		// selected on the tablet.
		RimNetwork.toServer(new OrderPacket(new int[] {col.m_19879_()}, o, null));
	}

	/** Ticks a second at a time until done, at most max ticks. */
	private boolean tickUntil(int max, BooleanSupplier done) {
		// Checks done only after each 20-tick step, so max 3000 gives 150 steps, and a condition
		// already true still costs one step.
		for (int t = 0; t < max; t += 20) {
			said.append(c.run("tick 20")).append('\n');
			if (done.getAsBoolean()) return true;
		}
		return false;
	}

	private void set(int x, int y, int z, String block) {
		c.run("/setblock " + x + " " + y + " " + z + " " + block);
	}

	private void fill(int x1, int y1, int z1, int x2, int y2, int z2, String block) {
		// Both corners are included, so each block gets its own /setblock command; the leaves at
		// 6..10, -58..-55, 6..10 take 5 × 4 × 5 = 100 commands.
		for (BlockPos p : BlockPos.m_121940_(new BlockPos(x1, y1, z1), new BlockPos(x2, y2, z2))) set(p.m_123341_(), p.m_123342_(), p.m_123343_(), block);
	}

	private String block(int x, int y, int z) {
		// Only the registry key's path is returned, without its namespace, so callers compare
		// against "oak_sapling" rather than "minecraft:oak_sapling".
		return BuiltInRegistries.f_256975_.m_7981_(level.m_8055_(new BlockPos(x, y, z)).m_60734_()).m_135815_();
	}

	/** A chest on the ground with the stacks in it. */
	private Container chest(int x, int z, ItemStack... stacks) {
		set(x, -60, z, "minecraft:chest");
		Container box = (Container) level.m_7702_(new BlockPos(x, -60, z));
		// Stack i goes into slot i, so the arguments fill the chest from the first slot in order.
		for (int i = 0; i < stacks.length; i++) box.m_6836_(i, stacks[i]);
		return box;
	}

	private static ItemStack stack(String id, int n) {
		return new ItemStack(item(id), n);
	}

	private static Item item(String id) {
		// Ids given without a namespace, such as "oak_log", resolve under minecraft through
		// ResourceLocation's default.
		return BuiltInRegistries.f_257033_.m_7745_(new ResourceLocation(id));
	}

	private static int count(Container box, Item item) {
		int n = 0;
		// Adds up the counts of every slot holding the item, so split stacks count in full.
		for (int i = 0; i < box.m_6643_(); i++) if (box.m_8020_(i).m_150930_(item)) n += box.m_8020_(i).m_41613_();
		return n;
	}

	@Test
	void chopperFellsTheWholeTreeStoresItsLogsAndReplants() {
		ColonistEntity ann = start(1);
		Container box = chest(-3, -3);
		fill(6, -58, 6, 10, -55, 10, "minecraft:oak_leaves");
		fill(7, -54, 7, 9, -54, 9, "minecraft:oak_leaves");
		fill(8, -60, 8, 8, -56, 8, "minecraft:oak_log");
		work(ann, Order.CHOP_ON);
		// Five logs is the whole trunk, y -60 to -56, and the sapling must stand where the lowest
		// log was.
		assertTrue(tickUntil(3000, () -> count(box, item("oak_log")) >= 5 && block(8, -60, 8).equals("oak_sapling")),
				() -> "the tree's logs were stored and a sapling planted where it stood\n" + why());
		// The box covers every leaf and the upper trunk, so any block left anywhere in the crown
		// fails the test.
		for (BlockPos p : BlockPos.m_121940_(new BlockPos(6, -58, 6), new BlockPos(10, -54, 10)))
			assertTrue(level.m_8055_(p).m_60795_(), "nothing of the tree is left at " + p);
	}

	@Test
	void haulerStoresLooseItemsInAChest() {
		ColonistEntity ann = start(1);
		Container box = chest(-3, -3);
		set(3, -60, 2, "minecraft:oak_planks");
		set(2, -60, 3, "minecraft:dirt");
		// Breaking the two blocks leaves two loose drops for the hauler; the check needs exactly
		// one of each in the chest.
		c.run("break 3 -60 2", "break 2 -60 3");
		work(ann, Order.HAUL_ON);
		assertTrue(tickUntil(1500, () -> count(box, item("oak_planks")) == 1 && count(box, item("dirt")) == 1), () -> "both drops end in the chest\n" + why());
		assertTrue(level.entities().stream().noneMatch(e -> e instanceof ItemEntity), "nothing is left lying about");
	}

	@Test
	void requestedPickaxeIsCraftedAndStoredForThePlayer() {
		start(1);
		set(-3, -60, -3, "minecraft:chest[facing=north,type=left]");
		set(-2, -60, -3, "minecraft:chest[facing=north,type=right]");
		Container box = (Container) level.m_7702_(new BlockPos(-2, -60, -3)); // the half a double chest is not counted under
		box.m_6836_(0, stack("oak_log", 4));
		RimNetwork.toServer(RequestPacket.add("minecraft:wooden_pickaxe", 1));
		// RequestPacket.add files exactly one request before any tick runs.
		assertEquals(1, Requests.get(level).all().size());
		Container both = (Container) level.m_7702_(new BlockPos(-3, -60, -3));
		// The pickaxe may end up in either half, so both halves are counted, and the request list
		// must also be empty.
		assertTrue(tickUntil(1500, () -> count(box, item("wooden_pickaxe")) + count(both, item("wooden_pickaxe")) == 1 && Requests.get(level).all().isEmpty()),
				() -> "the pickaxe was made from the logs and handed to storage, and the request is done\n" + why());
	}

	@Test
	void cookRoastsBeefOnACampfire() {
		ColonistEntity ann = start(1);
		Container box = chest(-3, -3, stack("beef", 4));
		set(3, -60, -3, "minecraft:campfire");
		work(ann, Order.COOK_ON);
		assertTrue(tickUntil(2500, () -> ann.inventory.m_18947_(item("cooked_beef")) + count(box, item("cooked_beef")) >= 4),
				() -> "all four went on the fire and came back cooked (a skilled cook makes extra)\n" + why());
		// No raw beef may remain in the chest or in her inventory, so all four were cooked.
		assertEquals(0, count(box, item("beef")) + ann.inventory.m_18947_(item("beef")));
	}

	@Test
	void cookMakesMealsAtAFuelledStove() {
		ColonistEntity ann = start(1);
		Container box = chest(-3, -3, stack("beef", 20), stack("carrot", 20), stack("coal", 8));
		// Used on the top face of the ground block at y -61, the stove lands at y -60, which the
		// next line checks.
		c.run("/give Player rimcraft:fuel_stove", "hold 1", "use 2 -61 -2 up", "hold 0");
		assertTrue(block(2, -60, -2).equals("fuel_stove"), () -> "the stove was placed\n" + why());
		work(ann, Order.COOK_ON);
		assertTrue(tickUntil(2000, () -> {
			for (int i = 0; i < ann.inventory.m_6643_(); i++) if (ann.inventory.m_8020_(i).m_41720_() instanceof MealItem) return true;
			return false;
		}), () -> "meals came out of the stove\n" + why());
		// Fewer than the eight coal put in means some fuel left the chest.
		assertTrue(count(box, item("coal")) < 8, "the stove was fuelled from the chest");
	}

	@Test
	void fisherWithARodCatchesFishInAPond() {
		ColonistEntity ann = start(1);
		chest(-3, -3, stack("fishing_rod", 1));
		// A 4 × 4 pond two blocks deep, cut into the ground at y -62 and -61.
		fill(4, -62, 4, 7, -61, 7, "minecraft:water");
		work(ann, Order.FISH_ON);
		assertTrue(tickUntil(3000, () -> {
			// Any stack in the fishes item tag counts as a catch.
			for (int i = 0; i < ann.inventory.m_6643_(); i++) if (ann.inventory.m_8020_(i).m_204117_(ItemTags.f_13156_)) return true;
			return false;
		}), () -> "a fish was caught\n" + why());
	}

	@Test
	void farmerTillsPlantsAndHarvestsASowZone() {
		ColonistEntity ann = start(1);
		Container box = chest(-3, -3, stack("oak_log", 2), stack("wheat_seeds", 16)); // just the wood for a crafting table and a hoe
		// A SOW zone over the 3 × 3 ground cells 4..6 at y -61, set to wheat seeds.
		RimNetwork.toServer(new PlanPacket(PlanPacket.Action.ZONE_ADD, new BlockPos(4, -61, 4), new BlockPos(6, -61, 6),
				new int[] {ColonyZones.Type.SOW.ordinal()}, "minecraft:wheat_seeds"));
		work(ann, Order.FARM_ON);
		BooleanSupplier sown = () -> {
			for (BlockPos p : BlockPos.m_121940_(new BlockPos(4, -60, 4), new BlockPos(6, -60, 6)))
				if (!block(p.m_123341_(), -61, p.m_123343_()).equals("farmland") || !block(p.m_123341_(), -60, p.m_123343_()).equals("wheat")) return false;
			return true;
		};
		assertTrue(tickUntil(2000, sown), () -> "every cell was tilled and sown\n" + why());
		// Sets all nine crops to age 7 at once, so the harvest check does not wait for growth.
		fill(4, -60, 4, 6, -60, 6, "minecraft:wheat[age=7]");
		// Nine wheat, one for each cell, counted across her inventory and the chest.
		assertTrue(tickUntil(2000, () -> ann.inventory.m_18947_(item("wheat")) + count(box, item("wheat")) >= 9), () -> "the ripe wheat was harvested\n" + why());
	}

	@Test
	void builderBuildsABlueprintSiteFromPlanMode() {
		ColonistEntity ann = start(1);
		chest(-3, -3, stack("oak_planks", 64), stack("oak_planks", 64), stack("oak_log", 32), stack("cobblestone", 16), stack("oak_door", 1),
				stack("oak_trapdoor", 3), stack("torch", 8), stack("chest", 1));
		RimNetwork.toServer(new PlanPacket(PlanPacket.Action.BUILD, new BlockPos(4, -61, 4), new BlockPos(4, -61, 4),
				new int[] {Blueprints.Kind.HUT.ordinal(), 0, 5, 5, 3, Blueprints.Material.OAK.ordinal()}, ""));
		// The BUILD packet registers exactly one construction site before any work is switched on.
		assertEquals(1, Constructions.get(level).all().size());
		work(ann, Order.BUILD_ON);
		assertTrue(tickUntil(8000, () -> Constructions.get(level).all().isEmpty()), () -> "the hut was finished\n" + why());
		// The finish is also checked through the announcement in the ticking output.
		assertTrue(said.toString().contains("Finished: Hut"), said.toString());
	}

	@Test
	void minerDigsAShaftIntoAHillAndLightsIt() {
		ColonistEntity ann = start(1);
		chest(-3, -3, stack("stone_pickaxe", 1), stack("stick", 8), stack("coal", 4));
		// A stone hill at x 5..12, y -60..-58, z -1..1 for the tunnel to be cut into.
		fill(5, -60, -1, 12, -58, 1, "minecraft:stone");
		RimNetwork.toServer(new PlanPacket(PlanPacket.Action.MINE, new BlockPos(4, -61, 0), new BlockPos(4, -61, 0),
				new int[] {Blueprints.MineShape.TUNNEL.ordinal(), Direction.EAST.m_122416_(), 7, 1, 0}, ""));
		work(ann, Order.MINE_ON);
		assertTrue(tickUntil(3000, () -> Constructions.get(level).all().isEmpty()), () -> "the tunnel was dug\n" + why());
		// Each of the seven cells from x 5 to 11 on the tunnel floor must be air or hold a wall
		// torch.
		for (int x = 5; x <= 11; x++) assertTrue(level.m_8055_(new BlockPos(x, -60, 0)).m_60795_() || block(x, -60, 0).equals("wall_torch"), "dug at " + x);
		assertTrue(block(10, -59, 0).equals("wall_torch"), "a torch lights the far end");
		// Block light above 7 at the floor under the torch shows it really lights the shaft.
		assertTrue(level.m_45517_(LightLayer.BLOCK, new BlockPos(10, -60, 0)) > 7, "the shaft is lit");
	}

	@Test
	void firefighterPutsOutAFireInTheHomeArea() {
		ColonistEntity ann = start(1);
		// With all eight work types off, any firefighting seen here does not come from those
		// switches.
		work(ann);
		// A home area from -8 to 8 that covers both fires.
		RimNetwork.toServer(new PlanPacket(PlanPacket.Action.HOME_ADD, new BlockPos(-8, -61, -8), new BlockPos(8, -61, 8), new int[0], ""));
		set(5, -60, 5, "minecraft:fire");
		set(6, -60, 5, "minecraft:fire");
		int firstOut = -1, bothOut = -1;
		// Ticks one at a time, so the gap between the two fires going out is measured in single
		// ticks.
		for (int t = 0; t < 600 && bothOut < 0; t++) {
			said.append(c.run("tick 1")).append('\n');
			int out = (block(5, -60, 5).equals("air") ? 1 : 0) + (block(6, -60, 5).equals("air") ? 1 : 0);
			if (out > 0 && firstOut < 0) firstOut = t;
			if (out == 2) bothOut = t;
		}
		assertTrue(bothOut >= 0, () -> "both fires are out\n" + why());
		// Fires out in the same tick, or a few apart, fail; for example, the first at tick 120 and
		// the second at 125 is a gap of 5, which is under 8.
		assertTrue(bothOut - firstOut >= 8, "the fire chained to is beaten out too, not gone " + (bothOut - firstOut) + " ticks after the first");
	}

	@Test
	void haulerCarriesACorpseToATombAndBuriesIt() {
		start(2);
		ColonistEntity ann = colonists().get(0), bob = colonists().get(1);
		work(ann, Order.HAUL_ON);
		work(bob);
		// The tomb is placed and one second ticked before Bob is killed.
		c.run("/give Player rimcraft:tomb", "hold 1", "use -3 -61 3 up", "hold 0", "tick 20", "/kill " + bob.m_19879_());
		assertTrue(level.entities().stream().anyMatch(e -> e instanceof CorpseEntity), "Bob left a corpse");
		// The burial is detected from the announcement text in the ticking output.
		assertTrue(tickUntil(1500, () -> said.toString().contains("was laid to rest by")), () -> "Bob was buried\n" + why());
		assertTrue(level.entities().stream().noneMatch(e -> e instanceof CorpseEntity), () -> "the corpse lies in the tomb\n" + why());
	}

	@Test
	void noReplantingNextToABuilding() {
		ColonistEntity ann = start(1);
		Container box = chest(-3, -3);
		fill(4, -60, 4, 4, -58, 6, "minecraft:oak_planks");
		fill(6, -58, 4, 10, -55, 8, "minecraft:oak_leaves");
		fill(7, -54, 5, 9, -54, 7, "minecraft:oak_leaves");
		fill(8, -60, 6, 8, -56, 6, "minecraft:oak_log");
		work(ann, Order.CHOP_ON);
		assertTrue(tickUntil(3000, () -> count(box, item("oak_log")) >= 5), () -> "the logs were stored\n" + why());
		// Saplings exist in the chest or her inventory, so the empty trunk spot below is not for
		// want of saplings.
		assertTrue(count(box, item("oak_sapling")) + ann.inventory.m_18947_(item("oak_sapling")) > 0, "the leaves dropped saplings");
		assertEquals("air", block(8, -60, 6), "no sapling beside the planks");
	}

	@Test
	void aLongStretchOfWorkBringsTheOverworkedThought() {
		ColonistEntity ann = start(1);
		ann.personality.traits.remove(Trait.HARD_WORKER);
		fill(7, -57, 7, 9, -55, 9, "minecraft:oak_leaves");
		fill(8, -60, 8, 8, -56, 8, "minecraft:oak_log");
		ann.work.weariness = 0.79f; // as after eight minutes on the job
		assertFalse(c.run("/rimcraft info").contains("Overworked"));
		work(ann, Order.CHOP_ON);
		// Weariness starts at 0.79, so this passes once chopping takes it to 0.8.
		assertTrue(tickUntil(1200, () -> ann.work.weariness >= 0.8f), () -> "chopping wore her out\n" + why());
		// The thought is looked for in /rimcraft info, which did not show it before work started.
		assertTrue(tickUntil(400, () -> c.run("/rimcraft info").contains("Overworked")), () -> "the overworked thought\n" + why());
	}
}
