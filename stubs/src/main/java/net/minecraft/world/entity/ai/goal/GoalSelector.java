// Stand-in for net.minecraft.world.entity.ai.goal.GoalSelector: runs a mob's goals by priority, one goal per control flag.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class GoalSelector {
	private final Map<Goal.Flag, WrappedGoal> lockedFlags = new EnumMap<>(Goal.Flag.class);
	private final Set<WrappedGoal> availableGoals = new LinkedHashSet<>();
	private int tickCount;

	/** addGoal */
	public void m_25352_(int priority, Goal goal) {
		availableGoals.add(new WrappedGoal(priority, goal));
	}

	/** getAvailableGoals */
	public Set<WrappedGoal> m_148105_() { return availableGoals; }

	/** tick: stops goals that may not go on, starts the best usable ones, ticks the running ones. */
	public void m_25373_() {
		tickCount++;
		for (WrappedGoal w : List.copyOf(availableGoals)) {
			if (w.m_7620_() && !w.m_8045_()) w.m_8041_();
		}
		lockedFlags.entrySet().removeIf(e -> !e.getValue().m_7620_());
		if (tickCount % 2 == 0) {
			for (WrappedGoal w : List.copyOf(availableGoals)) {
				if (w.m_7620_() || !replaceable(w) || !w.m_8036_()) continue;
				for (Goal.Flag flag : w.m_7684_()) {
					WrappedGoal old = lockedFlags.get(flag);
					if (old != null) old.m_8041_();
					lockedFlags.put(flag, w);
				}
				w.m_8056_();
			}
		}
		for (WrappedGoal w : List.copyOf(availableGoals)) {
			if (w.m_7620_() && (w.m_183429_() || tickCount % 2 == 0)) w.m_8037_();
		}
	}

	private boolean replaceable(WrappedGoal w) {
		for (Goal.Flag f : w.m_7684_()) {
			WrappedGoal old = lockedFlags.get(f);
			if (old != null && !old.m_26002_(w)) return false;
		}
		return true;
	}
}
