// Stand-in for net.minecraft.world.level.pathfinder.PathFinder: A* over the nodes and neighbours its evaluator gives.
package net.minecraft.world.level.pathfinder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.BlockGetter;

/**
 * Runs A* from the evaluator's start node, where g adds the step length and the neighbour's
 * f_77281_ and h is the distance to the nearest target scaled by 1.5; it stops once any target is
 * within accuracy or the visit budget runs out. The open set is a PriorityQueue that gets a node
 * again when its cost drops, and copies polled after the node is closed are skipped, where the
 * game updates its own heap in place.
 */
public class PathFinder {
	private final Node[] neighbors = new Node[32];
	private final int maxVisitedNodes;
	private final NodeEvaluator nodeEvaluator;

	public PathFinder(NodeEvaluator nodeEvaluator, int maxVisitedNodes) {
		this.nodeEvaluator = nodeEvaluator;
		this.maxVisitedNodes = maxVisitedNodes;
	}

	/** findPath: a path to the nearest reachable target, else toward the closest one. */
	@Nullable
	public Path m_77427_(BlockGetter level, Mob mob, Set<BlockPos> targets, float maxRange, int accuracy, float searchDepthMultiplier) {
		nodeEvaluator.m_6028_(level, mob);
		try {
			Node start = nodeEvaluator.m_7171_();
			if (start == null) return null;
			Map<Target, BlockPos> goals = new HashMap<>();
			for (BlockPos p : targets) goals.put(nodeEvaluator.m_7568_(p.m_123341_(), p.m_123342_(), p.m_123343_()), p);
			return search(start, goals, maxRange, accuracy, searchDepthMultiplier);
		} finally {
			nodeEvaluator.m_6802_();
		}
	}

	@Nullable
	private Path search(Node start, Map<Target, BlockPos> goals, float maxRange, int accuracy, float multiplier) {
		PriorityQueue<Node> open = new PriorityQueue<>(Comparator.comparingDouble(n -> n.f_77278_));
		start.f_77276_ = 0.0F;
		start.f_77277_ = bestH(start, goals.keySet());
		start.f_77278_ = start.f_77277_;
		open.add(start);
		start.f_77275_ = 0;
		Map<Target, Node> reached = new HashMap<>();
		int visited = 0;
		int maxVisited = (int) (maxVisitedNodes * multiplier);
		while (!open.isEmpty() && ++visited < maxVisited) {
			Node cur = open.poll();
			if (cur.f_77279_) continue;
			cur.f_77275_ = -1;
			cur.f_77279_ = true;
			for (Target t : goals.keySet()) {
				if (cur.m_77304_(t) <= accuracy) {
					reached.put(t, cur);
				}
			}
			if (!reached.isEmpty()) break;
			if (cur.m_77293_(start) >= maxRange) continue;
			int count = nodeEvaluator.m_6065_(neighbors, cur);
			for (int i = 0; i < count; i++) {
				Node nb = neighbors[i];
				float step = cur.m_77293_(nb);
				float walked = cur.f_77283_ + step;
				float g = cur.f_77276_ + step + nb.f_77281_;
				if (walked < maxRange && (!nb.m_77303_() || g < nb.f_77276_)) {
					nb.f_77283_ = walked;
					nb.f_77280_ = cur;
					nb.f_77276_ = g;
					nb.f_77277_ = bestH(nb, goals.keySet()) * 1.5F;
					nb.f_77278_ = nb.f_77276_ + nb.f_77277_;
					nb.f_77275_ = 0;
					open.add(nb);
				}
			}
		}
		Path best = null;
		if (!reached.isEmpty()) {
			for (Map.Entry<Target, Node> e : reached.entrySet()) {
				Node end = e.getKey().m_77508_() != null ? e.getKey().m_77508_() : e.getValue();
				Path p = reconstruct(end, goals.get(e.getKey()), true);
				if (best == null || p.m_77398_() < best.m_77398_()) best = p;
			}
			return best;
		}
		for (Map.Entry<Target, BlockPos> e : goals.entrySet()) {
			Node end = e.getKey().m_77508_();
			if (end == null) continue;
			Path p = reconstruct(end, e.getValue(), false);
			if (best == null || p.m_77407_() < best.m_77407_() || p.m_77407_() == best.m_77407_() && p.m_77398_() < best.m_77398_()) best = p;
		}
		return best;
	}

	private static float bestH(Node node, Set<Target> targets) {
		float best = Float.MAX_VALUE;
		for (Target t : targets) {
			float d = node.m_77293_(t);
			t.m_77503_(d, node);
			best = Math.min(best, d);
		}
		return best;
	}

	private static Path reconstruct(Node end, BlockPos target, boolean reached) {
		List<Node> nodes = new ArrayList<>();
		for (Node n = end; n != null; n = n.f_77280_) nodes.add(n);
		Collections.reverse(nodes);
		return new Path(nodes, target, reached);
	}
}
