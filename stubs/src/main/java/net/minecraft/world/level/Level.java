// Stand-in for net.minecraft.world.level.Level: a world over shared storage: a sparse block map over flat terrain, block entities, entities, time, weather, light.
package net.minecraft.world.level;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import it.unimi.dsi.fastutil.longs.Long2IntMap;
import it.unimi.dsi.fastutil.longs.Long2IntOpenHashMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.longs.LongOpenHashSet;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.flag.FeatureFlagSet;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.level.chunk.ChunkSource;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;

/**
 * Unlike the game's level, this one loads no chunks: blocks come from a sparse map of changes over
 * flat generated terrain, every chunk counts as loaded, and the dimension, biome and difficulty
 * are fixed. A client view made from a server one shares its Data, so both see each change.
 */
public abstract class Level implements LevelAccessor {
	/** OVERWORLD */
	public static final ResourceKey<Level> f_46428_ = dimension("overworld");
	/** NETHER */
	public static final ResourceKey<Level> f_46429_ = dimension("the_nether");
	/**
	 * The build height is fixed at -64 up to, not including, 320 here; the game takes it from the
	 * dimension type.
	 */
	private static final int MIN_Y = -64, HEIGHT = 384, TERRAIN_TOP = -61;
	private static final Holder<Biome> BIOME = Holder.m_205709_(Biome.PLAINS);
	private static final WorldBorder BORDER = new WorldBorder();

	/** isClientSide */
	public final boolean f_46443_;
	public final boolean isClientSide;
	/** random */
	public final RandomSource f_46441_;
	protected final Data data;
	private final DamageSources damageSources = new DamageSources();
	private final ChunkSource chunkSource = new ChunkSource(this);

	protected Level(Data data, boolean clientSide, RandomSource random) {
		this.data = data;
		this.f_46443_ = clientSide;
		this.isClientSide = clientSide;
		this.f_46441_ = random;
	}

	/** A second view (the client's) of the same world. */
	protected Level(Level shared, boolean clientSide) {
		this(shared.data, clientSide, RandomSource.m_216327_());
	}

	private static ResourceKey<Level> dimension(String name) {
		return ResourceKey.m_135785_(ResourceKey.m_135788_(new ResourceLocation("dimension")), new ResourceLocation(name));
	}

	/** The world's storage, shared by every view of it. */
	public static final class Data {
		public final Long2ObjectOpenHashMap<BlockState> blocks = new Long2ObjectOpenHashMap<>();
		public final Long2ObjectOpenHashMap<BlockEntity> blockEntities = new Long2ObjectOpenHashMap<>();
		public final Long2ObjectOpenHashMap<Map<BlockPos, BlockEntity>> blockEntitiesByChunk = new Long2ObjectOpenHashMap<>();
		public final Map<Integer, Entity> entities = new LinkedHashMap<>();
		public final Map<UUID, Entity> byUuid = new HashMap<>();
		public final LongOpenHashSet randomTicking = new LongOpenHashSet();
		public final Long2IntOpenHashMap lightSources = new Long2IntOpenHashMap();
		public final Long2IntOpenHashMap columnTop = new Long2IntOpenHashMap();
		public final DimensionDataStorage dataStorage;
		public final RecipeManager recipes = new RecipeManager();
		public final long seed;
		public long gameTime, dayTime;
		public boolean raining, thundering;
		public int weatherTime;

		public Data(long seed, @Nullable File dataFolder) {
			this.seed = seed;
			this.dataStorage = new DimensionDataStorage(dataFolder);
			this.columnTop.defaultReturnValue(TERRAIN_TOP);
		}
	}

	// ---- blocks ----

	/** The flat terrain: bedrock, two dirt, grass, air above. */
	private static BlockState generated(int y) {
		if (y == MIN_Y) return Blocks.f_50752_.m_49966_();
		if (y > MIN_Y && y < TERRAIN_TOP) return Blocks.f_50493_.m_49966_();
		if (y == TERRAIN_TOP) return Blocks.f_50440_.m_49966_();
		return Blocks.f_50016_.m_49966_();
	}

	/** isOutsideBuildHeight */
	public boolean m_151562_(int y) {
		return y < MIN_Y || y >= MIN_Y + HEIGHT;
	}

	@Override
	public int m_141937_() {
		return MIN_Y;
	}

