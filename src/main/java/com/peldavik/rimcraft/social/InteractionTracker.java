package com.peldavik.rimcraft.social;

import com.peldavik.rimcraft.core.RimTime;
import com.peldavik.rimcraft.dialogue.Dialogue;
import com.peldavik.rimcraft.entity.ColonistEntity;
import com.peldavik.rimcraft.entity.PlayerSkills;
import com.peldavik.rimcraft.entity.SkillEffects;
import com.peldavik.rimcraft.entity.Skills;
import com.peldavik.rimcraft.entity.Trait;
import com.peldavik.rimcraft.mind.mental.MentalTracker;
import com.peldavik.rimcraft.perception.FoodPrefs;

import java.util.ArrayDeque;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;

/**
 * Draws a colonist's interactions from weighted social outcomes, paces them, and
 * runs the chosen one.
 *
 * Conversations are multi-line: the initiator's line plays immediately and the
 * target's reply is queued a few ticks later. A recent-interactions log per
 * colonist is kept and persisted, and each logged interaction also goes into the
 * colonist's history.
 */
public class InteractionTracker {

    private static final double RANGE = 6.0;
    /** Minimum ticks between two self-started interactions. */
    private static final int MIN_INTERVAL = 400;
    private static final int LOG_SIZE = 12;

    /**
     * A null args means the topic form is used when the line is spoken.
     */
    private record Line(int at, String category, LivingEntity to, String topic, @Nullable Object[] args) {}

    /** One remembered interaction. */
    public record LogEntry(String type, UUID other, String otherName, String topic) {}

    private final ColonistEntity pawn;
    /**
     * Starts far enough back that the first MIN_INTERVAL check passes.
     */
    private int lastInteraction = -10000;
    /** Any social emote (chat reply, conversation line, gesture) bumps this. */
    public int lastSocialTick = -100000;
    private final java.util.List<Line> queued = new java.util.ArrayList<>();
    private final ArrayDeque<LogEntry> log = new ArrayDeque<>();

    public InteractionTracker(ColonistEntity pawn) { this.pawn = pawn; }

    /** What this colonist accepts: their own mode normally, but nothing asleep,
     *  downed, or in a mental state. */
    private SocialMode mode() {
        // These states override the colonist's chosen mode.
        if (pawn.isAsleep() || pawn.isDowned() || pawn.isInMentalState()) return SocialMode.OFF;
        return pawn.socialMode;
    }

    public void tick() {
        // Pending lines are checked every tick, before the once-a-second gate, so reply delays
        // keep their exact tick timing.
        if (!queued.isEmpty()) tickQueued();
        if (pawn.f_19797_ % 20 != 0) return;                 // pace work to once a second

        // Too soon after the last interaction, or a talk still in flight.
        if (pawn.f_19797_ - lastInteraction < MIN_INTERVAL || !queued.isEmpty()) return;

        SocialMode m = mode();
        if (m == SocialMode.OFF) return;

        // For example, mtbTicks 2000 gives a 2400 baseline, 1200 for a chatty colonist, and 2400
        // again for one who is both chatty and a loner.
        float mtb = m.mtbTicks * 1.2f;               // baseline, then trait modifiers
        if (pawn.personality.has(Trait.CHATTY)) mtb *= 0.5f;
        if (pawn.personality.has(Trait.LONER)) mtb *= 2.0f;
        if (!RimTime.mtbEventOccurs(pawn.m_217043_(), mtb, 20f)) return;
        tryInteractRandomly();
    }

    /** Pick a random nearby visible target: an awake, idle colonist or a
     *  non-spectator player. Asleep/downed/busy colonists are skipped. */
    private void tryInteractRandomly() {
        AABB box = pawn.m_20191_().m_82400_(RANGE);
        java.util.List<LivingEntity> targets = new java.util.ArrayList<>();
        for (LivingEntity e : pawn.m_9236_().m_45976_(LivingEntity.class, box)) {
            if (e == pawn || !e.m_6084_() || !pawn.m_142582_(e)) continue;
            if (e instanceof ColonistEntity c) {
                // Busy colonists are skipped so two talks never interleave in one listener's
                // queue.
                if (!c.isAsleep() && !c.isDowned() && !c.interactions.busy()) targets.add(e);
            } else if (e instanceof Player p && !p.m_5833_()) {
                targets.add(e);
            }
        }
        if (targets.isEmpty()) return;
        LivingEntity target = targets.get(pawn.m_217043_().m_188503_(targets.size()));
        interact(target);
    }

