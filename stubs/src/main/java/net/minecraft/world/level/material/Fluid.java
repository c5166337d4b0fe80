// Stand-in for net.minecraft.world.level.material.Fluid: a kind of fluid (water, lava or none); fluids here never flow.
package net.minecraft.world.level.material;

import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockState;

public class Fluid {
	private final ResourceLocation id;
	private final FluidState source;
	private final Supplier<BlockState> block;

	Fluid(String name, Supplier<BlockState> block) {
		this.id = new ResourceLocation(name);
		this.block = block;
		this.source = new FluidState(this);
	}

	/** defaultFluidState */
	public FluidState m_76145_() {
		return source;
	}

	ResourceLocation id() {
		return id;
	}

	BlockState block() {
		return block.get();
	}

	@Override
	public String toString() {
		return id.toString();
	}
}