	public int getMinBuildHeight() {
		return MIN_Y;
	}

	@Override
	public int m_151558_() {
		return MIN_Y + HEIGHT;
	}

	@Override
	public BlockState m_8055_(BlockPos pos) {
		// Outside the build height this gives plain air; the game gives void air there.
		if (m_151562_(pos.m_123342_())) return Blocks.f_50016_.m_49966_();
		BlockState st = data.blocks.get(pos.m_121878_());
		return st != null ? st : generated(pos.m_123342_());
	}

	public BlockState getBlockState(BlockPos pos) {
		return m_8055_(pos);
	}

	@Override
	public FluidState m_6425_(BlockPos pos) {
		return m_8055_(pos).m_60819_();
	}

	@Override
	public boolean m_7731_(BlockPos pos, BlockState state, int flags) {
		return m_6933_(pos, state, flags, 512);
	}

	/** setBlock: stores the state, lets the old block go and the new one settle, creates or refreshes the block entity, then updates neighbours (flag 1) and their shapes (unless flag 16). */
	public boolean m_6933_(BlockPos pos, BlockState state, int flags, int recursionLeft) {
		if (m_151562_(pos.m_123342_())) return false;
		pos = pos.m_7949_();
		BlockState old = m_8055_(pos);
		if (old == state) return false;
		store(pos, state);
		boolean moving = (flags & 64) != 0;
		if (!f_46443_) old.m_60753_(this, pos, state, moving);
		else if (old.m_155947_() && !state.m_60713_(old.m_60734_())) m_46747_(pos);
		if (!f_46443_) state.m_60696_(this, pos, old, moving);
		if (state.m_155947_() && m_8055_(pos) == state) {
			BlockEntity be = m_7702_(pos);
			if (be == null) {
				be = ((EntityBlock) state.m_60734_()).m_142194_(pos, state);
				if (be != null) m_151523_(be);
			} else {
				be.m_155250_(state);
			}
		}
		if ((flags & 1) != 0) m_6289_(pos, old.m_60734_());
		if ((flags & 16) == 0 && recursionLeft > 0) {
			for (Direction d : Direction.values()) {
				BlockPos n = pos.m_121945_(d);
				BlockState ns = m_8055_(n);
				BlockState updated = ns.m_60728_(d.m_122424_(), m_8055_(pos), this, n, pos);
				if (updated == ns) continue;
				if (updated.m_60795_()) {
					if (!f_46443_) m_7740_(n, (flags & 32) == 0, null, recursionLeft - 1);
				} else {
					m_6933_(n, updated, flags & ~33, recursionLeft - 1);
				}
			}
		}
		return true;
	}

	/** Puts the state into the storage as it is (no updates). */
	protected void store(BlockPos pos, BlockState state) {
		long key = pos.m_121878_();
		if (state == generated(pos.m_123342_())) data.blocks.remove(key);
		else data.blocks.put(key, state);
		if (state.m_60823_()) data.randomTicking.add(key);
		else data.randomTicking.remove(key);
		int light = state.m_60791_();
		if (light > 0) data.lightSources.put(key, light);
		else data.lightSources.remove(key);
		long column = column(pos.m_123341_(), pos.m_123343_());
		if (!state.m_60795_() && pos.m_123342_() > data.columnTop.get(column)) data.columnTop.put(column, pos.m_123342_());
	}

	private static long column(int x, int z) {
		return (long) x << 32 | z & 0xFFFFFFFFL;
	}

	/** setBlockAndUpdate */
	public boolean m_46597_(BlockPos pos, BlockState state) {
		return m_7731_(pos, state, 3);
	}

	@Override
	public boolean m_7471_(BlockPos pos, boolean moving) {
		return m_7731_(pos, m_6425_(pos).m_76188_(), 3 | (moving ? 64 : 0));
	}

	@Override
	public boolean m_46953_(BlockPos pos, boolean drop, @Nullable Entity by) {
		return m_7740_(pos, drop, by, 512);
	}

	/** destroyBlock: drops the block's loot (when asked) and leaves its fluid or air. */
	public boolean m_7740_(BlockPos pos, boolean drop, @Nullable Entity by, int recursionLeft) {
		BlockState st = m_8055_(pos);
		if (st.m_60795_()) return false;
		if (drop) Block.m_49881_(st, this, pos, st.m_155947_() ? m_7702_(pos) : null, by, ItemStack.f_41583_);
		return m_6933_(pos, m_6425_(pos).m_76188_(), 3, recursionLeft);
	}

