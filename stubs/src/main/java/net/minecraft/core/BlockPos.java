// Stand-in for net.minecraft.core.BlockPos: an immutable block position, with its mutable form.
package net.minecraft.core;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.phys.Vec3;

public class BlockPos extends Vec3i {
	/** ZERO */
	public static final BlockPos f_121853_ = new BlockPos(0, 0, 0);
	public static final BlockPos ZERO = f_121853_;
	private static final int XZ_BITS = 26;
	private static final int Y_BITS = 12;

	public BlockPos(int x, int y, int z) {
		super(x, y, z);
	}

	/** asLong: x, z and y packed into one long. */
	public static long m_121882_(int x, int y, int z) {
		return ((long) x & ((1L << XZ_BITS) - 1)) << (XZ_BITS + Y_BITS)
				| ((long) z & ((1L << XZ_BITS) - 1)) << Y_BITS
				| ((long) y & ((1L << Y_BITS) - 1));
	}

	/** of: the position packed by asLong. */
	public static BlockPos m_122022_(long packed) {
		return new BlockPos(unpackX(packed), unpackY(packed), unpackZ(packed));
	}

	static int unpackX(long p) {
		return (int) (p >> (XZ_BITS + Y_BITS));
	}

	static int unpackY(long p) {
		return (int) (p << (64 - Y_BITS) >> (64 - Y_BITS));
	}

	static int unpackZ(long p) {
		return (int) (p << (64 - XZ_BITS - Y_BITS) >> (64 - XZ_BITS));
	}

	/** containing: the block holding the point. */
	public static BlockPos m_274561_(double x, double y, double z) {
		return new BlockPos((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
	}

	/** containing */
	public static BlockPos m_274446_(Vec3 v) {
		return m_274561_(v.f_82479_, v.f_82480_, v.f_82481_);
	}

	/** betweenClosed: every position of the box spanned by the two corners. */
	public static Iterable<BlockPos> m_121940_(BlockPos a, BlockPos b) {
		int x0 = Math.min(a.x, b.x), y0 = Math.min(a.y, b.y), z0 = Math.min(a.z, b.z);
		int x1 = Math.max(a.x, b.x), y1 = Math.max(a.y, b.y), z1 = Math.max(a.z, b.z);
		// Builds a full list of new immutable positions nested y, then z, then x; the real method
		// lazily yields one reused mutable position, with x varying fastest, then y, then z.
		List<BlockPos> out = new ArrayList<>();
		for (int y = y0; y <= y1; y++)
			for (int z = z0; z <= z1; z++)
				for (int x = x0; x <= x1; x++) out.add(new BlockPos(x, y, z));
		return out;
	}

	/** asLong */
	public long m_121878_() {
		return m_121882_(x, y, z);
	}

	public long asLong() {
		return m_121878_();
	}

	/** offset */
	public BlockPos m_7918_(int dx, int dy, int dz) {
		return dx == 0 && dy == 0 && dz == 0 ? this : new BlockPos(x + dx, y + dy, z + dz);
	}

	/** offset */
	public BlockPos m_121955_(Vec3i v) {
		return m_7918_(v.x, v.y, v.z);
	}

	/** subtract */
	public BlockPos m_121996_(Vec3i v) {
		return m_7918_(-v.x, -v.y, -v.z);
	}

	/** relative */
	public BlockPos m_5484_(Direction d, int n) {
		return m_7918_(d.m_122429_() * n, d.m_122430_() * n, d.m_122431_() * n);
	}

	/** relative: n steps along the axis. */
	public BlockPos m_5487_(Direction.Axis axis, int n) {
		return switch (axis) {
			case X -> m_7918_(n, 0, 0);
			case Y -> m_7918_(0, n, 0);
			case Z -> m_7918_(0, 0, n);
		};
	}

	/** relative */
	public BlockPos m_121945_(Direction d) {
		return m_5484_(d, 1);
	}

	public BlockPos relative(Direction d) {
		return m_121945_(d);
	}

	/** above */
	public BlockPos m_7494_() {
		return m_7918_(0, 1, 0);
	}

	/** above */
	public BlockPos m_6630_(int n) {
		return m_7918_(0, n, 0);
	}

	public BlockPos above() {
		return m_7494_();
	}

	public BlockPos above(int n) {
		return m_6630_(n);
	}

	/** below */
	public BlockPos m_7495_() {
		return m_7918_(0, -1, 0);
	}

	/** below */
	public BlockPos m_6625_(int n) {
		return m_7918_(0, -n, 0);
	}

	/** north */
	public BlockPos m_122012_() {
		return m_7918_(0, 0, -1);
	}

	/** south */
	public BlockPos m_122019_() {
		return m_7918_(0, 0, 1);
	}

	/** west */
	public BlockPos m_122024_() {
		return m_7918_(-1, 0, 0);
	}

	/** east */
	public BlockPos m_122029_() {
		return m_7918_(1, 0, 0);
	}

	/** east */
	public BlockPos m_122030_(int n) {
		return m_7918_(n, 0, 0);
	}

	/** rotate: about the origin, around the y axis. */
	public BlockPos m_7954_(Rotation r) {
		return switch (r) {
			case CLOCKWISE_90 -> new BlockPos(-z, y, x);
			case CLOCKWISE_180 -> new BlockPos(-x, y, -z);
			case COUNTERCLOCKWISE_90 -> new BlockPos(z, y, -x);
			default -> this;
		};
	}

	/** immutable */
	public BlockPos m_7949_() {
		return this;
	}

	/** mutable */
	public MutableBlockPos m_122032_() {
		return new MutableBlockPos(x, y, z);
	}

	public static class MutableBlockPos extends BlockPos {
		public MutableBlockPos() {
			this(0, 0, 0);
		}

		public MutableBlockPos(int x, int y, int z) {
			super(x, y, z);
		}

		/** set */
		public MutableBlockPos m_122178_(int x, int y, int z) {
			this.x = x;
			this.y = y;
			this.z = z;
			return this;
		}

		/** set: from a packed long. */
		public MutableBlockPos m_122188_(long packed) {
			return m_122178_(unpackX(packed), unpackY(packed), unpackZ(packed));
		}

		@Override
		public BlockPos m_7918_(int dx, int dy, int dz) {
			return new BlockPos(x + dx, y + dy, z + dz);
		}

		@Override
		public BlockPos m_7954_(Rotation r) {
			return m_7949_().m_7954_(r);
		}

		@Override
		public BlockPos m_7949_() {
			return new BlockPos(x, y, z);
		}
	}
}
