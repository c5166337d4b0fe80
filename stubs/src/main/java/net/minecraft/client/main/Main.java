// Stand-in for net.minecraft.client.main.Main: the host's launcher; loads the mod as Forge does and runs one game in one JVM from a console.
package net.minecraft.client.main;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.function.IntUnaryOperator;

import javax.annotation.Nullable;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec2;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.javafmlmod.FMLModContainer;
import net.minecraftforge.fml.loading.FMLPaths;
import net.minecraftforge.network.LoopbackConnection;
import net.minecraftforge.registries.GameData;

public final class Main {
	private static boolean modLoaded;
	@Nullable
	private static Main running;
	private final Actions actions = new Actions(this);

	public final MinecraftServer server;
	public final ServerPlayer player;
	final Consumer<String> out;
	private final File playerFile;

	/**
	 * Unlike Minecraft's launcher, this builds a server, its one player named Player at permission
	 * level 4, and the client's level, player and game mode as views of them, all in one JVM. The
	 * UUID comes from the fixed name, so every start reads back the same player file.
	 */
	private Main(File gameDir, Consumer<String> out) throws IOException {
		this.out = out;
		System.setProperty("rimcraft.gamedir", gameDir.getAbsolutePath());
		loadMod();
		server = new MinecraftServer(gameDir);
		ServerLevel level = server.m_129783_();
		GameProfile profile = new GameProfile(UUID.nameUUIDFromBytes("Player".getBytes(StandardCharsets.UTF_8)), "Player");
		server.setOwner(profile);
		player = new ServerPlayer(level, profile);
		player.setPermissionLevel(4);
		BlockPos spawn = new BlockPos(0, level.m_6924_(net.minecraft.world.level.levelgen.Heightmap.Types.MOTION_BLOCKING, 0, 0), 0);
		player.m_6034_(spawn.m_123341_() + 0.5, spawn.m_123342_(), spawn.m_123343_() + 0.5);
		playerFile = new File(gameDir, "world/playerdata/" + player.m_20148_() + ".dat");
		if (playerFile.exists()) player.m_20258_(NbtIo.m_128937_(playerFile));
		ServerPlayer.messageSink = (p, msg) -> out.accept(msg.getString());
		server.m_6846_().m_11314_().add(player);
		level.m_7967_(player);
		LoopbackConnection.setPlayer(player);
		Minecraft mc = Minecraft.m_91087_();
		mc.f_91073_ = new ClientLevel(level);
		mc.f_91074_ = new LocalPlayer(mc.f_91073_, player);
		mc.f_91072_ = new MultiPlayerGameMode(player);
		mc.m_91152_(null);
		MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
	}

	/** Forge's part, once per JVM: vanilla content, the @Mod class and its subscribers, the registry, attribute and setup events. */
	private static synchronized void loadMod() {
		if (modLoaded) return;
		modLoaded = true;
		Object init = Blocks.f_50016_;
		init = Items.f_41852_;
		init = EntityType.PLAYER;
		FMLModContainer.load(Dist.CLIENT);
		GameData.postRegisterEvents();
		IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();
		Map<EntityType<? extends LivingEntity>, net.minecraft.world.entity.ai.attributes.AttributeSupplier> attrs = new HashMap<>();
		modBus.post(new EntityAttributeCreationEvent(attrs));
		DefaultAttributes.SUPPLIERS.putAll(attrs);
		modBus.post(new FMLCommonSetupEvent());
		modBus.post(new FMLClientSetupEvent());
		net.minecraftforge.client.loading.ClientModLoader.load(modBus);
	}

	/** Starts a game whose world lives under gameDir; every line for the player goes to out. */
	public static Main start(File gameDir, Consumer<String> out) throws IOException {
		if (running != null) running.stop(); // opening a world closes the one open before
		return running = new Main(gameDir, out);
	}

	/** The player's command source. */
	public CommandSourceStack source() {
		return new CommandSourceStack(player::m_213846_, player.m_20182_(), new Vec2(player.m_146909_(), player.m_146908_()),
				player.m_284548_(), 4, player.m_7755_().getString(), player);
	}

	/** Runs one console line. */
	public void run(String line) {
		line = line.strip();
		if (line.isEmpty() || line.startsWith("#")) return;
		String[] a = line.split("\\s+");
		try {
			if (line.startsWith("/")) server.m_129892_().m_230957_(source(), line);
			else switch (a[0]) {
				case "tick" -> tick(a.length > 1 ? Integer.parseInt(a[1]) : 1);
				case "entities" -> entities();
				case "look" -> look(new Vec3(Double.parseDouble(a[1]), Double.parseDouble(a[2]), Double.parseDouble(a[3])), true);
				case "inv" -> inventory();
				case "use" -> actions.use(a);
				case "interact" -> actions.interact(actions.entity(a[1]));
				case "attack" -> actions.attack(a.length > 1 ? actions.entity(a[1]) : null);
				case "break" -> actions.destroy(Actions.pos(a, 1));
				case "hold" -> actions.hold(Integer.parseInt(a[1]));
				case "sneak" -> actions.sneak(a.length < 2 || a[1].equals("on"));
				case "craft" -> actions.craft(new ResourceLocation(a[1]));
				case "slot" -> actions.slot(Integer.parseInt(a[1]), a.length > 2 ? a[2] : "");
				case "screen" -> ScreenVerbs.print(out);
				case "click" -> ScreenVerbs.click(a, out);
				case "drag" -> ScreenVerbs.drag(a, out);
				case "type" -> ScreenVerbs.type(line.substring(4).strip());
				case "key" -> ScreenVerbs.key(a[1], out);
				case "close" -> ScreenVerbs.close(out);
				case "tabs" -> tabs(a.length > 1 ? a[1] : null);
				case "jei" -> mezz.jei.library.runtime.JeiRuntime.load().print(a.length > 1 ? a[1] : null, out);
				case "gametest" -> net.minecraft.gametest.framework.GameTestRunner.run(server.m_129783_(), player.m_20183_(), a.length > 1 ? a[1] : "", out, () -> tick(1));
				default -> out.accept("Unknown console line: " + line);
			}
			// The client player copies the server player only after a verb that did not throw. A
			// RuntimeException skips this copy and is printed as an Error line.
			Minecraft.m_91087_().f_91074_.syncFromServer();
		} catch (RuntimeException e) {
			out.accept("Error: " + e);
		}
	}

