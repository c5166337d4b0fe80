package com.peldavik.rimcraft.ai;

import com.peldavik.rimcraft.ai.job.Job;
import com.peldavik.rimcraft.ai.job.JobDefs;
import com.peldavik.rimcraft.dialogue.Dialogue;
import com.peldavik.rimcraft.entity.ColonistEntity;
import com.peldavik.rimcraft.work.Crafting;
import com.peldavik.rimcraft.work.WorkSettings;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;

/**
 * Stubborn-loop guard. A colonist that keeps picking the SAME job against
 * the same thing — fetch X → drop → pick up X again — burns ticks in a circle.
 *
 * We keep, per colonist, how many times each JOB-KEY was started lately, and how many times
 * it FAILED lately. When a key is hit too often in a short window, the colonist sets that key aside
 * for a long cooldown: `isBlocked(job)` says no until the tick passes, and the other work
 * scans are backed off too. The intent: "I can't make this work — I'll find something else."
 */
public class LoopGuard {

    /** Window before old events expire, in ticks (2 min). */
    private static final int WINDOW = 2400;
    /** Starts of the same key inside the window that triggers blocking. */
    private static final int MAX_STARTS = 6;
    /** Failures of the same key inside the window that triggers blocking. */
    private static final int MAX_FAILS = 3;
    /** How long a blocked key stays blocked, in ticks (3 min). */
    private static final int BLOCK = 3600;
    /** Back-off applied to the work scans, in ticks (1 min). */
    private static final int BACK_OFF = 1200;

    private final ColonistEntity pawn;
    private record Event(String key, int tick) {}
    private final Deque<Event> starts = new ArrayDeque<>();
    private final Deque<Event> fails = new ArrayDeque<>();
    /** job-key → tick until which it's blocked. */
    private final Map<String, Integer> blocked = new HashMap<>();

    public LoopGuard(ColonistEntity pawn) { this.pawn = pawn; }

    /** Jobs whose START we count. */
    private static boolean watched(Job j) {
        return j.def == JobDefs.FETCH || j.def == JobDefs.CRAFT || j.def == JobDefs.EQUIP;
    }

    /** Jobs whose FAILURES we count. */
    private static boolean watchedFails(Job j) {
        return watched(j) || j.def == JobDefs.STORE || j.def == JobDefs.HAUL;
    }

    /** The “subject” of a job: the same key = the same fruitless goal. */
    public static String keyOf(Job j) {
        StringBuilder sb = new StringBuilder(j.def.id());
        if (j.targetPos != null) sb.append('@').append(j.targetPos.m_121878_());
        if (j.data instanceof Crafting.Plan p) sb.append('#').append(p.goal.m_41720_());
        if (j.item != null && !j.item.m_41619_()) sb.append('/').append(j.item.m_41720_());
        return sb.toString();
    }

    /** Is this job set aside right now? */
    public boolean isBlocked(Job j) {
        // Fast path: only watched and watchedFails jobs ever get blocked, so any other job skips
        // the map lookup.
        if (!watchedFails(j) || blocked.isEmpty()) return false;
        Integer until = blocked.get(keyOf(j));
        if (until == null) return false;
        // Expired blocks are removed only when queried. Keys never checked again stay in the map.
        if (until <= pawn.f_19797_) { blocked.remove(keyOf(j)); return false; }   // timed out — retry
        return true;
    }

    /** Count a job start; returns false if the key just got blocked (don't start this job). */
    public boolean onStart(Job j) {
        if (!watched(j)) return true;
        String key = keyOf(j);
        // Pruning only drops from the front. It relies on events being appended in non-decreasing
        // tick order. An event exactly WINDOW ticks old is kept.
        prune(starts);
        // n starts at 1 to count this start, so the sixth start of one key inside the window (five
        // earlier plus this one) blocks it.
        int n = 1;
        for (Event e : starts) if (e.key().equals(key)) n++;
        // The event is queued before blocking, but block() then clears every event of this key, so
        // the count restarts at zero once the block ends.
        starts.addLast(new Event(key, pawn.f_19797_));
        if (n >= MAX_STARTS) { block(key); return false; }
        return true;
    }

    /** Count a job failure; after MAX_FAILS within the window, block the key. */
    public void onFailed(Job j) {
        if (!watchedFails(j)) return;
        String key = keyOf(j);
        prune(fails);
        int n = 1;
        for (Event e : fails) if (e.key().equals(key)) n++;
        fails.addLast(new Event(key, pawn.f_19797_));
        // The third failure of one key inside the window blocks it.
        if (n >= MAX_FAILS) block(key);
    }

    private void prune(Deque<Event> q) {
        while (!q.isEmpty() && pawn.f_19797_ - q.peekFirst().tick() > WINDOW) q.pollFirst();
    }

    private void block(String key) {
        blocked.put(key, pawn.f_19797_ + BLOCK);
        // Clearing the key's history means the key is not re-blocked the moment its cooldown ends.
        starts.removeIf(e -> e.key().equals(key));
        fails.removeIf(e -> e.key().equals(key));
        // also back off the other work scans
        WorkSettings w = pawn.work;
        int t = pawn.f_19797_ + BACK_OFF;
        // Math.max never moves a later scan time earlier.
        w.nextBuildTry = Math.max(w.nextBuildTry, t);
        w.nextMineTry = Math.max(w.nextMineTry, t);
        w.nextFarmTry = Math.max(w.nextFarmTry, t);
        w.nextCookTry = Math.max(w.nextCookTry, t);
        w.nextStorageTry = Math.max(w.nextStorageTry, t);
        w.nextHaulSearch = Math.max(w.nextHaulSearch, t);
        w.keepForWorkUntil = 0;
        Dialogue.bark(pawn, "going_in_circles", 2400);
        if (pawn.debugThink) pawn.debugLog("[loop] set aside " + key);
    }
}
