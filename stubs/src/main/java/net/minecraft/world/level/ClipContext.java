// Stand-in for net.minecraft.world.level.ClipContext: a ray cast's segment and which shapes of blocks and fluids stop it.
package net.minecraft.world.level;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

public class ClipContext {
	private final Vec3 from, to;
	private final Block block;
	private final Fluid fluid;
	private final CollisionContext collision;

	public ClipContext(Vec3 from, Vec3 to, Block block, Fluid fluid, @Nullable Entity entity) {
		this.from = from;
		this.to = to;
		this.block = block;
		this.fluid = fluid;
		this.collision = entity == null ? CollisionContext.m_82749_() : CollisionContext.m_82750_(entity);
	}

	/** getFrom */
	public Vec3 m_45702_() {
		return from;
	}

	/** getTo */
	public Vec3 m_45693_() {
		return to;
	}

	/** getBlockShape */
	public VoxelShape m_45694_(BlockState state, BlockGetter level, BlockPos pos) {
		return block == Block.COLLIDER ? state.m_60742_(level, pos, collision) : state.m_60651_(level, pos, collision);
	}

	/** Whether this fluid stops the ray. */
	boolean stopsAt(FluidState state) {
		return fluid == Fluid.ANY && !state.m_76178_() || fluid == Fluid.SOURCE_ONLY && state.m_76170_();
	}

	/** Which block shape stops the ray. */
	public enum Block {
		COLLIDER, OUTLINE, VISUAL
	}

	/** Which fluids stop the ray. */
	public enum Fluid {
		NONE, SOURCE_ONLY, ANY
	}
}
