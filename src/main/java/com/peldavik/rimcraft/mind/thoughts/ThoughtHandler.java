package com.peldavik.rimcraft.mind.thoughts;

import com.peldavik.rimcraft.entity.ColonistEntity;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;

/**
 * Owns a pawn's mood model:
 *
 * <ul>
 *   <li><b>Situational thoughts</b> – recomputed every few seconds by code
 *       workers ({@link ThoughtWorkers}). Transient, always up to date,
 *       removed the moment their cause disappears.</li>
 *   <li><b>Memories</b> – gained from events, apply for {@code durationDays}
 *       or until displaced.</li>
 * </ul>
 *
 * The total mood is the sum of all active offsets, grouped per def and stage,
 * with stacked copies weakened by the def's stacked effect multiplier.
 */
public class ThoughtHandler {

    private final ColonistEntity pawn;
    private final List<ThoughtMemory> memories = new ArrayList<>();
    /** def id → current stage (situational only, rebuilt by {@link #tick()}). */
    private final Map<String, Integer> situational = new HashMap<>();

    public ThoughtHandler(ColonistEntity pawn) {
        this.pawn = pawn;
    }

    /** Does its work every 60 ticks (3 s): ages memories and recomputes situational thoughts. */
    public void tick() {
        // Work only happens when f_19797_ is a multiple of 60; the aging below assumes exactly
        // this cadence.
        if (pawn.f_19797_ % 60 != 0) return;

        // Keep the 60 here equal to the cadence above, or memories age and decay at the wrong
        // speed.
        for (ThoughtMemory m : memories) { // age by exactly one cadence (60)
            m.age += 60;
            m.decay(60);
        }
        // Expiry runs after aging, so a memory that passes its limit on this run never reaches the
        // totals.
        memories.removeIf(ThoughtMemory::expired);

        // Rebuilt from scratch every run, so a thought whose cause is gone disappears without any
        // removal step.
        situational.clear();
        for (ThoughtDef def : ThoughtDef.all()) {
            if (def.worker == null) continue;
            int st = ThoughtWorkers.stageFor(def.worker, pawn); // -1 = thought inactive
            // Only stages that exist in the def are kept, which lets moodEntries dereference
            // def.stage(st) without a null check.
            if (st >= 0 && def.stage(st) != null) situational.put(def.id, st);
        }
    }

    /** Adds a memory; stacks respect {@code stack_limit} (oldest displaced).
     *  Defs with {@code max_cumulated_opinion} instead merge per other (capped). */
    @Nullable
    public ThoughtMemory gainMemory(String defId, int stage, @Nullable UUID other, @Nullable String otherName) {
        ThoughtDef def = ThoughtDef.get(defId);
        // An unknown def or a missing stage adds nothing and returns null.
        if (def == null || def.stage(stage) == null) return null;

        // Cumulative defs about a known other merge into the first matching memory instead of
        // stacking. With a cap of 30, 25 plus 10 gives 30. The merged memory keeps its original
        // stage and has its age reset.
        if (def.maxCumulatedOpinion > 0 && other != null) {
            for (ThoughtMemory m : memories) {
                if (m.def == def && other.equals(m.other)) {
                    m.cumulated = Math.min(def.maxCumulatedOpinion, m.cumulated + def.stage(stage).opinion());
                    m.age = 0;
                    return m;
                }
            }
        }

        List<ThoughtMemory> same = new ArrayList<>();
        int samePerOther = 0;
        for (ThoughtMemory m : memories) {
            if (m.def == def) {
                same.add(m);
                // samePerOther can only be non-zero when other is non-null, which makes the
                // other.equals below safe.
                if (other != null && other.equals(m.other)) samePerOther++;
            }
        }
        // once either stack cap is reached, the oldest copy makes room
        if (same.size() >= def.stackLimit || samePerOther >= def.stackLimitPerOther) {
            // When the per-other cap is hit, only copies about that same other are candidates for
            // eviction; otherwise the oldest copy of the def is evicted.
            if (samePerOther > 0 && samePerOther >= def.stackLimitPerOther) same.removeIf(m -> !other.equals(m.other));
            // The sort is by age, oldest first. The sort is stable, so among equal ages the
            // earlier copy in the list goes first. Only one copy is removed per gain.
            same.sort(java.util.Comparator.<ThoughtMemory>comparingInt(m -> m.age).reversed());
            memories.remove(same.get(0));
        }
        ThoughtMemory m = new ThoughtMemory(def, stage, other, otherName);
        // Cumulative defs gained without an other skip the merge and start a fresh memory seeded
        // with the stage opinion.
        if (def.maxCumulatedOpinion > 0) m.cumulated = def.stage(stage).opinion();
        memories.add(m);
        return m;
    }

