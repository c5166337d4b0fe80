package com.peldavik.rimcraft;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.peldavik.rimcraft.ai.Schedule;
import com.peldavik.rimcraft.colony.ColonyBase;
import com.peldavik.rimcraft.colony.Requests;
import com.peldavik.rimcraft.core.RimTime;
import com.peldavik.rimcraft.entity.ColonistEntity;
import com.peldavik.rimcraft.entity.PlayerSkills;
import com.peldavik.rimcraft.entity.Profession;
import com.peldavik.rimcraft.item.ColonyTabletItem;
import com.peldavik.rimcraft.work.Stockpile;

import org.junit.jupiter.api.Test;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;

/** The tablet's screens and packets: the dashboard, the room report, chest rules, beds, the colonist and player screens. */
class TabletTest {
	/**
	 * Exact name match, unlike the prefix match in ColonyLifeTest.
	 */
	static ColonistEntity colonist(Console c, String name) {
		for (Entity e : c.game.server.m_129783_().entities())
			if (e instanceof ColonistEntity col && col.m_7755_().getString().equals(name)) return col;
		throw new AssertionError("no colonist " + name);
	}

	/** The index `screen` shows for the first visible widget with this label. */
	static String widget(Console c, String label) {
		// Matches "[index] kind "label"" lines of the screen dump; lines ending " hidden" are
		// skipped, so a hidden widget with the same label is never clicked.
		Matcher m = Pattern.compile("\\[(\\d+)] \\w* \"" + Pattern.quote(label) + "\"[^\\n]*").matcher(c.run("screen"));
		while (m.find()) if (!m.group().endsWith(" hidden")) return m.group(1);
		throw new AssertionError("no widget " + label);
	}

	static String click(Console c, String label) {
		return c.run("click " + widget(c, label));
	}

	/** Ann and Bob, and the player holding the tablet with the dashboard open. */
	static Console dashboard() {
		Console c = new Console();
		// From 4, -60, 4 the player looks straight up, so the use hits air and opens the
		// dashboard.
		c.run("/rimcraft spawn Ann", "/rimcraft spawn Bob", "/give @s rimcraft:colony_tablet", "/tp @s 4 -60 4", "look 4 100 4");
		assertTrue(c.run("use").contains("Used the air"));
		return c;
	}

	/** The tablet on a colonist selects it; in the air the dashboard lists the colonists, keeps refreshing, selects and orders. */
	@Test
	void dashboardListsRefreshesAndSelects() {
		Console c = dashboard();
		String s = c.run("screen");
		assertTrue(s.contains("| Ann") && s.contains("| Bob") && s.contains("2 colonists, 0 selected"), s);
		// The 20 ticks let the open dashboard refresh its list.
		assertTrue(c.run("/rimcraft spawn Cid", "tick 20", "screen").contains("| Cid"), "the list refreshes while open");
		click(c, "Select all");
		assertTrue(c.run("screen").contains("3 colonists, 3 selected"));
		assertEquals(3, ColonyTabletItem.selected(ColonyTabletItem.held(c.game.player)).size());
		click(c, "Select none");
		// The box at 20, 103 is Ann's row, as the assertion below confirms.
		assertTrue(c.run("click 20 103", "screen").contains("3 colonists, 1 selected"), "the row's box toggles");
		assertEquals(Set.of(colonist(c, "Ann").m_20148_()), ColonyTabletItem.selected(ColonyTabletItem.held(c.game.player)));
		click(c, "Draft");
		assertTrue(c.run("tick 10", "screen").contains("| Drafted") && colonist(c, "Ann").combat.isDrafted(), "an order to the selection");
		ColonistEntity bob = colonist(c, "Bob");
		// Moves the player beside Bob, so using the tablet on him adds him to the one already
		// selected.
		c.run("close", String.format("/tp @s %.1f %.1f %.1f", bob.m_20185_() + 1, bob.m_20186_(), bob.m_20189_()));
		assertTrue(c.run("interact " + bob.m_19879_()).contains("Bob selected (2 in all)"));
	}