    /** True while this colonist has a conversation in flight - a fresh one won't start. */
    public boolean busy() { return !queued.isEmpty(); }

    /** Initiate some interaction with {@code target}, by weight. */
    public void interact(LivingEntity target) {
        // Set before perform, so fallback paths still count as the interaction.
        lastInteraction = pawn.f_19797_;

        // Negativity from opinion and compatibility, adjusted by traits and stress.
        int opinion = pawn.thoughts.opinionOf(target.m_20148_());
        // A target that is not a colonist is treated as 25 years old for compatibility.
        int targetAge = target instanceof ColonistEntity c ? c.identity.age : 25;
        float compat = Compatibility.compatibility(pawn.m_20148_(), pawn.identity.age,
                target.m_20148_(), targetAge);
        float neg = Compatibility.negativeFactor(opinion, compat);
        // A kind colonist's negativity is zero, so slight and insult both weigh zero and a random
        // draw never picks slight.
        if (pawn.personality.has(Trait.KIND)) neg = 0f;
        if (pawn.personality.has(Trait.ABRASIVE)) neg *= 3f;
        if (pawn.mental.band() == MentalTracker.Band.STRESSED) neg *= 1.5f;
        // A skilled talker acts on fewer grudges; a clumsy one on more.
        float social = pawn.skills.factor(Skills.Skill.SOCIAL);
        // A social factor above 1 shrinks the grudge weights and one below 1 grows them. For
        // example, neg 0.6 with factor 1.5 becomes 0.4.
        neg /= social;

        // Weight of each outcome.
        boolean colonist = target instanceof ColonistEntity;
        float wChit = colonist ? 0.35f : 1.0f;
        float wDeep = 0.075f * Compatibility.deepTalkFactor(compat) * social;
        int shared = pawn.thoughts.sharedInterests(target.m_20148_());
        // Conversation needs a colonist target whose opinion is above -20. Each shared interest
        // adds half the base weight, so 2 shared interests give 1.6 * 2 = 3.2.
        float wConv = colonist && opinion > -20 ? 1.6f * (1f + 0.5f * shared) : 0f;
        // Praise is off at opinion -10 or lower. It doubles from opinion 20 and is tripled for
        // kind and cut to a fifth for abrasive colonists. For example, opinion 25 and kind gives
        // 0.1 * 2 * 3 = 0.6.
        float wPraise = opinion <= -10 ? 0f : 0.1f * (opinion >= 20 ? 2f : 1f)
                * (pawn.personality.has(Trait.KIND) ? 3f : 1f)
                * (pawn.personality.has(Trait.ABRASIVE) ? 0.2f : 1f);
        float wShare = colonist ? shareWeight((ColonistEntity) target) : 0f;
        // Comfort is offered only to colonists we hold at opinion 0 or above, and it is scaled by
        // social skill.
        float wComfort = colonist && opinion >= 0 ? comfortWeight((ColonistEntity) target) * social : 0f;
        float wSlight = 0.02f * neg;
        float wInsult = 0.007f * neg;

        float total = wChit + wDeep + wConv + wPraise + wShare + wComfort + wSlight + wInsult;
        float r = pawn.m_217043_().m_188501_() * total;

        String type;
        // Outcomes are tested in this order against one roll in [0, total). Because each test is a
        // strict "< 0", an outcome with zero weight is never picked here; insult is the remainder
        // branch and takes whatever is left.
        if ((r -= wComfort) < 0) type = "comfort";
        else if ((r -= wChit) < 0) type = "chitchat";
        else if ((r -= wDeep) < 0) type = "deep_talk";
        else if ((r -= wConv) < 0) type = "conversation";
        else if ((r -= wPraise) < 0) type = "compliment";
        else if ((r -= wShare) < 0) type = "share";
        else if ((r -= wSlight) < 0) type = "slight";
        else type = "insult";

        perform(type, target);
    }

