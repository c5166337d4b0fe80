// Stand-in for net.minecraft.world.level.block.IronBarsBlock: iron bars or a glass pane joined to its neighbours.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

public class IronBarsBlock extends CrossCollisionBlock {
	public IronBarsBlock(BlockBehaviour.Properties properties) {
		super(7, 16, properties);
	}

	@Override
	protected boolean joins(Block other) {
		// Only bars and walls join in this stub; Minecraft's bars also join any block with a
		// sturdy side.
		return other instanceof IronBarsBlock || other instanceof WallBlock;
	}
}