	/** A job switch turns the work on for that colonist and a painted hour changes the schedule. */
	@Test
	void jobSwitchAndPaintedHour() {
		Console c = dashboard();
		ColonistEntity ann = colonist(c, "Ann");
		boolean haul = ann.work.haul;
		click(c, "Work");
		// 397, 122 is Ann's haul cell; the starting value is kept above, so either direction of
		// switch passes.
		assertTrue(c.run("click 397 122", "tick 1", "screen").contains("| Ann"));
		assertEquals(!haul, ann.work.haul, "the haul column switched Ann's hauling");
		click(c, "Schedule");
		click(c, "Recreation");
		int hour = RimTime.hourOfDay(c.game.server.m_129783_());
		// Hour cells are 9 wide starting at x 98; +4 lands mid-cell. Hour 10: 16 + 82 + 90 + 4 =
		// 192.
		c.run("click " + (16 + 82 + 9 * hour + 4) + " 114");
		assertEquals(Schedule.Assignment.JOY, ann.schedule.get(hour));
	}

	/** The Resources tab shows stock, wealth and requests; targets and requests reach the server and come back. */
	@Test
	void resourcesStockTargetsAndRequests() {
		Console c = dashboard();
		ServerLevel level = c.game.server.m_129783_();
		click(c, "Resources");
		// The first row's Up to field shows 128 before it is set to 64 below.
		String s = c.run("click 380 279", "screen");
		assertTrue(s.contains("| Wood") && s.contains("| Colonists: ") && s.contains("value \"128\""), s);
		// End and three backspaces clear the three digits of 128 before 64 is typed.
		c.run("click " + widget(c, "Up to"), "key end", "key backspace", "key backspace", "key backspace", "type 64", "key enter");
		assertEquals(64, Stockpile.get(level).rows(level).get(0).upTo());
		assertTrue(c.run("screen").contains("value \"64\""));
		click(c, "Requests (0)");
		c.run("click " + widget(c, "Item"), "type torch", "tick 1", "key enter", "key enter");
		Requests.Request r = Requests.get(level).all().get(0);
		assertEquals("minecraft:torch", r.item);
		// One torch requested, none made yet.
		assertTrue(c.run("screen").contains("| 0 / 1"));
		// The row's cell at x 250 assigns the request; the one at x 412 removes it below.
		assertTrue(c.run("click 250 113", "screen").contains("| Ann (level"), "assigned to Ann");
		assertEquals(colonist(c, "Ann").m_20148_().toString(), r.assignee);
		assertTrue(c.run("click 412 113", "screen").contains("No open requests."));
		assertTrue(Requests.get(level).all().isEmpty());
	}

	/** Sneak-using the tablet in a room opens its report and registers the building. */
	@Test
	void sneakUseReportsTheRoomAndRegistersIt() {
		Console c = new Console();
		// A 5 × 5 shell of planks from x, z 9 to 13: walls on the edges from y -60 and a roof at y
		// -57, leaving a 3 × 3 × 3 room.
		for (int x = 9; x < 14; x++)
			for (int z = 9; z < 14; z++)
				for (int y = -60; y < -56; y++)
					if (y == -57 || x == 9 || x == 13 || z == 9 || z == 13) c.run("/setblock " + x + " " + y + " " + z + " minecraft:oak_planks");
		// The bed goes inside the room, and sneaking makes the next use a sneak-use.
		c.run("/tp @s 11 -60 10", "/give @s minecraft:red_bed", "use 11 -61 11 up", "/give @s rimcraft:colony_tablet", "sneak on");
		assertTrue(c.run("use").contains("Colony founded! (1 buildings)"));
		String s = c.run("screen");
		assertTrue(s.contains("Room Report") && s.contains("| Bedroom") && s.contains("| Impressiveness") && s.contains("1 beds"), s);
		assertEquals("bedroom", ColonyBase.get(c.game.server.m_129783_()).buildings().get(0).kind());
	}

