package com.peldavik.rimcraft.ai.think;

import com.peldavik.rimcraft.ai.NightRules;
import com.peldavik.rimcraft.ai.job.Job;
import com.peldavik.rimcraft.ai.job.JobDef;
import com.peldavik.rimcraft.ai.job.JobDefs;
import com.peldavik.rimcraft.ai.jobs.DrinkDriver;
import com.peldavik.rimcraft.ai.jobs.FetchDriver;
import com.peldavik.rimcraft.ai.jobs.HitPostDriver;
import com.peldavik.rimcraft.ai.jobs.MusicDriver;
import com.peldavik.rimcraft.ai.jobs.ReadDriver;
import com.peldavik.rimcraft.ai.jobs.SnowFigureDriver;
import com.peldavik.rimcraft.ai.jobs.StrategyGameDriver;
import com.peldavik.rimcraft.ai.jobs.VisitTombDriver;
import com.peldavik.rimcraft.core.RimTime;
import com.peldavik.rimcraft.dialogue.Dialogue;
import com.peldavik.rimcraft.entity.ColonistEntity;
import com.peldavik.rimcraft.entity.Personality;
import com.peldavik.rimcraft.entity.Trait;
import com.peldavik.rimcraft.item.DrinkItem;
import com.peldavik.rimcraft.mind.mental.MentalBreak;
import com.peldavik.rimcraft.mind.mental.MentalTracker;
import com.peldavik.rimcraft.mind.needs.NeedJoy;
import com.peldavik.rimcraft.mind.needs.NeedMood;
import com.peldavik.rimcraft.perception.Nature;
import com.peldavik.rimcraft.registry.RimItems;
import com.peldavik.rimcraft.rooms.RoomMemory;
import com.peldavik.rimcraft.work.Crafting;
import com.peldavik.rimcraft.work.Furniture;
import com.peldavik.rimcraft.work.Storage;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.CampfireBlock;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The JoyGiver catalogue a colonist picks joy from. Each giver knows
 * a joy *kind* (so boredom rerolls by kind), a base weight, a gate, and a job
 * factory. Weights pass through {@code (1 − tolerance)^5} so a
 * recently-exhausted kind rarely wins.
 */
public final class JoyGivers {

    private JoyGivers() {}

    /**
     * make may return null, meaning the giver has nothing to offer right now. pick then draws
     * another giver, so a null never ends the search by itself.
     */
    public record JoyGiver(String id, String kind, float chance,
                           Predicate<ColonistEntity> canDo,
                           Function<ColonistEntity, Job> make) {}

    /**
     * Registration order is the order pick scans, and the last eligible giver takes any leftover
     * roulette weight. The list has no duplicate check: a giver registered twice is drawn twice as
     * often.
     */
    private static final List<JoyGiver> GIVERS = new ArrayList<>();

    /** Ids of the givers allowed while a colonist must stay safe at night.
     *  Extensions opt in with {@link #allowAtNight}. */
    private static final Set<String> NIGHT_SAFE = new HashSet<>(List.of(
            "social_relax", "hang_out", "comfort_friend", "sit_relax", "read", "music", "strategy"));

