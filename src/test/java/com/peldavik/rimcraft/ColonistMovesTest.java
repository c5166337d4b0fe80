package com.peldavik.rimcraft;

import static com.peldavik.rimcraft.ColonistLifeTest.colonist;
import static com.peldavik.rimcraft.ColonistLifeTest.fill;
import static com.peldavik.rimcraft.ColonyLifeTest.adult;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.peldavik.rimcraft.colony.Constructions;
import com.peldavik.rimcraft.entity.ColonistEntity;

import org.junit.jupiter.api.Test;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;

/** Colonists find and walk their way through doors, up ladders, through hatches, out of pits and around gaps. */
class ColonistMovesTest {
	private static final BlockState STONE = Blocks.f_50069_.m_49966_(), AIR = Blocks.f_50016_.m_49966_();

	/** The player takes a tablet and selects the colonist with it. */
	private static ColonistEntity select(Console c, String name) {
		ColonistEntity who = colonist(c, name);
		c.run("/give Player rimcraft:colony_tablet", "/tp Player " + who.m_19879_(), "interact " + who.m_19879_());
		return who;
	}

	/** With the tablet, the player sends the selected colonists to the block above the one clicked. */
	private static void sendTo(Console c, int x, int y, int z) {
		c.run("/tp Player " + x + " " + Math.max(y + 1, -60) + " " + (z + 3));
		assertTrue(c.run("use " + x + " " + y + " " + z + " up").startsWith("Sending 1"));
	}

	@Test
	void sentBehindADoorAndUpALadderGetsThere() {
		Console c = new Console();
		ServerLevel l = c.game.server.m_129783_();
		fill(l, 10, -60, -3, 16, -58, 3, STONE);
		fill(l, 11, -60, -2, 15, -58, 2, AIR);
		c.run("/setblock 10 -60 0 minecraft:oak_door[facing=east,half=lower]", "/setblock 10 -59 0 minecraft:oak_door[facing=east,half=upper]");
		for (int y = -60; y <= -58; y++) c.run("/setblock 14 " + y + " 0 minecraft:stone", "/setblock 13 " + y + " 0 minecraft:ladder[facing=west]");
		ColonistEntity ann = select(c, adult(c).identity.fullName()); // a child, narrower, may drift off the open wall's ladder near its top
		sendTo(c, 14, -58, 0);
		c.run("tick 140");
		assertEquals(new BlockPos(14, -57, 0), ann.m_20183_());
		assertTrue(ann.m_20096_());
		// a ladder on the open west wall of a block, come at from the side
		fill(l, 30, -60, -1, 32, -58, 1, STONE);
		for (int y = -60; y <= -58; y++) c.run("/setblock 29 " + y + " 0 minecraft:ladder[facing=west]");
		c.run("/tp " + ann.m_19879_() + " 29.5 -60 4.5");
		sendTo(c, 31, -58, 0);
		c.run("tick 300");
		assertEquals(-57, ann.m_20183_().m_123342_(), "on the block at " + ann.m_20182_());
	}

	@Test
	void climbsDownThroughAHatchAndBackUp() {
		Console c = new Console();
		ServerLevel l = c.game.server.m_129783_();
		fill(l, 20, -63, -1, 22, -62, 1, AIR);
		c.run("/setblock 20 -63 0 minecraft:ladder[facing=east]", "/setblock 20 -62 0 minecraft:ladder[facing=east]",
				"/setblock 20 -61 0 minecraft:oak_trapdoor[facing=east,half=top]", "/rimcraft spawn Ann");
		ColonistEntity ann = select(c, "Ann");
		sendTo(c, 21, -64, 0);
		c.run("tick 200");
		assertEquals(-63, ann.m_20183_().m_123342_(), "in the cellar at " + ann.m_20183_());
		sendTo(c, 25, -61, 0);
		c.run("tick 200");
		assertTrue(ann.m_20182_().m_82554_(new Vec3(25.5, -60, 0.5)) < 1.5, "back up at " + ann.m_20182_());
	}

	@Test
	void trappedInAPitGetsOut() {
		Console c = new Console();
		ServerLevel l = c.game.server.m_129783_();
		fill(l, 0, -63, 5, 0, -61, 5, AIR);
		c.run("/rimcraft spawn Ann");
		ColonistEntity ann = colonist(c, "Ann");
		c.run("/tp " + ann.m_19879_() + " 0.5 -63 5.5");
		for (int t = 0; t < 100 && ann.m_20186_() < -60; t++) c.run("tick 20");
		assertTrue(ann.m_20186_() >= -60, "out at " + ann.m_20182_());
	}

	@Test
	void aGapWalkedAroundAgainAndAgainBecomesABridgeSite() {
		Console c = new Console();
		ServerLevel l = c.game.server.m_129783_();
		fill(l, 5, -63, -14, 6, -61, 12, AIR);
		// a long corridor on each side, open only to the north at the gap, keeps the walks on one line across it
		fill(l, -7, -60, 0, 4, -58, 3, STONE);
		fill(l, -6, -60, 1, 4, -58, 2, AIR);
		fill(l, 4, -60, 3, 4, -58, 3, AIR);
		fill(l, 7, -60, 0, 19, -58, 3, STONE);
		fill(l, 7, -60, 1, 18, -58, 2, AIR);
		fill(l, 7, -60, 3, 7, -58, 3, AIR);
		BlockPos near = new BlockPos(-6, -60, 1), far = new BlockPos(18, -60, 1);
		c.run("/tp Player 0 -60 -5", "/setblock -6 -60 1 minecraft:chest", "/setblock 18 -60 1 minecraft:chest", "/rimcraft spawn Ann");
		ColonistEntity ann = colonist(c, "Ann");
		ann.work.soldier = false; // patrols, and lunch packed from a chest, would lead her out of the corridors: she fetches raw meat only to eat it
		c.run("/tp " + ann.m_19879_() + " 0.5 -60 1.5");
		for (int trip = 0; trip < 6 && Constructions.get(l).all().isEmpty(); trip++) {
			((ChestBlockEntity) l.m_7702_(trip % 2 == 0 ? far : near)).m_6836_(0, new ItemStack(ForgeRegistries.ITEMS.getValue(new ResourceLocation("beef"))));
			c.run("/tp Player " + ann.m_19879_(), "/rimcraft need food 0.2");
			for (int t = 0; t < 80 && !eating(ann); t++) c.run("tick 5");
			for (int t = 0; t < 200 && eating(ann); t++) c.run("tick 5");
		}
		assertTrue(Constructions.get(l).all().stream().anyMatch(s -> s.name.equals("bridge")), "a bridge is planned");
	}

	private static boolean eating(ColonistEntity c) {
		return c.jobs.current() != null && c.jobs.current().def.id().equals("eat");
	}
}
