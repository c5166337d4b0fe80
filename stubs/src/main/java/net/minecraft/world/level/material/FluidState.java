// Stand-in for net.minecraft.world.level.material.FluidState: the (still, full) fluid in a block.
package net.minecraft.world.level.material;

import net.minecraft.tags.TagKey;
import net.minecraft.tags.TagManager;
import net.minecraft.world.level.block.state.BlockState;

public class FluidState {
	private final Fluid fluid;

	FluidState(Fluid fluid) {
		this.fluid = fluid;
	}

	/** getType */
	public Fluid m_76152_() {
		return fluid;
	}

	/** isEmpty */
	public boolean m_76178_() {
		return fluid == Fluids.f_76191_;
	}

	/** isSource */
	public boolean m_76170_() {
		return !m_76178_();
	}

	/** is (in the fluid tag) */
	public boolean m_205070_(TagKey<Fluid> tag) {
		return TagManager.containsId(tag, fluid.id());
	}

	/** createLegacyBlock: the block that holds this fluid. */
	public BlockState m_76188_() {
		return fluid.block();
	}
}
