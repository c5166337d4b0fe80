// Stand-in for net.minecraft.world.level.pathfinder.WalkNodeEvaluator: walking moves: level steps, a step up, drops, doors, water; path types from blocks.
package net.minecraft.world.level.pathfinder;

import java.util.EnumSet;

import javax.annotation.Nullable;

import it.unimi.dsi.fastutil.longs.Long2ObjectMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CampfireBlock;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.TrapDoorBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.VoxelShape;

public class WalkNodeEvaluator extends NodeEvaluator {
	private final Long2ObjectMap<BlockPathTypes> typeCache = new Long2ObjectOpenHashMap<>();

	@Override
	public void m_6028_(BlockGetter level, Mob mob) {
		super.m_6028_(level, mob);
		typeCache.clear();
	}

	@Override
	public void m_6802_() {
		typeCache.clear();
		super.m_6802_();
	}

	/** getStart: the node the mob stands on. */
	@Override
	public Node m_7171_() {
		Mob mob = f_77313_;
		int y;
		if (f_77320_ && mob.m_20069_()) {
			y = (int) Math.floor(mob.m_20186_());
			while (isWater(mob.m_20185_(), y, mob.m_20189_())) y++;
		} else if (mob.m_20096_()) {
			y = (int) Math.floor(mob.m_20186_() + 0.5);
		} else {
			BlockPos p = mob.m_20183_();
			while (p.m_123342_() > minY() && f_77312_.m_8055_(p.m_7495_()).m_60812_(f_77312_, p.m_7495_()).m_83281_()) p = p.m_7495_();
			y = p.m_123342_();
		}
		BlockPos start = new BlockPos((int) Math.floor(mob.m_20185_()), y, (int) Math.floor(mob.m_20189_()));
		if (!canStartAt(start)) {
			AABB bb = mob.m_20191_();
			for (double[] c : new double[][] {{bb.f_82288_, bb.f_82290_}, {bb.f_82288_, bb.f_82293_}, {bb.f_82291_, bb.f_82290_}, {bb.f_82291_, bb.f_82293_}}) {
				BlockPos p = new BlockPos((int) Math.floor(c[0]), y, (int) Math.floor(c[1]));
				if (canStartAt(p)) return m_230631_(p);
			}
		}
		return m_230631_(start);
	}

	private boolean canStartAt(BlockPos p) {
		BlockPathTypes t = typeAt(p.m_123341_(), p.m_123342_(), p.m_123343_());
		return t != BlockPathTypes.OPEN && f_77313_.m_21439_(t) >= 0.0F;
	}

	/** getStartNode */
	@Nullable
	protected Node m_230631_(BlockPos pos) {
		Node node = m_77349_(pos);
		node.f_77282_ = typeAt(pos.m_123341_(), pos.m_123342_(), pos.m_123343_());
		node.f_77281_ = f_77313_.m_21439_(node.f_77282_);
		return node;
	}

	@Override
	public Target m_7568_(double x, double y, double z) {
		return new Target(m_5676_((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z)));
	}

	/** getNeighbors: the four sides (with a step up or a drop) and the free diagonals. */
	@Override
	public int m_6065_(Node[] neighbors, Node node) {
		int n = 0;
		int stepUp = 0;
		BlockPathTypes above = typeAt(node.f_77271_, node.f_77272_ + 1, node.f_77273_);
		BlockPathTypes here = typeAt(node.f_77271_, node.f_77272_, node.f_77273_);
		if (f_77313_.m_21439_(above) >= 0.0F && here != BlockPathTypes.STICKY_HONEY) {
			stepUp = (int) Math.floor(Math.max(1.0F, f_77313_.m_274421_()));
		}
		double floor = floorLevel(node.f_77271_, node.f_77272_, node.f_77273_);
		Direction[] dirs = {Direction.SOUTH, Direction.WEST, Direction.EAST, Direction.NORTH};
		Node[] side = new Node[4];
		for (int i = 0; i < 4; i++) {
			Direction d = dirs[i];
			Node nb = m_164725_(node.f_77271_ + d.m_122429_(), node.f_77272_, node.f_77273_ + d.m_122431_(), stepUp, floor, d, here);
			side[i] = nb;
			if (isNeighborValid(nb, node)) neighbors[n++] = nb;
		}
		int[][] diag = {{1, 0}, {2, 0}, {1, 3}, {2, 3}};
		for (int[] pair : diag) {
			Node a = side[pair[0]], b = side[pair[1]];
			if (n >= neighbors.length || !diagonalOpen(node, a, b)) continue;
			Direction da = dirs[pair[0]], db = dirs[pair[1]];
			int dx = da.m_122429_() + db.m_122429_(), dz = da.m_122431_() + db.m_122431_();
			Node d = m_164725_(node.f_77271_ + dx, node.f_77272_, node.f_77273_ + dz, stepUp, floor, db, here);
			if (isNeighborValid(d, node) && d.f_77272_ == node.f_77272_ && d.f_77282_ != BlockPathTypes.WALKABLE_DOOR) neighbors[n++] = d;
		}
		return n;
	}