    static {
        // id             kind         base  gate                        job
        register(new JoyGiver("go_for_walk",    "meditative", 1.0f, p -> true,
                p -> { Job j = new Job(JobDefs.WALK_JOY); j.joyKind = "meditative"; return j; }));

        // Needs both night and an open sky above the colonist's eye position.
        register(new JoyGiver("skygaze",        "meditative", 1.2f,
                p -> RimTime.isNight(p.m_9236_()) && p.m_9236_().m_45527_(BlockPos.m_274446_(p.m_146892_())),
                p -> { Job j = new Job(JobDefs.SKYGAZE); j.joyKind = "meditative"; return j; }));

        register(new JoyGiver("social_relax",   "social",     4.0f,
                p -> p.findSocialPartner() != null, p -> {
                    ColonistEntity other = p.findSocialPartner();
                    // The gate already found a partner, but the factory searches again and the
                    // result can differ, so it checks for null again.
                    if (other == null) return null;
                    // pick's night filter lets this giver through, so this check is what keeps a
                    // night-time partner in a safe spot.
                    if (NightRules.mustStaySafe(p) && !NightRules.isSafe(p, other.m_20183_())) return null;
                    Job j = new Job(JobDefs.SOCIALIZE);
                    j.targetEntity = other.m_20148_();
                    j.joyKind = "social";
                    return j;
                }));

        // Seek out a troubled colonist you like and socialize with them.
        register(new JoyGiver("comfort_friend", "social",     8.0f,
                p -> troubledFriend(p) != null, p -> {
                    ColonistEntity f = troubledFriend(p);
                    if (f == null) return null;
                    if (NightRules.mustStaySafe(p) && !NightRules.isSafe(p, f.m_20183_())) return null;
                    Job j = new Job(JobDefs.SOCIALIZE);
                    j.targetEntity = f.m_20148_();
                    j.joyKind = "social";
                    return j;
                }));

        // Ask the best-liked free colonist nearby to walk together.
        register(new JoyGiver("walk_together", "social",      2.5f,
                p -> true, JoyGivers::walkTogether));

        register(new JoyGiver("sit_relax",      "relax",      2.0f,
                p -> true, p -> {
                    BlockPos chair = Furniture.freeChair(p, 12, false);
                    if (chair == null) return null;
                    // At night only a chair in a safe spot will do.
                    boolean ok = !NightRules.mustStaySafe(p) || NightRules.isSafe(p, chair);
                    // ok is true by day, or at night when the chair sits in a safe spot.
                    return !ok ? null : joyJob(JobDefs.SIT, "relax").at(chair);
                }));

        // Read at nearby books; children from age 7.
        register(new JoyGiver("read",           "reading",    2.0f,
                p -> !p.identity.isChild() || p.identity.age >= 7, p -> {
                    BlockPos book = ReadDriver.findBooks(p, 14);
                    if (book == null) return null;
                    boolean night = NightRules.mustStaySafe(p) && !NightRules.isSafe(p, book);
                    return night ? null : joyJob(JobDefs.READ, "reading").at(book);
                }));

        // Listen to music nearby; if it needs a record, the job carries the chest holding one.
        register(new JoyGiver("music",          "music",      2.0f,
                p -> true, p -> {
                    BlockPos box = MusicDriver.findMusic(p, 14);
                    if (box == null) return null;
                    if (NightRules.mustStaySafe(p) && !NightRules.isSafe(p, box)) return null;
                    Job j = joyJob(JobDefs.MUSIC, "music").at(box);
                    // Only a box that needs a record gets the chest in data; otherwise data stays
                    // unset.
                    if (MusicDriver.needsRecord(p.m_9236_(), box)) j.data = MusicDriver.discChest(p);
                    return j;
                }));

        // Visit a tomb.
        register(new JoyGiver("visit_tomb",     "meditative", 0.6f,
                p -> true, p -> {
                    BlockPos grave = VisitTombDriver.find(p);
                    return grave == null ? null : joyJob(JobDefs.VISIT_TOMB, "meditative").at(grave);
                }));

        // Throw stones at a hit post; children from age 6.
        register(new JoyGiver("hit_post",       "gaming",     2.5f,
                p -> !p.identity.isChild() || p.identity.age >= 6, p -> {
                    BlockPos target = HitPostDriver.findPost(p, 16);
                    if (target == null) return null;
                    if (NightRules.mustStaySafe(p) && !NightRules.isSafe(p, target)) return null;
                    // No stones: fetch some, or else craft them.
                    if (!HitPostDriver.hasStones(p)) {
                        // Preparation step: the fetch or craft job below carries no joyKind. A
                        // later pick can offer the hit post once stones are held.
                        Predicate<ItemStack> stones = s -> s.m_150930_(RimItems.THROWING_STONE.get());
                        BlockPos have = FetchDriver.findIn(p, stones, 32.0);
                        if (have != null) {
                            Job fetch = new Job(JobDefs.FETCH).at(have).expiry(1200);
                            fetch.data = new FetchDriver.Fetch(stones, 4, null);
                            return fetch;
                        }
                        Crafting.Plan plan = Crafting.plan(p, RimItems.THROWING_STONE.get(), 4);
                        // With no stones in reach and no way to craft them, nothing is offered and
                        // pick moves on.
                        if (plan == null) return null;
                        Job craft = new Job(JobDefs.CRAFT).expiry(2400);
                        craft.data = plan;
                        return craft;
                    }
                    return joyJob(JobDefs.HIT_POST, "gaming").at(target);
                }));

        // Social drinking: fetch a drink if none is carried, then drink,
        // with a partner when one is available.
        register(new JoyGiver("social_drink",   "social",     3.5f,
                p -> DrinkDriver.drinksCarried(p) > 0
                        || Storage.containerHas(p, s -> s.m_41720_() instanceof DrinkItem),
                p -> {
                    // The gate passes when any container holds a drink, but findIn searches only
                    // within 32, so this can still come back empty.
                    if (DrinkDriver.drinksCarried(p) == 0) {
                        Predicate<ItemStack> drinks = s -> s.m_41720_() instanceof DrinkItem;
                        BlockPos have = FetchDriver.findIn(p, drinks, 32.0);
                        if (have == null) return null;
                        Job fetch = new Job(JobDefs.FETCH).at(have).expiry(1200);
                        fetch.data = new FetchDriver.Fetch(drinks, 2, null);
                        return fetch;
                    }
                    // A downed or unreachable partner is dropped; drink alone instead.
                    ColonistEntity partner = p.findSocialPartner();
                    // The partner is optional. A downed partner, or one outside a safe spot at
                    // night, is cleared rather than cancelling the drink.
                    if (partner != null && (partner.isDowned()
                            || (NightRules.mustStaySafe(p) && !NightRules.isSafe(p, partner.m_20183_()))))
                        partner = null;
                    Job j = joyJob(JobDefs.DRINK, "social");
                    if (partner != null) j.targetEntity = partner.m_20148_();
                    return j;
                }));

        // Strategy game at a table; children from age 6.
        register(new JoyGiver("strategy",       "gaming",     3.0f,
                p -> !p.identity.isChild() || p.identity.age >= 6, p -> {
                    BlockPos board = StrategyGameDriver.findTable(p, 16);
                    if (board == null) return null;
                    if (NightRules.mustStaySafe(p) && !NightRules.isSafe(p, board)) return null;
                    return StrategyGameDriver.invite(p);
                }));

        // Hang out at a lit campfire or in a common area.
        register(new JoyGiver("hang_out",       "social",     3.0f,
                p -> true, JoyGivers::hangOut));

        // Admire a nearby flower; daytime only.
        register(new JoyGiver("admire_flowers", "nature",     1.5f,
                p -> !RimTime.isNight(p.m_9236_()), p -> {
                    BlockPos flower = Nature.findFlower(p, 16);
                    return flower == null ? null : joyJob(JobDefs.ADMIRE, "nature").at(flower);
                }));

        // Pet a nearby animal.
        register(new JoyGiver("pet_animal",     "animals",    2.0f,
                p -> true, p -> {
                    Animal animal = Nature.findAnimal(p, 16.0);
                    if (animal == null) return null;
                    Job j = joyJob(JobDefs.PET_ANIMAL, "animals");
                    j.targetEntity = animal.m_20148_();
                    return j;
                }));

        // Swim, only in nice weather.
        register(new JoyGiver("swim",           "swim",       1.5f,
                JoyGivers::niceForSwim, p -> {
                    BlockPos pool = Nature.findBathingWater(p, 20);
                    return pool == null ? null : joyJob(JobDefs.SWIM, "swim").at(pool);
                }));

        // Snowball fight with a partner, when it is snowy and snow is nearby.
        register(new JoyGiver("snowball_fight",   "snow",       3.0f,
                Nature::isSnowy, p -> {
                    ColonistEntity partner = p.findSocialPartner();
                    // Unlike social drinking, a snowball fight needs a partner and snow within 8;
                    // without both, nothing is offered.
                    if (partner == null || Nature.findSnow(p, 8) == null) return null;
                    Job j = joyJob(JobDefs.SNOWBALL, "snow");
                    j.targetEntity = partner.m_20148_();
                    return j;
                }));

        // Build a snow figure when snowy, unless one already stands within 12 blocks.
        register(new JoyGiver("snow_figure",  "snow",       1.5f,
                Nature::isSnowy, p -> {
                    // A figure within 12 blocks blocks a new one before any spot search is made.
                    if (Nature.snowFigureNear(p, 12)) return null;
                    BlockPos spot = SnowFigureDriver.findSpot(p);
                    return spot == null ? null : joyJob(JobDefs.SNOW_FIGURE, "snow").at(spot);
                }));
    }

