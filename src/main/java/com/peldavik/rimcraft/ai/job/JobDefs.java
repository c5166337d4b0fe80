/*
 * Holds the single, process-wide set of job types. bootstrap builds one JobDef per kind and stores
 * each in a map keyed by its id and also in a public static field, so callers can look a type up
 * by string or compare against the constant. Everything here is static and filled in only by
 * bootstrap, which must run before any field or lookup is used. Each def pairs a report key with a
 * driver constructor and a casual flag, which the job tracker reads when deciding whether a
 * running job may be displaced.
 */
package com.peldavik.rimcraft.ai.job;

import com.peldavik.rimcraft.ai.jobs.AdmireDriver;
import com.peldavik.rimcraft.ai.jobs.BandageDriver;
import com.peldavik.rimcraft.ai.jobs.BuryDriver;
import com.peldavik.rimcraft.ai.jobs.CalmDriver;
import com.peldavik.rimcraft.ai.jobs.ChopDriver;
import com.peldavik.rimcraft.ai.jobs.CookDriver;
import com.peldavik.rimcraft.ai.jobs.CraftDriver;
import com.peldavik.rimcraft.ai.jobs.DrinkDriver;
import com.peldavik.rimcraft.ai.jobs.EatDriver;
import com.peldavik.rimcraft.ai.jobs.EquipDriver;
import com.peldavik.rimcraft.ai.jobs.ExtinguishDriver;
import com.peldavik.rimcraft.ai.jobs.FarmDriver;
import com.peldavik.rimcraft.ai.jobs.FetchDriver;
import com.peldavik.rimcraft.ai.jobs.FightDriver;
import com.peldavik.rimcraft.ai.jobs.FishDriver;
import com.peldavik.rimcraft.ai.jobs.FleeDriver;
import com.peldavik.rimcraft.ai.jobs.GoSafeDriver;
import com.peldavik.rimcraft.ai.jobs.HangOutDriver;
import com.peldavik.rimcraft.ai.jobs.HaulDriver;
import com.peldavik.rimcraft.ai.jobs.HitPostDriver;
import com.peldavik.rimcraft.ai.jobs.LongTalkDriver;
import com.peldavik.rimcraft.ai.jobs.MusicDriver;
import com.peldavik.rimcraft.ai.jobs.PatrolDriver;
import com.peldavik.rimcraft.ai.jobs.PetAnimalDriver;
import com.peldavik.rimcraft.ai.jobs.PlantSaplingDriver;
import com.peldavik.rimcraft.ai.jobs.ReadDriver;
import com.peldavik.rimcraft.ai.jobs.RescueDriver;
import com.peldavik.rimcraft.ai.jobs.SeekBodyDriver;
import com.peldavik.rimcraft.ai.jobs.SitDriver;
import com.peldavik.rimcraft.ai.jobs.SiteWorkDriver;
import com.peldavik.rimcraft.ai.jobs.SkygazeDriver;
import com.peldavik.rimcraft.ai.jobs.SleepDriver;
import com.peldavik.rimcraft.ai.jobs.SnowFigureDriver;
import com.peldavik.rimcraft.ai.jobs.SnowballDriver;
import com.peldavik.rimcraft.ai.jobs.SocializeDriver;
import com.peldavik.rimcraft.ai.jobs.StoreDriver;
import com.peldavik.rimcraft.ai.jobs.StoveCookDriver;
import com.peldavik.rimcraft.ai.jobs.StrategyGameDriver;
import com.peldavik.rimcraft.ai.jobs.SwimDriver;
import com.peldavik.rimcraft.ai.jobs.TendDriver;
import com.peldavik.rimcraft.ai.jobs.VisitTombDriver;
import com.peldavik.rimcraft.ai.jobs.WalkJoyDriver;
import com.peldavik.rimcraft.ai.jobs.WalkTogetherDriver;
import com.peldavik.rimcraft.ai.jobs.WanderDriver;
import com.peldavik.rimcraft.mind.mental.BreakdownDriver;

import java.util.HashMap;
import java.util.Map;

/**
 * Global job type registry.
 */
public final class JobDefs {

    /**
     * Static-only holder; the private constructor keeps it from being instantiated.
     */
    private JobDefs() {
    }

    /**
     * Lookup table from JobDef.id to its definition; a second registration with the same id
     * replaces the first, because HashMap.put overwrites.
     */
    private static final Map<String, JobDef> DEFS = new HashMap<>();

