package com.peldavik.rimcraft.social;

import com.peldavik.rimcraft.colony.DeadColonists;
import com.peldavik.rimcraft.dialogue.Dialogue;
import com.peldavik.rimcraft.entity.ColonistEntity;
import com.peldavik.rimcraft.entity.Trait;
import com.peldavik.rimcraft.mind.needs.NeedFood;
import com.peldavik.rimcraft.mind.needs.NeedRest;
import com.peldavik.rimcraft.registry.RimEntities;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;

/**
 * Small talk: two colonists banter out loud for several turns over a topic
 * both can see or know — weather, food, what they're working on, danger.
 * There's no meaning modelled behind the words: the LENGTH and OUTCOME are a
 * little simulation — an exchange of stances on the subject — and it's the
 * numbers that land in the world: memories, opinions, interaction logs.
 *
 * Shape: they stop for the talk, turns alternate between them, and the
 * outcome decides the consequences:
 *  · AGREE — same stance on the subject → "agreed with".
 *  · DIFFER — polite disagreement → a shrug, nothing built or broken.
 *  · ARGUE — stubborn/touchy colonists → "argued with".
 *  · BORED — the listener dislikes the topic and tunes out, and files a
 *    boring-talk memory about the speaker.
 *  · A JOKE skips the argument: tell → laugh or groan → maybe a follow-up.
 */
public final class Conversation {
    private Conversation() {}

    public static final List<String> TOPICS = List.of("weather", "food", "work", "colony", "people",
            "danger", "mood", "home", "animals", "dreams", "joke");
    private static final int GAP = 48;

    /** What they're talking about. {@code detail} is component-safe (numbers
     *  travel as literal text). */
    public record Subject(String topic, Component name, Component detail, String kind, @Nullable UUID person) {}

    /** One line of talk: `first` picks who says it, `category` is the bark
     *  category ("talk." + it is the dialogue key). */
    record Turn(boolean first, String category) {}

    /** Turn plan keyed off both stances: alternating turns saying/asking/
     *  answering/agreeing/disagreeing, closing on an outcome trigger. */
    record Plan(List<Turn> turns, String outcome, int sa, int sb) {}

    /** Start a conversation between `a` and `b`.
     *  Returns whether one actually started. After the first line, lines are
     *  QUEUED at growing delays so they follow each other like speech. */
    public static boolean start(ColonistEntity a, ColonistEntity b) {
        if (!(a.m_9236_() instanceof ServerLevel sl)) return false;
        RandomSource r = a.m_217043_();
        Subject s = pickSubject(sl, a, b, r);
        if (s == null) return false;
        Plan plan = plan(sl, a, b, s, length(a, b, s, r), r);
        List<Turn> turns = plan.turns();
        String outcome = plan.outcome();
        int sa = plan.sa(), sb = plan.sb();
        a.m_21563_().m_24960_(b, 30f, 30f);
        // Each line is delayed a gap plus a little jitter after the previous
        // one. Each turn is pinned to its speaker with his addressee, so
        // "you/that" always resolves to the right face.
        int at = 0;
        for (int i = 0; i < turns.size(); i++) {
            Turn turn = turns.get(i);
            ColonistEntity speaker = turn.first() ? a : b;
            ColonistEntity to = turn.first() ? b : a;
            // These are the positional arguments for every talk line: the address name, the
            // subject name, then the detail.
            Object[] args = {speaker.addressName(to), s.name(), s.detail()};
            // Personality may give the line a coloured voice; turns without
            // one fall through to the plain category.
            String cat = "talk." + voiced(speaker, turn.category(), r);
            // Every plan's first turn has first == true, so turn 0 is always a speaking to b and
            // can be said at once with a and b fixed. Later turns are queued, and the first queued
            // one sits one gap after this line, because at grows after turn 0 too.
            if (i == 0) Dialogue.sayTo(a, b, cat, args);
            else speaker.interactions.queueTalk(cat, to, at, args);
            at += GAP + r.m_188503_(12);
        }
        // The pause covers the whole queue plus 20, so neither colonist walks off before the last
        // line is said.
        a.pauseToTalk(at + 20);
        b.pauseToTalk(at + 20);
        effects(sl, a, b, s, sa, sb, outcome);
        // Long warm talks leave a good memory — each side's own version.
        if (outcome.equals("agree") && turns.size() >= 6) {
            a.thoughts.gainMemory("rimcraft:good_talk", 0, b.m_20148_(), b.m_7755_().getString());
            b.thoughts.gainMemory("rimcraft:good_talk", 0, a.m_20148_(), a.m_7755_().getString());
        }
        return true;
    }

