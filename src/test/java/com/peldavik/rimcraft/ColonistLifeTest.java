package com.peldavik.rimcraft;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import com.peldavik.rimcraft.entity.ColonistEntity;
import com.peldavik.rimcraft.entity.CorpseEntity;
import com.peldavik.rimcraft.net.Order;
import com.peldavik.rimcraft.net.OrderPacket;
import com.peldavik.rimcraft.net.RimNetwork;
import com.peldavik.rimcraft.perception.BedOwners;
import com.peldavik.rimcraft.social.WildSettlers;

import org.junit.jupiter.api.Test;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Container;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

/** Colonists arrive, live, need, feel, break, die and persist, driven from the console. */
class ColonistLifeTest {
	static List<ColonistEntity> colonists(Console c) {
		return c.game.server.m_129783_().m_6443_(ColonistEntity.class, new AABB(-200, -70, -200, 200, 50, 200), e -> true);
	}

	static ColonistEntity colonist(Console c, String name) {
		return colonists(c).stream().filter(e -> e.identity.fullName().equals(name)).findFirst().orElseThrow();
	}

	static void fill(ServerLevel l, int x1, int y1, int z1, int x2, int y2, int z2, BlockState s) {
		for (BlockPos p : BlockPos.m_121940_(new BlockPos(x1, y1, z1), new BlockPos(x2, y2, z2))) l.m_46597_(p, s);
	}

	@Test
	void spawnAndSpawnManyBringColonists() {
		Console c = new Console();
		assertEquals("Spawned Ann Lee.", c.run("/rimcraft spawn Ann Lee"));
		String many = c.run("/rimcraft spawnmany 3 elder");
		assertEquals(3, many.lines().filter(l -> l.matches("Spawned .+, age (6\\d|7\\d|80)\\.")).count(), many);
		assertEquals("Bad age: soon", c.run("/rimcraft spawnmany 2 soon"));
		assertEquals(4, colonists(c).size());
	}

	@Test
	void listAndInfoShowMoodJobAndTranslatedNeeds() {
		Console c = new Console();
		c.run("/rimcraft spawn Ann", "tick 100");
		String list = c.run("/rimcraft list");
		assertTrue(list.matches("(?s)1 colonists nearby:\n - Ann  mood \\d+%  [a-z_-]+"), list);
		String info = c.run("/rimcraft info");
		for (String need : List.of("Food ", "Rest ", "Recreation ", "Outdoors ", "Opinion of you")) assertTrue(info.contains(need), info);
		assertTrue(info.matches("(?s).*\n  [+-]\\d+ \\S.*"), "a thought line: " + info);
		assertFalse(info.contains("rimcraft."), info);
	}

	@Test
	void debugLogsThinkingAndNeedSetsALevelThatFalls() {
		Console c = new Console();
		c.run("/rimcraft spawn Ann");
		assertEquals("Think debugging on for Ann.", c.run("/rimcraft debug"));
		assertTrue(c.run("tick 200").contains("[Ann] [job] start "));
		c.run("/rimcraft debug");
		assertEquals("Ann: rimcraft:food = 0.5", c.run("/rimcraft need food 0.5"));
		assertEquals("No such need: thirst", c.run("/rimcraft need thirst 0.5"));
		c.run("tick 1200");
		assertTrue(colonist(c, "Ann").needs.food().level() < 0.5f, "food falls");
	}

	@Test
	void breakAndInspirationStartAndEnd() {
		Console c = new Console();
		c.run("/rimcraft spawn Ann");
		assertTrue(c.run("/rimcraft break minor").startsWith("Ann is having a mental break: "));
		assertTrue(c.run("tick 1", "/rimcraft list").endsWith("  breakdown"));
		assertTrue(c.run("/rimcraft inspire").startsWith("Ann is inspired: "));
		String later = c.run("tick 24060");
		assertTrue(later.contains("Ann has recovered from "), later);
		assertTrue(later.contains("Ann's inspiration has passed: "), later);
		assertFalse(colonist(c, "Ann").mental.active());
	}

