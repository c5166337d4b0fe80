// Stand-in for net.minecraft.world.phys.shapes.VoxelShape: a block-local shape as a list of boxes.
package net.minecraft.world.phys.shapes;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

public class VoxelShape {
	private final List<AABB> boxes;

	VoxelShape(List<AABB> boxes) {
		this.boxes = List.copyOf(boxes);
	}

	/** isEmpty */
	public boolean m_83281_() {
		return boxes.isEmpty();
	}

	/** toAabbs */
	public List<AABB> m_83299_() {
		return boxes;
	}

	/** max along an axis (-infinity when empty) */
	public double m_83297_(Direction.Axis axis) {
		double m = Double.NEGATIVE_INFINITY;
		for (AABB b : boxes) m = Math.max(m, b.m_82374_(axis));
		return m;
	}

	/** clip: the first hit of the segment on this shape placed at pos; an inside hit when it starts inside. */
	@Nullable
	public BlockHitResult m_83220_(Vec3 from, Vec3 to, BlockPos pos) {
		if (boxes.isEmpty()) return null;
		Vec3 d = to.m_82546_(from);
		if (d.m_82556_() < 1.0E-7) return null;
		// Tests from itself, unlike Minecraft, which first steps 0.001 of the segment along the
		// ray.
		Vec3 local = from.m_82546_(Vec3.m_82528_(pos));
		for (AABB b : boxes) {
			if (b.m_82390_(local)) return new BlockHitResult(from, facing(d).m_122424_(), pos, true);
		}
		double[] t = {1.0};
		Direction face = null;
		for (AABB b : boxes) {
			Direction f = b.m_82338_(pos).clipFace(from, to, t);
			if (f != null) face = f;
		}
		return face == null ? null : new BlockHitResult(from.m_165921_(to, t[0]), face, pos, false);
	}

	private static Direction facing(Vec3 d) {
		double ax = Math.abs(d.f_82479_), ay = Math.abs(d.f_82480_), az = Math.abs(d.f_82481_);
		if (ax >= ay && ax >= az) return d.f_82479_ > 0 ? Direction.EAST : Direction.WEST;
		if (ay >= az) return d.f_82480_ > 0 ? Direction.UP : Direction.DOWN;
		return d.f_82481_ > 0 ? Direction.SOUTH : Direction.NORTH;
	}
}
