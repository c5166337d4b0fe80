// Stand-in for net.minecraft.world.phys.AABB: an immutable axis-aligned box of doubles.
package net.minecraft.world.phys;

import java.util.Optional;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;

/**
 * Immutable box whose constructors sort each pair of corners into min and max, so every method can
 * assume min ≤ max; every transform returns a new box. Intersection treats touching faces as
 * apart, and contains includes the min face but not the max. Clipping goes through clipFace, a
 * slab test that also reports the entered face; the game's AABB has no such public method. A
 * segment that starts inside the box yields no point.
 */
public class AABB {
	/** minX */
	public final double f_82288_;
	/** minY */
	public final double f_82289_;
	/** minZ */
	public final double f_82290_;
	/** maxX */
	public final double f_82291_;
	/** maxY */
	public final double f_82292_;
	/** maxZ */
	public final double f_82293_;

	public AABB(double x1, double y1, double z1, double x2, double y2, double z2) {
		this.f_82288_ = Math.min(x1, x2);
		this.f_82289_ = Math.min(y1, y2);
		this.f_82290_ = Math.min(z1, z2);
		this.f_82291_ = Math.max(x1, x2);
		this.f_82292_ = Math.max(y1, y2);
		this.f_82293_ = Math.max(z1, z2);
	}

	/** The unit cube of a block. */
	public AABB(BlockPos p) {
		this(p.m_123341_(), p.m_123342_(), p.m_123343_(), p.m_123341_() + 1, p.m_123342_() + 1, p.m_123343_() + 1);
	}

	public AABB(BlockPos a, BlockPos b) {
		this(a.m_123341_(), a.m_123342_(), a.m_123343_(), b.m_123341_(), b.m_123342_(), b.m_123343_());
	}

	public AABB(Vec3 a, Vec3 b) {
		this(a.f_82479_, a.f_82480_, a.f_82481_, b.f_82479_, b.f_82480_, b.f_82481_);
	}

	/** min along an axis */
	public double m_82340_(Direction.Axis axis) {
		return switch (axis) {
			case X -> f_82288_;
			case Y -> f_82289_;
			case Z -> f_82290_;
		};
	}

	/** max along an axis */
	public double m_82374_(Direction.Axis axis) {
		return switch (axis) {
			case X -> f_82291_;
			case Y -> f_82292_;
			case Z -> f_82293_;
		};
	}

	/** inflate: grows every side by the given amounts. */
	public AABB m_82377_(double x, double y, double z) {
		return new AABB(f_82288_ - x, f_82289_ - y, f_82290_ - z, f_82291_ + x, f_82292_ + y, f_82293_ + z);
	}

	/** inflate */
	public AABB m_82400_(double d) {
		return m_82377_(d, d, d);
	}

	/** deflate */
	public AABB m_165897_(double x, double y, double z) {
		return m_82377_(-x, -y, -z);
	}

	/** deflate */
	public AABB m_82406_(double d) {
		return m_82400_(-d);
	}

	/** expandTowards: stretches the box in the direction of the vector. */
	public AABB m_82363_(double x, double y, double z) {
		return new AABB(f_82288_ + Math.min(x, 0), f_82289_ + Math.min(y, 0), f_82290_ + Math.min(z, 0),
				f_82291_ + Math.max(x, 0), f_82292_ + Math.max(y, 0), f_82293_ + Math.max(z, 0));
	}

	/** expandTowards */
	public AABB m_82369_(Vec3 v) {
		return m_82363_(v.f_82479_, v.f_82480_, v.f_82481_);
	}

	/** move */
	public AABB m_82386_(double x, double y, double z) {
		return new AABB(f_82288_ + x, f_82289_ + y, f_82290_ + z, f_82291_ + x, f_82292_ + y, f_82293_ + z);
	}

	/** move */
	public AABB m_82338_(BlockPos p) {
		return m_82386_(p.m_123341_(), p.m_123342_(), p.m_123343_());
	}