    public ThoughtMemory gainMemory(String defId) {
        return gainMemory(defId, 0, null, null);
    }

    /** Removes every memory of a def. */
    public void removeMemories(String defId) {
        ThoughtDef def = ThoughtDef.get(defId);
        // An unknown id yields a null def, which matches no memory, so nothing is removed.
        memories.removeIf(m -> m.def == def);
    }

    public boolean hasMemory(String defId, @Nullable UUID other) {
        ThoughtDef def = ThoughtDef.get(defId);
        for (ThoughtMemory m : memories) {
            // A null other matches every memory of the def.
            if (m.def == def && (other == null || other.equals(m.other))) return true;
        }
        return false;
    }

    /** Removes all memories of a def about a given pawn. */
    public boolean removeMemoriesAbout(String defId, UUID other) {
        ThoughtDef def = ThoughtDef.get(defId);
        return memories.removeIf(m -> m.def == def && other.equals(m.other));
    }

    // ---- totals ----------------------------------------------------------

    public record Entry(ThoughtDef def, int stage, float mood, int count, @Nullable String otherName) { }

    /** One entry per def and stage, stacked copies diminished, sorted by |mood|. */
    public List<Entry> moodEntries() {
        // Insertion order is kept (memories first, then situational), and the stable sort below
        // preserves it for entries with equal |mood|.
        Map<String, List<Float>> groups = new java.util.LinkedHashMap<>();
        Map<String, ThoughtDef> defs = new HashMap<>();
        Map<String, Integer> stages = new HashMap<>();
        for (ThoughtMemory m : memories) {
            float off = m.moodOffset(); // faded + stage lookup in one call
            // Copies faded to zero are skipped, so they do not count toward the stack.
            if (off == 0) continue;
            String key = m.def.id + "#" + m.stage;
            groups.computeIfAbsent(key, k -> new ArrayList<>()).add(off);
            defs.put(key, m.def);
            stages.put(key, m.stage);
        }
        situational.forEach((id, st) -> {
            ThoughtDef def = ThoughtDef.get(id);
            float off = def.stage(st).mood();
            // The expectations thought takes its mood from the pawn; the stage's JSON mood is
            // ignored.
            if (def.worker.equals("expectations")) off = pawn.expectationsMood();
            if (off == 0) return;
            String key = id + "#" + st;
            groups.computeIfAbsent(key, k -> new ArrayList<>()).add(off);
            defs.put(key, def);
            stages.put(key, st);
        });

        List<Entry> out = new ArrayList<>();
        groups.forEach((key, list) -> {
            ThoughtDef def = defs.get(key);
            float sum = 0, factorSum = 0, factor = 1;
            // The average is scaled by a geometric factor sum. Three copies of -10 with a
            // multiplier of 0.75: the average is -10, the factors are 1 + 0.75 + 0.5625 = 2.3125,
            // so the group mood is -23.125.
            for (float v : list) { sum += v; factorSum += factor; factor *= def.stackedEffectMultiplier; }
            float group = (sum / list.size()) * factorSum;
            // otherName is always null in mood entries.
            out.add(new Entry(def, stages.get(key), group, list.size(), null));
        });
        out.sort(java.util.Comparator.<Entry>comparingDouble(e -> Math.abs(e.mood())).reversed());
        return out;
    }

    public float totalMoodOffset() {
        float t = 0;
        // Each call rebuilds every group from scratch.
        for (Entry e : moodEntries()) t += e.mood();
        return t;
    }

    /** Total opinion of {@code other}: social memories about them plus
     *  {@link #SHARED_INTEREST_OPINION} per shared interest, clamped ±100. */
    public int opinionOf(UUID other) {
        float t = 0;
        for (ThoughtMemory m : memories) {
            // Only social memories about this other count; cumulative defs contribute their
            // cumulated value without fading.
            if (m.def.social && other.equals(m.other)) t += m.opinionOffset();
        }
        Acquaintance a = acquaintances.get(other);
        if (a != null) t += SHARED_INTEREST_OPINION * a.shared;
        // Rounded first, then clamped to [-100, 100]. The individual reasons below are not
        // clamped.
        return Math.max(-100, Math.min(100, Math.round(t)));
    }

    public record Reason(String labelKey, int value) { }

