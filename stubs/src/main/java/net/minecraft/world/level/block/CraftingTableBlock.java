// Stand-in for net.minecraft.world.level.block.CraftingTableBlock: a crafting table (crafting goes through the launcher).
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

public class CraftingTableBlock extends Block {
	public CraftingTableBlock(BlockBehaviour.Properties properties) {
		super(properties);
	}
}