	/** updateNeighborsAt: each neighbour hears that this block changed. */
	public void m_6289_(BlockPos pos, Block from) {
		// Neighbours hear in Direction.values() order here; the game's updateNeighborsAt goes
		// west, east, below, above, north, then south.
		for (Direction d : Direction.values()) {
			BlockPos n = pos.m_121945_(d);
			m_8055_(n).m_60690_(this, n, from, pos, false);
		}
	}

	/** sendBlockUpdated (client and server share the world; nothing to send) */
	public void m_7260_(BlockPos pos, BlockState old, BlockState now, int flags) {
	}

	/** blockEvent (lid animations; inert) */
	public void m_7696_(BlockPos pos, Block block, int type, int data) {
	}

	/** levelEvent (particles and sounds; inert) */
	public void m_46796_(int type, BlockPos pos, int data) {
	}

	/** destroyBlockProgress (crack overlay; inert) */
	public void m_6801_(int breakerId, BlockPos pos, int progress) {
	}

	/** gameEvent (nothing listens) */
	public void m_142346_(@Nullable Entity by, GameEvent event, BlockPos pos) {
	}

	/** gameEvent (nothing listens) */
	public void m_220407_(GameEvent event, BlockPos pos, GameEvent.Context ctx) {
	}

	// ---- block entities ----

	@Override
	@Nullable
	public BlockEntity m_7702_(BlockPos pos) {
		return data.blockEntities.get(pos.m_121878_());
	}

	@Nullable
	public BlockEntity getBlockEntity(BlockPos pos) {
		return m_7702_(pos);
	}

	/** setBlockEntity: puts the block entity at its position, replacing any other. */
	public void m_151523_(BlockEntity be) {
		// The block entity is kept even when the block at its position has none; the game's chunk
		// ignores it then.
		BlockPos pos = be.m_58899_();
		BlockEntity old = data.blockEntities.put(pos.m_121878_(), be);
		if (old != null && old != be) old.m_7651_();
		data.blockEntitiesByChunk.computeIfAbsent(chunkKey(pos), k -> new LinkedHashMap<>()).put(pos, be);
		be.m_142339_(this);
		be.m_6339_();
		be.onLoad();
	}

	/** removeBlockEntity */
	public void m_46747_(BlockPos pos) {
		BlockEntity be = data.blockEntities.remove(pos.m_121878_());
		if (be == null) return;
		Map<BlockPos, BlockEntity> chunk = data.blockEntitiesByChunk.get(chunkKey(pos));
		if (chunk != null) chunk.remove(pos);
		be.m_7651_();
	}

	private static long chunkKey(BlockPos pos) {
		return column(pos.m_123341_() >> 4, pos.m_123343_() >> 4);
	}

	/** The block entities of one chunk, by position. */
	public Map<BlockPos, BlockEntity> blockEntitiesIn(int chunkX, int chunkZ) {
		Map<BlockPos, BlockEntity> chunk = data.blockEntitiesByChunk.get(column(chunkX, chunkZ));
		return chunk == null ? Map.of() : Collections.unmodifiableMap(chunk);
	}

	/** Every block entity of the world. */
	public List<BlockEntity> blockEntities() {
		return new ArrayList<>(data.blockEntities.values());
	}

	/** getChunk */
	public LevelChunk m_6325_(int chunkX, int chunkZ) {
		// A new chunk object each call; the game hands back the same loaded chunk.
		return new LevelChunk(this, chunkX, chunkZ);
	}

	/** getChunkSource */
	public ChunkSource m_7726_() {
		return chunkSource;
	}

	@Override
	public boolean m_7232_(int chunkX, int chunkZ) {
		return true;
	}

	/** isLoaded */
	public boolean m_46805_(BlockPos pos) {
		return !m_151562_(pos.m_123342_());
	}

	// ---- entities ----

	@Override
	public boolean m_7967_(Entity entity) {
		return addEntity(entity, false);
	}