	@Test
	void wildHutAndHelpEventWithItsPack() {
		Console c = new Console();
		String wild = c.run("/rimcraft wild");
		assertTrue(wild.matches(".+ settled at -?\\d+ -?\\d+ -?\\d+\\."), wild);
		ColonistEntity settler = colonists(c).get(0);
		assertTrue(settler.isWild());
		BlockPos hutChest = WildSettlers.get(c.game.server.m_129783_()).homes().get(0).chest;
		assertTrue(((Container) c.game.server.m_129783_().m_7702_(hutChest)).m_8020_(0).m_150930_(Items.f_42406_), "a stocked hut");
		assertEquals(settler.homePos.m_7918_(-1, 0, 1), settler.ownedBed, "the settler owns the hut bed");
		assertTrue(c.run("/rimcraft event help").matches(".+ asks to join your colony\\. \\[Accept\\] \\[Decline\\]"));
		assertTrue(c.run("/rimcraft answer no").endsWith(" goes on their way."));
		c.run("/rimcraft event help");
		assertTrue(c.run("/rimcraft answer yes").matches(".+ is coming from the .+\\."));
		assertEquals(2, colonists(c).size());
		String pack = c.run("tick 3000");
		assertTrue(pack.matches("(?s).* is being chased by \\d+ monsters from the .+!.*"), pack);
	}

	@Test
	void tabletCraftAndSpawnEggBringColonists() {
		Console c = new Console();
		c.run("/give Player minecraft:paper 2", "/give Player minecraft:stick 2");
		String out = c.run("craft rimcraft:colony_tablet");
		assertTrue(out.matches("(?s).+ has come to join your colony!.*"), out);
		ColonistEntity first = colonists(c).get(0);
		assertTrue(first.m_20270_(c.game.player) <= 21);
		String said = first.getBubble().getString();
		assertFalse(said.isEmpty() || said.startsWith("rimcraft.") || said.equals("..."), "a translated line: " + said);
		assertTrue(c.run("inv").contains("rimcraft:colony_tablet"));
		c.run("/give Player rimcraft:colonist_spawn_egg", "hold 1", "use 3 -61 3 up");
		assertEquals(2, colonists(c).size());
	}

	@Test
	void hungryColonistEatsFromChestAndSleepsInItsBedAtNight() {
		Console c = new Console();
		c.run("/setblock 3 -60 3 minecraft:chest", "/give Player minecraft:bread 6", "use 3 -60 3", "slot 54 shift", "close",
				"/setblock -5 -60 -7 minecraft:red_bed[facing=south]", "/setblock -5 -60 -6 minecraft:red_bed[facing=south,part=head]",
				"/rimcraft spawn Ann", "/rimcraft need food 0.1");
		ServerLevel l = c.game.server.m_129783_();
		c.run("tick 400");
		ColonistEntity ann = colonist(c, "Ann");
		assertTrue(ann.needs.food().percent() > 0.5f, "ate");
		assertTrue(((Container) l.m_7702_(new BlockPos(3, -60, 3))).m_8020_(0).m_41613_() < 6, "from the chest");
		c.run("/time set night", "/rimcraft need rest 0.5");
		for (int t = 0; t < 60 && !ann.m_5803_(); t++) c.run("tick 20");
		BlockPos head = new BlockPos(-5, -60, -6);
		assertTrue(ann.m_5803_(), "asleep");
		assertEquals(head, ann.ownedBed);
		assertEquals(ann.m_20148_(), BedOwners.ownerOf(l, head));
		assertTrue(l.m_8055_(head).m_61143_(BedBlock.f_49441_), "bed occupied");
		float rest = ann.needs.rest().level(), food = ann.needs.food().level();
		c.run("tick 600");
		assertTrue(ann.m_5803_() && ann.needs.rest().level() > rest && ann.needs.food().level() < food, "in the bed rest rises, food falls");
		for (int t = 0; t < 60 && ann.m_5803_(); t++) c.run("tick 200");
		assertFalse(ann.m_5803_(), "woke");
		assertTrue(ann.thoughts.hasMemory("rimcraft:slept_well", null), "slept well");
	}