	/** The tablet on a chest opens its rules; a whitelist with a cap limits what colonists store there. */
	@Test
	void chestRuleLimitsWhatColonistsStore() {
		Console c = dashboard();
		click(c, "Work");
		// Rows 122 and 138 are Ann's and Bob's haul cells; chests stand at z 2, which gets the
		// rule, and z 6, left open.
		c.run("click 397 122", "click 397 138", "close", "/setblock 6 -60 2 minecraft:chest", "/setblock 6 -60 6 minecraft:chest");
		assertTrue(c.run("use 6 -60 2", "screen").contains("Chest Rules"));
		click(c, "Only listed");
		c.run("click 250 104", "type dirt", "click 250 140");
		c.run("click " + widget(c, "Max"), "type 2", "close");
		// Breaks eight ground blocks, dropping eight dirt.
		for (int x = 2; x < 6; x++) c.run("break " + x + " -61 3", "break " + x + " -61 5");
		c.run("hold 3", "/tp @s 8 -60 4"); // out of reach of the eight dirt, so the colonists store them all
		int capped = 0, open = 0;
		// At most 18 × 200 ticks, ending once all eight dirt are in the chests.
		for (int t = 0; t < 18 && capped + open < 8; t++) {
			c.run("tick 200");
			capped = dirtIn(c, "6 -60 2");
			open = dirtIn(c, "6 -60 6");
		}
		assertTrue(capped > 0 && capped <= 2, "the capped chest holds no more than two dirt: " + capped);
		// Every dirt not in the capped chest must be in the open one.
		assertEquals(8 - capped, open, "the rest went to the open chest");
	}

	private static int dirtIn(Console c, String chest) {
		// Only slot 0 is read; dirt in any other slot counts as none.
		Matcher m = Pattern.compile("slot 0: (\\d+) minecraft:dirt").matcher(c.run("use " + chest, "screen", "close"));
		return m.find() ? Integer.parseInt(m.group(1)) : 0;
	}

	/** The tablet gives a bed to the selected colonist; her screen shows the bed, her bag and her history. */
	@Test
	void bedOwnerBagAndHistoryOnTheColonistScreen() {
		Console c = dashboard();
		ColonistEntity ann = colonist(c, "Ann");
		c.run("close", "/give @s minecraft:red_bed", "hold 1", "use 7 -61 4 up", "hold 0", "interact " + ann.m_19879_());
		assertTrue(c.run("use 7 -60 4").contains("Ann has a bed now."));
		c.run("/give @s minecraft:dirt 5", "hold 1", "interact " + ann.m_19879_());
		// The menu has 6 slots, then the bag's, then the player's 27 main slots and the hotbar;
		// bag + 28 is hotbar slot 1, where the dirt went. With a 9-slot bag: 6 + 9 + 28 = 43.
		int bag = 6 + Integer.parseInt(c.run("screen").replaceAll("(?s).*Bag: (\\d+) slots.*", "$1"));
		// Picks up the dirt and puts it in slot 6, the bag's first.
		c.run("slot " + (bag + 28), "slot 6");
		assertEquals(5, ann.inventory.m_8020_(0).m_41613_());
		assertTrue(c.run("screen").contains("slot 6: 5 minecraft:dirt"), "the bag");
		click(c, "Bio");
		assertTrue(c.run("screen").contains("| Bed at " + ann.ownedBed.m_123344_()), "the bed's owner");
		click(c, "Social");
		String s = c.run("tick 1", "screen");
		assertTrue(s.contains("| History") && s.contains("| Day 1"), s);
	}

	/** A pending profession opens the choice; picking one sets it; the inventory's sheet button shows it with traits and skills. */
	@Test
	void pendingProfessionOpensTheChoice() {
		Console c = new Console();
		// A fresh player starts with a profession pending.
		assertTrue(PlayerSkills.professionPending(c.game.player));
		assertTrue(c.run("tick 40", "screen").contains("Choose a Profession"));
		assertTrue(click(c, "Farmer").contains("no screen"));
		assertEquals(Profession.FARMER, PlayerSkills.profession(c.game.player));
		assertFalse(PlayerSkills.professionPending(c.game.player));
		c.run("key e");
		// The sheet button has an empty label.
		String s = c.run("click " + widget(c, ""), "screen");
		assertTrue(s.contains("Profession: Farmer") && s.contains("| Traits") && s.contains("| Construction"), s);
	}
}
