// Stand-in for net.minecraft.world.level.block.ObserverBlock: an observer (no redstone here).
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

public class ObserverBlock extends Block {
	public ObserverBlock(BlockBehaviour.Properties properties) {
		super(properties);
	}
}
