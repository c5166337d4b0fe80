package com.peldavik.rimcraft;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

import com.peldavik.rimcraft.block.TombBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.Level;

/** The mod's blocks and items, driven from the console. */
class BlocksItemsTest {
	private static int count(String text, String what) {
		return text.split(Pattern.quote(what), -1).length - 1;
	}

	@Test
	void stoveCooksAMealOfTheShownQualityAndBreaksWhole() {
		Console c = new Console();
		c.run("/give @s rimcraft:fuel_stove", "/give @s minecraft:carrot 10", "/give @s minecraft:coal 2", "use 0 -61 3 up", "use 0 -60 3",
				"slot 52 shift", "slot 53 shift", "click 3", "tick 450");
		// the meal from the output slot into the hotbar, under the mouse: its tooltip names its quality
		String screen = c.run("click 450 159", "click 247 285", "screen");
		assertTrue(screen.contains("You cook at skill"), screen);
		Matcher m = Pattern.compile("Simple Meal \\((\\w+)\\)\n\\| Quality: (\\w+)").matcher(screen);
		assertTrue(m.find(), screen);
		assertEquals(m.group(1), m.group(2));
		String broken = c.run("close", "break 0 -60 3", "tick 2", "entities");
		Level level = c.game.server.m_129783_();
		assertTrue(level.m_8055_(new BlockPos(-1, -60, 3)).m_60795_(), "the stove half went with the prep half");
		assertEquals(1, count(broken, "Fuel Stove"), broken);
		assertTrue(broken.contains("Coal"), "the stove spilled its fuel: " + broken);
	}

	@Test
	void prepTablePicksARecipeAndMakesItFromALinkedChest() {
		Console c = new Console();
		c.run("/give @s rimcraft:fuel_stove", "/give @s minecraft:chest", "/give @s minecraft:wheat 3", "use 0 -61 3 up", "hold 1",
				"use 1 -61 3 up", "use 1 -60 3", "slot 56 shift", "close", "use 0 -60 3", "click 0", "type bread", "click 200 122", "tick 10");
		String picked = c.run("screen");
		assertTrue(picked.contains("[1] Button \"Prepare\" at 172,111 84x18\n") && picked.contains("Pantry: 1 chests"), picked);
		assertTrue(c.run("click 1", "screen").contains("slot 9: 1 minecraft:bread"));
	}

	@Test
	void carpentryMakesAnArmchairOfTheChosenWoodAndWoolThenTheGridDyesIt() {
		Console c = new Console();
		c.run("/give @s rimcraft:carpentry_table", "/give @s minecraft:spruce_planks 3", "/give @s minecraft:red_wool 2",
				"/give @s minecraft:stick 2", "use 0 -61 3 up", "use 0 -60 3",
				"click 3", "type armchair", "click 330 130", // piece
				"click 2", "click 330 168", // material: spruce
				"click 0", "type red", "click 330 176", // wool
				"slot 48 shift", "slot 49 shift", "slot 50 shift", "tick 10", "click 4");
		String made = c.run("screen");
		assertTrue(made.contains("slot 9: 1 rimcraft:armchair {BlockEntityTag:{material:\"minecraft:spruce_planks\",wool:\"red\"}"), made);
		String grid = c.run("/give @s minecraft:blue_dye", "slot 9", "slot 11", "slot 47", "slot 12", "screen");
		assertTrue(grid.contains("slot 10: 1 rimcraft:armchair"), "the grid's result shows: " + grid);
		String dyed = c.run("slot 10 shift", "close", "inv");
		assertTrue(dyed.contains("armchair {BlockEntityTag:{material:\"minecraft:spruce_planks\",wool:\"blue\"}"), dyed);
	}

	@Test
	void barrelBrewsCiderFromWaterAndApplesAndBottlesIt() {
		Console c = new Console();
		c.run("/give @s rimcraft:brewing_barrel", "/give @s minecraft:water_bucket", "/give @s minecraft:apple 5", "/give @s minecraft:sugar",
				"use 0 -61 3 up", "hold 1", "use 0 -60 3", "hold 4", "use 0 -60 3", "slot 35 shift", "slot 36 shift", "click 0",
				"tick 3600", "close", "/give @s minecraft:glass_bottle", "hold 0");
		String out = c.run("use 0 -60 3", "inv");
		assertTrue(out.contains("rimcraft:cider {rimcraft_fruit:\"minecraft:apple\"}"), out);
		assertTrue(out.contains("1: 1 minecraft:bucket"), "the water bucket came back empty: " + out);
		String cocoa = c.run("/give @s minecraft:cocoa_beans 5", "hold 4", "use 0 -60 3", "slot 35 shift", "screen");
		assertTrue(cocoa.contains("slot 0: 5 minecraft:cocoa_beans"), "cocoa beans go in, to brew hot cocoa: " + cocoa);
	}

	@Test
	void dresserStoresAndBreaksAsOneAndAChairSeatsThePlayer() {
		Console c = new Console();
		c.run("/give @s rimcraft:dresser", "/give @s minecraft:cobblestone 20", "/give @s rimcraft:chair", "use 0 -61 3 up", "use -1 -60 3");
		assertTrue(c.run("slot 48 shift", "close", "use 0 -60 3", "screen").contains("slot 0: 20 minecraft:cobblestone"), "the other cell opens the same store");
		String broken = c.run("close", "break -1 -60 3", "tick 2", "entities");
		assertEquals(1, count(broken, "Dresser"), broken);
		assertTrue(broken.contains("Cobblestone"), broken);
		assertTrue(c.game.server.m_129783_().m_8055_(new BlockPos(0, -60, 3)).m_60795_(), "both cells went");
		c.run("hold 2", "use 0 -61 5 up", "hold 3", "use 0 -60 5");
		assertTrue(c.game.player.m_20202_() instanceof com.peldavik.rimcraft.entity.SeatEntity, "the player sits");
	}

	@Test
	void corpseCarriedToATombIsBuriedAndTheMemorialShowsItsLines() {
		Console c = new Console();
		c.run("/rimcraft spawn Ann", "/kill @e[type=rimcraft:colonist]", "tick 30", "/give @s rimcraft:tomb", "use 0 -61 3 up", "hold 1");
		String corpse = c.run("entities").lines().filter(l -> l.contains("Corpse of Ann")).findFirst().orElseThrow();
		assertTrue(c.run("interact " + corpse.split(" ")[0]).contains("You carry Corpse of Ann"));
		assertTrue(c.run("use 0 -60 3").contains("Ann was laid to rest by Player"));
		String memorial = c.run("use 0 -60 3", "screen");
		assertTrue(memorial.contains("Screen ReadScreen: Tomb of Ann"), memorial);
		TombBlockEntity tomb = (TombBlockEntity) c.game.server.m_129783_().m_7702_(new BlockPos(0, -60, 4));
		assertTrue(tomb.memorial().size() > 2);
		for (Component line : tomb.memorial()) assertTrue(memorial.replace("\n| ", " ").contains(line.getString()), line.getString());
	}

	@Test
	void drinkingCiderGivesItsEffectAndLeavesTheBottle() {
		Console c = new Console();
		c.run("/give @s rimcraft:cider", "use", "tick 60", "close"); // the profession choice came up meanwhile
		String inv = c.run("key e", "screen");
		assertTrue(inv.contains("| Regeneration 1 0:09") && inv.contains("slot 36: 1 minecraft:glass_bottle"), inv);
	}
}
