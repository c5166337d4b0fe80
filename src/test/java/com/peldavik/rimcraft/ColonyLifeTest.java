package com.peldavik.rimcraft;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.peldavik.rimcraft.entity.ColonistEntity;
import com.peldavik.rimcraft.health.Tending;
import com.peldavik.rimcraft.social.History;

import org.junit.jupiter.api.Test;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.level.block.BedBlock;

/** Colonists fight, care, play and talk; wild settlers join. */
class ColonyLifeTest {
	/**
	 * Matches by prefix, so "Ann" also finds "Ann Lee"; if two names share a start, the first in
	 * entity order wins.
	 */
	private static ColonistEntity colonist(Console c, String name) {
		for (Entity e : c.game.server.m_129783_().entities())
			if (e instanceof ColonistEntity col && col.m_7755_().getString().startsWith(name)) return col;
		throw new AssertionError("no colonist " + name);
	}

	/** A new adult colonist, spawned at the player. */
	static ColonistEntity adult(Console c) {
		// The full name is read from the spawn message, up to ", age", and looked up by that.
		Matcher m = Pattern.compile("Spawned (.+), age").matcher(c.run("/rimcraft spawnmany 1 adult"));
		assertTrue(m.find());
		return colonist(c, m.group(1));
	}

	/**
	 * Only EVENT entries count; an entry of another kind naming the same colonist does not.
	 */
	private static boolean talked(ColonistEntity c, String other) {
		return c.history.all().stream().anyMatch(e -> e.kind() == History.Kind.EVENT && e.other().equals(other));
	}

	/**
	 * Puts the player one block along x from the entity, at its height, so a following interact or
	 * attack is in reach.
	 */
	private static String tpBeside(Console c, Entity e) {
		return c.run(String.format("/tp @s %.1f %.1f %.1f", e.m_20185_() + 1, e.m_20186_(), e.m_20189_()));
	}

	/** An armed soldier fights a zombie, a colonist set to flee runs, and the zombie goes for a colonist. */
	@Test
	void soldierFightsOthersFleeAndTheZombieHuntsAColonist() {
		Console c = new Console();
		ColonistEntity bob = adult(c);
		// The sword's slot number is read from the debug screen rather than assumed.
		String menu = c.run("/rimcraft debug", "/give @s minecraft:iron_sword", "hold 1", "interact " + bob.m_19879_(), "screen");
		Matcher sword = Pattern.compile("slot (\\d+): 1 minecraft:iron_sword").matcher(menu);
		assertTrue(sword.find(), menu);
		// Shift-clicking the sword's slot moves it to Bob; the player then takes the tablet and
		// looks up from 6, -60, 6 so the use opens the dashboard.
		c.run("slot " + sword.group(1) + " shift", "close", "/give @s rimcraft:colony_tablet", "hold 0", "/tp @s 6 -60 6", "look 6 100 6", "use", "click 1");
		// Bob may already spawn a soldier; the click is made only when the flag is off.
		if (!bob.work.soldier) assertTrue(c.run("click 204 125").contains("order_soldier"), "the Work tab makes the first a soldier");
		c.run("close");
		ColonistEntity ann = adult(c);
		c.run("/rimcraft debug", "hold 1", "interact " + ann.m_19879_(), "tick 1", "click 6", "click 11");
		assertTrue(c.run("tick 20", "screen").contains("Hostiles: Flee"));
		// The player goes 50 blocks off before the zombie is summoned at 8, -60, 8, so a colonist
		// is the nearer target.
		String log = c.run("close", "/tp @s 50 -60 50", "/summon minecraft:zombie 8 -60 8");
		// A box around the player grown by 100 reaches the zombie from 50, -60, 50.
		Zombie zombie = c.game.server.m_129783_().m_6443_(Zombie.class, c.game.player.m_20191_().m_82400_(100), z -> true).get(0);
		boolean hunted = false;
		// Ten rounds of ten ticks; hunted stays true once any round saw a colonist as the target,
		// even if the zombie switches later.
		for (int i = 0; i < 10; i++) {
			log += c.run("tick 10");
			hunted |= zombie.m_5448_() instanceof ColonistEntity;
		}
		assertTrue(log.contains("[" + bob.identity.firstName + "] [job] start fight"), log);
		assertTrue(log.contains("[" + ann.identity.firstName + "] [job] start flee"), log);
		assertTrue(hunted, "the zombie targets a colonist");
		assertTrue(zombie.m_21223_() < zombie.m_21233_(), "the soldier's sword hurt the zombie");
	}