    /** The friend a colonist should comfort, or {@code null}: someone nearby
     *  they like who is breaking, stressed, or on a sad-wander or hide-in-room
     *  break. Abrasive or breaking colonists comfort no one. */
    @Nullable
    static ColonistEntity troubledFriend(ColonistEntity p) {
        // Returns the first match in the search order, not the best-liked. The gate and the
        // factory each call this, so the two calls may return different colonists.
        if (p.personality.has(Trait.ABRASIVE)) return null;
        if (p.mental.band() == MentalTracker.Band.BREAKING) return null;
        // The search box reaches 32 horizontally and 8 vertically. Sleeping, downed and dead
        // colonists are skipped.
        for (ColonistEntity c : p.m_9236_().m_6443_(ColonistEntity.class,
                p.m_20191_().m_82377_(32.0, 8.0, 32.0),
                o -> o != p && o.m_6084_() && !o.isAsleep() && !o.isDowned())) {
            MentalTracker.Band band = c.mental.band();
            MentalBreak st = c.mental.state();
            boolean troubled = band == MentalTracker.Band.BREAKING
                    || band == MentalTracker.Band.STRESSED
                    || st == MentalBreak.SAD_WANDER || st == MentalBreak.HIDE_IN_ROOM;
            // Only a friend: opinion of at least 10.
            if (troubled && p.thoughts.opinionOf(c.m_20148_()) >= 10) return c;
        }
        return null;
    }

