package com.peldavik.rimcraft;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** J12 (the host's part): quitting saves the world and the player; the next start loads both. */
class SaveLoadTest {
	@Test
	void colonistAndPlayerSurviveQuittingAndRestarting() {
		Console c = new Console();
		c.run("/rimcraft spawn Ann Lee", "/rimcraft need food 0.2", "/give Player minecraft:paper 3", "/tp 2 -60 2");
		c.quit();
		Console again = new Console(c.gameDir);
		assertTrue(again.run("inv").contains("3 minecraft:paper"), "the inventory is back");
		assertEquals(2.5, again.game.player.m_20185_(), "the player stands where it quit");
		String ann = again.run("entities").lines().filter(l -> l.contains("Ann Lee")).findFirst().orElseThrow();
		String screen = again.run("interact " + ann.split(" ")[0], "screen");
		assertTrue(screen.contains("Screen ColonistScreen: Ann Lee"), screen);
		assertTrue(screen.contains("| Food\n| 20%"), "her food need kept its level:\n" + screen);
	}
}
