package com.peldavik.rimcraft.ai.think;

import com.google.gson.JsonObject;
import com.peldavik.rimcraft.ai.Schedule;
import com.peldavik.rimcraft.ai.job.Job;
import com.peldavik.rimcraft.defs.JsonUtil;
import com.peldavik.rimcraft.entity.ColonistEntity;
import com.peldavik.rimcraft.mind.needs.Need;
import com.peldavik.rimcraft.mind.needs.NeedFood;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Random;

import javax.annotation.Nullable;

/** The built-in think nodes; each is configured from its JSON object (priority_sorter min_priority, need threshold, ...). */
public final class ThinkNodes {
    private ThinkNodes() {}

    /** Fallback ladder: children run in order, first job issues. */
    public static class Priority extends ThinkNode {
        @Override public Job tryIssueJob(ColonistEntity pawn) {
            for (ThinkNode c : children) {
                Job job = c.tryIssueJob(pawn);
                // A blocked job counts as no job here too, so the next child gets its turn.
                // Returns null only when no child yields an unblocked job.
                if (job != null && !pawn.jobs.loops.isBlocked(job)) return job;
            }
            return null;
        }

        @Override public float getPriority(ColonistEntity pawn) {
            // Starts at 0, so a node with no children, or with only non-positive children, reports
            // 0. PrioritySorter always skips a 0.
            float best = 0;
            for (ThinkNode c : children) best = Math.max(best, c.getPriority(pawn));
            return best;
        }
    }

    /** Re-sorts children by getPriority every decision and issues from the best one above zero and min_priority. */
    public static class PrioritySorter extends ThinkNode {
        private float minPriority;

        @Override public void configure(JsonObject json) { minPriority = JsonUtil.f(json, "min_priority", 0f); }

        @Override public Job tryIssueJob(ColonistEntity pawn) {
            // The sort is stable and keeps the order it is handed, so shuffling
            // first puts equal-priority branches in a random order.
            List<ThinkNode> sorted = new ArrayList<>(children);
            Collections.shuffle(sorted, new Random(pawn.m_217043_().m_188505_()));
            // Descending order by negating the priority. The loop calls getPriority again rather
            // than reusing the value the sort saw.
            sorted.sort(Comparator.<ThinkNode>comparingDouble(n -> -n.getPriority(pawn)));
            for (ThinkNode child : sorted) {
                float p = child.getPriority(pawn);
                // Zero and negative priorities are always skipped, even when min_priority is
                // configured below zero.
                if (p <= 0 || p < minPriority) continue;
                Job job = child.tryIssueJob(pawn);
                // A blocked job counts as no job: fall through to the next branch.
                if (job != null && pawn.jobs.loops.isBlocked(job)) job = null;
                trace(pawn, child.type + " priority " + p + (job == null ? " -> no job" : " -> " + job.def.id()));
                if (job != null) return job;
            }
            return null;
        }
    }

    /** Active iff the condition holds (flipped by invert); otherwise issues nothing and has priority 0. */
    public abstract static class Conditional extends Priority {
        protected boolean invert;

        @Override public void configure(JsonObject json) { invert = JsonUtil.b(json, "invert", false); }

        protected abstract boolean satisfied(ColonistEntity pawn);

        /**
         * An exclusive-or: with invert true, an unsatisfied condition makes the node active, and a
         * satisfied one makes it inactive.
         */
        private boolean active(ColonistEntity pawn) { return satisfied(pawn) != invert; }

        @Override public Job tryIssueJob(ColonistEntity pawn) {
            return active(pawn) ? super.tryIssueJob(pawn) : null;
        }

        @Override public float getPriority(ColonistEntity pawn) {
            return active(pawn) ? super.getPriority(pawn) : 0f;
        }
    }

    /** True while the food need reports malnourishment. */
    public static class ConditionalStarving extends Conditional {
        @Override protected boolean satisfied(ColonistEntity pawn) {
            NeedFood f = pawn.needs.food();
            // A pawn without a food need never counts as starving, so an inverted node is always
            // active for it.
            return f != null && f.isMalnourished();
        }
    }

    /** True while the named need sits below the threshold. */
    public static class ConditionalNeedBelow extends Conditional {
        private String need = "rimcraft:joy";
        private float threshold = 0.5f;

        @Override public void configure(JsonObject json) {
            // Reads invert before the node's own keys.
            super.configure(json);
            need = JsonUtil.s(json, "need", need);
            threshold = JsonUtil.f(json, "threshold", threshold);
        }

        @Override protected boolean satisfied(ColonistEntity pawn) {
            // Only the first need whose def id matches is checked, and the comparison is strict:
            // with threshold 0.5 a need at exactly 0.5 is not below. If no need matches, the
            // result is false.
            for (Need n : pawn.needs.all()) if (n.def.id.equals(need)) return n.percent() < threshold;
            return false;
        }
    }

    /** True while the pawn's schedule is in the named assignment. */
    public static class ConditionalSchedule extends Conditional {
        private Schedule.Assignment assignment = Schedule.Assignment.ANYTHING;

        @Override public void configure(JsonObject json) {
            super.configure(json);
            // The name is upper-cased before lookup, so "anything" maps to ANYTHING. A name with
            // no matching constant makes valueOf throw, which fails configure.
            assignment = Schedule.Assignment.valueOf(JsonUtil.s(json, "assignment", "anything").toUpperCase());
        }

        @Override protected boolean satisfied(ColonistEntity pawn) {
            return pawn.schedule.current(pawn.m_9236_()) == assignment;
        }
    }

    /** Issues nothing. */
    public static class Nothing extends ThinkNode {
        @Override @Nullable public Job tryIssueJob(ColonistEntity pawn) { return null; }
    }
}
