/*
 * Starts a game, sets a colonist's food need through the console, then reads the loaded need
 * definitions back, checking values the files give against the defaults used for keys they omit.
 */
package com.peldavik.rimcraft;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.peldavik.rimcraft.mind.needs.NeedDef;

import org.junit.jupiter.api.Test;

/** The definition files load through JsonUtil: each key's value where the file has it, the default where not. */
class DefsTest {
	/**
	 * Searches every loaded definition for the id; orElseThrow fails the test at once when no
	 * definition has that id.
	 */
	private static NeedDef need(String id) {
		return NeedDef.all().stream().filter(d -> d.id.equals(id)).findFirst().orElseThrow();
	}

	@Test
	void needFilesLoadTheirValuesAndDefaults() {
		Console c = new Console();
		// Spawning a colonist and setting its food to 0.2 puts the definitions to use in a running
		// game, and the echoed value shows the command took.
		assertTrue(c.run("/rimcraft spawnmany 1 adult", "/rimcraft need food 0.2").contains("rimcraft:food = 0.2"));
		NeedDef food = need("rimcraft:food");
		assertEquals("food", food.needClass);
		assertEquals(1.6f, food.fallPerDay);
		assertEquals(0.3f, food.f("want_eat", 0));
		assertEquals(0.5f, food.baseLevel, "no base_level in food.json: the default");
		assertEquals("rimcraft.need.food", food.labelKey, "no label: the default key");
		assertEquals(1.0f, need("rimcraft:outdoors").baseLevel);
		assertEquals(0f, need("rimcraft:rest").fallPerDay, "no fall_per_day in rest.json: the default");
		c.quit();
	}
}
