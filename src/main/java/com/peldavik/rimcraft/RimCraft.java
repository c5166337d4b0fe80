/*
 * Mod loading runs everything through the constructor: it attaches the deferred registries to the
 * mod event bus, adds mod-bus listeners for entity attributes and common setup, and subscribes the
 * Forge-bus handler classes. It then sets up the network channel and the bootstrap tables, and
 * points the construction callbacks at the chat announcers in ForgeEvents.
 */
package com.peldavik.rimcraft;

import com.peldavik.rimcraft.ai.job.JobDefs;
import com.peldavik.rimcraft.ai.think.ThinkNodeTypes;
import com.peldavik.rimcraft.entity.ColonistEntity;
import com.peldavik.rimcraft.mind.needs.NeedClasses;
import com.peldavik.rimcraft.mind.thoughts.ThoughtWorkers;
import com.peldavik.rimcraft.net.RimNetwork;
import com.peldavik.rimcraft.registry.RimBlocks;
import com.peldavik.rimcraft.registry.RimEntities;
import com.peldavik.rimcraft.registry.RimItems;
import com.peldavik.rimcraft.registry.RimMenus;
import com.peldavik.rimcraft.registry.RimRecipes;
import com.mojang.logging.LogUtils;

import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

import org.slf4j.Logger;

/**
 * RimCraft mod entry point: registries, bus listeners, networking and bootstrap tables.
 */
@Mod(RimCraft.MODID)
public class RimCraft {
	public static final String MODID = "rimcraft";
	public static final Logger LOGGER = LogUtils.getLogger();

	public RimCraft() {
		IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();

		// Deferred registries (attach to the mod event bus).
		RimEntities.ENTITIES.register(modBus);
		RimBlocks.BLOCKS.register(modBus);
		RimBlocks.BLOCK_ENTITIES.register(modBus);
		RimItems.ITEMS.register(modBus);
		RimItems.TABS.register(modBus);
		RimMenus.MENUS.register(modBus);
		RimRecipes.SERIALIZERS.register(modBus);

		// Mod-bus listeners.
		modBus.addListener(this::onAttributes);
		modBus.addListener(this::onCommonSetup);

		// Forge-bus listeners.
		MinecraftForge.EVENT_BUS.register(ForgeEvents.class);
		// Passing a class rather than an instance subscribes only its static @SubscribeEvent
		// methods, which is why the handlers in ForgeEvents are static.
		MinecraftForge.EVENT_BUS.register(com.peldavik.rimcraft.combat.MonsterTargeting.class);

		// Network channel + class tables + AI node types + job defs.
		RimNetwork.register();
		NeedClasses.bootstrap();
		ThoughtWorkers.bootstrap();
		ThinkNodeTypes.bootstrap();
		JobDefs.bootstrap();

		// Construction events are announced to nearby players.
		com.peldavik.rimcraft.colony.Constructions.onFinished = ForgeEvents::announceFinished;
		// Constructions calls these hooks with the level and the site, and each sends a chat line
		// to players within 160 blocks of the site's centre.
		com.peldavik.rimcraft.colony.Constructions.onRegistered = ForgeEvents::announceRegistered;
	}

	private void onAttributes(EntityAttributeCreationEvent event) {
		// Living entity types need an attribute set registered through this event, so the colonist
		// type gets its attributes here.
		event.put(RimEntities.COLONIST.get(), ColonistEntity.createAttributes().build());
	}

	private void onCommonSetup(FMLCommonSetupEvent event) {}

	/** Convenience: a namespaced resource id under our mod. */
	public static net.minecraft.resources.ResourceLocation id(String path) {
		// For example, id("tomb") yields rimcraft:tomb.
		return new net.minecraft.resources.ResourceLocation(MODID, path);
	}
}
