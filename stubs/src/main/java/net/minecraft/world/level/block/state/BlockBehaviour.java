// Stand-in for net.minecraft.world.level.block.state.BlockBehaviour: the per-state behaviour that blocks override, and the block properties.
package net.minecraft.world.level.block.state;

import java.util.List;
import java.util.function.ToIntFunction;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.pathfinder.PathComputationType;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public abstract class BlockBehaviour {
	/** properties */
	protected final Properties f_60439_;

	protected BlockBehaviour(Properties properties) {
		this.f_60439_ = properties;
	}

	/** use: right-click on the block. */
	public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
		return InteractionResult.PASS;
	}

	/** onPlace: the state was just set here. */
	public void m_6807_(BlockState state, Level level, BlockPos pos, BlockState old, boolean moving) {
	}

	/** onRemove: the state is being replaced by another; drops the block entity when the block changes. */
	public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState next, boolean moving) {
		if (state.m_155947_() && !state.m_60713_(next.m_60734_())) level.m_46747_(pos);
	}

	/** neighborChanged */
	public void m_6861_(BlockState state, Level level, BlockPos pos, Block from, BlockPos fromPos, boolean moving) {
	}

	/** updateShape: the state this block takes after a neighbour changed. */
	public BlockState m_7417_(BlockState state, Direction side, BlockState neighbor, LevelAccessor level, BlockPos pos, BlockPos neighborPos) {
		return state;
	}

	/** getShape */
	public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
		return Shapes.m_83144_();
	}

	/** getCollisionShape */
	public VoxelShape m_5939_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
		return f_60439_.hasCollision ? m_5940_(state, level, pos, ctx) : Shapes.m_83040_();
	}

	/** canSurvive */
	public boolean m_7898_(BlockState state, LevelReader level, BlockPos pos) {
		return true;
	}

	/** canBeReplaced by a placement */
	public boolean m_6864_(BlockState state, BlockPlaceContext ctx) {
		return state.m_247087_() && (ctx.m_43722_().m_41619_() || !ctx.m_43722_().m_150930_(m_5456_()));
	}

	/** isPathfindable */
	public boolean m_7357_(BlockState state, BlockGetter level, BlockPos pos, PathComputationType type) {
		return switch (type) {
			case LAND, AIR -> !state.m_60838_(level, pos);
			// This reads the fluid of this state, while the game reads the level's fluid at pos.
			case WATER -> state.m_60819_().m_205070_(FluidTags.f_13131_);
		};
	}

	/** getFluidState */
	public FluidState m_5888_(BlockState state) {
		return Fluids.f_76191_.m_76145_();
	}

	/** getRenderShape */
	public RenderShape m_7514_(BlockState state) {
		return RenderShape.MODEL;
	}

	/** rotate */
	public BlockState m_6843_(BlockState state, Rotation rotation) {
		return state;
	}

	/** mirror */
	public BlockState m_6943_(BlockState state, Mirror mirror) {
		return state;
	}

	/** getMenuProvider */
	@Nullable
	public MenuProvider m_7246_(BlockState state, Level level, BlockPos pos) {
		return null;
	}

	/** hasAnalogOutputSignal */
	public boolean m_7278_(BlockState state) {
		return false;
	}

	/** getAnalogOutputSignal */
	public int m_6782_(BlockState state, Level level, BlockPos pos) {
		return 0;
	}

	/** randomTick */
	public void m_213898_(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
	}

	/** isRandomlyTicking */
	public boolean m_6724_(BlockState state) {
		return f_60439_.randomlyTicking;
	}

	/** getSoundType */
	public SoundType m_49962_(BlockState state) {
		return f_60439_.soundType;
	}

	/** asItem */
	public abstract Item m_5456_();

	/** getDrops: the block's loot table (blocks/<id>) when it has one, else its own item (or its set drop), when the tool may harvest it. */
	public List<ItemStack> m_49635_(BlockState state, LootParams.Builder params) {
		if (f_60439_.noDrops || state.m_60795_()) return List.of();
		ResourceLocation id = BuiltInRegistries.f_256975_.m_7981_(state.m_60734_());
		LootTable table = id == null ? LootTable.f_79105_
				: params.getLevel().m_7654_().m_278653_().m_278676_(new ResourceLocation(id.m_135827_(), "blocks/" + id.m_135815_()));
		if (table != LootTable.f_79105_)
			return table.m_287195_(params.m_287286_(LootContextParams.f_81461_, state).m_287235_(LootContextParamSets.BLOCK));
		// With no loot table, the game drops nothing. This stub instead drops the set item or the
		// block's own item, and nothing when a correct tool is required and not given. The count
		// runs from dropMin to dropMax: with min 1 and max 3, nextInt(3) gives 0 to 2, so 1 to 3
		// items.
		ItemStack tool = params.getOptionalParameter(LootContextParams.f_81463_);
		if (f_60439_.requiresCorrectTool && (tool == null || !tool.m_41735_(state))) return List.of();
		Item item = f_60439_.drop != null ? BuiltInRegistries.f_257033_.m_7745_(f_60439_.drop) : m_5456_();
		if (item == null) return List.of();
		int n = f_60439_.dropMin + (f_60439_.dropMax > f_60439_.dropMin
				? params.getLevel().m_213780_().m_188503_(f_60439_.dropMax - f_60439_.dropMin + 1) : 0);
		ItemStack stack = new ItemStack(item, n);
		return stack.m_41619_() ? List.of() : List.of(stack);
	}

	/** The block properties. */
	public static class Properties {
		boolean hasCollision = true;
		boolean canOcclude = true;
		boolean isAir;
		boolean replaceable;
		boolean requiresCorrectTool;
		boolean randomlyTicking;
		boolean noDrops;
		float destroyTime;
		float explosionResistance;
		SoundType soundType = SoundType.STONE;
		ToIntFunction<BlockState> lightEmission = s -> 0;
		@Nullable
		ResourceLocation drop;
		int dropMin = 1, dropMax = 1;

		/** of */
		public static Properties m_284310_() {
			return new Properties();
		}

		/** mapColor (inert) */
		public Properties m_284180_(MapColor color) {
			return this;
		}

		/** strength (hardness and resistance) */
		public Properties m_60913_(float destroyTime, float resistance) {
			this.destroyTime = destroyTime;
			this.explosionResistance = Math.max(0, resistance);
			return this;
		}

		/** strength */
		public Properties m_60978_(float strength) {
			return m_60913_(strength, strength);
		}

		/** instabreak */
		public Properties instabreak() {
			return m_60978_(0);
		}

		/** sound */
		public Properties m_60918_(SoundType sound) {
			this.soundType = sound;
			return this;
		}

		/** noOcclusion */
		public Properties m_60955_() {
			this.canOcclude = false;
			return this;
		}

		/** noCollission */
		public Properties m_60910_() {
			this.hasCollision = false;
			this.canOcclude = false;
			return this;
		}

		/** lightLevel */
		public Properties m_60953_(ToIntFunction<BlockState> light) {
			this.lightEmission = light;
			return this;
		}

		/** requiresCorrectToolForDrops */
		public Properties m_60999_() {
			this.requiresCorrectTool = true;
			return this;
		}

		/** ignitedByLava (no fire spread here) */
		public Properties m_278183_() {
			// The game records this as a flag that blocks can be asked about; here the call
			// changes nothing.
			return this;
		}

		/** randomTicks */
		public Properties m_60977_() {
			this.randomlyTicking = true;
			return this;
		}

		/** replaceable */
		public Properties m_278166_() {
			this.replaceable = true;
			return this;
		}

		public Properties air() {
			this.isAir = true;
			return this;
		}

		/** noLootTable */
		public Properties m_222994_() {
			this.noDrops = true;
			return this;
		}

		/** What breaking the block drops instead of its own item (an item id; min..max of it). */
		public Properties drops(String item, int min, int max) {
			this.drop = new ResourceLocation(item);
			this.dropMin = min;
			this.dropMax = max;
			return this;
		}
	}
}
