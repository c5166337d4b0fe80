// Stand-in for net.minecraft.world.level.block.piston.PistonBaseBlock: a piston (no redstone here).
package net.minecraft.world.level.block.piston;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;

public class PistonBaseBlock extends Block {
	/**
	 * No sticky flag, unlike Minecraft's piston constructor.
	 */
	public PistonBaseBlock(BlockBehaviour.Properties properties) {
		super(properties);
	}
}