    /** Picked from a menu: fire an insult at {@code target} now. */
    public void insultNow(LivingEntity target) {
        // This skips mode, pacing, busy and weight checks entirely.
        lastInteraction = pawn.f_19797_;
        perform("insult", target);
    }

    private void perform(String type, LivingEntity target) {
        // Attempting an interaction trains social skill, for a player target too.
        pawn.skills.learn(pawn, Skills.Skill.SOCIAL, 25f);
        if (target instanceof ServerPlayer sp) PlayerSkills.learn(sp, Skills.Skill.SOCIAL, SkillEffects.PLAYER_TALK_XP);

        String fullName = target.m_7755_().getString();
        String called = pawn.addressName(target);
        String myName = pawn.m_7755_().getString();
        ColonistEntity other = target instanceof ColonistEntity c ? c : null;
        pawn.m_21563_().m_24960_(target, 30f, 30f);           // look at who they're talking to
        touched(other);

        switch (type) {
            case "chitchat" -> {
                Dialogue.sayTo(pawn, target, target instanceof Player ? "greet_player" : "chitchat", called);
                pawn.gesture(pawn.m_217043_().m_188499_() ? ColonistEntity.Gesture.WAVE : ColonistEntity.Gesture.NOD, target);
                pawn.thoughts.gainMemory("rimcraft:chitchat", 0, target.m_20148_(), fullName);
                if (other != null) {
                    other.thoughts.gainMemory("rimcraft:chitchat", 0, pawn.m_20148_(), myName);
                    other.interactions.queue("chitchat_reply", pawn, 40, "");
                    talkPause(other, 90);
                    both(other, "chitchat", "chitchat", "");
                }
            }
            case "deep_talk" -> {
                Dialogue.sayTo(pawn, target, "deep_talk", called);
                pawn.gesture(ColonistEntity.Gesture.NOD, target);
                pawn.thoughts.gainMemory("rimcraft:deep_talk", 0, target.m_20148_(), fullName);
                if (other != null) {
                    other.thoughts.gainMemory("rimcraft:deep_talk", 0, pawn.m_20148_(), myName);
                    other.interactions.queue("deep_talk_reply", pawn, 50, "");
                    talkPause(other, 110);
                    both(other, "deep_talk", "deep_talk", "");
                }
            }
            case "conversation" -> {
                // Most conversations are short; a rare one becomes a long talk.
                if (other != null && pawn.m_217043_().m_188501_() < LongTalk.CHANCE
                        && LongTalk.canStart(pawn, other)
                        && LongTalk.start(pawn, other)) {
                    // engaged an extended talk
                } else if (other == null || !Conversation.start(pawn, other)) {
                    // The nested call does its own skill gain, pacing, nickname and debug work, so
                    // returning here keeps the outer call from repeating them. Skill learning and
                    // touched() have already run once in this outer call, though.
                    perform("chitchat", target);       // couldn't start a talk - just chat
                    return;
                }
            }
            case "compliment" -> {
                Dialogue.sayTo(pawn, target, "compliment", called);
                pawn.gesture(ColonistEntity.Gesture.WAVE, target);
                if (other != null) {
                    other.thoughts.gainMemory("rimcraft:complimented", 0, pawn.m_20148_(), myName);
                    other.interactions.queue("compliment_reply", pawn, 40, "");
                    talkPause(other, 90);
                    both(other, "compliment_given", "compliment_got", "");
                }
            }
            case "share" -> {
                if (other == null || !share(other)) { perform("chitchat", target); return; }
            }
            case "comfort" -> {
                if (other == null) { perform("chitchat", target); return; }
                comfort(other, called, myName);
            }
            case "slight" -> {
                Dialogue.sayTo(pawn, target, "slight", called);
                pawn.gesture(ColonistEntity.Gesture.SHRUG, target);
                if (other != null) {
                    other.thoughts.gainMemory("rimcraft:slighted", 0, pawn.m_20148_(), myName);
                    // The target replies to a slight only 60% of the time.
                    if (pawn.m_217043_().m_188501_() < 0.6f) other.interactions.queue("slight_reply", pawn, 40, "");
                    both(other, "slight_given", "slight_got", "");
                }
            }
            case "insult" -> {
                Dialogue.sayTo(pawn, target, "insult", called);
                pawn.gesture(ColonistEntity.Gesture.SHRUG, target);
                if (other != null) {
                    other.thoughts.gainMemory("rimcraft:insulted", 0, pawn.m_20148_(), myName);
                    answerInsult(other, myName);
                }
            }
            default -> { }
        }

        // Friendly interactions may earn the other colonist a nickname.
        if (other != null && !type.equals("slight") && !type.equals("insult")) {
            maybeGiveNickname(other);
        }

        if (pawn.debugThink) pawn.debugLog("[social] " + type + " with " + fullName);
    }