    /** Lets an extension's joy giver run while colonists must stay safe at night. */
    public static void allowAtNight(String id) {
        // The id must match a registered giver's id exactly. Ids not added here are dropped
        // whenever NightRules.mustStaySafe holds.
        NIGHT_SAFE.add(id);
    }

    /** Register an extension joy-giver. */
    public static void register(JoyGiver g) {
        // Giver ids are not in traitFactor, so they get a factor of 1 there; unless allowAtNight
        // names them, they are also skipped at night.
        GIVERS.add(g);
    }

    private static Job joyJob(JobDef def, String kind) {
        Job j = new Job(def);
        j.joyKind = kind;
        return j;
    }

    /** Hang Out: at the first lit campfire among the known hearths (slot 1) or,
     *  failing that, a random floor cell of the nearest common area (slot 0).
     *  Returns null when there's neither, so the giver doesn't offer. */
    @Nullable
    private static Job hangOut(ColonistEntity p) {
        for (BlockPos hp : p.surroundings.hearths()) {
            BlockState hs = p.m_9236_().m_8055_(hp);
            // Hearths are kept only when they are lit campfires; the first lit one in hearths()
            // order wins.
            if (hs.m_60734_() instanceof CampfireBlock && hs.m_61143_(CampfireBlock.f_51227_)) {
                Job j = joyJob(JobDefs.HANG_OUT, "social").at(hp);
                // The slot tells the hang-out job which case it is: 1 for a campfire, 0 for a
                // common area.
                j.slot = 1;
                return j;
            }
        }
        RoomMemory.Room room = p.roomMemory.nearestCommonArea();
        if (room == null) return null;
        Job j = joyJob(JobDefs.HANG_OUT, "social").at(p.roomMemory.randomFloorCell(room));
        j.slot = 0;
        return j;
    }

    /** Ask to Walk Together: pair up with the nearby, free colonist you like
     *  best. The initiator gets a lead job; the other gets a follow job
     *  targeting the initiator. Returns null when nobody fits, so the giver
     *  doesn't offer. */
    @Nullable
    private static Job walkTogether(ColonistEntity p) {
        ColonistEntity partner = null;
        // Starting at -1 means only a colonist with an opinion of 0 or more can be picked. On a
        // tie, the first one found stays.
        int bestScore = -1;
        for (ColonistEntity c : p.m_9236_().m_6443_(ColonistEntity.class,
                p.m_20191_().m_82377_(16.0, 4.0, 16.0), o -> o != p && o.m_6084_()
                        && !o.isAsleep() && !o.isDowned() && !o.combat.isDrafted())) {
            // Only bother a colonist on a casual, unforced job that isn't already a walk.
            Job mine = c.jobs.current();
            if (mine != null && (!mine.def.casual() || mine.forced
                    || mine.def == JobDefs.WALK_TOGETHER)) continue;
            // Skip someone whose joy is already nearly full.
            NeedJoy j = c.needs.joy();
            // A colonist with no joy need is still a candidate.
            if (j != null && j.level() > 0.97f) continue;
            int opinion = p.thoughts.opinionOf(c.m_20148_());
            if (opinion > bestScore) {
                bestScore = opinion;
                partner = c;
            }
        }
        if (partner == null) return null;
        // The follower drops what they're doing and takes the follow job.
        Job follow = joyJob(JobDefs.WALK_TOGETHER, "social");
        follow.targetEntity = p.m_20148_();
        follow.slot = 1;
        partner.jobs.interrupt();
        // The follow job must start before the invite is spoken or logged, so a refused start
        // leaves no dialogue or log entries.
        if (!partner.jobs.startJob(follow)) return null;
        // The invitation is spoken, answered, and logged by both.
        Dialogue.sayTo(p, partner, "walk_invite", p.addressName(partner));
        partner.interactions.queueReply("walk_accept", p, 30);
        p.interactions.log("walk", partner, "");
        partner.interactions.log("walk", p, "");
        // The initiator leads (slot 0).
        Job lead = joyJob(JobDefs.WALK_TOGETHER, "social");
        lead.targetEntity = partner.m_20148_();
        lead.slot = 0;
        return lead;
    }

