package com.peldavik.rimcraft.work;

import com.peldavik.rimcraft.ai.job.Job;
import com.peldavik.rimcraft.ai.job.JobDef;
import com.peldavik.rimcraft.ai.job.JobDefs;
import com.peldavik.rimcraft.combat.Gear;
import com.peldavik.rimcraft.entity.ColonistEntity;
import com.peldavik.rimcraft.entity.Trait;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

/**
 * A colonist's work switches, their weariness and breaks, and the timers that
 * space out the work scans. Tick stamps are compared with the colonist's
 * tickCount, so they are not saved (it restarts on load).
 */
public class WorkSettings {

    /** Weariness gained per second of work (worn out after ten minutes). */
    private static final float WEAR = 1f / 600f;
    /** Weariness shed per second on a break, idle, or asleep. */
    private static final float BREAK_REST = 1f / 60f, IDLE_REST = 1f / 300f, SLEEP_REST = 1f / 120f;
    /** A break lasts until weariness is back down to this. */
    private static final float BREAK_END = 0.3f;
    /** How long a given-up item is ignored, and a bad tree skipped, in ticks. */
    private static final int IGNORE_TICKS = 1200, BAD_TREE_TICKS = 6000;
    /** How long the drops of a job are gathered before the area is forgotten. */
    private static final int GATHER_TICKS = 1200;

    public boolean chop, haul, doctor, fish, cook, build, mine, farm, soldier;
    public boolean firefight = true, bedRest = true, craft = true;
    /** Worn out: resting until weariness is low again. */
    public boolean onBreak;
    /** At the start of a break: store the carried goods first. */
    public boolean storeFirst;
    /** 0 fresh .. 1 worn out. */
    public float weariness;

    @Nullable public BlockPos chopCenter, fishCenter;
    /** A block the pickaxe at hand could not mine. */
    @Nullable public BlockState needPickFor;
    /** This colonist's own drops to pick up, until {@link #gatherUntil}. */
    @Nullable public AABB gatherArea;
    public int gatherUntil;
    /** Materials the current site needs, kept in the bag until {@link #keepForWorkUntil}. */
    public final Set<Item> keepForWork = new HashSet<>();
    public final Set<TagKey<Item>> keepGroupsForWork = new HashSet<>();
    public int keepForWorkUntil;
    /** Site id to the tick before which this colonist skips the site. */
    public final Map<Integer, Integer> siteSkip = new HashMap<>();
    /** Per {@link Gear.ToolKind} ordinal: next try to make, and to fetch, that tool. */
    public final int[] nextToolTry = new int[Gear.ToolKind.values().length];
    public final int[] nextToolFetch = new int[Gear.ToolKind.values().length];
    /** Game time of the next open-request check. */
    public long nextRequestDuty;

    public int nextBuildTry, nextMineTry, nextFarmTry, nextCookTry, nextStorageTry;
    public int nextHaulSearch, nextChopSearch, nextFishTry, nextPatrol, lastPatrol;
    public int nextWeaponTry, nextBuryTry, nextOrderTry, nextSaveSearch, nextOldSaveCheck;
    public int nextBandageCheck, nextBedRestTry, nextBringHome, nextFireCheck;
    public int nextLightTry, nextLightWork, nextLunchTry, nextPlantTry, nextTorchTry, nextTorchChop;

    /** Item entity id to the tick it is ignored until. */
    private final Map<Integer, Integer> ignored = new HashMap<>();
    /** Packed tree base to the tick it is skipped until. */
    private final Map<Long, Integer> badTrees = new HashMap<>();

    /** Every 20 ticks: work wears, a break, idling and sleep rest; wearing out starts a break. */
    public void tick(ColonistEntity c) {
        if (onBreak) {
            weariness = Math.max(0f, weariness - BREAK_REST);
            if (weariness <= BREAK_END) onBreak = storeFirst = false;
            return;
        }
        Job cur = c.jobs.current();
        if (cur != null && isWorkJob(cur.def) && !c.combat.isDrafted()) {
            float rate = WEAR;
            if (c.personality.has(Trait.HARD_WORKER)) rate *= 0.7f;
            if (c.personality.has(Trait.LAZY)) rate *= 1.4f;
            weariness = Math.min(1f, weariness + rate);
            if (weariness >= 1f) {
                onBreak = true;
                storeFirst = true;
            }
        } else {
            weariness = Math.max(0f, weariness - (c.isAsleep() ? SLEEP_REST : IDLE_REST));
        }
    }

