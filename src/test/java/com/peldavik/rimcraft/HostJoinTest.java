/*
 * Checks, each test in a freshly started game, that the client side of the mod is wired in, that
 * its recipe categories appear in the JEI listing, and that the game tests it ships run and pass.
 * Every check drives the game through Console lines and then matches text or patterns in what the
 * console printed.
 */
package com.peldavik.rimcraft;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.peldavik.rimcraft.client.ColonistRenderer;
import com.peldavik.rimcraft.client.CorpseRenderer;
import com.peldavik.rimcraft.registry.RimBlocks;
import com.peldavik.rimcraft.registry.RimMenus;

import org.junit.jupiter.api.Test;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.MenuType;

/** What the host loads of the mod: client wiring, the JEI plugin, the game tests. */
class HostJoinTest {
	@Test
	void clientEventsRegisterRenderersScreensAndModels() {
		Console c = new Console();
		Minecraft mc = Minecraft.m_91087_();
		// Killing Bob is what should leave a corpse for the renderer check below, beside the
		// living Ann; any printed Error fails the test before that check.
		String drawn = c.run("/rimcraft spawn Ann", "/rimcraft spawn Bob", "/kill @e[name=Bob]", "tick 1");
		assertFalse(drawn.contains("Error"), drawn);
		// The double cast widens each per-entity result to Object, so one list can hold whichever
		// renderer classes come back for the instanceof checks.
		List<Object> drawers = mc.f_91073_.entities().stream().map(e -> (Object) (Object) mc.m_91290_().m_114382_(e)).toList();
		assertTrue(drawers.stream().anyMatch(ColonistRenderer.class::isInstance) && drawers.stream().anyMatch(CorpseRenderer.class::isInstance), drawers.toString());
		String screen = c.run("/give @s rimcraft:cider", "/give @s rimcraft:beer", "key e", "screen");
		// Captures the value after "tint 1=" for each drink; the next assertion requires the two
		// to differ, so cider and beer cannot share one tint.
		Matcher cider = Pattern.compile("rimcraft:cider tint 1=(#\\w+)").matcher(screen), beer = Pattern.compile("rimcraft:beer tint 1=(#\\w+)").matcher(screen);
		assertTrue(cider.find() && beer.find(), screen);
		assertNotEquals(cider.group(1), beer.group(1));
		String tabs = c.run("tabs");
		// Each tab must report at least one stack, since [1-9]\d* rejects 0 and leading zeros;
		// ".*" does not cross newlines here, so the Furniture tab must be on the line right after
		// the main tab.
		assertTrue(Pattern.compile("rimcraft:rimcraft \"RimCraft\": [1-9]\\d* stacks\n.*\"RimCraft Furniture\": [1-9]\\d* stacks").matcher(tabs).find(), tabs);
		// Each of these six menu types must have a screen factory; the empty title component only
		// fills the lookup's parameter.
		for (MenuType<?> t : List.of(RimMenus.COLONIST.get(), RimMenus.STOVE.get(), RimMenus.BARREL.get(), RimMenus.CARPENTRY.get(),
				RimMenus.STORAGE.get(), RimMenus.LOOT.get()))
			assertTrue(MenuScreens.getScreenFactory(t, mc, 0, Component.m_237113_("")).isPresent(), t + " has a screen");
		// Passes only when the two lookups return different objects, which the message ties to the
		// chair's baked model being wrapped.
		assertNotSame(mc.m_91304_().m_119409_(), mc.m_91304_().m_119430_().m_110893_(RimBlocks.CHAIR.get().m_49966_()),
				"FurnitureModels wrapped the chair's baked model");
	}

	@Test
	void jeiListsTheModsCategoriesWithRecipesAndCatalysts() {
		Console c = new Console();
		String out = c.run("jei brewing_barrel");
		// Each category needs a quoted name, a recipe count of at least 1 and at least one
		// catalyst word; the line may appear anywhere in the output.
		for (String cat : List.of("prep_table", "stove_meals", "stove_foods", "carpentry", "brewing_barrel"))
			assertTrue(Pattern.compile("rimcraft:" + cat + " \"[^\"]+\": [1-9]\\d* recipes; catalysts: \\w").matcher(out).find(), cat + " in\n" + out);
		assertTrue(out.contains("rimcraft:stove_meals \"Stove Meals\": 3 recipes; catalysts: Fuel Stove"), out);
		assertTrue(out.contains("5 Apple + 1 Yeast + 1 Water Bucket + 4 Glass Bottle -> 4 Apple Beer"), out);
	}

	@Test
	void gametestRunsTheModsGameTests() {
		Console c = new Console();
		// Runs only three named game tests; both a PASS line for each and the 3 of 3 summary are
		// needed, so a skipped test also fails the check.
		String out = c.run("gametest firePutOut,barrelStartsAndRefills,prepMakesYeast");
		for (String t : List.of("firePutOut", "barrelStartsAndRefills", "prepMakesYeast")) assertTrue(out.contains("PASS " + t), out);
		assertTrue(out.contains("3 of 3 game tests passed"), out);
	}
}
