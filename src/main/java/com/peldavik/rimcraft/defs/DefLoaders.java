/*
 * Registers one reload listener per definition folder on the datapack reload event, pairing each
 * folder name with the clear and load methods of the registry it fills. Each listener is a
 * JsonDefLoader, so every registry is emptied and then refilled from its own folder on each
 * reload.
 */
package com.peldavik.rimcraft.defs;

import com.peldavik.rimcraft.ai.think.ThinkTrees;
import com.peldavik.rimcraft.dialogue.Dialogue;
import com.peldavik.rimcraft.mind.needs.NeedDef;
import com.peldavik.rimcraft.mind.thoughts.ThoughtDef;
import com.peldavik.rimcraft.perception.FoodPrefs;
import com.peldavik.rimcraft.rooms.RoomBlocks;

import net.minecraftforge.event.AddReloadListenerEvent;

/**
 * Wires the data-driven definitions to datapack reloads — needs, thoughts,
 * think trees, foods, dialogue and room blocks, each from its own folder.
 */
public final class DefLoaders {
	private DefLoaders() {}

	/**
	 * Six listeners are added, one per folder; the folder string is both the datapack subpath that
	 * is scanned and the label used in that loader's log lines.
	 */
	public static void register(AddReloadListenerEvent event) {
		event.addListener(new JsonDefLoader("needs",   NeedDef::clear,   NeedDef::load));
		event.addListener(new JsonDefLoader("thoughts", ThoughtDef::clear, ThoughtDef::load));
		event.addListener(new JsonDefLoader("think_trees",
				ThinkTrees::clear,
				ThinkTrees::load));
		event.addListener(new JsonDefLoader("foods", FoodPrefs::clear, FoodPrefs::load));
		event.addListener(new JsonDefLoader("dialogue", Dialogue::clear, Dialogue::load));
		event.addListener(new JsonDefLoader("room_blocks",
				RoomBlocks::clear, RoomBlocks::load));
	}
}
