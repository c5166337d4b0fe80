// Stand-in for net.minecraft.client.color.block.BlockColors: where blocks register tints (tints are not drawn here).
package net.minecraft.client.color.block;

import net.minecraft.world.level.block.Block;

public class BlockColors {
	/** register */
	public void m_92589_(BlockColor color, Block... blocks) {
	}
}
