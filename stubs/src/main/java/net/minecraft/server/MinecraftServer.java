// Stand-in for net.minecraft.server.MinecraftServer: the integrated server that owns the world, its players, data and commands.
package net.minecraft.server;

import java.io.File;
import java.io.IOException;

import com.mojang.authlib.GameProfile;

import net.minecraft.commands.Commands;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.resources.MultiPackResourceManager;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraft.server.players.PlayerList;
import net.minecraft.tags.TagManager;
import net.minecraft.world.level.storage.loot.LootDataManager;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.AddReloadListenerEvent;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;

public class MinecraftServer {
	private final PlayerList playerList = new PlayerList();
	private final LootDataManager lootData = new LootDataManager();
	private final Commands commands = new Commands();
	private final ServerLevel overworld;
	private GameProfile owner;

	/** Loads data (tags, recipes, loot, the mods' reload listeners), registers commands and opens the world saved under gameDir. */
	public MinecraftServer(File gameDir) throws IOException {
		MultiPackResourceManager data = new MultiPackResourceManager(PackType.SERVER_DATA);
		TagManager.load(data);
		overworld = new ServerLevel(this, 0L, new File(gameDir, "world"));
		overworld.m_7465_().reload(data);
		AddReloadListenerEvent reload = new AddReloadListenerEvent();
		MinecraftForge.EVENT_BUS.post(reload);
		for (PreparableReloadListener l : reload.getListeners()) l.reload(data);
		MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(commands.m_82094_()));
		overworld.load();
	}

	/** getPlayerList */
	public PlayerList m_6846_() {
		return playerList;
	}

	/** getLootData */
	public LootDataManager m_278653_() {
		return lootData;
	}

	/** getCommands */
	public Commands m_129892_() {
		return commands;
	}

	/** overworld */
	public ServerLevel m_129783_() {
		return overworld;
	}

	public void setOwner(GameProfile owner) {
		this.owner = owner;
	}

	public boolean isSingleplayerOwner(GameProfile profile) {
		return profile.equals(owner);
	}

	/** One server tick: the tick events around the world's tick. */
	public void tick() {
		MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START));
		MinecraftForge.EVENT_BUS.post(new TickEvent.LevelTickEvent(TickEvent.Phase.START, overworld));
		overworld.m_8793_(() -> true);
		MinecraftForge.EVENT_BUS.post(new TickEvent.LevelTickEvent(TickEvent.Phase.END, overworld));
		MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END));
	}

	/** Saves the world: blocks, block entities, entities and saved data. */
	public void save() throws IOException {
		overworld.save();
	}
}
