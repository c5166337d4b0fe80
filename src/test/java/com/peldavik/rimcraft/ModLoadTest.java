/*
 * Starts a game and checks the mod's load-time wiring: every entry of the listed deferred
 * registers is present, the colonist entity type sits in the built-in registry under the mod's id,
 * the /rimcraft command answers, the player's persistent data carries the rolled flag, and a
 * zombie added to the level gets the colonist-hunting goal.
 */
package com.peldavik.rimcraft;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import com.peldavik.rimcraft.combat.MonsterTargeting;
import com.peldavik.rimcraft.registry.RimBlocks;
import com.peldavik.rimcraft.registry.RimEntities;
import com.peldavik.rimcraft.registry.RimItems;
import com.peldavik.rimcraft.registry.RimMenus;
import com.peldavik.rimcraft.registry.RimRecipes;

import org.junit.jupiter.api.Test;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.RegistryObject;

/** The mod loads as Forge loads it. */
class ModLoadTest {
	@Test
	void modLoadsWithRegistriesCommandsAndSubscribers() {
		Console c = new Console();
		// Seven deferred registers are walked; any entry missing from the game fails with its own
		// id in the message.
		for (DeferredRegister<?> reg : List.of(RimBlocks.BLOCKS, RimBlocks.BLOCK_ENTITIES, RimItems.ITEMS, RimItems.TABS,
				RimEntities.ENTITIES, RimMenus.MENUS, RimRecipes.SERIALIZERS)) {
			for (RegistryObject<?> o : reg.getEntries()) assertTrue(o.isPresent(), o.getId() + " registered");
		}
		assertEquals(RimEntities.COLONIST.get(), BuiltInRegistries.f_256780_.m_7745_(RimCraft.id("colonist")));
		assertTrue(c.run("/rimcraft spawn Ann Lee").contains("Ann Lee"), "ForgeEvents registered /rimcraft");
		// Reads the rolled flag from the rimcraft compound nested inside PlayerPersisted; the
		// message ties it to skills being rolled at login.
		assertTrue(c.game.player.getPersistentData().m_128469_("PlayerPersisted").m_128469_("rimcraft").m_128471_("rolled"),
				"SkillEvents rolled the player's skills at login");
		// The zombie is built and added here rather than summoned, so the goal check sees what it
		// gained on joining the level.
		Zombie z = new Zombie(EntityType.f_20501_, c.game.server.m_129783_());
		c.game.server.m_129783_().m_7967_(z);
		assertTrue(z.f_21346_.m_148105_().stream().anyMatch(g -> g.m_26015_() instanceof MonsterTargeting.HuntColonistsGoal),
				"MonsterTargeting gave the zombie its hunting goal");
	}
}
