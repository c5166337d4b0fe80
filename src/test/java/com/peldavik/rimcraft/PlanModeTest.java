/*
 * Drives the tablet's plan screen through console clicks, drags and typing at fixed screen
 * positions, then checks both the level's colony state (zones, construction sites, saved
 * blueprints) and the overlay data that PlanRender holds. The areas helper needs the dashboard
 * already open, as dashboard() provides. The blueprint test quits and starts a second Console on
 * the same game directory to prove the saved file is read back after a restart.
 */
package com.peldavik.rimcraft;

import static com.peldavik.rimcraft.TabletTest.click;
import static com.peldavik.rimcraft.TabletTest.dashboard;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import com.peldavik.rimcraft.client.PlanRender;
import com.peldavik.rimcraft.colony.ColonyZones;
import com.peldavik.rimcraft.colony.Constructions;
import com.peldavik.rimcraft.colony.CustomBlueprints;

import org.junit.jupiter.api.Test;

import net.minecraft.server.level.ServerLevel;

/** Plan mode, through the tablet's Plan button and clicks and drags on the world under the plan camera. */
class PlanModeTest {
	/** Opens plan mode with the area tool on sown zones, adding. */
	private static void areas(Console c) {
		// Plan has to open the Colony Plan screen first, or the position-based clicks below land
		// on something else.
		assertTrue(click(c, "Plan").contains("screen Colony Plan"));
		click(c, "Areas");
		// These clicks go by screen position, so moving the tool menu's entries breaks this helper
		// and every test that uses it.
		c.run("click 10 30", "click 30 66");
		// Clicks Edit only when the screen lists that button, so the helper ends in the same mode
		// whichever state the tool opened in.
		if (c.run("screen").contains("Button \"Edit\"")) click(c, "Edit");
	}

	/** Zones are added, grown, shrunk, given a crop and removed; the home area, a building, furniture and a mine are planned and one cancelled. */
	@Test
	void zonesHomeSitesAndCancel() {
		Console c = dashboard();
		ServerLevel level = c.game.server.m_129783_();
		ColonyZones zones = ColonyZones.get(level);
		areas(c);
		// The first sown zone is taken next, so the level must hold no other sown zone before this
		// drag.
		assertTrue(c.run("drag 300 170 340 200").contains("Added: Growing zone"));
		ColonyZones.Zone z = zones.of(ColonyZones.Type.SOW).get(0);
		assertEquals(z.id, PlanRender.zones().get(0).id(), "the overlay has the zone");
		click(c, "Add");
		// A single tap inside the zone selects it, and the screen line reports its size as 5 x 1.
		assertTrue(c.run("click 320 180", "screen").contains("| Growing zone: 5 x 1"), "a tap selects the zone");
		int before = z.columns();
		// The grow check compares columns with the count taken just before the drag, not with a
		// fixed number.
		assertTrue(c.run("drag 340 200 380 220").contains("Grown: Growing zone") && z.columns() > before);
		assertTrue(c.run("click 290 30", "click 290 50").contains("Crop set to Carrot."));
		assertEquals("minecraft:carrot", z.crop.id());
		before = z.columns();
		click(c, "Grow");
		// With Grow clicked, a drag over part of the zone now reports Shrunk and must lower the
		// column count.
		assertTrue(c.run("drag 300 170 320 180").contains("Shrunk: Growing zone") && z.columns() < before);
		c.run("click 370 215");
		click(c, "Delete");
		// Delete asks for confirmation; the removal must reach both the level's zones and the
		// overlay's list.
		assertTrue(click(c, "Sure?").contains("Zone removed."));
		assertTrue(zones.all().isEmpty() && PlanRender.zones().isEmpty());
		c.run("click 10 30", "click 30 48");
		// The entry one step above the sown one in the same list picks the home area; the wide
		// drag marks it and hasHome confirms it.
		assertTrue(c.run("drag 250 150 390 230").contains("Added: Home area") && zones.hasHome());
		click(c, "Build");
		assertTrue(c.run("click 320 120").contains("Planned: Bedroom"));
		assertTrue(c.run("screen").contains("| Bedroom ("), "the site's label over the overlay");
		click(c, "Furniture");
		assertTrue(c.run("click 200 180").contains("Planned: Chair"));
		click(c, "Mine");
		assertTrue(c.run("click 450 180").contains("Mine planned: Tunnel"));
		Constructions sites = Constructions.get(level);
		// Bedroom, chair and tunnel make three sites, and the overlay must hold the same count.
		assertEquals(3, sites.all().size());
		assertEquals(3, PlanRender.sites().size());
		click(c, "Cancel");
		// Cancel followed by a click on the bedroom's spot removes only that site, leaving 2, and
		// the overlay drops it by name.
		assertTrue(c.run("click 320 120").contains("Plan cancelled."));
		assertEquals(2, sites.all().size());
		assertFalse(PlanRender.sites().stream().anyMatch(s -> s.name().equals("bedroom")));
		assertTrue(click(c, "Exit").contains("no screen"));
	}

	/** A custom blueprint is saved from a selection, listed after a restart, placed and deleted. */
	@Test
	void customBlueprintSavedListedAfterRestartPlacedAndDeleted() {
		Console c = dashboard();
		// Three oak planks along z give the dragged selection blocks to save.
		for (int z = 3; z < 6; z++) c.run("/setblock 3 -60 " + z + " minecraft:oak_planks");
		click(c, "Plan");
		click(c, "Save");
		c.run("drag 290 165 350 195");
		click(c, "Name");
		assertTrue(c.run("type Shed", "key enter").contains("Saved blueprint Shed"));
		// The typed name Shed ends up as the lower-case file shed.nbt under rimcraft/blueprints in
		// the game directory.
		assertTrue(new File(c.gameDir, "rimcraft/blueprints/shed.nbt").isFile());
		// Quitting saves the world, so the second Console on the same directory acts as a restart
		// from what was written.
		c.quit();
		Console d = new Console(c.gameDir);
		assertEquals("shed", CustomBlueprints.list().get(0)[0], "read back from the game directory");
		d.run("look 4 100 4", "use");
		click(d, "Plan");
		d.run("tick 1");
		click(d, "Build");
		// Typing shed narrows the list, which must then show the entry under its display name
		// Shed.
		assertTrue(d.run("click 10 30", "type shed", "screen").contains("| Shed"), "the list holds the saved blueprint");
		d.run("click 10 66", "tick 1");
		// The tick after choosing the entry gives the preview data time to reach the client before
		// blueprintData is checked.
		assertTrue(PlanRender.blueprintData("shed") != null, "the preview's data came back (BlueprintDataPacket)");
		assertTrue(d.run("click 320 120").contains("Planned: Shed"));
		assertEquals(1, Constructions.get(d.game.server.m_129783_()).all().size());
		assertTrue(click(d, "Delete").contains("Blueprint deleted."));
		// Deleting from the plan screen must also empty the list that CustomBlueprints reads.
		assertTrue(CustomBlueprints.list().isEmpty());
	}
}