	/** minmax: the smallest box holding both. */
	public AABB m_82367_(AABB o) {
		return new AABB(Math.min(f_82288_, o.f_82288_), Math.min(f_82289_, o.f_82289_), Math.min(f_82290_, o.f_82290_),
				Math.max(f_82291_, o.f_82291_), Math.max(f_82292_, o.f_82292_), Math.max(f_82293_, o.f_82293_));
	}

	/** intersects */
	public boolean m_82381_(AABB o) {
		return m_82314_(o.f_82288_, o.f_82289_, o.f_82290_, o.f_82291_, o.f_82292_, o.f_82293_);
	}

	/** intersects */
	public boolean m_82314_(double x1, double y1, double z1, double x2, double y2, double z2) {
		return f_82288_ < x2 && f_82291_ > x1 && f_82289_ < y2 && f_82292_ > y1 && f_82290_ < z2 && f_82293_ > z1;
	}

	/** contains */
	public boolean m_82393_(double x, double y, double z) {
		return x >= f_82288_ && x < f_82291_ && y >= f_82289_ && y < f_82292_ && z >= f_82290_ && z < f_82293_;
	}

	/** contains */
	public boolean m_82390_(Vec3 v) {
		return m_82393_(v.f_82479_, v.f_82480_, v.f_82481_);
	}

	/** getCenter */
	public Vec3 m_82399_() {
		return new Vec3((f_82288_ + f_82291_) / 2, (f_82289_ + f_82292_) / 2, (f_82290_ + f_82293_) / 2);
	}

	/** getXsize */
	public double m_82362_() {
		return f_82291_ - f_82288_;
	}

	/** getYsize */
	public double m_82376_() {
		return f_82292_ - f_82289_;
	}

	/** getZsize */
	public double m_82385_() {
		return f_82293_ - f_82290_;
	}

	/** clip: the point where the segment from-to enters this box (none when it starts inside or misses). */
	public Optional<Vec3> m_82371_(Vec3 from, Vec3 to) {
		double[] t = {1.0};
		return clipFace(from, to, t) == null ? Optional.empty() : Optional.of(from.m_165921_(to, t[0]));
	}

	/** The face through which the segment enters this box before the fraction t[0]; sets t[0] to the entry fraction. */
	@Nullable
	public Direction clipFace(Vec3 from, Vec3 to, double[] t) {
		double enter = Double.NEGATIVE_INFINITY, exit = Double.POSITIVE_INFINITY;
		Direction face = null;
		for (Direction.Axis axis : Direction.Axis.values()) {
			double s = from.m_82507_(axis), d = to.m_82507_(axis) - s, lo = m_82340_(axis), hi = m_82374_(axis);
			if (Math.abs(d) < 1.0E-9) {
				if (s < lo || s > hi) return null;
				continue;
			}
			double near = ((d > 0 ? lo : hi) - s) / d, far = ((d > 0 ? hi : lo) - s) / d;
			if (near > enter) {
				enter = near;
				face = switch (axis) {
					case X -> d > 0 ? Direction.WEST : Direction.EAST;
					case Y -> d > 0 ? Direction.DOWN : Direction.UP;
					case Z -> d > 0 ? Direction.NORTH : Direction.SOUTH;
				};
			}
			exit = Math.min(exit, far);
		}
		if (face == null || enter > exit || enter < 0 || enter > t[0]) return null;
		t[0] = enter;
		return face;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof AABB b && b.f_82288_ == f_82288_ && b.f_82289_ == f_82289_ && b.f_82290_ == f_82290_
				&& b.f_82291_ == f_82291_ && b.f_82292_ == f_82292_ && b.f_82293_ == f_82293_;
	}

	@Override
	public int hashCode() {
		return java.util.Arrays.hashCode(new double[] {f_82288_, f_82289_, f_82290_, f_82291_, f_82292_, f_82293_});
	}

	@Override
	public String toString() {
		return "AABB[" + f_82288_ + ", " + f_82289_ + ", " + f_82290_ + "] -> [" + f_82291_ + ", " + f_82292_ + ", " + f_82293_ + "]";
	}
}