    /** The jobs of the work chain; rescue and tending may interrupt them. */
    public static boolean isWorkJob(JobDef def) {
        return def == JobDefs.CHOP || def == JobDefs.HAUL || def == JobDefs.STORE || def == JobDefs.CRAFT
                || def == JobDefs.FISH || def == JobDefs.COOK || def == JobDefs.STOVE_COOK
                || def == JobDefs.BURY || def == JobDefs.SEEK_BODY || def == JobDefs.PATROL
                || def == JobDefs.FETCH || def == JobDefs.BUILD || def == JobDefs.FARM
                || def == JobDefs.PLANT_SAPLING;
    }

    /** Hurt enough to lie in bed: low health, bleeding or heavy pain. Once resting,
     *  the colonist stays until mostly healed. */
    public static boolean needsBedRest(ColonistEntity c, boolean alreadyResting) {
        float health = c.m_21223_() / c.m_21233_();
        float pain = c.injuries.pain();
        if (c.injuries.bleeding()) return true;
        return alreadyResting ? health < 0.8f || pain >= 0.2f : health < 0.5f || pain >= 0.3f;
    }

    /** Sweep this area for the colonist's own drops for a while; a live area grows. */
    public void gatherAround(AABB area, int now) {
        gatherArea = gatherArea != null && now <= gatherUntil ? gatherArea.m_82367_(area) : area;
        gatherUntil = now + GATHER_TICKS;
    }

    /** Skip an item entity that could not be reached, for a while. */
    public void ignoreItem(ItemEntity e, int now) {
        ignored.values().removeIf(until -> until <= now);
        ignored.put(e.m_19879_(), now + IGNORE_TICKS);
    }

    public boolean isIgnored(ItemEntity e, int now) {
        Integer until = ignored.get(e.m_19879_());
        return until != null && until > now;
    }

    /** Skip a tree that could not be reached, for a while. */
    public void markBadTree(BlockPos base, int now) {
        badTrees.values().removeIf(until -> until <= now);
        badTrees.put(base.m_121878_(), now + BAD_TREE_TICKS);
    }

    public boolean isBadTree(BlockPos base, int now) {
        Integer until = badTrees.get(base.m_121878_());
        return until != null && until > now;
    }

    /** Whether the stack is a material the current work wants kept in the bag. */
    public boolean keepsForWork(ItemStack s, int now) {
        if (now >= keepForWorkUntil || s.m_41619_()) return false;
        if (keepForWork.contains(s.m_41720_())) return true;
        for (TagKey<Item> group : keepGroupsForWork) {
            if (s.m_204117_(group)) return true;
        }
        return false;
    }

    public CompoundTag save() {
        CompoundTag t = new CompoundTag();
        t.m_128379_("chop", chop);
        t.m_128379_("haul", haul);
        t.m_128379_("doctor", doctor);
        t.m_128379_("fish", fish);
        t.m_128379_("cook", cook);
        t.m_128379_("build", build);
        t.m_128379_("mine", mine);
        t.m_128379_("farm", farm);
        t.m_128379_("soldier", soldier);
        t.m_128379_("firefight", firefight);
        t.m_128379_("bed_rest", bedRest);
        t.m_128379_("craft", craft);
        t.m_128379_("on_break", onBreak);
        t.m_128350_("weariness", weariness);
        if (chopCenter != null) t.m_128365_("chop_center", NbtUtils.m_129224_(chopCenter));
        if (fishCenter != null) t.m_128365_("fish_center", NbtUtils.m_129224_(fishCenter));
        return t;
    }

    /** Restores what {@link #save} wrote; a missing switch keeps its default. */
    public void load(CompoundTag t) {
        chop = bool(t, "chop", chop);
        haul = bool(t, "haul", haul);
        doctor = bool(t, "doctor", doctor);
        fish = bool(t, "fish", fish);
        cook = bool(t, "cook", cook);
        build = bool(t, "build", build);
        mine = bool(t, "mine", mine);
        farm = bool(t, "farm", farm);
        soldier = bool(t, "soldier", soldier);
        firefight = bool(t, "firefight", firefight);
        bedRest = bool(t, "bed_rest", bedRest);
        craft = bool(t, "craft", craft);
        onBreak = bool(t, "on_break", onBreak);
        weariness = Math.max(0f, Math.min(1f, t.m_128457_("weariness")));
        chopCenter = t.m_128441_("chop_center") ? NbtUtils.m_129239_(t.m_128469_("chop_center")) : null;
        fishCenter = t.m_128441_("fish_center") ? NbtUtils.m_129239_(t.m_128469_("fish_center")) : null;
    }

    private static boolean bool(CompoundTag t, String key, boolean def) {
        return t.m_128441_(key) ? t.m_128471_(key) : def;
    }
}
