// Stand-in for net.minecraft.server.level.ServerLevel: the server's world: ticks time, weather, sleep, random ticks, block entity tickers and entities; owns the saved data.
package net.minecraft.server.level;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import it.unimi.dsi.fastutil.longs.Long2ObjectMap;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.level.SleepFinishedTimeEvent;

public class ServerLevel extends Level implements ServerLevelAccessor {
	private static final int RANDOM_TICK_CHANCE = 16 * 16 * 16 / 3;
	private final MinecraftServer server;
	@Nullable
	private final File saveDir;
	private int sleepTicks;

	/** A new world with the given seed; saved data goes under saveDir/data (kept in memory when saveDir is null). */
	public ServerLevel(MinecraftServer server, long seed, @Nullable File saveDir) {
		super(new Data(seed, saveDir == null ? null : new File(saveDir, "data")), false, RandomSource.m_216335_(seed));
		this.server = server;
		this.saveDir = saveDir;
		data.weatherTime = 12000 + f_46441_.m_188503_(168000);
	}

	/** getServer */
	public MinecraftServer m_7654_() {
		return server;
	}

	/** getDataStorage */
	public DimensionDataStorage m_8895_() {
		return data.dataStorage;
	}

	/** getEntity by UUID */
	@Nullable
	public Entity m_8791_(UUID id) {
		Entity e = data.byUuid.get(id);
		return e == null || e.m_213877_() ? null : e;
	}

	/** getEntities of a type that pass the test */
	public <T extends Entity> List<? extends T> m_143280_(EntityType<T> type, Predicate<? super T> test) {
		List<T> out = new ArrayList<>();
		for (Entity e : entities()) {
			if (e.m_6095_() != type) continue;
			@SuppressWarnings("unchecked")
			T t = (T) e;
			if (test.test(t)) out.add(t);
		}
		return out;
	}

	public <T extends Entity> List<? extends T> getEntities(EntityType<T> type, Predicate<? super T> test) {
		return m_143280_(type, test);
	}

	@Override
	public List<ServerPlayer> m_6907_() {
		List<ServerPlayer> out = new ArrayList<>();
		for (Entity e : entities()) if (e instanceof ServerPlayer p) out.add(p);
		return out;
	}

	public List<ServerPlayer> players() {
		return m_6907_();
	}

	/** addFreshEntityWithPassengers */
	public void m_47205_(Entity entity) {
		m_7967_(entity);
		for (Entity p : entity.m_20197_()) m_47205_(p);
	}

	/** setDayTime */
	public void m_8615_(long time) {
		data.dayTime = time;
	}

	/** sendParticles (nobody watches particles here) */
	public <T extends ParticleOptions> int m_8767_(T particle, double x, double y, double z, int count, double dx, double dy, double dz, double speed) {
		// Minecraft sends the particles to each player in range and returns how many received
		// them; this stub sends nothing and always returns 0.
		return 0;
	}

	/** sendParticles to one player (nobody watches particles here) */
	public <T extends ParticleOptions> boolean m_8624_(ServerPlayer player, T particle, boolean force, double x, double y, double z, int count, double dx, double dy, double dz, double speed) {
		// Minecraft returns whether the packet was sent to the player; here it is always false.
		return false;
	}

	/** Saves the world under its save folder: level.dat (time, weather, changed blocks, block entities, entities but players) and data/. */
	public void save() throws IOException {
		if (saveDir == null) return;
		CompoundTag t = new CompoundTag();
		t.m_128356_("GameTime", data.gameTime);
		t.m_128356_("DayTime", data.dayTime);
		t.m_128379_("Raining", data.raining);
		t.m_128379_("Thundering", data.thundering);
		t.m_128405_("WeatherTime", data.weatherTime);
		ListTag blocks = new ListTag();
		for (Long2ObjectMap.Entry<BlockState> e : data.blocks.long2ObjectEntrySet()) {
			CompoundTag b = NbtUtils.m_129202_(e.getValue());
			b.m_128356_("Pos", e.getLongKey());
			blocks.add(b);
		}
		t.m_128365_("Blocks", blocks);
		ListTag bes = new ListTag();
		for (BlockEntity be : blockEntities()) bes.add(be.m_187480_());
		t.m_128365_("BlockEntities", bes);
		ListTag ents = new ListTag();
		for (Entity e : entities()) {
			CompoundTag et = new CompoundTag();
			if (!(e instanceof Player) && e.m_20223_(et)) ents.add(et);
		}
		t.m_128365_("Entities", ents);
		saveDir.mkdirs();
		NbtIo.m_128944_(t, new File(saveDir, "level.dat"));
		data.dataStorage.m_78151_();
	}

