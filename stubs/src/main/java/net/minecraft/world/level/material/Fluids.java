// Stand-in for net.minecraft.world.level.material.Fluids: the vanilla fluids.
package net.minecraft.world.level.material;

import net.minecraft.world.level.block.Blocks;

/**
 * Unlike Minecraft, this stub has no flowing fluids.
 */
public class Fluids {
	/** EMPTY */
	public static final Fluid f_76191_ = new Fluid("empty", () -> Blocks.f_50016_.m_49966_());
	/** WATER */
	public static final Fluid f_76193_ = new Fluid("water", () -> Blocks.f_49990_.m_49966_());
	/** LAVA */
	public static final Fluid f_76195_ = new Fluid("lava", () -> Blocks.f_49991_.m_49966_());
}