    /**
     * Each constant stays null until bootstrap assigns it. The tracker compares defs by identity
     * (for example curJob.def == JobDefs.CHOP), so a job matches a constant only if it was built
     * from the very instance stored here.
     */
    public static JobDef EAT;
    public static JobDef SLEEP;
    public static JobDef WANDER;
    public static JobDef WALK_JOY;
    public static JobDef SKYGAZE;
    public static JobDef SOCIALIZE;
    public static JobDef FIGHT;
    public static JobDef FLEE;
    public static JobDef EQUIP;
    public static JobDef CHOP;
    public static JobDef HAUL;
    public static JobDef STORE;
    public static JobDef HANG_OUT;
    public static JobDef ADMIRE;
    public static JobDef PET_ANIMAL;
    public static JobDef SWIM;
    public static JobDef SNOWBALL;
    public static JobDef SNOW_FIGURE;
    public static JobDef CRAFT;
    public static JobDef WALK_TOGETHER;
    public static JobDef RESCUE;
    public static JobDef TEND;
    public static JobDef GO_SAFE;
    public static JobDef FISH;
    public static JobDef COOK;
    public static JobDef STOVE_COOK;
    public static JobDef BURY;
    public static JobDef PATROL;
    public static JobDef VISIT_TOMB;
    public static JobDef SEEK_BODY;
    public static JobDef FETCH;
    public static JobDef BUILD;
    public static JobDef FARM;
    public static JobDef SIT;
    public static JobDef READ;
    public static JobDef MUSIC;
    public static JobDef HIT_POST;
    public static JobDef STRATEGY;
    public static JobDef DRINK;
    public static JobDef BREAKDOWN;
    public static JobDef EXTINGUISH;
    public static JobDef PLANT_SAPLING;
    public static JobDef CALM;
    public static JobDef MAKE_BANDAGES;
    public static JobDef LONG_TALK;

    /**
     * Stores the def under its id and returns the same instance, so bootstrap can register and
     * assign a field in one expression. There is no duplicate check: registering "eat" twice
     * leaves the map pointing at the later def.
     */
    public static JobDef register(JobDef def) {
        DEFS.put(def.id(), def);
        return def;
    }

    /**
     * Returns null for an id that was never registered, or for any id before bootstrap has run, so
     * callers resolving ids from data need a null check.
     */
    public static JobDef get(String id) {
        return DEFS.get(id);
    }

