// Stand-in for net.minecraft.world.level.block.TallGrassBlock: grass or fern: replaceable, sometimes drops wheat seeds.
package net.minecraft.world.level.block;

import java.util.List;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.loot.LootParams;

public class TallGrassBlock extends BushBlock {
	public TallGrassBlock(BlockBehaviour.Properties properties) {
		super(properties);
	}

	@Override
	public List<ItemStack> m_49635_(BlockState state, LootParams.Builder params) {
		Item seeds = BuiltInRegistries.f_257033_.m_7745_(new ResourceLocation("wheat_seeds"));
		// Fixed 1-in-8 seed roll; Minecraft's loot table also drops the grass to shears and adds
		// fortune.
		return seeds != null && params.getLevel().m_213780_().m_188503_(8) == 0 ? List.of(new ItemStack(seeds)) : List.of();
	}
}