    /** Plan the exchange from both stances and the rolled length. */
    static Plan plan(ServerLevel sl, ColonistEntity a, ColonistEntity b, Subject s, int length, RandomSource r) {
        int sa = stance(sl, a, s), sb = stance(sl, b, s);
        String t = category(s);
        List<Turn> turns = new ArrayList<>();
        // A listener who dislikes the topic will usually tune out.
        boolean bored = b.personality.dislikesTopic(personalityTopic(s.topic()))
                && r.m_188501_() < 0.7f;
        String outcome;
        if (t.equals("joke")) {
            turns.add(new Turn(true, "joke.tell"));
            boolean laughs = b.personality.has(Trait.CHEERFUL) || b.personality.likesTopic("joke")
                    || (!b.personality.has(Trait.GLOOMY) && r.m_188501_() < 0.6f);
            turns.add(new Turn(false, laughs ? "joke.laugh" : "joke.groan"));
            if (!laughs) turns.add(new Turn(true, "joke.shrug"));
            else if (length > 3 && r.m_188499_()) {
                turns.add(new Turn(false, "joke.tell"));
                turns.add(new Turn(true, a.personality.has(Trait.GLOOMY) ? "joke.groan" : "joke.laugh"));
            }
            // "neutral" has no case in effects(), so it is logged as talk_differ. The same goes
            // for one-line talks.
            outcome = laughs ? "agree" : "neutral";
        } else if (bored) {
            turns.add(new Turn(true, opener(t, sa, r, a)));
            turns.add(new Turn(false, "bored"));
            turns.add(new Turn(true, "sorry"));
            outcome = "bored";
        } else if (length == 1) {
            turns.add(new Turn(true, t + ".share." + word(sa)));
            outcome = "neutral";  // a nod, a passing remark
        } else {
            // TURN 1 (+2): whether the opener asks first or just shares.
            boolean ask = r.m_188501_() < askChance(a, t);
            if (ask) {
                turns.add(new Turn(true, t + ".ask"));
                turns.add(new Turn(false, t + ".answer." + word(sb)));
            } else turns.add(new Turn(true, t + ".share." + word(sa)));
            if (sa == sb) {
                // AGREE path. The shared stance resolves it.
                turns.add(new Turn(ask, "agree." + word(sa)));
                if (r.m_188501_() < 0.5f) turns.add(new Turn(ask, t + ".explain." + word(sa)));
                agreeMore(turns, t, sa, length - 1, r);
                // The close goes to whoever did not speak last, which keeps the turns alternating.
                turns.add(new Turn(!last(turns), "close.agree"));
                outcome = "agree";
            } else {
                // DIFFER path. A blunt colonist says the disagreement head-
                // on; anyone else sometimes asks "why" and hears an
                // explanation first.
                boolean whoDiffers = ask;      // the asker hears the answer he didn't like
                ColonistEntity differ = whoDiffers ? a : b;
                ColonistEntity other = whoDiffers ? b : a;
                boolean blunt = differ.personality.has(Trait.ABRASIVE)
                        || differ.thoughts.opinionOf(other.m_20148_()) <= -15;
                int differStance = whoDiffers ? sa : sb;
                if (!blunt && r.m_188501_() < 0.45f) {
                    turns.add(new Turn(whoDiffers, "why"));
                    turns.add(new Turn(!whoDiffers, t + ".explain." + word(whoDiffers ? sb : sa)));
                    turns.add(new Turn(whoDiffers, "disagree." + word(differStance)));
                } else turns.add(new Turn(whoDiffers, (blunt ? "disagree_blunt." : "disagree.") + word(differStance)));
                boolean stubborn = (touchy(a) && touchy(b)) || (blunt && touchy(other));
                String end = differMore(turns, t, sa, sb, length - 1, stubborn, a, b, r);
                if (end.equals("agree")) {
                    turns.add(new Turn(!last(turns), "close.agree"));
                    outcome = "agree";
                } else if (end.equals("argue") || (stubborn && Math.abs(sa - sb) >= 2)) {
                    turns.add(new Turn(!last(turns), "close.argue"));
                    outcome = "argue";
                } else {
                    turns.add(new Turn(!last(turns), "close.differ"));
                    outcome = "differ";
                }
            }
            // Planned lines may have run past the rolled length (ask+answer
            // openers, why/explain pairs): trim from the end.
            while (turns.size() > Math.max(2, length)) turns.remove(turns.size() - 1);
        }
        return new Plan(turns, outcome, sa, sb);
    }

