// Stand-in for net.minecraft.world.level.block.CropBlock: a crop (wheat, carrots, potatoes) that ages 0..7 on farmland, by random ticks or bone meal.
package net.minecraft.world.level.block;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Imitates a crop whose drops are built in code from the seeds and harvest item ids rather than
 * from a loot table.
 */
public class CropBlock extends BushBlock implements BonemealableBlock {
	public static final IntegerProperty AGE = BlockStateProperties.AGE_7;

	private final String seeds, harvest;

	public CropBlock(BlockBehaviour.Properties properties) {
		this(properties, "wheat_seeds", "wheat");
	}

	/** A crop planted with the seeds item and yielding the harvest item (ids in minecraft:). */
	public CropBlock(BlockBehaviour.Properties properties, String seeds, String harvest) {
		super(properties);
		this.seeds = seeds;
		this.harvest = harvest;
		m_49959_(m_49966_().m_61124_(AGE, 0));
	}

	@Override
	protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
		builder.m_61104_(AGE);
	}

	@Override
	protected boolean m_6266_(BlockState ground, BlockGetter level, BlockPos pos) {
		return ground.m_60713_(Blocks.f_50093_);
	}

	@Override
	public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
		return Block.m_49796_(0, 0, 0, 16, 2 * (state.m_61143_(AGE) + 1), 16);
	}

	/** isMaxAge */
	public boolean m_52307_(BlockState state) {
		return state.m_61143_(AGE) >= 7;
	}

	@Override
	public boolean m_6724_(BlockState state) {
		return !m_52307_(state);
	}

	@Override
	public void m_213898_(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
		int light = Math.max(level.m_45517_(LightLayer.SKY, pos), level.m_45517_(LightLayer.BLOCK, pos));
		// Growth here is a fixed 1-in-7 chance per random tick, where the real crop scales it with
		// the farmland and matching crops around it; light is the larger of sky and block light,
		// not darkened by time of day.
		if (!m_52307_(state) && light >= 9 && random.m_188503_(7) == 0) {
			level.m_7731_(pos, state.m_61124_(AGE, state.m_61143_(AGE) + 1), 2);
		}
	}

	/** asItem: the seeds that plant this crop. */
	@Override
	public Item m_5456_() {
		Item seeds = BuiltInRegistries.f_257033_.m_7745_(new ResourceLocation(this.seeds));
		return seeds == null ? super.m_5456_() : seeds;
	}

	/** getDrops: seeds, and the harvest with more seeds when ripe. */
	@Override
	public List<ItemStack> m_49635_(BlockState state, LootParams.Builder params) {
		List<ItemStack> out = new ArrayList<>();
		int seeds = 1;
		if (m_52307_(state)) {
			Item harvest = BuiltInRegistries.f_257033_.m_7745_(new ResourceLocation(this.harvest));
			if (harvest != null) out.add(new ItemStack(harvest));
			seeds += params.getLevel().m_213780_().m_188503_(3);
		}
		ItemStack s = new ItemStack(m_5456_(), seeds);
		if (!s.m_41619_()) out.add(s);
		return out;
	}

	@Override
	public boolean m_7370_(LevelReader level, BlockPos pos, BlockState state, boolean client) {
		return !m_52307_(state);
	}

	@Override
	public void m_214148_(ServerLevel level, RandomSource random, BlockPos pos, BlockState state) {
		int age = Math.min(7, state.m_61143_(AGE) + 2 + random.m_188503_(4));
		level.m_7731_(pos, state.m_61124_(AGE, age), 2);
	}
}