    /** The target's retort to an insult, by their personality and opinion of the
     *  insulter: abrasive/brave/grudge -> insult back and maybe a fight;
     *  kind/timid -> quiet hurt; otherwise a short reply. */
    private void answerInsult(ColonistEntity other, String myName) {
        var p = other.personality;
        boolean hasGrudge = other.thoughts.opinionOf(pawn.m_20148_()) <= -20;
        boolean spirited = p.has(Trait.ABRASIVE) || p.has(Trait.BRAVE) || hasGrudge;
        // Kind wins over every spirited reason, so a kind colonist holding a grudge still takes
        // the quiet-hurt branch.
        if (spirited && !p.has(Trait.KIND)) {
            other.interactions.queue("insult_back", pawn, 35, "");
            pawn.thoughts.gainMemory("rimcraft:insulted", 0, other.m_20148_(), other.m_7755_().getString());
            // The insulter answers the retort at 75 ticks, after the target's line at 35, which
            // makes a three-line exchange.
            queue("insult_back_reply", other, 75, "");
            talkPause(other, 100);
            both(other, "insult_exchange", "insult_exchange", "");
            // A deep grudge can boil over into a fight between two adults; the chance
            // grows with the grudge, is capped, and doubles for the hot-headed.
            int op = other.thoughts.opinionOf(pawn.m_20148_());
            if (op <= -25 && !other.identity.isChild() && !pawn.identity.isChild()
                    && !other.mental.active() && !other.isDowned()) {
                // The chance grows 0.005 per point below -25 from a 0.08 base and is capped at
                // 0.25 before the hot-headed doubling, so the most it can reach is 0.5. For
                // example, opinion -45 gives 0.08 + 20 * 0.005 = 0.18, or 0.36 for a hot-headed
                // colonist.
                float chance = Math.min(0.25f, 0.08f + (-op - 25) * 0.005f) * (p.has(Trait.HOT_HEADED) ? 2f : 1f);
                if (other.m_217043_().m_188501_() < chance) other.mental.startFight(pawn);
            }
        } else if (p.has(Trait.KIND) || p.has(Trait.TIMID)) {
            other.interactions.queue("insult_hurt", pawn, 35, "");
            both(other, "insult_given", "insult_got", "");
        } else {
            other.interactions.queue("insulted_reply", pawn, 30, "");
            both(other, "insult_given", "insult_got", "");
        }
    }

    /** Stop two colonists where they stand while a line of dialogue plays. */
    private void talkPause(ColonistEntity other, int ticks) {
        pawn.pauseToTalk(ticks);
        other.pauseToTalk(ticks);
    }

    /** Any interaction refreshes both sides' last social tick. */
    private void touched(@Nullable ColonistEntity other) {
        lastSocialTick = pawn.f_19797_;
        if (other != null) {
            other.interactions.lastSocialTick = other.f_19797_;
        }
    }

    // ---- multi-line conversation -------------------------------------------------

    /** Queue a line from this pawn to another, {@code delay} ticks from now. */
    public void queue(String category, LivingEntity to, int delay, String topic) {
        // A sleeping colonist drops new lines, but one who is both asleep and downed still queues
        // them.
        if (pawn.isAsleep() && !pawn.isDowned()) return;
        queued.add(new Line(pawn.f_19797_ + delay, category, to, topic, null));
    }

    /** Queue a line with explicit format args. */
    public void queueTalk(String category, LivingEntity to, int delay, Object... args) {
        if (pawn.isAsleep() && !pawn.isDowned()) return;
        queued.add(new Line(pawn.f_19797_ + delay, category, to, "", args));
    }

    /** Give a hungry colonist food if we have some. */
    public void offerFood(ColonistEntity hungry) {
        // share() checks again for food and also for room, and its result is ignored here.
        if (spareFood(hungry) >= 0) share(hungry);
    }

