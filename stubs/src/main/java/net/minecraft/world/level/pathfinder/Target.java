// Stand-in for net.minecraft.world.level.pathfinder.Target: a goal node of a search, remembering the nearest node found to it.
package net.minecraft.world.level.pathfinder;

import javax.annotation.Nullable;

public class Target extends Node {
	private float bestHeuristic = Float.MAX_VALUE;
	@Nullable private Node bestNode;

	public Target(Node node) {
		super(node.f_77271_, node.f_77272_, node.f_77273_);
	}

	/** updateBest */
	public void m_77503_(float heuristic, Node node) {
		if (heuristic < bestHeuristic) {
			bestHeuristic = heuristic;
			bestNode = node;
		}
	}

	/** getBestNode */
	@Nullable
	public Node m_77508_() { return bestNode; }

}