	/** Drafted through the colonist screen, a colonist holds, follows the player and goes where the tablet points. */
	@Test
	void draftedColonistHoldsFollowsAndGoesWhereTold() {
		Console c = new Console();
		c.run("/rimcraft spawn Ann", "/give @s rimcraft:colony_tablet", "hold 1");
		ColonistEntity ann = colonist(c, "Ann");
		c.run("interact " + ann.m_19879_(), "tick 1", "click 6", "click 7", "close");
		BlockPos post = ann.m_20183_();
		c.run("tick 100");
		assertTrue(ann.combat.isDrafted() && ann.m_20183_().m_123331_(post) <= 2, "holds");
		c.run("interact " + ann.m_19879_(), "tick 1", "click 6", "click 8", "close", "/tp @s 12 -60 0", "tick 100");
		assertTrue(ann.m_20270_(c.game.player) < 4, "follows");
		assertTrue(c.run("hold 0", "interact " + ann.m_19879_(), "use 12 -61 -4 up").contains("Used block"));
		c.run("/tp @s 30 -60 30", "tick 120");
		assertTrue(ann.m_20183_().m_123331_(new BlockPos(12, -60, -4)) <= 2, "goes to the block: " + ann.m_20183_());
	}

	/** A downed colonist is carried to a bed and tended with a bandage by the doctor. */
	@Test
	void doctorRescuesTheDownedToABedAndTendsWithABandage() {
		Console c = new Console();
		// Time 3000 is daytime; two beds at x 18 and 22 give the rescue a bed, and the player
		// returns to the origin so Ann spawns there.
		c.run("/time set 3000", "/give @s minecraft:red_bed 2", "/tp @s 20 -60 20", "use 18 -61 20 up", "hold 1", "use 22 -61 20 up", "hold 0", "/tp @s 0.5 -60 0.5");
		ColonistEntity ann = adult(c);
		c.run("/rimcraft debug", "/rimcraft need rest 1", "/rimcraft spawn Bob");
		ColonistEntity bob = colonist(c, "Bob");
		bob.needs.rest().setLevel(1); // a tired Bob would lie down in a bed, and be downed there, not rescued
		// Slot 2 holds the diamond sword for the attacks below; the 200 ticks let the colonists
		// settle.
		c.run("/give @s rimcraft:bandage 3", "/give @s minecraft:diamond_sword", "hold 2", "tick 200");
		tpBeside(c, ann);
		String menu = c.run("interact " + ann.m_19879_(), "tick 1", "click 6", "screen");
		// Clicked only while Doctor is off, so an already-on doctor isn't switched.
		if (!menu.contains("Doctor: on")) c.run("click 12");
		// The bandage slot is read from the screen captured before the doctor click.
		Matcher slot = Pattern.compile("slot (\\d+): 3 rimcraft:bandage").matcher(menu);
		assertTrue(slot.find(), menu);
		c.run("slot " + slot.group(1) + " shift", "close", "hold 1");
		assertEquals(3, Tending.bandages(ann.inventory), "the bandages went into Ann's bag");
		assertTrue(ann.work.doctor);
		c.run("/tp " + bob.m_19879_() + " 20 -60 14"); // Bob may have wandered beyond a path's reach of the beds
		String hits = "";
		// At most twelve hits; the eleven ticks between them outlast the ten ticks an entity
		// shrugs off further damage after a hit.
		for (int i = 0; i < 12 && !bob.isDowned(); i++) {
			tpBeside(c, bob);
			hits += c.run("attack " + bob.m_19879_(), "tick 11");
		}
		assertTrue(hits.contains("Bob was downed by Player"), hits);
		c.run("/tp @s 30 -60 30");
		String log = "";
		boolean inBed = false; // a tend may heal him enough to get up at once
		// At most 400 × 5 = 2000 ticks.
		for (int i = 0; i < 400 && !(inBed && bob.isTended()); i++) { // the doctor may be off beyond reach for a while
			log += c.run("tick 5");
			// Counts only sleeping on a position that holds a bed block; it stays true once seen.
			inBed |= bob.m_5803_() && c.game.server.m_129783_().m_8055_(bob.m_21257_().get()).m_60734_() instanceof BedBlock;
		}
		assertTrue(inBed, "Bob lay in the bed: " + log);
		assertTrue(bob.isTended(), "Bob is tended: " + log);
		// Three bandages went in; one tend leaves two.
		assertEquals(2, Tending.bandages(ann.inventory), "one bandage used");
	}

