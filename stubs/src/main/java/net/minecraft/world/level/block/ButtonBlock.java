// Stand-in for net.minecraft.world.level.block.ButtonBlock: a button (no redstone here).
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

/**
 * Unlike Minecraft's button, this stub has no facing, face or powered state.
 */
public class ButtonBlock extends Block {
	public ButtonBlock(BlockBehaviour.Properties properties) {
		super(properties);
	}
}
