// Stand-in for net.minecraft.world.level.block.LeavesBlock: a tree's leaves: now and then a sapling or a stick falls out when broken.
package net.minecraft.world.level.block;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.loot.LootParams;

public class LeavesBlock extends Block {
	private final ResourceLocation sapling;

	public LeavesBlock(String sapling, BlockBehaviour.Properties properties) {
		super(properties);
		this.sapling = new ResourceLocation(sapling);
	}

	/** getDrops: a sapling one time in twenty, a stick or two one time in fifty. */
	@Override
	public List<ItemStack> m_49635_(BlockState state, LootParams.Builder params) {
		RandomSource r = params.getLevel().m_213780_();
		List<ItemStack> out = new ArrayList<>();
		Item s = BuiltInRegistries.f_257033_.m_7745_(sapling);
		if (s != null && r.m_188503_(20) == 0) out.add(new ItemStack(s));
		if (r.m_188503_(50) == 0) out.add(new ItemStack(BuiltInRegistries.f_257033_.m_7745_(new ResourceLocation("stick")), 1 + r.m_188503_(2)));
		return out;
	}
}