    private static boolean last(List<Turn> turns) {
        // This assumes a non-empty list; every caller adds at least one turn before calling it.
        return turns.get(turns.size() - 1).first();
    }

    /** How many lines: small chitchat is common, long debates rare. Chatty
     *  colonists run long, loners cut short, close pairs run long, grudges
     *  snap short. */
    public static int length(ColonistEntity a, ColonistEntity b, Subject s, RandomSource r) {
        int[] weights = {8, 14, 16, 16, 13, 10, 8, 6, 5, 4};  // lengths 1..10
        int total = 0;
        for (int w : weights) total += w;
        int x = r.m_188503_(total), n = 1;
        // Walks the cumulative weights, which sum to 100. A roll below 8 gives length 1, 8 through
        // 21 gives 2, and 22 through 37 gives 3. If the loop ever ran through without a break, n
        // would end at 11 and the clamp below would bring it to 10.
        for (int i = 0; i < weights.length; i++, n = i + 1) {
            if ((x -= weights[i]) < 0) break;
        }
        // Length 1 returns before any modifiers, so traits and opinions never stretch a one-liner.
        // Otherwise the clamp keeps the result at 2 or more, so two loners with a grudge still get
        // two lines.
        if (n == 1) return 1;  // just "oh nice"
        for (ColonistEntity c : new ColonistEntity[]{a, b}) {
            if (c.personality.has(Trait.CHATTY)) n += 1 + r.m_188503_(2);
            if (c.personality.has(Trait.LONER)) n--;
        }
        var pt = personalityTopic(s.topic());
        if (a.personality.likesTopic(pt) && b.personality.likesTopic(pt)) n += 2;
        int op = Math.min(a.thoughts.opinionOf(b.m_20148_()), b.thoughts.opinionOf(a.m_20148_()));
        if (op >= 30) n++;
        if (op <= -20) n--;
        return Math.max(2, Math.min(10, n));
    }

    /** Friendly filler between agreement and the close: restatements, small
     *  detail exchanges, stories, questions — the variety is what makes long
     *  talks read as conversation rather than the same three lines twice. */
    private static void agreeMore(List<Turn> turns, String t, int stance, int room, RandomSource r) {
        // room is length - 1, which leaves the last slot for the close line. If the opener already
        // filled room, nothing is added.
        while (turns.size() < room) {
            boolean next = !last(turns);
            switch (r.m_188503_(5)) {
                case 0 -> turns.add(new Turn(next, more(t, stance)));
                case 1 -> turns.add(new Turn(next, "story." + (stance < 0 ? "neg" : "pos")));
                case 2 -> {
                    turns.add(new Turn(next, "ask_more"));
                    // The reply to ask_more is added only if there is room, so a pair never pushes
                    // the list past room. The reply comes from the other side.
                    if (turns.size() < room) turns.add(new Turn(!next, more(t, stance)));
                }
                case 3 -> turns.add(new Turn(next, "react." + (stance < 0 ? "neg" : "pos")));
                default -> turns.add(new Turn(next, t + ".explain." + word(stance)));
            }
        }
    }

    /** Disagreement filler: "why", explanations, counters — and stubbornness
     *  can drag it into an argument. Someone may still give way (a
     *  concession line). Returns the outcome trigger: "agree", "differ", or
     *  "argue". */
    private static String differMore(List<Turn> turns, String t, int sa, int sb, int room,
            boolean stubborn, ColonistEntity a, ColonistEntity b, RandomSource r) {
        while (turns.size() < room) {
            boolean next = !last(turns);
            ColonistEntity speaker = next ? a : b;
            int own = next ? sa : sb;
            // KIND is checked before ABRASIVE, so a speaker with both traits gets the kind
            // concession chance.
            float give = speaker.personality.has(Trait.KIND) ? 0.30f
                    : speaker.personality.has(Trait.ABRASIVE) ? 0.03f : 0.12f;
            float dig = stubborn || speaker.personality.has(Trait.HOT_HEADED) ? 0.35f : 0.1f;
            float x = r.m_188501_();
            // The bands stack on one roll. Below give is a concession, up to give + dig is an
            // insist, the next 0.2 is a why/explain pair, and anything else is a counter or a
            // filler line. Example for a plain, calm speaker: concede below 0.12, insist below
            // 0.22, why below 0.42, counter below 0.8, filler above that. Concede and insist need
            // at least 3 lines already; before that, a low roll falls into the why band.
            if (x < give && turns.size() >= 3) {
                turns.add(new Turn(next, "concede"));
                return "agree";
            }
            if (x < give + dig && turns.size() >= 3) {
                turns.add(new Turn(next, "insist"));
                // A non-stubborn insist does not end the exchange; the loop keeps going.
                if (stubborn) return "argue";
            } else if (x < give + dig + 0.2f && turns.size() < room - 1) {
                turns.add(new Turn(next, "why"));
                // The explanation carries the stance of the side that was asked why, not the
                // asker's.
                turns.add(new Turn(!next, t + ".explain." + word(next ? sb : sa)));
            } else {
                turns.add(new Turn(next, x < 0.8f ? "counter." + word(own) : more(t, own)));
            }
        }
        return "differ";
    }