	/** Adds the entity unless it is removed, already here, or a join listener keeps it out. */
	protected boolean addEntity(Entity entity, boolean fromDisk) {
		// Duplicates are found by entity number here; the game refuses an entity whose UUID is
		// taken, while here a later entity with that UUID replaces the first in byUuid.
		if (entity.m_213877_() || data.entities.containsKey(entity.m_19879_())) return false;
		if (MinecraftForge.EVENT_BUS.post(new EntityJoinLevelEvent(entity, this, fromDisk))) return false;
		data.entities.put(entity.m_19879_(), entity);
		data.byUuid.put(entity.m_20148_(), entity);
		entity.onAddedToWorld();
		return true;
	}

	/** Drops the entities that were removed. */
	protected void removeDeadEntities() {
		List<Entity> gone = new ArrayList<>();
		for (Entity e : data.entities.values()) if (e.m_213877_()) gone.add(e);
		for (Entity e : gone) {
			data.entities.remove(e.m_19879_());
			data.byUuid.remove(e.m_20148_(), e);
			e.onRemovedFromWorld();
		}
	}

	/** Every entity in the world that is not removed. */
	public List<Entity> entities() {
		List<Entity> out = new ArrayList<>(data.entities.size());
		for (Entity e : data.entities.values()) if (!e.m_213877_()) out.add(e);
		return out;
	}

	/** getEntity by number */
	@Nullable
	public Entity m_6815_(int id) {
		Entity e = data.entities.get(id);
		return e == null || e.m_213877_() ? null : e;
	}

	/** getPlayerByUUID */
	@Nullable
	public Player m_46003_(UUID id) {
		return data.byUuid.get(id) instanceof Player p && !p.m_213877_() ? p : null;
	}

	@Override
	public List<Entity> m_6249_(@Nullable Entity except, AABB area, Predicate<? super Entity> test) {
		List<Entity> out = new ArrayList<>();
		for (Entity e : data.entities.values()) {
			if (e != except && !e.m_213877_() && e.m_20191_().m_82381_(area) && test.test(e)) out.add(e);
		}
		return out;
	}

	@Override
	public <T extends Entity> List<T> m_6443_(Class<T> type, AABB area, Predicate<? super T> test) {
		List<T> out = new ArrayList<>();
		for (Entity e : data.entities.values()) {
			if (type.isInstance(e) && !e.m_213877_() && e.m_20191_().m_82381_(area) && test.test(type.cast(e))) out.add(type.cast(e));
		}
		return out;
	}

	@Override
	public List<? extends Player> m_6907_() {
		List<Player> out = new ArrayList<>();
		for (Entity e : data.entities.values()) if (e instanceof Player p && !p.m_213877_()) out.add(p);
		return out;
	}

	// ---- time, weather, light ----

	/** getGameTime */
	public long m_46467_() {
		return data.gameTime;
	}

	/** getDayTime */
	public long m_46468_() {
		return data.dayTime;
	}

	public long getDayTime() {
		return data.dayTime;
	}

	/** isRaining */
	public boolean m_46471_() {
		return data.raining;
	}

	/** isThundering */
	public boolean m_46470_() {
		// Rain and thunder switch at once here; the game fades them in and out through rain and
		// thunder levels.
		return data.raining && data.thundering;
	}

	/** getSkyDarken: 0 by day, 11 at night, ramping at dusk and dawn; rain darkens the day a little. */
	public int m_7445_() {
		// A straight ramp over ticks 12000 to 13000 and 23000 to 24000; the game uses the cosine
		// of the sun's angle, so its dusk and dawn fall at other ticks. Tick 12500 gives 500 * 11
		// / 1000 = 5.
		int t = (int) (data.dayTime % 24000);
		int dark;
		if (t < 12000) dark = 0;
		else if (t < 13000) dark = (t - 12000) * 11 / 1000;
		else if (t < 23000) dark = 11;
		else dark = (24000 - t) * 11 / 1000;
		if (data.raining) dark = Math.max(dark, m_46470_() ? 5 : 3);
		return dark;
	}

	/** isDay */
	public boolean m_46461_() {
		return m_7445_() < 4;
	}

	@Override
	public boolean m_45527_(BlockPos pos) {
		int top = data.columnTop.get(column(pos.m_123341_(), pos.m_123343_()));
		BlockPos.MutableBlockPos m = new BlockPos.MutableBlockPos();
		for (int y = top; y > pos.m_123342_(); y--) {
			BlockState st = m_8055_(m.m_122178_(pos.m_123341_(), y, pos.m_123343_()));
			if (!st.m_60795_() && st.m_60815_()) return false;
		}
		return true;
	}

