// Stand-in for net.minecraftforge.fluids.FluidStack: an amount (in millibuckets) of one fluid.
package net.minecraftforge.fluids;

import javax.annotation.Nullable;

import net.minecraft.world.level.material.Fluid;

public class FluidStack {
	public static final FluidStack EMPTY = new FluidStack(null, 0);

	@Nullable
	private final Fluid fluid;
	private final int amount;

	public FluidStack(@Nullable Fluid fluid, int amount) {
		this.fluid = fluid;
		this.amount = amount;
	}

	/** The fluid; null for the empty stack. */
	@Nullable
	public Fluid getFluid() {
		return fluid;
	}

	public int getAmount() {
		return isEmpty() ? 0 : amount;
	}

	public boolean isEmpty() {
		return fluid == null || amount <= 0;
	}
}