    /** A topic-specific filler line when the bark pack has it ("talk.
     *  food.more.pos"…), the plain STANCE line otherwise. */
    private static String more(String t, int stance) {
        String own = t + ".more." + word(stance);
        // Falls back to the generic "more" line when the pack has no topic-specific one, so the
        // key always resolves.
        return Dialogue.count("talk." + own) > 0 ? own : "more." + word(stance);
    }

    /** Personality-coloured voice for one turn: a speaker with a strong
     *  trait sometimes says it THEIR way, when the bark pack has a version.
     *  Falls through to the plain category otherwise. */
    static String voiced(ColonistEntity c, String category, RandomSource r) {
        java.util.List<String> voices = new java.util.ArrayList<>();
        var p = c.personality;
        if (p.has(Trait.ABRASIVE) || p.has(Trait.HOT_HEADED)) voices.add("abrasive");
        if (p.has(Trait.KIND) || p.has(Trait.GENEROUS)) voices.add("kind");
        if (p.has(Trait.CHEERFUL)) voices.add("cheerful");
        if (p.has(Trait.GLOOMY)) voices.add("gloomy");
        if (p.has(Trait.TIMID) || p.has(Trait.JUMPY)) voices.add("timid");
        if (p.has(Trait.CHATTY)) voices.add("chatty");
        // Even with a voice available, a roll under 0.25 keeps the plain line. A voice whose key
        // has no lines falls back to plain too.
        if (voices.isEmpty() || r.m_188501_() < 0.25f) return category;
        String v = category + ".v_" + voices.get(r.m_188503_(voices.size()));
        return Dialogue.count("talk." + v) > 0 ? v : category;
    }

    /** Opening line of a talk that bores the listener: mood and dreams are
     *  always shared, other topics are asked about or shared at random. */
    private static String opener(String t, int stance, RandomSource r, ColonistEntity a) {
        return !(t.equals("mood") || t.equals("dreams")) && !r.m_188499_()
                ? t + ".ask" : t + ".share." + word(stance);
    }

    /** Testy by nature or under strain right now. */
    private static boolean touchy(ColonistEntity c) {
        return c.personality.has(Trait.ABRASIVE) || c.personality.has(Trait.HOT_HEADED)
                || c.mental.band() == com.peldavik.rimcraft.mind.mental.MentalTracker.Band.STRESSED
                || c.mental.band() == com.peldavik.rimcraft.mind.mental.MentalTracker.Band.BREAKING;
    }

    /** How likely this kind of talk opens with a question: traits shift it,
     *  the topic shapes it. */
    private static float askChance(ColonistEntity a, String topic) {
        float p = 0.35f;
        if (a.personality.has(Trait.CHATTY) || a.personality.has(Trait.KIND)) p += 0.15f;
        if (a.personality.has(Trait.ABRASIVE)) p -= 0.15f;
        if (topic.equals("people") || topic.equals("mood")) p += 0.15f;
        // Dreams overrides every other adjustment. CHATTY and KIND together add 0.15 only once.
        // Example: a chatty colonist on people gets 0.35 + 0.15 + 0.15 = 0.65.
        if (topic.equals("dreams")) p = 0.1f;  // who asks about dreams?
        return p;
    }

    private static String word(int stance) { return stance > 0 ? "pos" : stance < 0 ? "neg" : "neu"; }

