// Stand-in for net.minecraft.world.level.block.BuddingAmethystBlock: budding amethyst.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

/**
 * Adds no bud growth, unlike Minecraft.
 */
public class BuddingAmethystBlock extends Block {
	public BuddingAmethystBlock(BlockBehaviour.Properties properties) {
		super(properties);
	}
}