	/** Runs n game ticks. */
	public void tick(int n) {
		for (int i = 0; i < n; i++) {
			server.tick();
			Minecraft.m_91087_().m_91398_();
		}
	}

	/** Turns the player's eyes to a point; when said, names the block there with its tint. */
	void look(Vec3 at, boolean say) {
		double dx = at.f_82479_ - player.m_20185_(), dy = at.f_82480_ - player.m_20188_(), dz = at.f_82481_ - player.m_20189_();
		player.m_146922_((float) Math.toDegrees(Math.atan2(-dx, dz)));
		player.m_146926_((float) -Math.toDegrees(Math.atan2(dy, Math.sqrt(dx * dx + dz * dz))));
		if (!say) return;
		Minecraft mc = Minecraft.m_91087_();
		BlockPos pos = BlockPos.m_274446_(at);
		BlockState state = mc.f_91073_.m_8055_(pos);
		out.accept(String.format("Looking at %.1f %.1f %.1f: ", at.f_82479_, at.f_82480_, at.f_82481_) + BuiltInRegistries.f_256975_.m_7981_(state.m_60734_())
				+ tints(layer -> mc.getBlockColors().m_92577_(state, mc.f_91073_, pos, layer)));
	}

	/** The tints that are not white, by layer (" tint 1=#C88A3C"), or "" when there are none; models are inert here, so layers 0-3 are asked. */
	static String tints(IntUnaryOperator tint) {
		StringBuilder sb = new StringBuilder();
		for (int layer = 0; layer < 4; layer++) {
			// Alpha is masked off before the comparison, so 0xFFC88A3C and 0x00C88A3C both print
			// as #C88A3C, and any colour with RGB 0xFFFFFF counts as white and is left out.
			int c = tint.applyAsInt(layer) & 0xFFFFFF;
			if (c != 0xFFFFFF) sb.append(sb.isEmpty() ? " tint " : " ").append(layer).append(String.format("=#%06X", c));
		}
		return sb.toString();
	}

	private void entities() {
		for (Entity e : server.m_129783_().entities()) {
			out.accept(String.format("%d %s %s at %.1f %.1f %.1f", e.m_19879_(), BuiltInRegistries.f_256780_.m_7981_(e.m_6095_()),
					e.m_7755_().getString(), e.m_20185_(), e.m_20186_(), e.m_20189_()));
		}
	}

	/** tabs [NAME]: each creative tab with its title and number of stacks, built as the creative inventory builds them (with the operator items tab off, as by default); with a tab (id or path), its stacks. */
	private void tabs(@Nullable String only) {
		var parameters = new CreativeModeTab.ItemDisplayParameters(server.m_129783_().m_246046_(), false);
		for (Map.Entry<ResourceLocation, CreativeModeTab> e : BuiltInRegistries.f_279662_.entries()) {
			List<ItemStack> stacks = e.getValue().buildContents(parameters);
			out.accept(e.getKey() + " \"" + e.getValue().getDisplayName().getString() + "\": " + stacks.size() + " stacks");
			if (e.getKey().toString().equals(only) || e.getKey().m_135815_().equals(only)) for (ItemStack s : stacks) out.accept("  " + stack(s));
		}
	}

	private void inventory() {
		var inv = player.m_150109_();
		for (int i = 0; i < inv.m_6643_(); i++) {
			ItemStack s = inv.m_8020_(i);
			if (!s.m_41619_()) out.accept(i + ": " + stack(s) + (i == inv.f_35977_ ? " (held)" : ""));
		}
	}

	/** A stack as the console shows it: count, id and tag. */
	static String stack(ItemStack s) {
		return s.m_41619_() ? "empty" : s.m_41613_() + " " + BuiltInRegistries.f_257033_.m_7981_(s.m_41720_()) + (s.m_41782_() ? " " + s.m_41783_() : "");
	}

	/** Saves the world and the player (who is not in level.dat), then unloads the entities, as quitting does. */
	public void stop() throws IOException {
		if (player.f_36096_ != player.f_36095_) player.m_6915_();
		server.save();
		playerFile.getParentFile().mkdirs();
		NbtIo.m_128944_(player.m_20240_(new CompoundTag()), playerFile);
		for (Entity e : server.m_129783_().entities()) e.m_142687_(Entity.RemovalReason.UNLOADED_TO_CHUNK);
		if (running == this) running = null;
	}

	/**
	 * Unlike Minecraft's Main, which parses launch options from args and starts the windowed
	 * client, this main ignores args. It takes the game directory from FMLPaths and runs console
	 * lines from standard input until input ends, echoing each with "> ". It then saves through
	 * stop.
	 */
	public static void main(String[] args) throws IOException {
		Main game = start(FMLPaths.GAMEDIR.get().toFile(), System.out::println);
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		for (String line; (line = in.readLine()) != null; ) {
			System.out.println("> " + line);
			game.run(line);
		}
		game.stop();
	}
}