    /** Plain category: kind-bearing topics append their kind so barks can
     *  be specific per situation. */
    static String category(Subject s) {
        return switch (s.topic()) {
            // Example: a hunger subject gives category "food_hunger", so a share line reads
            // "talk.food_hunger.share.neg".
            case "food", "colony", "danger" -> s.topic() + "_" + s.kind();
            default -> s.topic();
        };
    }

    /** Personality calls the people topic "rumor". */
    private static String personalityTopic(String t) { return t.equals("people") ? "rumor" : t; }

    /** Pick what to talk about: weights favor topics that are ON their
     *  minds (rain, hunger, a recent death, a strong mood, known others)
     *  and topics they love. Returns null when no topic yields a subject. */
    @Nullable
    static Subject pickSubject(ServerLevel sl, ColonistEntity a, ColonistEntity b, RandomSource r) {
        List<String> pool = new ArrayList<>();
        List<Float> weights = new ArrayList<>();
        for (String t : TOPICS) {
            float w = 1f;
            // Weights multiply. Example: a gloomy colonist who likes jokes gets 1 × 3 × 0.2 = 0.6
            // for "joke".
            if (a.personality.likesTopic(personalityTopic(t))) w *= 3f;
            if (a.personality.dislikesTopic(personalityTopic(t))) w *= 0.2f;
            switch (t) {
                case "food" -> {
                    NeedFood f = a.needs.food();
                    if (f != null && f.percent() < 0.35f) w *= 2.5f;
                }
                case "weather" -> { if (sl.m_46471_()) w *= 2f; }
                case "danger" -> { if (recentDeath(sl) != null) w *= 3f; else w *= 0.6f; }
                case "mood" -> {
                    var band = a.mental.band();
                    if (band == com.peldavik.rimcraft.mind.mental.MentalTracker.Band.STRESSED
                            || band == com.peldavik.rimcraft.mind.mental.MentalTracker.Band.HAPPY) w *= 2f;
                    else w *= 0.5f;
                }
                // People talk needs more than one known other. Otherwise its weight is zero and
                // the topic cannot be picked.
                case "people" -> w *= a.thoughts.knownOthers().size() > 1 ? 1.5f : 0f;
                case "joke" -> { if (a.personality.has(Trait.GLOOMY)) w *= 0.2f; }
                default -> {}
            }
            pool.add(t);
            weights.add(w);
        }
        for (int tries = 0; tries < 6; tries++) {
            float total = 0;
            for (float w : weights) total += w;
            if (total <= 0) return null;
            float x = r.m_188501_() * total;
            int i = 0;
            while (i < pool.size() - 1 && (x -= weights.get(i)) > 0) i++;
            // Topics that resolve to no concrete subject (animals when none
            // are near) are dropped and the pick is rolled again.
            Subject s = subject(sl, pool.get(i), a, b, r);
            if (s != null) return s;
            // Only topics whose subject() can yield null ("people" with no known other alive
            // nearby, "animals" with none within range) are dropped. After six misses, or when
            // every weight is zero, the result is null.
            weights.set(i, 0f);
        }
        return null;
    }

    private static Component key(String k, Object... args) {
        return Component.m_237110_("rimcraft.talk.subject." + k, args);
    }