	/** Loads what save wrote, when the save folder holds a saved world. */
	public void load() throws IOException {
		File file = saveDir == null ? null : new File(saveDir, "level.dat");
		if (file == null || !file.exists()) return;
		CompoundTag t = NbtIo.m_128937_(file);
		data.gameTime = t.m_128454_("GameTime");
		data.dayTime = t.m_128454_("DayTime");
		data.raining = t.m_128471_("Raining");
		data.thundering = t.m_128471_("Thundering");
		data.weatherTime = t.m_128451_("WeatherTime");
		HolderLookup<Block> lookup = m_246945_(Registries.f_256747_);
		ListTag blocks = t.m_128437_("Blocks", 10);
		for (int i = 0; i < blocks.size(); i++) {
			CompoundTag b = blocks.m_128728_(i);
			store(BlockPos.m_122022_(b.m_128454_("Pos")), NbtUtils.m_247651_(lookup, b));
		}
		ListTag bes = t.m_128437_("BlockEntities", 10);
		for (int i = 0; i < bes.size(); i++) {
			CompoundTag b = bes.m_128728_(i);
			BlockPos pos = new BlockPos(b.m_128451_("x"), b.m_128451_("y"), b.m_128451_("z"));
			BlockEntity be = BlockEntity.m_155241_(pos, m_8055_(pos), b);
			if (be != null) m_151523_(be);
		}
		ListTag ents = t.m_128437_("Entities", 10);
		for (int i = 0; i < ents.size(); i++) EntityType.m_20642_(ents.m_128728_(i), this).ifPresent(e -> addEntity(e, true));
	}

	/** tick: one game tick of the world. */
	public void m_8793_(BooleanSupplier hasTime) {
		tickWeather();
		tickSleep();
		data.gameTime++;
		data.dayTime++;
		tickRandomBlocks();
		for (BlockEntity be : blockEntities()) {
			if (be.m_58901_()) continue;
			BlockPos pos = be.m_58899_();
			BlockState state = m_8055_(pos);
			if (!(state.m_60734_() instanceof EntityBlock eb) || !be.m_58903_().m_155262_(state)) continue;
			BlockEntityTicker<BlockEntity> ticker = ticker(eb, state, be.m_58903_());
			if (ticker != null) ticker.m_155252_(this, pos, state, be);
		}
		for (Entity e : entities()) {
			if (!e.m_213877_()) e.m_8119_();
		}
		removeDeadEntities();
	}

	@SuppressWarnings("unchecked")
	@Nullable
	private BlockEntityTicker<BlockEntity> ticker(EntityBlock block, BlockState state, BlockEntityType<?> type) {
		return block.m_142354_(this, state, (BlockEntityType<BlockEntity>) type);
	}

	/**
	 * Minecraft keeps separate rain and thunder timers and checks the doWeatherCycle game rule;
	 * here one timer flips rain and draws thunder only as rain starts, with odds of one in three.
	 */
	private void tickWeather() {
		if (--data.weatherTime > 0) return;
		data.raining = !data.raining;
		data.thundering = data.raining && f_46441_.m_188503_(3) == 0;
		data.weatherTime = data.raining ? 12000 + f_46441_.m_188503_(12000) : 12000 + f_46441_.m_188503_(168000);
	}

	/** When every player has slept a while, skips to the next morning and wakes them. */
	private void tickSleep() {
		// Minecraft skips the night when the playersSleepingPercentage share of players have each
		// slept 100 ticks, and only under the doDaylightCycle rule; here every player must be
		// asleep, and the 100 ticks count from the moment all of them are.
		List<ServerPlayer> players = m_6907_();
		boolean allAsleep = !players.isEmpty();
		for (ServerPlayer p : players) allAsleep &= p.m_5803_();
		sleepTicks = allAsleep ? sleepTicks + 1 : 0;
		if (sleepTicks < 100) return;
		sleepTicks = 0;
		long next = data.dayTime + 24000 - data.dayTime % 24000;
		SleepFinishedTimeEvent event = new SleepFinishedTimeEvent(this, next, data.dayTime);
		MinecraftForge.EVENT_BUS.post(event);
		data.dayTime = event.getNewTime();
		data.raining = false;
		data.thundering = false;
		for (ServerPlayer p : players) p.m_5796_();
	}

	/** Random ticks: each randomly ticking block has the vanilla odds (3 picks per 16x16x16 section a tick). */
	private void tickRandomBlocks() {
		for (long key : data.randomTicking.toLongArray()) {
			// Minecraft's randomTickSpeed game rule is not read, so these odds stay fixed.
			if (f_46441_.m_188503_(RANDOM_TICK_CHANCE) != 0) continue;
			BlockPos pos = BlockPos.m_122022_(key);
			BlockState st = m_8055_(pos);
			if (st.m_60823_()) st.m_60734_().m_213898_(st, this, pos, f_46441_);
		}
	}
}
