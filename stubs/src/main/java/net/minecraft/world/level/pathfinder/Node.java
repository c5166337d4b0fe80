// Stand-in for net.minecraft.world.level.pathfinder.Node: a block position in a path search, with its costs and type.
package net.minecraft.world.level.pathfinder;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;

public class Node {
	/** x */
	public final int f_77271_;
	/** y */
	public final int f_77272_;
	/** z */
	public final int f_77273_;
	private final int hash;
	/** heapIdx: the place in the open set, -1 when not in it */
	public int f_77275_ = -1;
	/** g: cost from the start */
	public float f_77276_;
	/** h: estimated cost to the goal */
	public float f_77277_;
	/** f: g + h */
	public float f_77278_;
	/** cameFrom */
	@Nullable
	public Node f_77280_;
	/** closed */
	public boolean f_77279_;
	/** walkedDistance */
	public float f_77283_;
	/** costMalus */
	public float f_77281_;
	/** type */
	public BlockPathTypes f_77282_ = BlockPathTypes.BLOCKED;

	public Node(int x, int y, int z) {
		this.f_77271_ = x;
		this.f_77272_ = y;
		this.f_77273_ = z;
		this.hash = m_77295_(x, y, z);
	}

	/** createHash */
	public static int m_77295_(int x, int y, int z) {
		return y & 0xFF | (x & 0x7FFF) << 8 | (z & 0x7FFF) << 24 | (x < 0 ? Integer.MIN_VALUE : 0) | (z < 0 ? 0x8000 : 0);
	}

	/** distanceTo */
	public float m_77293_(Node other) {
		float dx = other.f_77271_ - f_77271_, dy = other.f_77272_ - f_77272_, dz = other.f_77273_ - f_77273_;
		return (float) Math.sqrt(dx * dx + dy * dy + dz * dz);
	}

	/** distanceManhattan */
	public float m_77304_(Node other) {
		return Math.abs(other.f_77271_ - f_77271_) + Math.abs(other.f_77272_ - f_77272_) + Math.abs(other.f_77273_ - f_77273_);
	}

	/** asBlockPos */
	public BlockPos m_77288_() { return new BlockPos(f_77271_, f_77272_, f_77273_); }

	/** inOpenSet */
	public boolean m_77303_() { return f_77275_ >= 0; }

	@Override
	public boolean equals(Object o) {
		return o instanceof Node n && n.hash == hash && n.f_77271_ == f_77271_ && n.f_77272_ == f_77272_ && n.f_77273_ == f_77273_;
	}

	@Override
	public int hashCode() { return hash; }

	@Override
	public String toString() {
		return "Node{x=" + f_77271_ + ", y=" + f_77272_ + ", z=" + f_77273_ + "}";
	}
}