    @Nullable
    private static Subject subject(ServerLevel sl, String t, ColonistEntity a, ColonistEntity b, RandomSource r) {
        return switch (t) {
            case "weather" -> {
                String k = sl.m_46470_() ? "storm"
                        : sl.m_46471_()
                            ? (sl.m_204166_(a.m_20183_()).m_203334_().m_198904_(a.m_20183_()) ? "snow" : "rain")
                            : isNight(sl) ? "night" : "sun";
                yield new Subject(t, key("weather." + k), Component.m_237119_(), k, null);
            }
            case "food" -> {
                NeedFood f = a.needs.food();
                int roll = r.m_188503_(3);
                // When the food need is null, roll 0 falls through to the stock subject rather
                // than yielding nothing.
                if (roll == 0 && f != null)  // own hunger
                    yield new Subject(t, key("food.hunger"), Component.m_237119_(), "hunger", null);
                if (roll == 1) {  // tastes differ
                    var fav = new net.minecraft.world.item.ItemStack(a.personality.favoriteFood);
                    yield new Subject(t, fav.m_41786_(), Component.m_237119_(), "favorite", null);
                }
                int meals = com.peldavik.rimcraft.work.Stockpile.get(sl).count(sl, "#meals");
                yield new Subject(t, key("food.stock"), Component.m_237113_(String.valueOf(meals)), "stock", null);
            }
            case "work" -> {
                String job = workOf(a, r);
                yield new Subject(t, key("work." + job), Component.m_237119_(), job, null);
            }
            case "colony" -> {
                int people = sl.m_143280_(RimEntities.COLONIST.get(),
                        o -> o.m_6084_() && o.isColonist()).size();
                int buildings = com.peldavik.rimcraft.colony.ColonyBase.get(sl).buildings().size();
                // Buildings are talked about only when there is at least one; otherwise the talk
                // falls back to the head count of living colonists.
                if (r.m_188499_() && buildings > 0)
                    yield new Subject(t, key("colony.buildings"), Component.m_237113_(String.valueOf(buildings)), "buildings", null);
                yield new Subject(t, key("colony.people"), Component.m_237113_(String.valueOf(people)), "people", null);
            }
            case "people" -> {
                // The known other with the strongest opinion — love OR beef
                // makes a better subject than a stranger.
                ColonistEntity best = null;
                int bestScore = -1;
                for (ColonistEntity c : sl.m_143280_(RimEntities.COLONIST.get(),
                        o -> o.m_6084_() && o != a && o != b)) {
                    if (!a.thoughts.knownOthers().containsKey(c.m_20148_())) continue;
                    // The random bonus breaks ties and lets a weaker bond win now and then.
                    // Starting bestScore at -1 lets any known colonist qualify, even one at
                    // opinion 0.
                    int score = Math.abs(a.thoughts.opinionOf(c.m_20148_())) + r.m_188503_(15);
                    if (score > bestScore) { bestScore = score; best = c; }
                }
                if (best == null) yield null;
                yield new Subject(t, Component.m_237113_(a.addressName(best)), Component.m_237119_(), "person", best.m_20148_());
            }
            case "danger" -> {
                var d = recentDeath(sl);
                // A death of one of the two talkers is not brought up with them; it falls back to
                // monsters.
                if (d != null && !d.who.equals(a.m_20148_()) && !d.who.equals(b.m_20148_()))
                    yield new Subject(t, key("danger.death", d.name), Component.m_237113_(d.name), "death", d.who);
                yield new Subject(t, key("danger.monsters"), Component.m_237119_(), "monsters", null);
            }
            case "mood" -> new Subject(t, Component.m_237119_(), Component.m_237119_(), "mood", null);
            case "home" -> new Subject(t, Component.m_237119_(), Component.m_237119_(), "home", null);
            case "animals" -> {
                var near = sl.m_6443_(net.minecraft.world.entity.animal.Animal.class,
                        a.m_20191_().m_82400_(24), net.minecraft.world.entity.LivingEntity::m_6084_);
                if (near.isEmpty()) yield null;
                var an = near.get(r.m_188503_(near.size()));
                yield new Subject(t, an.m_6095_().m_20676_(), Component.m_237119_(), "animal", null);
            }
            case "dreams", "joke" -> new Subject(t, Component.m_237119_(), Component.m_237119_(), t, null);
            default -> null;
        };
    }

    private static boolean isNight(ServerLevel sl) {
        long t = sl.m_46468_() % 24000;
        // The day time wraps at 24000. Night is 13000 through 22999.
        return t >= 13000 && t < 23000;
    }

    @Nullable
    private static DeadColonists.Dead recentDeath(ServerLevel sl) {
        long now = sl.m_46467_();
        DeadColonists.Dead best = null;
        for (var d : DeadColonists.get(sl).all())
            if (now - d.diedAt < 72000 && (best == null || d.diedAt > best.diedAt)) best = d;
        return best;
    }

    private static String workOf(ColonistEntity c, RandomSource r) {
        com.peldavik.rimcraft.work.WorkSettings w = c.work;
        List<String> jobs = new ArrayList<>();
        if (w.chop) jobs.add("chop"); if (w.mine) jobs.add("mine");
        if (w.build) jobs.add("build"); if (w.cook) jobs.add("cook");
        if (w.farm) jobs.add("farm"); if (w.fish) jobs.add("fish");
        if (w.soldier) jobs.add("guard");
        // A colonist with no work enabled talks about hauling, and skillOf maps "haul" to CRAFTING
        // through its default case.
        if (jobs.isEmpty()) jobs.add("haul");
        return jobs.get(r.m_188503_(jobs.size()));
    }