    /** Queue a reply-style line (no topic). */
    public void queueReply(String category, LivingEntity to, int delay) {
        queue(category, to, delay, "");
    }

    private void tickQueued() {
        // Falling asleep discards the whole pending talk instead of pausing it.
        if (pawn.isAsleep() && !pawn.isDowned()) { queued.clear(); return; }
        var it = queued.iterator();
        while (it.hasNext()) {
            Line l = it.next();
            if (pawn.f_19797_ >= l.at()) {
                it.remove();
                sayNow(l);
                // Only the first due line in insertion order plays, and the rest wait for later
                // ticks. Lines are not sorted by time, so a later-queued line with an earlier time
                // can wait behind one that is due.
                return;                        // one line per tick
            }
        }
    }

    private void sayNow(Line l) {
        LivingEntity to = l.to();
        // When the listener is gone or the check against 100 fails, every pending line is dropped,
        // not just this one.
        if (to == null || !to.m_6084_() || pawn.m_20280_(to) > 100) { queued.clear(); return; }
        pawn.m_21563_().m_24960_(to, 30f, 30f);
        if (l.args() != null) {
            Dialogue.sayTo(pawn, to, l.category(), l.args());
        } else {
            Component topic = l.topic().isEmpty() ? Component.m_237119_()
                    : Component.m_237115_("rimcraft.topic." + l.topic());
            Dialogue.sayTo(pawn, to, l.category(), pawn.addressName(to), topic);
        }
        // Pick a gesture for the spoken line: a laugh at a joke, a wave at
        // praise/thanks, a shrug when they disagree/insult/sulk, else a nod.
        String c = l.category();
        // Test order decides overlaps. A category containing both "joke" and "groan" gets a shrug,
        // and "insult" is tested before "compliment".
        ColonistEntity.Gesture g = (c.contains("joke") && !c.contains("groan")) || c.equals("conv_like")
                        || c.equals("conv_more") ? ColonistEntity.Gesture.LAUGH
                : (c.contains("insult") || c.contains("dislike") || c.equals("slight_reply")
                        || c.contains("disagree") || c.contains("argue") || c.contains("groan")
                        || c.contains("bored")) ? ColonistEntity.Gesture.SHRUG
                : (c.contains("compliment") || c.contains("thanks") || c.equals("conv_end_good"))
                        ? ColonistEntity.Gesture.WAVE
                : ColonistEntity.Gesture.NOD;
        pawn.gesture(g, to);
        // Spoken lines also reset the pacing clock, so MIN_INTERVAL counts from the last line of a
        // talk rather than from its start.
        lastInteraction = pawn.f_19797_;        // this line counts as the interaction
        lastSocialTick = pawn.f_19797_;
    }

    // ---- recent-interactions log ---------------------------------------------

    /** Record an interaction in the recent log and the colonist's history. */
    public void log(String type, LivingEntity other, String topic) {
        // Newest goes first, and past LOG_SIZE (12) the oldest entries are dropped.
        log.addFirst(new LogEntry(type, other.m_20148_(), other.m_7755_().getString(), topic));
        while (log.size() > LOG_SIZE) log.removeLast();
        String name = other.m_7755_().getString();
        // History receives every logged interaction, with no size cap here.
        pawn.history.add(pawn.m_9236_(), History.Kind.EVENT, name, logLine(type, name, topic));
    }

    /** Builds the diary line for a logged interaction from the per-type
     *  "rimcraft.social.log.&lt;type&gt;" translation key. */
    public static Component logLine(String type, String name, String topic) {
        Component t = topic.isEmpty() ? Component.m_237119_()
                : (type.startsWith("nickname") || type.equals("long_talk"))
                        ? Component.m_237113_(topic) // a nickname / long-talk summary, used as-is
                        : Component.m_237115_("rimcraft.topic." + topic);
        return Component.m_237110_("rimcraft.social.log." + type, name, t);
    }

    /** Log this event on both sides. */
    private void both(ColonistEntity other, String mine, String theirs, String topic) {
        log(mine, other, topic);
        other.interactions.log(theirs, pawn, topic);
    }