    /** Swim weather: hours 9 to 18, no rain, warm, and at least 60% health. */
    private static boolean niceForSwim(ColonistEntity p) {
        int hour = RimTime.hourOfDay(p.m_9236_());
        // Both hours count, 9 and 18. The health check means, for example, that max health 20
        // needs at least 12.
        return hour >= 9 && hour <= 18
                && !p.m_9236_().m_46471_()
                && Nature.warm(p)
                && p.m_21223_() >= p.m_21233_() * 0.6f;
    }

    /** Per-trait weight multiplier for a giver. */
    private static float traitFactor(ColonistEntity p, JoyGiver g) {
        Personality pers = p.personality;
        // Matched on giver id. Ids not listed here get a factor of 1.
        return switch (g.id()) {
            case "pet_animal"     -> pers.has(Trait.ANIMAL_LOVER) ? 3f : 1f;
            case "admire_flowers" -> pers.has(Trait.NATURE_LOVER) ? 3f : 1f;
            case "swim"           -> pers.has(Trait.WATER_LOVER)  ? 3f : 1f;
            case "comfort_friend" -> pers.has(Trait.KIND) ? 3f : 1f;
            case "music"          -> pers.has(Trait.CHATTY) ? 1.5f : 1f;
            case "read"           -> pers.has(Trait.LONER) ? 2f : 1f;
            case "sit_relax"      -> pers.has(Trait.LAZY) ? 2f : 1f;
            // Grief and low mood each weigh heavily; Morbid and Loner add a little.
            case "visit_tomb"    -> {
                float w = 1f;
                if (VisitTombDriver.grieves(p)) w *= 4f;
                NeedMood mood = p.needs.mood();
                if (mood != null && mood.level() < VisitTombDriver.LOW_MOOD) w *= 4f;
                if (pers.has(Trait.MORBID)) w *= 2f;
                if (pers.has(Trait.LONER)) w *= 1.5f;
                yield w;
            }
            case "social_relax", "hang_out", "walk_together", "snowball_fight"
                                  -> pers.has(Trait.LONER) ? 0.3f : pers.has(Trait.CHATTY) ? 1.5f : 1f;
            default               -> 1f;
        };
    }

    /** The joy step: weighted by {@code (1−tolerance)^5} and the trait factor
     *  (above), skipping kinds the colonist is bored of, drawn *without
     *  replacement* so a giver that yields no job doesn't end the search. */
    @Nullable
    public static Job pick(ColonistEntity pawn) {
        NeedJoy joy = pawn.needs.joy();
        // Colonists without a joy need never get a joy job from here.
        if (joy == null) return null;
        // While the pawn must stay safe at night only the night-safe givers are eligible.
        boolean night = NightRules.mustStaySafe(pawn);
        List<JoyGiver> options = new ArrayList<>();
        List<Float> weights = new ArrayList<>();
        float total = 0;
        for (JoyGiver g : GIVERS) {
            if (night && !NIGHT_SAFE.contains(g.id())) continue;
            if (joy.boredOf(g.kind()) || !g.canDo().test(pawn)) continue;
            // Tolerance 0.5 gives 0.5^5 = 0.03125, so social_relax's base of 4 drops to 0.125.
            // Tolerance 1 gives 0, and anything above 1 gives a negative value; both are skipped
            // below.
            float w = g.chance() * (float) Math.pow(1 - joy.tolerance(g.kind()), 5)
                    * traitFactor(pawn, g);
            if (w <= 0) continue;
            options.add(g);
            weights.add(w);
            total += w;
        }
        // total > 0 also ends the loop if float subtraction drifts total to zero or below while
        // options remain.
        while (!options.isEmpty() && total > 0) {
            float r = pawn.m_217043_().m_188501_() * total;
            int idx = 0;
            // The walk stops at the last index, so float rounding that leaves r just above 0 still
            // picks the final option.
            for (; idx < options.size() - 1; idx++) { r -= weights.get(idx); if (r <= 0) break; }
            Job j = options.get(idx).make().apply(pawn);
            if (j != null) return j;
            // idx is an int, so remove takes by index rather than by Float value. The weight and
            // the option come out together, keeping the two lists aligned.
            total -= weights.remove(idx);
            options.remove(idx);
        }
        return null;
    }
}