    private static com.peldavik.rimcraft.entity.Skills.Skill skillOf(String job) {
        return switch (job) {
            case "chop" -> com.peldavik.rimcraft.entity.Skills.Skill.CHOPPING;
            case "mine" -> com.peldavik.rimcraft.entity.Skills.Skill.MINING;
            case "build" -> com.peldavik.rimcraft.entity.Skills.Skill.CONSTRUCTION;
            case "cook" -> com.peldavik.rimcraft.entity.Skills.Skill.COOKING;
            case "farm" -> com.peldavik.rimcraft.entity.Skills.Skill.FARMING;
            case "fish" -> com.peldavik.rimcraft.entity.Skills.Skill.FISHING;
            case "guard" -> com.peldavik.rimcraft.entity.Skills.Skill.FIGHTING;
            default -> com.peldavik.rimcraft.entity.Skills.Skill.CRAFTING;
        };
    }

    /** This colonist's stance on `s`: +1 likes/is glad, 0 neutral, -1 dislikes/
     *  worried. Personality, mood, skills and opinions of the person in
     *  question all push it. */
    static int stance(ServerLevel sl, ColonistEntity c, Subject s) {
        var p = c.personality;
        RandomSource r = c.m_217043_();
        return switch (s.kind()) {
            case "rain", "storm", "snow" ->
                    (p.has(Trait.WATER_LOVER) || (p.has(Trait.NATURE_LOVER) && !s.kind().equals("storm"))) ? 1
                    : (c.isWet() || p.has(Trait.GLOOMY) || (s.kind().equals("storm") && p.has(Trait.TIMID))) ? -1
                    : r.m_188503_(3) == 0 ? 0 : -1;  // rain is mostly a nuisance
            case "sun" -> (p.has(Trait.GLOOMY) || p.has(Trait.NIGHT_OWL)) ? 0 : 1;
            case "night" -> p.has(Trait.NIGHT_OWL) ? 1 : p.has(Trait.TIMID) ? -1 : r.m_188499_() ? 0 : -1;
            case "hunger" -> {
                NeedFood f = c.needs.food();
                yield f == null ? 0 : f.percent() < 0.35f ? -1 : f.percent() > 0.7f ? 1 : 0;
            }
            case "favorite" ->
                    c.m_20148_().equals(s.person()) ? 1
                    : s.name().getString().equals(new net.minecraft.world.item.ItemStack(p.favoriteFood).m_41786_().getString()) ? 1
                    : p.has(Trait.BIG_EATER) ? 1 : r.m_188503_(3) - 1;
            case "stock" -> {
                // The meal count comes back from the detail text; text that is not a number reads
                // as 0, which counts as a worried stance.
                int meals = parse(s.detail());
                yield meals < 5 ? -1 : meals >= 20 ? 1 : p.has(Trait.BIG_EATER) ? -1 : 0;
            }
            case "chop", "mine", "build", "cook", "farm", "fish", "guard", "haul" -> {
                // Order matters. LAZY beats skill, and skill or HARD_WORKER beats tiredness.
                // Example: a tired level-9 miner is still glad to talk mining.
                if (p.has(Trait.LAZY)) yield -1;
                int lvl = c.skills.level(skillOf(s.kind()));
                if (lvl >= 8 || p.has(Trait.HARD_WORKER)) yield 1;      // good at it, or loves it
                NeedRest rest = c.needs.rest();
                if (rest != null && rest.percent() < 0.3f) yield -1;    // dead on his feet
                yield lvl <= 2 ? -1 : 0;
            }
            case "people" -> p.has(Trait.GLOOMY) ? 0 : 1;  // gloomy finds little to be glad of
            case "buildings" -> p.has(Trait.GLOOMY) ? 0 : 1;
            case "person" -> {
                if (s.person() == null) yield 0;
                if (c.m_20148_().equals(s.person())) yield 1;  // about themself
                int op = c.thoughts.opinionOf(s.person());
                yield op >= 10 ? 1 : op <= -10 ? -1 : 0;
            }
            case "death" -> -1;
            case "monsters" -> p.has(Trait.BRAVE) ? 1 : p.has(Trait.TIMID) ? -1 : r.m_188499_() ? -1 : 0;
            case "mood" -> {
                var band = c.mental.band();
                yield (band == com.peldavik.rimcraft.mind.mental.MentalTracker.Band.HAPPY
                        || band == com.peldavik.rimcraft.mind.mental.MentalTracker.Band.CONTENT) ? 1
                        : (band == com.peldavik.rimcraft.mind.mental.MentalTracker.Band.STRESSED
                        || band == com.peldavik.rimcraft.mind.mental.MentalTracker.Band.BREAKING) ? -1 : 0;
            }
            case "home" -> c.ownedBed != null ? 1 : -1;  // no bed = out in the cold
            case "animal" -> p.has(Trait.ANIMAL_LOVER) ? 1 : r.m_188503_(3) == 0 ? -1 : r.m_188499_() ? 1 : 0;
            case "dreams" -> {
                // bad nights under strain; otherwise any kind of dream
                var band = c.mental.band();
                yield (band == com.peldavik.rimcraft.mind.mental.MentalTracker.Band.STRESSED
                        || band == com.peldavik.rimcraft.mind.mental.MentalTracker.Band.BREAKING) ? -1
                        : r.m_188503_(3) - 1;
            }
            default -> 0;  // jokes and anything new start neutral
        };
    }