    /** Newest-first interaction log. */
    public java.util.List<LogEntry> recentLog() { return new java.util.ArrayList<>(log); }

    /** The most recent interaction with {@code other}, or null. */
    @Nullable
    public LogEntry lastWith(UUID other) {
        // The log is newest-first, so the first match is the latest one.
        for (LogEntry e : log) if (e.other().equals(other)) return e;
        return null;
    }

    public ListTag saveLog() {
        ListTag list = new ListTag();
        // The log is written newest-first, and loadLog appends in read order, so a save and load
        // keeps the order.
        for (LogEntry e : log) {
            CompoundTag t = new CompoundTag();
            t.m_128359_("type", e.type());
            t.m_128362_("other", e.other());
            t.m_128359_("name", e.otherName());
            t.m_128359_("topic", e.topic());
            list.add(t);
        }
        return list;
    }

    public void loadLog(ListTag list) {
        log.clear();
        for (Tag tag : list) {
            CompoundTag t = (CompoundTag) tag;
            // Entries without an "other" id are skipped, so every loaded entry has a UUID for
            // lastWith.
            if (!t.m_128403_("other")) continue;
            log.addLast(new LogEntry(t.m_128461_("type"), t.m_128342_("other"),
                    t.m_128461_("name"), t.m_128461_("topic")));
        }
    }

    // ---- sympathy / comfort ------------------------------------------------------

    /** Weight for comforting {@code other}: 0 if we are breaking or in a mental
     *  state ourselves, or they are neither stressed, breaking nor in a sad break;
     *  higher for breaking or a sad break than for mere stress. Scaled by traits. */
    private float comfortWeight(ColonistEntity other) {
        var mine = pawn.mental.band();
        // A colonist who is breaking or in a mental state never comforts anyone.
        if (mine == MentalTracker.Band.BREAKING || pawn.mental.active()) return 0f; // wrecks can't comfort
        var theirs = other.mental.band();
        boolean sad = isSadBreak(other);
        if (!sad && theirs != MentalTracker.Band.BREAKING && theirs != MentalTracker.Band.STRESSED) return 0f;
        // Stress alone weighs 0.5, while breaking or a sad break weighs 1.2. A kind colonist
        // comforting a breaking one gives 3.6.
        float w = !sad && theirs != MentalTracker.Band.BREAKING ? 0.5f : 1.2f;
        if (pawn.personality.has(Trait.KIND)) w *= 3f;
        if (pawn.personality.has(Trait.CHATTY)) w *= 1.5f;
        if (pawn.personality.has(Trait.ABRASIVE)) w *= 0.2f;
        return w;
    }

    /** A sad-shaped mental break: worth sitting down and talking someone through. */
    private static boolean isSadBreak(ColonistEntity c) {
        var b = c.mental.state();
        return b == com.peldavik.rimcraft.mind.mental.MentalBreak.SAD_WANDER
                || b == com.peldavik.rimcraft.mind.mental.MentalBreak.HIDE_IN_ROOM
                || b == com.peldavik.rimcraft.mind.mental.MentalBreak.DAZE;
    }

    private void comfort(ColonistEntity other, String called, String myName) {
        Dialogue.sayTo(pawn, other, "comfort", called);
        pawn.gesture(ColonistEntity.Gesture.NOD, other);
        other.thoughts.gainMemory("rimcraft:comforted", 0, pawn.m_20148_(), myName);
        other.interactions.queue("comfort_thanks", pawn, 45, "");
        talkPause(other, 110);
        both(other, "comfort_given", "comfort_got", "");
        // A sympathetic ear can end a sad break early.
        if (isSadBreak(other) && pawn.m_217043_().m_188501_() < 0.35f * pawn.skills.factor(Skills.Skill.SOCIAL)) {
            other.mental.endSoon();
        }
    }

    // ---- sharing food -------------------------------------------------------------