	@Override
	public int m_45517_(LightLayer layer, BlockPos pos) {
		if (layer == LightLayer.SKY) return m_45527_(pos) ? 15 : 0;
		// Block light is the brightest source's level less its Manhattan distance, through walls;
		// the game spreads light around opaque blocks. A source of 14 three blocks away gives 11.
		// Sky light is only 15 or 0.
		int best = 0;
		for (Long2IntMap.Entry e : data.lightSources.long2IntEntrySet()) {
			BlockPos src = BlockPos.m_122022_(e.getLongKey());
			int d = Math.abs(src.m_123341_() - pos.m_123341_()) + Math.abs(src.m_123342_() - pos.m_123342_())
					+ Math.abs(src.m_123343_() - pos.m_123343_());
			best = Math.max(best, e.getIntValue() - d);
		}
		return best;
	}

	@Override
	public int m_46803_(BlockPos pos) {
		return Math.max(m_45517_(LightLayer.SKY, pos) - m_7445_(), m_45517_(LightLayer.BLOCK, pos));
	}

	@Override
	public int m_6924_(Heightmap.Types type, int x, int z) {
		BlockPos.MutableBlockPos m = new BlockPos.MutableBlockPos();
		for (int y = Math.max(TERRAIN_TOP, data.columnTop.get(column(x, z))); y >= MIN_Y; y--) {
			if (type.m_64299_().test(m_8055_(m.m_122178_(x, y, z)))) return y + 1;
		}
		return MIN_Y;
	}

	/** getSeaLevel (of the flat world) */
	public int m_5736_() {
		return -63;
	}

	/** noCollision: no block's collision shape meets the box. */
	public boolean m_45772_(AABB box) {
		BlockPos.MutableBlockPos m = new BlockPos.MutableBlockPos();
		// Only block shapes count here; the game's noCollision also fails on entities others
		// collide with, such as boats.
		for (int x = (int) Math.floor(box.f_82288_); x < Math.ceil(box.f_82291_); x++)
			for (int y = (int) Math.floor(box.f_82289_) - 1; y < Math.ceil(box.f_82292_); y++)
				for (int z = (int) Math.floor(box.f_82290_); z < Math.ceil(box.f_82293_); z++) {
					m.m_122178_(x, y, z);
					for (AABB b : m_8055_(m).m_60812_(this, m).m_83299_()) {
						if (b.m_82338_(m).m_82381_(box)) return false;
					}
				}
		return true;
	}

	// ---- the rest ----

	/** enabledFeatures */
	public FeatureFlagSet m_246046_() {
		return FeatureFlagSet.m_246902_();
	}

	@Override
	public boolean m_5776_() {
		return f_46443_;
	}

	public boolean isClientSide() {
		return f_46443_;
	}

	@Override
	public RandomSource m_213780_() {
		return f_46441_;
	}

	/** dimension */
	public ResourceKey<Level> m_46472_() {
		return f_46428_;
	}

	@Override
	public Holder<Biome> m_204166_(BlockPos pos) {
		return BIOME;
	}

	@Override
	public WorldBorder m_6857_() {
		return BORDER;
	}

	/** getDifficulty */
	public Difficulty m_46791_() {
		return Difficulty.NORMAL;
	}

	@Override
	public DifficultyInstance m_6436_(BlockPos pos) {
		return new DifficultyInstance(m_46791_());
	}

	/** getRecipeManager */
	public RecipeManager m_7465_() {
		return data.recipes;
	}

	/** registryAccess */
	public RegistryAccess m_9598_() {
		return RegistryAccess.BUILTIN;
	}

	/** holderLookup */
	public <T> HolderLookup<T> m_246945_(ResourceKey<? extends Registry<? extends T>> registry) {
		return m_9598_().m_255025_(registry);
	}

	/** damageSources */
	public DamageSources m_269111_() {
		return damageSources;
	}

	/**
	 * Sounds are dropped here; the game plays them.
	 */
	@Override
	public void m_5594_(@Nullable Player except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
	}

	public void playSound(@Nullable Player except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
	}

	/** playLocalSound (inert) */
	public void m_7785_(double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch, boolean distanceDelay) {
	}

	/**
	 * Particles are dropped here.
	 */
	@Override
	public void m_7106_(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz) {
	}
}