	private static boolean isNeighborValid(@Nullable Node nb, Node node) {
		return nb != null && !nb.f_77279_ && (nb.f_77281_ >= 0.0F || node.f_77281_ < 0.0F);
	}

	private static boolean diagonalOpen(Node node, @Nullable Node a, @Nullable Node b) {
		return a != null && b != null && a.f_77272_ == node.f_77272_ && b.f_77272_ == node.f_77272_
				&& a.f_77281_ >= 0.0F && b.f_77281_ >= 0.0F
				&& a.f_77282_ != BlockPathTypes.WALKABLE_DOOR && b.f_77282_ != BlockPathTypes.WALKABLE_DOOR;
	}

	/** findAcceptedNode: the node a move into this column lands on: here, a step up, down through water, or a drop. */
	@Nullable
	protected Node m_164725_(int x, int y, int z, int verticalDeltaLimit, double nodeFloorLevel, Direction direction, BlockPathTypes prevType) {
		Node node = null;
		double floor = floorLevel(x, y, z);
		if (floor - nodeFloorLevel > Math.max(1.125, f_77313_.m_274421_())) return null;
		BlockPathTypes type = typeAt(x, y, z);
		float malus = f_77313_.m_21439_(type);
		if (malus >= 0.0F) node = acceptedNode(x, y, z, type, malus);
		if (type == BlockPathTypes.WALKABLE) return node;
		if ((node == null || node.f_77281_ < 0.0F) && verticalDeltaLimit > 0 && type != BlockPathTypes.FENCE
				&& type != BlockPathTypes.UNPASSABLE_RAIL && type != BlockPathTypes.TRAPDOOR && type != BlockPathTypes.POWDER_SNOW) {
			node = m_164725_(x, y + 1, z, verticalDeltaLimit - 1, nodeFloorLevel, direction, prevType);
			if (node != null && (node.f_77282_ == BlockPathTypes.OPEN || node.f_77282_ == BlockPathTypes.WALKABLE) && f_77313_.m_20205_() < 1.0F) {
				double half = f_77313_.m_20205_() / 2.0;
				double cx = x - direction.m_122429_() + 0.5, cz = z - direction.m_122431_() + 0.5;
				double bottom = floorLevel((int) Math.floor(cx), y + 1, (int) Math.floor(cz)) + 0.001;
				AABB box = new AABB(cx - half, bottom, cz - half, cx + half, bottom + f_77313_.m_20206_() - 0.003, cz + half);
				if (hasCollisions(box)) node = null;
			}
		}
		if (type == BlockPathTypes.WATER && !f_77320_) {
			if (typeAt(x, y - 1, z) != BlockPathTypes.WATER) return node;
			while (y > minY()) {
				y--;
				type = typeAt(x, y, z);
				if (type != BlockPathTypes.WATER) return node;
				node = acceptedNode(x, y, z, type, f_77313_.m_21439_(type));
			}
		}
		if (type == BlockPathTypes.OPEN) {
			int fall = 0;
			int startY = y;
			while (type == BlockPathTypes.OPEN) {
				if (--y < minY()) return blocked(x, startY, z);
				if (fall++ >= f_77313_.m_6056_()) return blocked(x, y, z);
				type = typeAt(x, y, z);
				malus = f_77313_.m_21439_(type);
				if (type != BlockPathTypes.OPEN && malus >= 0.0F) {
					node = acceptedNode(x, y, z, type, malus);
					break;
				}
				if (malus < 0.0F) return blocked(x, y, z);
			}
		}
		// Only fences get a closed, blocked node here; Minecraft does the same for closed wooden
		// and iron doors, which it treats as partial collisions.
		if (type == BlockPathTypes.FENCE && node == null) {
			node = m_5676_(x, y, z);
			node.f_77279_ = true;
			node.f_77282_ = type;
			node.f_77281_ = type.m_77124_();
		}
		return node;
	}