	/** With joy low, a colonist takes a joy job at a target that stands there. */
	@Test
	void lowJoyTakesAJoyJobAtATarget() {
		Console c = new Console();
		c.run("/time set 3000", "/rimcraft spawn Ann", "/rimcraft debug", "/setblock 4 -60 4 minecraft:note_block", "/setblock -4 -60 -4 minecraft:bookshelf",
				"/setblock 4 -60 -4 minecraft:campfire", "/summon minecraft:cow -5 -60 5");
		// Any of the four joy jobs passes: music at the note block, read at the bookshelf, hang
		// out at the campfire, or pet the cow, at the positions set above.
		Pattern joy = Pattern.compile("\\[job\\] start (music@4, -60, 4|read@-4, -60, -4|hang_out@4, -60, -4|pet_animal)");
		String log = "";
		// Joy is pushed back to 0.05 each round so it stays low; at most 20 × 100 = 2000 ticks.
		for (int i = 0; i < 20 && !joy.matcher(log).find(); i++) log += c.run("/rimcraft need joy 0.05", "tick 100");
		assertTrue(joy.matcher(log).find(), log);
	}

	/** Two colonists near each other talk, remember it and log it in their history, shown on the Social tab. */
	@Test
	void colonistsTalkRememberAndLogIt() {
		Console c = new Console();
		c.run("/rimcraft spawn Ann", "/rimcraft spawn Bob", "/tp @s 40 -60 40");
		ColonistEntity ann = colonist(c, "Ann"), bob = colonist(c, "Bob");
		ann.work.soldier = bob.work.soldier = false; // a patrol may lead one beyond talking range for good
		// At most 30 × 200 = 6000 ticks, ending once both have logged the talk.
		for (int i = 0; i < 30 && !(talked(ann, "Bob") && talked(bob, "Ann")); i++) c.run("tick 200");
		// The supplier builds this long message only when the assertion fails.
		assertTrue(talked(ann, "Bob") && talked(bob, "Ann"), () -> "both logged the talk: " + ann.history.all().stream().map(e -> e.other() + ":" + e.text().getString()).toList() + " / "
				+ bob.history.all().stream().map(e -> e.other() + ":" + e.text().getString()).toList() + " ages " + ann.identity.age + "," + bob.identity.age + " d=" + ann.m_20270_(bob) + " modes " + ann.socialMode + "," + bob.socialMode);
		assertTrue(ann.thoughts.knownOthers().containsKey(bob.m_20148_()), "Ann remembers Bob");
		tpBeside(c, ann);
		String social = c.run("interact " + ann.m_19879_(), "click 5", "tick 2", "screen");
		assertTrue(social.contains("| Bob") && social.contains("| History"), social);
	}

	/** /rimcraft wild founds a hut whose settler opens the wild screen; gifts raise the opinion until the settler joins. */
	@Test
	void wildSettlerTakesGiftsAndJoins() {
		Console c = new Console();
		Matcher at = Pattern.compile("settled at (-?\\d+) (-?\\d+) (-?\\d+)").matcher(c.run("/rimcraft wild"));
		assertTrue(at.find());
		ColonistEntity settler = c.game.server.m_129783_().m_6443_(ColonistEntity.class, c.game.player.m_20191_().m_82400_(64), ColonistEntity::isWild).get(0);
		// The hut's bed sits one block to -x and one to +z of the settled position.
		BlockPos bed = new BlockPos(Integer.parseInt(at.group(1)) - 1, Integer.parseInt(at.group(2)), Integer.parseInt(at.group(3)) + 1);
		assertTrue(c.game.server.m_129783_().m_8055_(bed).m_60734_() instanceof BedBlock, "the hut has its bed");
		tpBeside(c, settler);
		assertTrue(c.run("interact " + settler.m_19879_(), "tick 1", "screen").contains("Opinion of you: 0"));
		c.run("/give @s minecraft:diamond 64", "hold 0");
		// After the diamonds the opinion must be 30 to 99, the range of "[3-9]\d".
		assertTrue(c.run("click 1", "tick 1", "screen").matches("(?s).*Opinion of you: [3-9]\\d.*"));
		// That opinion is still too low to join.
		assertTrue(c.run("click 3", "tick 1", "screen").contains("Not yet"));
		// The emeralds raise it far enough that the next ask succeeds.
		c.run("/give @s minecraft:emerald 64", "hold 0", "click 1");
		assertTrue(c.run("click 3").contains("joined your colony"));
		assertTrue(settler.isColonist());
	}
}
