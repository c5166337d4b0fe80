// Stand-in for net.minecraft.world.level.pathfinder.Path: the nodes to walk, the one to head for next, and whether it reaches the target.
package net.minecraft.world.level.pathfinder;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class Path {
	private final List<Node> nodes;
	private int nextNodeIndex;
	private final BlockPos target;
	private final float distToTarget;
	private final boolean reached;

	public Path(List<Node> nodes, BlockPos target, boolean reached) {
		this.nodes = nodes;
		this.target = target;
		this.distToTarget = nodes.isEmpty() ? Float.MAX_VALUE : nodes.get(nodes.size() - 1).m_77293_(new Node(target.m_123341_(), target.m_123342_(), target.m_123343_()));
		this.reached = reached;
	}

	/** advance */
	public void m_77374_() { nextNodeIndex++; }

	/** isDone */
	public boolean m_77392_() { return nextNodeIndex >= nodes.size(); }

	/** getEndNode */
	@Nullable
	public Node m_77395_() { return nodes.isEmpty() ? null : nodes.get(nodes.size() - 1); }

	/** getNode */
	public Node m_77375_(int i) { return nodes.get(i); }

	/** getNodeCount */
	public int m_77398_() { return nodes.size(); }

	/** getNextNodeIndex */
	public int m_77399_() { return nextNodeIndex; }

	/** getNodePos */
	public BlockPos m_77396_(int i) { return nodes.get(i).m_77288_(); }

	/** getNextNodePos */
	public BlockPos m_77400_() { return nodes.get(nextNodeIndex).m_77288_(); }

	/** getEntityPosAtNode: where the entity's feet go on a node (the block's centre for a narrow entity). */
	public Vec3 m_77380_(Entity entity, int i) {
		Node n = nodes.get(i);
		double half = (int) (entity.m_20205_() + 1.0F) * 0.5;
		return new Vec3(n.f_77271_ + half, n.f_77272_, n.f_77273_ + half);
	}

	/** getNextEntityPos */
	public Vec3 m_77382_(Entity entity) { return m_77380_(entity, nextNodeIndex); }

	/** sameAs */
	public boolean m_77385_(@Nullable Path other) {
		if (other == null || other.nodes.size() != nodes.size()) return false;
		for (int i = 0; i < nodes.size(); i++) if (!nodes.get(i).equals(other.nodes.get(i))) return false;
		return true;
	}

	/** canReach */
	public boolean m_77403_() { return reached; }

	/** getTarget */
	public BlockPos m_77406_() { return target; }

	/** getDistToTarget */
	public float m_77407_() { return distToTarget; }

	@Override
	public String toString() {
		return "Path(length=" + nodes.size() + ")";
	}
}