    private static int parse(Component c) {
        try { return Integer.parseInt(c.getString().trim()); } catch (NumberFormatException e) { return 0; }
    }

    /** Turn the chat into the little simulation's consequences: memories,
     *  interaction logs, a food offer. */
    static void effects(ServerLevel sl, ColonistEntity a, ColonistEntity b, Subject s,
                        int sa, int sb, String outcome) {
        String an = a.m_7755_().getString(), bn = b.m_7755_().getString();
        a.thoughts.gainMemory("rimcraft:chitchat", 0, b.m_20148_(), bn);
        b.thoughts.gainMemory("rimcraft:chitchat", 0, a.m_20148_(), an);
        String topic = s.topic();
        switch (outcome) {
            case "agree" -> {
                a.thoughts.gainMemory("rimcraft:agreed_with", 0, b.m_20148_(), bn);
                b.thoughts.gainMemory("rimcraft:agreed_with", 0, a.m_20148_(), an);
                if (b.personality.likesTopic(personalityTopic(topic)) || a.personality.likesTopic(personalityTopic(topic))) {
                    a.thoughts.gainMemory("rimcraft:good_talk", 0, b.m_20148_(), bn);
                    b.thoughts.gainMemory("rimcraft:good_talk", 0, a.m_20148_(), an);
                }
                log(a, b, "talk_agree", "talk_agree", topic);
            }
            case "argue" -> {
                a.thoughts.gainMemory("rimcraft:argued_with", 0, b.m_20148_(), bn);
                b.thoughts.gainMemory("rimcraft:argued_with", 0, a.m_20148_(), an);
                log(a, b, "talk_argue", "talk_argue", topic);
            }
            case "bored" -> {
                // Only the listener files the boring memory, and the two sides log different keys.
                b.thoughts.gainMemory("rimcraft:boring_talk", 0, a.m_20148_(), an);
                log(a, b, "conv", "conv_bored", topic);
            }
            default -> log(a, b, "talk_differ", "talk_differ", topic);
        }
        // Talk about a third person: when they agreed, the listener keeps
        // a second-hand memory of the speaker's opinion.
        if (s.kind().equals("person") && s.person() != null && outcome.equals("agree") && sa != 0) {
            String who = s.name().getString();
            b.thoughts.gainMemory(sa > 0 ? "rimcraft:heard_good_about" : "rimcraft:heard_bad_about", 0, s.person(), who);
        }
        // Danger talk spreads worry to the timid, and reassurance between
        // a calm and a worried side.
        if (topic.equals("danger")) {
            if (sa < 0 && b.personality.has(Trait.TIMID)) b.thoughts.gainMemory("rimcraft:talk_worried");
            // Reassurance flows from a calm side to a worried side, in either direction.
            if (sa > 0 && sb < 0) b.thoughts.gainMemory("rimcraft:talk_reassured");
            if (sb > 0 && sa < 0) a.thoughts.gainMemory("rimcraft:talk_reassured");
        }
        // Mood talk is care: venting to someone who doesn't dislike you comforts.
        if (topic.equals("mood") && sa < 0 && !outcome.equals("argue") && b.thoughts.opinionOf(a.m_20148_()) >= 0)
            a.thoughts.gainMemory("rimcraft:comforted", 0, b.m_20148_(), bn);
        // Hearing he's hungry, the listener offers food.
        if (s.kind().equals("hunger") && sa < 0) b.interactions.offerFood(a);
    }

    private static void log(ColonistEntity a, ColonistEntity b, String mine, String theirs, String topic) {
        a.interactions.log(mine, b, topic);
        b.interactions.log(theirs, a, topic);
    }
}