	private Node acceptedNode(int x, int y, int z, BlockPathTypes type, float malus) {
		Node node = m_5676_(x, y, z);
		node.f_77282_ = type;
		node.f_77281_ = Math.max(node.f_77281_, malus);
		return node;
	}

	private Node blocked(int x, int y, int z) {
		Node node = m_5676_(x, y, z);
		node.f_77282_ = BlockPathTypes.BLOCKED;
		node.f_77281_ = -1.0F;
		return node;
	}

	/**
	 * Only block collision shapes are tested in this stub, unlike Minecraft, which asks the level
	 * for any collision and so also counts solid entities and the world border.
	 */
	private boolean hasCollisions(AABB box) {
		for (BlockPos p : BlockPos.m_121940_(BlockPos.m_274561_(box.f_82288_, box.f_82289_, box.f_82290_),
				BlockPos.m_274561_(box.f_82291_, box.f_82292_, box.f_82293_))) {
			VoxelShape shape = f_77312_.m_8055_(p).m_60812_(f_77312_, p);
			if (shape.m_83281_()) continue;
			for (AABB a : shape.m_83299_()) {
				double x0 = a.f_82288_ + p.m_123341_(), y0 = a.f_82289_ + p.m_123342_(), z0 = a.f_82290_ + p.m_123343_();
				double x1 = a.f_82291_ + p.m_123341_(), y1 = a.f_82292_ + p.m_123342_(), z1 = a.f_82293_ + p.m_123343_();
				if (x0 < box.f_82291_ && x1 > box.f_82288_ && y0 < box.f_82292_ && y1 > box.f_82289_ && z0 < box.f_82293_ && z1 > box.f_82290_) return true;
			}
		}
		return false;
	}

	private int minY() {
		return f_77313_.m_9236_().m_141937_();
	}

	private boolean isWater(double x, int y, double z) {
		return f_77312_.m_6425_(BlockPos.m_274561_(x, y, z)).m_205070_(FluidTags.f_13131_);
	}

	private double floorLevel(int x, int y, int z) {
		if (f_77320_ && f_77312_.m_6425_(new BlockPos(x, y, z)).m_205070_(FluidTags.f_13131_)) return y + 0.5;
		return m_77611_(f_77312_, new BlockPos(x, y, z));
	}

	/** getFloorLevel: the top of what stands in the block below. */
	public static double m_77611_(BlockGetter level, BlockPos pos) {
		BlockPos below = pos.m_7495_();
		VoxelShape shape = level.m_8055_(below).m_60812_(level, below);
		return below.m_123342_() + (shape.m_83281_() ? 0.0 : shape.m_83297_(Direction.Axis.Y));
	}

	/** The mob's path type of a position: the worst over the blocks its body would fill, cached for the search. */
	private BlockPathTypes typeAt(int x, int y, int z) {
		long key = BlockPos.m_121882_(x, y, z);
		BlockPathTypes cached = typeCache.get(key);
		if (cached != null) return cached;
		BlockPathTypes t = mobType(x, y, z);
		typeCache.put(key, t);
		return t;
	}

	private BlockPathTypes mobType(int x, int y, int z) {
		EnumSet<BlockPathTypes> seen = EnumSet.noneOf(BlockPathTypes.class);
		BlockPathTypes here = BlockPathTypes.BLOCKED;
		for (int i = 0; i < f_77315_; i++) {
			for (int j = 0; j < f_77316_; j++) {
				for (int k = 0; k < f_77317_; k++) {
					BlockPathTypes t = m_8086_(f_77312_, x + i, y + j, z + k);
					if (t == BlockPathTypes.DOOR_WOOD_CLOSED && f_77319_ && f_77318_) t = BlockPathTypes.WALKABLE_DOOR;
					if (t == BlockPathTypes.DOOR_OPEN && !f_77318_) t = BlockPathTypes.BLOCKED;
					if (i == 0 && j == 0 && k == 0) here = t;
					seen.add(t);
				}
			}
		}
		if (seen.contains(BlockPathTypes.FENCE)) return BlockPathTypes.FENCE;
		if (seen.contains(BlockPathTypes.UNPASSABLE_RAIL)) return BlockPathTypes.UNPASSABLE_RAIL;
		BlockPathTypes best = BlockPathTypes.BLOCKED;
		for (BlockPathTypes t : seen) {
			float m = f_77313_.m_21439_(t);
			if (m < 0.0F) return t;
			if (m >= f_77313_.m_21439_(best)) best = t;
		}
		return here == BlockPathTypes.OPEN && f_77313_.m_21439_(best) == 0.0F && f_77315_ <= 1 ? BlockPathTypes.OPEN : best;
	}

