// Stand-in for net.minecraft.world.level.BlockGetter: read access to block states, fluids and block entities, and ray casts over block shapes.
package net.minecraft.world.level;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public interface BlockGetter {
	/** getBlockEntity */
	@Nullable
	BlockEntity m_7702_(BlockPos pos);

	/** getBlockState */
	BlockState m_8055_(BlockPos pos);

	/** getFluidState */
	default FluidState m_6425_(BlockPos pos) {
		return m_8055_(pos).m_60819_();
	}

	/** getMinBuildHeight */
	default int m_141937_() {
		// A fixed -64 here, and 320 below; the game's level takes its build height from the
		// dimension type.
		return -64;
	}

	/** getMaxBuildHeight */
	default int m_151558_() {
		return 320;
	}

	/** clip: the first block (or fluid) the segment hits, by the context's shapes; a miss at the end otherwise. */
	default BlockHitResult m_45547_(ClipContext ctx) {
		Vec3 from = ctx.m_45702_(), to = ctx.m_45693_();
		double dx = to.f_82479_ - from.f_82479_, dy = to.f_82480_ - from.f_82480_, dz = to.f_82481_ - from.f_82481_;
		int x = (int) Math.floor(from.f_82479_), y = (int) Math.floor(from.f_82480_), z = (int) Math.floor(from.f_82481_);
		int endX = (int) Math.floor(to.f_82479_), endY = (int) Math.floor(to.f_82480_), endZ = (int) Math.floor(to.f_82481_);
		int sx = (int) Math.signum(dx), sy = (int) Math.signum(dy), sz = (int) Math.signum(dz);
		double tdx = sx == 0 ? Double.MAX_VALUE : sx / dx, tdy = sy == 0 ? Double.MAX_VALUE : sy / dy, tdz = sz == 0 ? Double.MAX_VALUE : sz / dz;
		double tx = sx == 0 ? Double.MAX_VALUE : tdx * (sx > 0 ? 1 - (from.f_82479_ - x) : from.f_82479_ - x);
		double ty = sy == 0 ? Double.MAX_VALUE : tdy * (sy > 0 ? 1 - (from.f_82480_ - y) : from.f_82480_ - y);
		double tz = sz == 0 ? Double.MAX_VALUE : tdz * (sz > 0 ? 1 - (from.f_82481_ - z) : from.f_82481_ - z);
		BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
		// The walk gives up after 1024 blocks and reports a miss; the game walks the whole
		// segment.
		for (int steps = 0; steps < 1024; steps++) {
			pos.m_122178_(x, y, z);
			BlockHitResult hit = clipBlock(ctx, pos.m_7949_());
			if (hit != null) return hit;
			if (x == endX && y == endY && z == endZ) break;
			if (tx <= ty && tx <= tz) {
				if (tx > 1) break;
				x += sx;
				tx += tdx;
			} else if (ty <= tz) {
				if (ty > 1) break;
				y += sy;
				ty += tdy;
			} else {
				if (tz > 1) break;
				z += sz;
				tz += tdz;
			}
		}
		Vec3 d = from.m_82546_(to);
		return BlockHitResult.m_82426_(to, Direction.m_122366_(d.f_82479_, d.f_82480_, d.f_82481_), BlockPos.m_274446_(to));
	}

	private BlockHitResult clipBlock(ClipContext ctx, BlockPos pos) {
		Vec3 from = ctx.m_45702_(), to = ctx.m_45693_();
		BlockState st = m_8055_(pos);
		BlockHitResult block = ctx.m_45694_(st, this, pos).m_83220_(from, to, pos);
		FluidState fluid = m_6425_(pos);
		// A fluid that stops the ray counts as a whole cube here; the game uses the fluid's own
		// shape, usually lower than a block.
		VoxelShape fluidShape = ctx.stopsAt(fluid) ? Shapes.m_83144_() : Shapes.m_83040_();
		BlockHitResult wet = fluidShape.m_83220_(from, to, pos);
		if (block == null) return wet;
		if (wet == null) return block;
		return from.m_82557_(block.m_82450_()) <= from.m_82557_(wet.m_82450_()) ? block : wet;
	}
}
