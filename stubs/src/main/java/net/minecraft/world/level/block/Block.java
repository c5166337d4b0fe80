// Stand-in for net.minecraft.world.level.block.Block: a block type with its states, placement, drops and the static block helpers.
package net.minecraft.world.level.block;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class Block extends BlockBehaviour implements ItemLike {
	private static final List<BlockState> BY_ID = new ArrayList<>();
	private static final Map<BlockState, Integer> IDS = new IdentityHashMap<>();
	/** stateDefinition */
	protected final StateDefinition<Block, BlockState> f_49792_;
	private BlockState defaultState;
	@Nullable
	private Item item;
	@Nullable
	private String descriptionId;

	public Block(BlockBehaviour.Properties properties) {
		super(properties);
		StateDefinition.Builder<Block, BlockState> builder = new StateDefinition.Builder<>(this);
		m_7926_(builder);
		f_49792_ = builder.m_61101_(BlockState::new);
		// States get ids in the order Blocks are constructed; vanilla numbers them as the block
		// registry fills.
		synchronized (BY_ID) {
			for (BlockState st : f_49792_.m_61056_()) {
				IDS.put(st, BY_ID.size());
				BY_ID.add(st);
			}
		}
		m_49959_(f_49792_.m_61090_());
	}

	/** createBlockStateDefinition: adds the block's properties. */
	protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
	}

	/** registerDefaultState */
	protected final void m_49959_(BlockState state) {
		defaultState = state;
	}

	/** defaultBlockState */
	public final BlockState m_49966_() {
		return defaultState;
	}

	/** getStateDefinition */
	public StateDefinition<Block, BlockState> m_49965_() {
		return f_49792_;
	}

	/** getStateForPlacement */
	@Nullable
	public BlockState m_5573_(BlockPlaceContext ctx) {
		return m_49966_();
	}

	/** setPlacedBy: after a placer set the block. */
	public void m_6402_(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
	}

	/** playerWillDestroy: before a player breaks the block. */
	public void m_5707_(Level level, BlockPos pos, BlockState state, Player player) {
	}

	/** playerDestroy: a player broke the block with the tool; drops its loot. */
	public void m_6240_(Level level, Player player, BlockPos pos, BlockState state, @Nullable BlockEntity be, ItemStack tool) {
		// Only drops; vanilla also awards the mined stat and food exhaustion.
		m_49881_(state, level, pos, be, player, tool);
	}

	/** animateTick (client effects; inert) */
	public void m_214162_(BlockState state, Level level, BlockPos pos, net.minecraft.util.RandomSource random) {
	}

	/** getCloneItemStack */
	public ItemStack m_7397_(BlockGetter level, BlockPos pos, BlockState state) {
		return new ItemStack(this);
	}

	public ItemStack getCloneItemStack(BlockState state, HitResult target, BlockGetter level, BlockPos pos, Player player) {
		return m_7397_(level, pos, state);
	}

	public boolean isFlammable(BlockState state, BlockGetter level, BlockPos pos, Direction face) {
		return getFlammability(state, level, pos, face) > 0;
	}

	public int getFlammability(BlockState state, BlockGetter level, BlockPos pos, Direction face) {
		// Fixed 0, as is the spread speed below, so isFlammable is always false; Forge reads these
		// from the fire block's burn and ignite odds.
		return 0;
	}

	public int getFireSpreadSpeed(BlockState state, BlockGetter level, BlockPos pos, Direction face) {
		return 0;
	}

	/** asItem: the item with the block's id (air when there is none). */
	@Override
	public Item m_5456_() {
		if (item == null) {
			// Looks the item up by the block's registry name and caches no miss; vanilla maps a
			// block to the item that places it.
			Item found = BuiltInRegistries.f_257033_.m_7745_(BuiltInRegistries.f_256975_.m_7981_(this));
			if (found == null) return Items.f_41852_;
			item = found;
		}
		return item;
	}

	/** getDescriptionId */
	public String m_7705_() {
		if (descriptionId == null) {
			ResourceLocation id = BuiltInRegistries.f_256975_.m_7981_(this);
			descriptionId = id == null ? "block.unregistered" : "block." + id.m_135827_() + "." + id.m_135815_().replace('/', '.');
		}
		return descriptionId;
	}

	/** getName */
	public MutableComponent m_49954_() {
		return Component.m_237115_(m_7705_());
	}

	@Override
	public String toString() {
		return "Block{" + BuiltInRegistries.f_256975_.m_7981_(this) + "}";
	}

	/** box: a shape from pixel coordinates (0..16). */
	public static VoxelShape m_49796_(double x1, double y1, double z1, double x2, double y2, double z2) {
		return Shapes.m_83048_(x1 / 16, y1 / 16, z1 / 16, x2 / 16, y2 / 16, z2 / 16);
	}

	/** updateFromNeighbourShapes */
	public static BlockState m_49931_(BlockState state, LevelAccessor level, BlockPos pos) {
		BlockState out = state;
		// Walks Direction.values() order (down, up, north, south, west, east); vanilla updates
		// west, east, north, south, down, up.
		for (Direction d : Direction.values()) {
			BlockPos n = pos.m_121945_(d);
			out = out.m_60728_(d, level.m_8055_(n), level, pos, n);
		}
		return out;
	}

	/** canSupportCenter: the block's top (or given face) holds something at its centre. */
	public static boolean m_49863_(LevelReader level, BlockPos pos, Direction side) {
		BlockState st = level.m_8055_(pos);
		Direction.Axis axis = side.m_122434_();
		// Each box must alone reach the face and span the central 0.4375..0.5625 square; vanilla
		// tests the face shape as a whole.
		for (net.minecraft.world.phys.AABB b : st.m_60812_(level, pos).m_83299_()) {
			boolean reaches = side.m_122421_() == Direction.AxisDirection.POSITIVE ? b.m_82374_(axis) >= 1 : b.m_82340_(axis) <= 0;
			boolean centre = true;
			for (Direction.Axis a : Direction.Axis.values())
				if (a != axis && (b.m_82340_(a) > 0.4375 || b.m_82374_(a) < 0.5625)) centre = false;
			if (reaches && centre) return true;
		}
		return false;
	}

	/** getId: the state's number. */
	public static int m_49956_(@Nullable BlockState state) {
		synchronized (BY_ID) {
			Integer id = state == null ? null : IDS.get(state);
			return id == null ? 0 : id;
		}
	}

	/** stateById */
	public static BlockState m_49803_(int id) {
		synchronized (BY_ID) {
			return id >= 0 && id < BY_ID.size() ? BY_ID.get(id) : Blocks.f_50016_.m_49966_();
		}
	}

	/** getDrops */
	public static List<ItemStack> m_49869_(BlockState state, ServerLevel level, BlockPos pos, @Nullable BlockEntity be) {
		return m_49874_(state, level, pos, be, null, ItemStack.f_41583_);
	}

	/** getDrops (by an entity with a tool) */
	public static List<ItemStack> m_49874_(BlockState state, ServerLevel level, BlockPos pos, @Nullable BlockEntity be, @Nullable Entity entity, ItemStack tool) {
		LootParams.Builder params = new LootParams.Builder(level)
				.m_287286_(LootContextParams.f_81460_, Vec3.m_82512_(pos))
				.m_287286_(LootContextParams.f_81463_, tool)
				.m_287289_(LootContextParams.f_81455_, entity)
				.m_287289_(LootContextParams.f_81462_, be);
		return state.m_60734_().m_49635_(state, params);
	}

	/** dropResources (with an entity and tool) */
	public static void m_49881_(BlockState state, Level level, BlockPos pos, @Nullable BlockEntity be, @Nullable Entity entity, ItemStack tool) {
		if (level instanceof ServerLevel sl) {
			// Does not call spawnAfterBreak as vanilla does afterwards.
			for (ItemStack s : m_49874_(state, sl, pos, be, entity, tool)) m_49840_(level, pos, s);
		}
	}

	/** popResource: throws the stack out of the block as an item entity. */
	public static void m_49840_(Level level, BlockPos pos, ItemStack stack) {
		// No doTileDrops game rule check, unlike vanilla.
		if (level.f_46443_ || stack.m_41619_()) return;
		double x = pos.m_123341_() + 0.5 + (level.f_46441_.m_188500_() - 0.5) * 0.5;
		double y = pos.m_123342_() + 0.5 + (level.f_46441_.m_188500_() - 0.5) * 0.5 - 0.125;
		double z = pos.m_123343_() + 0.5 + (level.f_46441_.m_188500_() - 0.5) * 0.5;
		ItemEntity e = new ItemEntity(level, x, y, z, stack);
		e.m_32060_();
		level.m_7967_(e);
	}
}