	/** getBlockPathType: the type of one block position for walking. */
	@Override
	public BlockPathTypes m_8086_(BlockGetter level, int x, int y, int z) {
		return m_77604_(level, new BlockPos.MutableBlockPos(x, y, z));
	}

	/** getBlockPathTypeStatic: open air over ground is walkable; next to fire or water it is marked so. */
	public static BlockPathTypes m_77604_(BlockGetter level, BlockPos.MutableBlockPos pos) {
		int x = pos.m_123341_(), y = pos.m_123342_(), z = pos.m_123343_();
		BlockPathTypes type = raw(level, pos);
		// There is no minimum build height check before looking below, and honey, powder snow and
		// cautious blocks below do not change the type here, unlike Minecraft.
		if (type == BlockPathTypes.OPEN) {
			BlockPathTypes below = raw(level, new BlockPos(x, y - 1, z));
			type = below != BlockPathTypes.WALKABLE && below != BlockPathTypes.OPEN && below != BlockPathTypes.WATER
					&& below != BlockPathTypes.LAVA ? BlockPathTypes.WALKABLE : BlockPathTypes.OPEN;
			if (below == BlockPathTypes.DAMAGE_FIRE) type = BlockPathTypes.DAMAGE_FIRE;
			if (below == BlockPathTypes.DAMAGE_OTHER) type = BlockPathTypes.DAMAGE_OTHER;
		}
		if (type == BlockPathTypes.WALKABLE) {
			// Only fire and water are looked for around a walkable block in this stub; Minecraft
			// also returns a danger type next to cactus or sweet berry bushes.
			for (int dx = -1; dx <= 1; dx++) {
				for (int dy = -1; dy <= 1; dy++) {
					for (int dz = -1; dz <= 1; dz++) {
						if (dx == 0 && dz == 0) continue;
						BlockPos p = new BlockPos(x + dx, y + dy, z + dz);
						if (burning(level.m_8055_(p))) return BlockPathTypes.DANGER_FIRE;
						if (level.m_6425_(p).m_205070_(FluidTags.f_13131_)) return BlockPathTypes.WATER_BORDER;
					}
				}
			}
		}
		pos.m_122178_(x, y, z);
		return type;
	}

	/**
	 * Lava cauldrons do not count as burning in this stub, unlike Minecraft.
	 */
	private static boolean burning(BlockState st) {
		return st.m_204336_(BlockTags.f_13076_) || st.m_60713_(Blocks.f_49991_) || st.m_60713_(Blocks.f_50450_)
				|| st.m_60734_() instanceof CampfireBlock && st.m_61143_(CampfireBlock.f_51227_);
	}

	/** The type of the block itself. */
	private static BlockPathTypes raw(BlockGetter level, BlockPos pos) {
		BlockState st = level.m_8055_(pos);
		Block block = st.m_60734_();
		if (st.m_60795_()) return BlockPathTypes.OPEN;
		if (block instanceof TrapDoorBlock) return BlockPathTypes.TRAPDOOR;
		FluidState fluid = st.m_60819_();
		if (fluid.m_205070_(FluidTags.f_13132_)) return BlockPathTypes.LAVA;
		if (burning(st)) return BlockPathTypes.DAMAGE_FIRE;
		if (block instanceof DoorBlock) {
			if (st.m_61143_(DoorBlock.f_52727_)) return BlockPathTypes.DOOR_OPEN;
			return DoorBlock.m_52817_(st) ? BlockPathTypes.DOOR_WOOD_CLOSED : BlockPathTypes.DOOR_IRON_CLOSED;
		}
		if (st.m_204336_(BlockTags.f_13035_)) return BlockPathTypes.LEAVES;
		VoxelShape shape = st.m_60812_(level, pos);
		// Fences are found here by a collision top above one block, where Minecraft uses the fence
		// and wall tags and closed fence gates; rails, honey, cocoa, powder snow and cactus get no
		// types of their own in this stub.
		if (!shape.m_83281_() && shape.m_83297_(Direction.Axis.Y) > 1.0) return BlockPathTypes.FENCE;
		if (!block.m_7357_(st, level, pos, PathComputationType.LAND)) return BlockPathTypes.BLOCKED;
		if (fluid.m_205070_(FluidTags.f_13131_)) return BlockPathTypes.WATER;
		return BlockPathTypes.OPEN;
	}
}