    /**
     * Creates and registers every built-in type, 45 in all: 18 are flagged casual, such as wander,
     * swim, read and drink, and 27 are not. Running it again would build fresh instances and
     * rebind each field, so jobs already holding the earlier defs would no longer be == to the
     * constants.
     */
    public static void bootstrap() {
        // The driver argument is a constructor reference. The tracker applies it to (pawn, job)
        // each time a job of this type starts, so every run gets its own driver instance with its
        // own toil list.
        EAT = register(new JobDef("eat", "rimcraft.job.eat", EatDriver::new, false));
        SLEEP = register(new JobDef("sleep", "rimcraft.job.sleep", SleepDriver::new, false));
        // Casual is true, so while a wander job runs, the tracker's periodic check may end it in
        // favour of any non-casual job the think tree offers, or in favour of a rescue or tend
        // job.
        WANDER = register(new JobDef("wander", "rimcraft.job.wander", WanderDriver::new, true));
        WALK_JOY = register(new JobDef("walk_joy", "rimcraft.job.walk_joy", WalkJoyDriver::new, true));
        SKYGAZE = register(new JobDef("skygaze", "rimcraft.job.skygaze", SkygazeDriver::new, true));
        SOCIALIZE = register(new JobDef("socialize", "rimcraft.job.socialize", SocializeDriver::new, true));
        // Non-casual, so the tracker's casual-override step never replaces a running fight with
        // another tree job; whether rescue or tend may still pre-empt it depends on
        // WorkSettings.isWorkJob.
        FIGHT = register(new JobDef("fight", "rimcraft.job.fight", FightDriver::new, false));
        FLEE = register(new JobDef("flee", "rimcraft.job.flee", FleeDriver::new, false));
        EQUIP = register(new JobDef("equip", "rimcraft.job.equip", EquipDriver::new, false));
        // Chop, together with haul and fish, is singled out by identity in the tracker's night
        // check and ends when the pawn must stay safe and is not.
        CHOP = register(new JobDef("chop", "rimcraft.job.chop", ChopDriver::new, false));
        HAUL = register(new JobDef("haul", "rimcraft.job.haul", HaulDriver::new, false));
        STORE = register(new JobDef("store", "rimcraft.job.store", StoreDriver::new, false));
        HANG_OUT = register(new JobDef("hang_out", "rimcraft.job.hang_out", HangOutDriver::new, true));
        ADMIRE = register(new JobDef("admire", "rimcraft.job.admire", AdmireDriver::new, true));
        PET_ANIMAL = register(new JobDef("pet_animal", "rimcraft.job.pet_animal", PetAnimalDriver::new, true));
        SWIM = register(new JobDef("swim", "rimcraft.job.swim", SwimDriver::new, true));
        SNOWBALL = register(new JobDef("snowball", "rimcraft.job.snowball", SnowballDriver::new, true));
        SNOW_FIGURE = register(new JobDef("snow_figure", "rimcraft.job.snow_figure", SnowFigureDriver::new, true));
        CRAFT = register(new JobDef("craft", "rimcraft.job.craft", CraftDriver::new, false));
        WALK_TOGETHER = register(new JobDef("walk_together", "rimcraft.job.walk_together", WalkTogetherDriver::new, true));
        RESCUE = register(new JobDef("rescue", "rimcraft.job.rescue", RescueDriver::new, false));
        TEND = register(new JobDef("tend", "rimcraft.job.tend", TendDriver::new, false));
        GO_SAFE = register(new JobDef("go_safe", "rimcraft.job.go_safe", GoSafeDriver::new, false));
        FISH = register(new JobDef("fish", "rimcraft.job.fish", FishDriver::new, false));
        COOK = register(new JobDef("cook", "rimcraft.job.cook", CookDriver::new, false));
        STOVE_COOK = register(new JobDef("stove_cook", "rimcraft.job.stove_cook", StoveCookDriver::new, false));
        BURY = register(new JobDef("bury", "rimcraft.job.bury", BuryDriver::new, false));
        PATROL = register(new JobDef("patrol", "rimcraft.job.patrol", PatrolDriver::new, false));
        SEEK_BODY = register(new JobDef("seek_body", "rimcraft.job.seek_body", SeekBodyDriver::new, false));
        VISIT_TOMB = register(new JobDef("visit_tomb", "rimcraft.job.visit_tomb", VisitTombDriver::new, true));
        FETCH = register(new JobDef("fetch", "rimcraft.job.fetch", FetchDriver::new, false));
        BUILD = register(new JobDef("build", "rimcraft.job.build", SiteWorkDriver::new, false));
        FARM = register(new JobDef("farm", "rimcraft.job.farm", FarmDriver::new, false));
        SIT = register(new JobDef("sit", "rimcraft.job.sit", SitDriver::new, true));
        READ = register(new JobDef("read", "rimcraft.job.read", ReadDriver::new, true));
        MUSIC = register(new JobDef("music", "rimcraft.job.music", MusicDriver::new, true));
        HIT_POST = register(new JobDef("hit_post", "rimcraft.job.hit_post", HitPostDriver::new, true));
        STRATEGY = register(new JobDef("strategy", "rimcraft.job.strategy", StrategyGameDriver::new, true));
        DRINK = register(new JobDef("drink", "rimcraft.job.drink", DrinkDriver::new, true));
        // Breakdown's driver comes from the mental package. While the pawn's mental state is
        // active, the tracker takes jobs from it and skips all override checks.
        BREAKDOWN = register(new JobDef("breakdown", "rimcraft.job.breakdown", BreakdownDriver::new, false));
        EXTINGUISH = register(new JobDef("extinguish", "rimcraft.job.extinguish", ExtinguishDriver::new, false));
        PLANT_SAPLING = register(new JobDef("plant_sapling", "rimcraft.job.plant_sapling", PlantSaplingDriver::new, false));
        CALM = register(new JobDef("calm", "rimcraft.job.calm", CalmDriver::new, false));
        MAKE_BANDAGES = register(new JobDef("make_bandages", "rimcraft.job.make_bandages", BandageDriver::new, false));
        // Long talk is non-casual, unlike socialize and walk_together, so once started the
        // casual-override step does not displace it.
        LONG_TALK = register(new JobDef("long_talk", "rimcraft.job.long_talk", LongTalkDriver::new, false));
    }
}
