// Stand-in for net.minecraft.world.item.ShearsItem: cuts wool and leaves quickly.
package net.minecraft.world.item;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.ToolAction;
import net.minecraftforge.common.ToolActions;

/**
 * Vanilla gives cobwebs 15, vines 2; here 1.
 */
public class ShearsItem extends Item {
	private static final TagKey<Block> WOOL = BlockTags.create(new ResourceLocation("wool"));

	public ShearsItem(Properties properties) {
		super(properties);
	}

	@Override
	public float m_8102_(ItemStack stack, BlockState state) {
		return state.m_204336_(BlockTags.f_13035_) ? 15.0F : state.m_204336_(WOOL) ? 5.0F : 1.0F;
	}

	@Override
	public boolean canPerformAction(ItemStack stack, ToolAction action) {
		// Forge shears also allow harvest, carve, disarm.
		return action == ToolActions.SHEARS_DIG;
	}
}