    /** Weight for sharing food: high when they are hungry, we are fed and have
     *  food to spare; low when we like them and carry their favorite food. */
    private float shareWeight(ColonistEntity other) {
        float w = 0.0f;
        var theirFood = other.needs.food();
        var myFood = pawn.needs.food();
        boolean hasStuff = theirFood != null && myFood != null;
        // Hungry means below 45% food, and we share only when above 50%. Both need a food need on
        // each side.
        boolean theyHungry = hasStuff && theirFood.percent() < 0.45f;
        boolean iHaveSome = hasStuff && myFood.percent() > 0.5f;
        // The spareFood check makes sure there is something to hand over before sharing gets its
        // high 0.8 weight. Generous triples it to 2.4.
        if (theyHungry && iHaveSome && spareFood(other) >= 0) {
            w = 0.8f;
        } else if (pawn.thoughts.opinionOf(other.m_20148_()) >= 10
                && favoriteFor(other) >= 0) {
            // A friend may get their favorite food as a gift.
            w = 0.12f;
        }
        if (pawn.personality.has(Trait.GENEROUS)) w *= 3f;
        return w;
    }

    /** Inventory slot holding one of the target's favorite foods, or -1. */
    private int favoriteFor(ColonistEntity other) {
        for (int i = 0; i < pawn.inventory.m_6643_(); i++) {
            if (other.personality.isFavoriteFood(pawn.inventory.m_8020_(i))) return i;
        }
        return -1;
    }

    /** Inventory slot holding shareable food - their favorite when we carry it,
     *  otherwise any food. */
    private int spareFood(ColonistEntity other) {
        int fav = favoriteFor(other);
        if (fav >= 0) return fav;
        for (int i = 0; i < pawn.inventory.m_6643_(); i++) {
            if (FoodPrefs.tierOf(pawn.inventory.m_8020_(i)) != null) return i;
        }
        return -1;
    }

    /** Hand one unit of food to them and speak the line; false if there is no
     *  food to give or they have no room for it. */
    private boolean share(ColonistEntity other) {
        int slot = spareFood(other);
        if (slot < 0) return false;
        var one = pawn.inventory.m_8020_(slot).m_255036_(1);
        // Room is checked before anything leaves our slot, so a full target leaves both
        // inventories unchanged.
        if (!other.inventory.m_19183_(one)) return false;
        pawn.inventory.m_8020_(slot).m_41774_(1);
        pawn.inventory.m_6596_();
        other.inventory.m_19173_(one);
        boolean favorite = other.personality.isFavoriteFood(one);
        Dialogue.sayTo(pawn, other, favorite ? "share_gift" : "share_food",
                pawn.addressName(other), one.m_41786_());
        pawn.gesture(ColonistEntity.Gesture.HAND_OVER, other);
        other.interactions.queueReply("share_thanks", pawn, 30);
        other.thoughts.gainMemory("rimcraft:received_gift", 0, pawn.m_20148_(), pawn.m_7755_().getString());
        talkPause(other, 60);
        both(other, "share_given", "share_got", "");
        pawn.m_5496_(net.minecraft.sounds.SoundEvents.f_12019_, 0.4f, 1.0f); // pop
        if (pawn.m_9236_() instanceof net.minecraft.server.level.ServerLevel sl) {
            sl.m_8767_(new net.minecraft.core.particles.ItemParticleOption(
                            net.minecraft.core.particles.ParticleTypes.f_123752_, one),
                    (pawn.m_20185_() + other.m_20185_()) / 2,
                    pawn.m_20188_() - 0.3,
                    (pawn.m_20189_() + other.m_20189_()) / 2,
                    4, 0.1, 0.1, 0.1, 0.02);
        }
        return true;
    }

    /** A well-liked colonist without a nickname may get one from us; their reply
     *  follows a moment later. */
    private void maybeGiveNickname(ColonistEntity other) {
        // An existing nickname is never replaced.
        if (!other.identity.nickname.isEmpty()) return;
        if (pawn.thoughts.opinionOf(other.m_20148_()) < Nicknames.NICKNAME_OPINION) return;
        // Passes 15% of the time once the opinion threshold is met.
        if (pawn.m_217043_().m_188501_() > 0.15f) return;
        other.identity.nickname = Nicknames.make(other, pawn.m_217043_());
        Dialogue.sayTo(pawn, other, "nickname_give", other.identity.nickname);
        other.interactions.queueReply("nickname_reply", pawn, 40);
        other.thoughts.gainMemory("rimcraft:got_nickname", 0, pawn.m_20148_(), pawn.m_7755_().getString());
        both(other, "nickname_given", "nickname_got", other.identity.nickname);
    }
}