	@Test
	void aPunchLeavesAThoughtThatLowersMoodAndOpinion() {
		Console c = new Console();
		c.run("/rimcraft spawn Ann", "tick 40");
		ColonistEntity ann = colonist(c, "Ann");
		float before = ann.needs.mood().level();
		String id = String.valueOf(ann.m_19879_());
		String info = "";
		for (int i = 0; i < 8 && !info.contains("Punched me"); i++) info = c.run("/tp Player " + id, "attack " + id, "tick 12", "/rimcraft info");
		assertTrue(info.contains("Punched me"), info);
		assertTrue(ann.thoughts.opinionOf(c.game.player.m_20148_()) < 0, info);
		assertTrue(ann.needs.mood().level() < before + 0.01f, "mood does not rise after the punch");
	}

	@Test
	void downedColonistHitAgainDiesLeavingCorpseWithThingsAndOthersMourn() {
		Console c = new Console();
		c.run("/rimcraft spawn Ann", "/rimcraft spawn Bob", "/give Player minecraft:diamond_sword", "tick 2");
		ColonistEntity ann = colonist(c, "Ann");
		String id = String.valueOf(ann.m_19879_()), out = "";
		String screen = c.run("/give @s minecraft:bread 3", "interact " + id, "screen");
		c.run("slot " + screen.replaceAll("(?s).*slot (\\d+): 3 minecraft:bread.*", "$1") + " shift", "close");
		assertTrue(ann.inventory.f_19147_.stream().anyMatch(s -> s.m_150930_(Items.f_42406_)), "the player put bread in her bag");
		for (int i = 0; i < 12 && !ann.isDowned(); i++) out += c.run("/tp Player " + id, "attack " + id, "tick 11");
		assertTrue(out.contains("Ann was downed by Player"), out);
		assertTrue(ann.m_6084_() && ann.m_20089_() == net.minecraft.world.entity.Pose.SLEEPING, "lies down");
		colonist(c, "Bob").needs.joy().setLevel(0.05f);
		for (int i = 0; i < 15; i++) {
			c.run("tick 10");
			assertEquals("rimcraft.job.downed", ann.getActivity(), "no joy walk for the downed");
		}
		for (int i = 0; i < 8 && ann.m_6084_(); i++) out += c.run("/tp Player " + id, "attack " + id, "tick 11");
		assertTrue(out.contains("Ann was killed by Player"), out);
		CorpseEntity body = c.game.server.m_129783_().m_6443_(CorpseEntity.class, new AABB(-200, -70, -200, 200, 50, 200), e -> true).get(0);
		assertEquals("Ann", body.name);
		assertTrue(body.items.stream().anyMatch(s -> s.m_150930_(Items.f_42406_)), "the body keeps her things");
		c.run("/tp Player " + colonist(c, "Bob").m_19879_());
		assertTrue(c.run("/rimcraft info").contains("A colonist died"));
	}

	/** After quitting and restarting, the player has its things and place, and the colonist her need level, skills, bag and work switches. */
	@Test
	void playerAndColonistSurviveARestart() {
		Console c = new Console();
		c.run("/rimcraft spawn Ann Lee", "/rimcraft need food 0.3", "/give Player minecraft:paper 3", "/tp 2 -60 2", "tick 20");
		ColonistEntity ann = colonist(c, "Ann Lee");
		for (Order o : List.of(Order.CHOP_ON, Order.FISH_ON, Order.FIREFIGHT_OFF)) RimNetwork.toServer(new OrderPacket(new int[] {ann.m_19879_()}, o, null));
		String skills = ann.skills.save().toString(), bag = ann.inventory.m_7927_().toString(), work = ann.work.save().toString();
		float food = ann.needs.food().level();
		c.quit();
		Console again = new Console(c.gameDir);
		assertTrue(again.run("inv").contains("3 minecraft:paper"), "the inventory is back");
		assertEquals(2.5, again.game.player.m_20185_(), "the player stands where it quit");
		ColonistEntity back = colonist(again, "Ann Lee");
		assertEquals(ann.m_20148_(), back.m_20148_());
		assertEquals(food, back.needs.food().level(), 1e-4);
		assertEquals(skills, back.skills.save().toString());
		assertEquals(bag, back.inventory.m_7927_().toString());
		assertTrue(back.work.chop && back.work.fish && !back.work.firefight, "the switches set from the tablet");
		assertEquals(work, back.work.save().toString());
	}
}