    /** Opinion breakdown for the tooltip: one row per stage label (summed over the
     *  other's memories), plus the shared-interests line, sorted by |weight|. */
    public List<Reason> opinionReasons(UUID other) {
        java.util.Map<String, Float> sums = new java.util.LinkedHashMap<>();
        for (ThoughtMemory m : memories) {
            if (!m.def.social || !other.equals(m.other)) continue;
            float v = m.opinionOffset();
            if (v == 0) continue;
            // Rows are keyed by label key, so different defs or stages that share a label merge
            // into one row.
            sums.merge(m.def.stage(m.stage).labelKey(), v, Float::sum);
        }
        List<Reason> out = new ArrayList<>();
        // Each row is rounded on its own and rows rounding to 0 are dropped, so the rows need not
        // add up to opinionOf.
        sums.forEach((k, v) -> { if (Math.round(v) != 0) out.add(new Reason(k, Math.round(v))); });
        Acquaintance a = acquaintances.get(other);
        if (a != null && a.shared > 0) {
            out.add(new Reason("rimcraft.ui.social.reason.shared", SHARED_INTEREST_OPINION * a.shared));
        }
        out.sort(java.util.Comparator.<Reason>comparingInt(r -> Math.abs(r.value())).reversed());
        return out;
    }

    // ---- acquaintances & opinions from interests -------------------------

    /** Opinion per shared interest. */
    public static final int SHARED_INTEREST_OPINION = 5;

    /** Someone this pawn has met, with the number of interests they share. */
    public static final class Acquaintance {
        public String name;
        public int shared;
        Acquaintance(String name, int shared) { this.name = name; this.shared = shared; }
    }

    private final java.util.Map<UUID, Acquaintance> acquaintances = new java.util.LinkedHashMap<>();

    /** Records (or refreshes) who was just met, with how many interests they share. */
    public void meet(UUID other, String name, int sharedInterests) {
        Acquaintance a = acquaintances.get(other);
        // Meeting again overwrites both the name and the shared count.
        if (a == null) acquaintances.put(other, new Acquaintance(name, sharedInterests));
        else { a.name = name; a.shared = sharedInterests; }
    }

    public void forget(UUID other) { acquaintances.remove(other); }

    public int sharedInterests(UUID other) {
        Acquaintance a = acquaintances.get(other);
        return a == null ? 0 : a.shared;
    }

    /** Everybody this pawn knows: acquaintances plus people who left social memories. */
    public java.util.Map<UUID, String> knownOthers() {
        java.util.Map<UUID, String> out = new java.util.LinkedHashMap<>();
        acquaintances.forEach((id, a) -> out.put(id, a.name));
        for (ThoughtMemory m : memories) {
            // Names from memories override acquaintance names, and later memories win. A memory
            // without a name shows "?".
            if (m.def.social && m.other != null) out.put(m.other, m.otherName == null ? "?" : m.otherName);
        }
        return out;
    }

    public net.minecraft.nbt.ListTag saveAcquaintances() {
        net.minecraft.nbt.ListTag list = new net.minecraft.nbt.ListTag();
        acquaintances.forEach((id, a) -> {
            net.minecraft.nbt.CompoundTag t = new net.minecraft.nbt.CompoundTag();
            t.m_128362_("id", id);
            t.m_128359_("name", a.name);
            t.m_128405_("shared", a.shared);
            list.add(t);
        });
        return list;
    }

    public void loadAcquaintances(net.minecraft.nbt.ListTag list) {
        acquaintances.clear();
        for (int i = 0; i < list.size(); i++) {
            net.minecraft.nbt.CompoundTag t = list.m_128728_(i);
            // Entries without an id are skipped.
            if (!t.m_128403_("id")) continue;
            acquaintances.put(t.m_128342_("id"),
                    new Acquaintance(t.m_128461_("name"), t.m_128451_("shared")));
        }
    }

    // ---- persistence -----------------------------------------------------

    public net.minecraft.nbt.ListTag save() {
        net.minecraft.nbt.ListTag list = new net.minecraft.nbt.ListTag();
        for (ThoughtMemory m : memories) list.add(m.save());
        return list;
    }

    public void load(net.minecraft.nbt.ListTag list) {
        memories.clear();
        for (int i = 0; i < list.size(); i++) {
            ThoughtMemory m = ThoughtMemory.load(list.m_128728_(i));
            // Memories whose def is gone are dropped silently, so the next save loses them.
            if (m != null) memories.add(m); // null = def no longer loaded
        }
    }

    public static net.minecraft.nbt.ListTag emptyList() { return new net.minecraft.nbt.ListTag(); }
    public static int listType() { return 10; } // NbtType COMPOUND

    /** Debug hook. */
    public net.minecraft.nbt.CompoundTag debugTag() {
        net.minecraft.nbt.CompoundTag t = new net.minecraft.nbt.CompoundTag();
        t.m_128405_("memories", memories.size());
        t.m_128405_("situational", situational.size());
        return t;
    }
}
