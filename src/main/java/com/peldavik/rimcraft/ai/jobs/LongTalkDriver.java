/*
 * Drives one colonist's side of a LongTalk.Session taken from the job data. Both partners run this
 * driver on the same session object, and participant A owns the clock: it starts the talk, emits
 * the scripted lines and calls LongTalk.finish. Each tick passes through tickTalk. It stops when
 * the session is done or the partner leaves, switches to brawl while brawlUntil is set, and runs
 * gather until startedAt is set. After that it keeps the pair together according to the setting.
 * The shared session fields done, startedAt, walkTo and brawlUntil are how the two drivers
 * coordinate, and onEnd settles any drink and closes an unfinished session.
 */
package com.peldavik.rimcraft.ai.jobs;

import com.peldavik.rimcraft.ai.job.Job;
import com.peldavik.rimcraft.ai.job.JobDriver;
import com.peldavik.rimcraft.ai.job.Toil;
import com.peldavik.rimcraft.combat.Gear;
import com.peldavik.rimcraft.dialogue.Dialogue;
import com.peldavik.rimcraft.entity.ColonistEntity;
import com.peldavik.rimcraft.entity.SeatEntity;
import com.peldavik.rimcraft.item.DrinkItem;
import com.peldavik.rimcraft.mind.needs.NeedJoy;
import com.peldavik.rimcraft.social.LongTalk;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public class LongTalkDriver extends JobDriver {

    /**
     * Shared with the partner's driver; if the job data is not a session the cast leaves this null
     * and tryReserve refuses the job.
     */
    private final LongTalk.Session s;
    /**
     * Index of the next unspoken entry in s.lines; only A's driver advances it, and begin resets
     * it to 0.
     */
    private int nextLine;
    /**
     * Tick threshold for the next punch; starting at 0 lets the first punch land as soon as the
     * pawn is in range.
     */
    private int nextHit;
    /**
     * True only after SeatEntity.sit succeeded, so brawl and onEnd know they must stand the pawn
     * up.
     */
    private boolean seated;
    /**
     * The single drink split off by takeDrink; while it is non-empty, onEnd must apply it or
     * return it.
     */
    private ItemStack drink = ItemStack.f_41583_;

    public LongTalkDriver(ColonistEntity pawn, Job job) {
        super(pawn, job);
        this.s = (LongTalk.Session) job.data;
    }

    /**
     * Nothing is reserved here; the job is refused only when s is null.
     */
    @Override public boolean tryReserve() { return s != null; }

    private boolean isA() { return s.a == pawn; }
    private ColonistEntity other() { return s.other(pawn); }

    /**
     * The j.data == s identity check also ends the talk if the partner moves on to another job or
     * another session.
     */
    private boolean partnerHere() { // still loitering: alive + awake + running the SAME session
        ColonistEntity o = other();
        if (!o.m_6084_() || o.isDowned() || o.isAsleep() || o.mental.active()) return false;
        Job j = o.jobs.current();
        return j != null && j.data == s;
    }

    @Override
    protected List<Toil> makeToils() {
        return List.of(new Toil("long_talk").onTick(this::tickTalk));
    }

    private Toil.Status tickTalk(int t) {
        if (s.done) return Toil.Status.DONE;
        if (!partnerHere()) { s.done = true; return Toil.Status.DONE; }
        ColonistEntity o = other();

        // This check runs before gathering, so a brawl takes over at any stage of the talk.
        if (s.brawlUntil >= 0) return brawl(o);

        if (s.startedAt < 0) {                       // gathering
            boolean here = gather(o, t);
            // Only A starts the talk: when both are in place, or unconditionally once gathering
            // passes 300 ticks.
            if (isA() && ((here && otherArrived()) || t > 300)) begin();
            return Toil.Status.CONTINUE;
        }

        // Both drivers measure from A's tick counter, so they agree on elapsed time whichever pawn
        // runs this.
        int since = s.a.f_19797_ - s.startedAt;

        if (s.setting == LongTalk.Setting.WALK) {                 // both wander the grounds
            walk(o, t);
        } else {                                                   // standing anchor
            // Outside walks an unseated pawn halts every tick and re-paths toward the partner
            // every 20 ticks only while the distance value exceeds 16.
            if (!seated) pawn.m_21573_().m_26573_();
            if (pawn.m_20280_(o) > 16 && !seated && t % 20 == 0) pawn.m_21573_().m_5624_(o, 0.6);
        }
        pawn.m_21563_().m_24960_(o, 30f, 30f);       // keep facing

        NeedJoy joy = pawn.needs.joy();
        if (joy != null) joy.gainJoy(0.000288F, "social");

        // The gesture fires when since is 200, 600, 1000 and so on, which is once every 400 ticks,
        // offset by half a period.
        if (!drink.m_41619_() && since % 400 == 200) pawn.m_6674_(InteractionHand.MAIN_HAND);

        if (isA()) {
            // Drains every line that is already due, so a late tick emits several lines at once
            // instead of falling behind; lines must be sorted by at(), because the loop stops at
            // the first future one.
            while (nextLine < s.lines.size() && s.lines.get(nextLine).at() <= since) {
                LongTalk.Line l = s.lines.get(nextLine++);
                ColonistEntity speaker = l.byA() ? s.a : s.b;
                Dialogue.sayTo(speaker, l.byA() ? s.b : s.a, l.category(), l.args());
            }
            // A stops only if finish marked the session done; otherwise finish is called again on
            // each later tick.
            if (since >= s.length()) {
                LongTalk.finish(s);
                if (s.done) return Toil.Status.DONE;
            }
        }
        return Toil.Status.CONTINUE;
    }

    /**
     * Only A checks this while gathering. A SIT partner who has no seat spot never rides a
     * SeatEntity, so A falls back to the 300-tick cutoff.
     */
    private boolean otherArrived() {
        ColonistEntity o = other();
        return switch (s.setting) {
            case SIT  -> o.m_20202_() instanceof SeatEntity;
            case FIRE -> s.spotB != null && o.m_20183_().m_123331_(s.spotB) <= 2;
            // walkers need no meeting point
            case WALK -> true;
            default   -> pawn.m_20280_(o) <= 9;
        };
    }

    /**
     * Returns whether this pawn is in position; the result matters only to A's begin check.
     */
    private boolean gather(ColonistEntity o, int t) {
        switch (s.setting) {
            case SIT -> {
                BlockPos seat = isA() ? s.spotA : s.spotB;
                if (seated) return true;
                if (seat == null) return true;          // no seat free: talk standing
                if (pawn.m_20183_().m_123331_(seat) <= 3) {
                    // If sitting fails, seated stays false and the next tick retries, since the
                    // pawn is still within 3 of the seat.
                    seated = SeatEntity.sit(pawn, seat);
                    return seated;
                }
                // With t % 20 == 1 the pawn re-paths on ticks 1, 21, 41 and so on, aiming at the
                // centre of the block.
                if (t % 20 == 1) pawn.m_21573_().m_26519_(seat.m_123341_() + 0.5, seat.m_123342_(), seat.m_123343_() + 0.5, 1.0);
                return false;
            }
            case WALK -> { return true; }      // no gathering for walks
            case FIRE -> {
                BlockPos spot = isA() ? s.spotA : s.spotB;
                if (spot == null || pawn.m_20183_().m_123331_(spot) <= 2) { pawn.m_21573_().m_26573_(); return true; }
                if (t % 20 == 1) pawn.m_21573_().m_26519_(spot.m_123341_() + 0.5, spot.m_123342_(), spot.m_123343_() + 0.5, 1.0);
                return false;
            }
            default -> {
                // The check runs only on tick 1, so a drink is taken at most once per job.
                if (s.setting == LongTalk.Setting.DRINK && drink.m_41619_() && t == 1) takeDrink();
                pawn.m_21563_().m_24960_(o, 30f, 30f);
                // The pawn stops moving inside 6 but reports arrival up to 9, so a small drift
                // after stopping does not undo arrival.
                if (pawn.m_20280_(o) <= 6) { pawn.m_21573_().m_26573_(); return true; }  // close enough
                // B walks over to A; A waits
                if (!isA()) { if (t % 20 == 1) pawn.m_21573_().m_5624_(o, 1.0); }
                return pawn.m_20280_(o) <= 9;   // within 3 blocks counts as nearby
            }
        }
    }

    /**
     * Splits one item off the first DrinkItem stack, marks the inventory changed, holsters gear
     * and holds the drink; with no drink found, drink stays empty.
     */
    private void takeDrink() {
        for (int i = 0; i < pawn.inventory.m_6643_(); i++) {
            ItemStack st = pawn.inventory.m_8020_(i);
            if (st.m_41720_() instanceof DrinkItem) {
                drink = st.m_41620_(1);
                pawn.inventory.m_6596_();
                Gear.holster(pawn);
                pawn.m_21008_(InteractionHand.MAIN_HAND, drink);
                return;
            }
        }
    }

    private void begin() {
        s.startedAt = s.a.f_19797_;
        nextLine = 0;
    }

    /**
     * A chooses a new destination when it has none, when it is within 4 of the current one, or on
     * every 40th tick when the navigation check passes.
     */
    private void walk(ColonistEntity o, int t) {
        if (isA()) {          // A picks the path destinations
            if (s.walkTo == null || pawn.m_20183_().m_123331_(s.walkTo) <= 4 || (pawn.m_21573_().m_26571_() && t % 40 == 0)) {
                s.walkTo = WanderDriver.randomSpot(pawn, 14);
                if (s.walkTo != null) pawn.m_21573_().m_26519_(s.walkTo.m_123341_() + 0.5, s.walkTo.m_123342_(), s.walkTo.m_123343_() + 0.5, 0.6);
            }
            // A halts once the distance value exceeds 25, which lets B catch up.
            if (pawn.m_20280_(o) > 25) pawn.m_21573_().m_26573_();   // but never stroll far apart
        } else {              // B strolls closer when they drift
            // Every 10 ticks B follows A while the distance value is above 4 and stands still
            // otherwise.
            if (t % 10 == 0) {
                if (pawn.m_20280_(o) > 4) pawn.m_21573_().m_5624_(o, 0.66);
                else pawn.m_21573_().m_26573_();
            }
        }
    }

    private Toil.Status brawl(ColonistEntity o) {
        if (seated) { SeatEntity.stand(pawn); seated = false; }
        boolean over = s.a.f_19797_ >= s.brawlUntil
                || pawn.m_21223_() < pawn.m_21233_() * 0.6f || o.m_21223_() < o.m_21233_() * 0.6f;
        if (over) {
            s.brawlUntil = -1;
            s.done = true;
            pawn.thoughts.gainMemory("rimcraft:punched_me", 0, o.m_20148_(), o.m_7755_().getString());
            return Toil.Status.DONE;
        }
        Gear.holster(pawn);
        pawn.m_21563_().m_24960_(o, 30f, 30f);
        if (pawn.m_20280_(o) > 2.2 * 2.2) pawn.m_21573_().m_5624_(o, 1.1);
        else if (pawn.f_19797_ >= nextHit) {
            // The cooldown is 20 ticks plus a random amount drawn with bound 10.
            nextHit = pawn.f_19797_ + 20 + pawn.m_217043_().m_188503_(10);
            pawn.m_6674_(InteractionHand.MAIN_HAND);
            pawn.m_7327_(o);
        }
        return Toil.Status.CONTINUE;
    }

    @Override
    protected void onEnd(Result result) {
        if (seated) SeatEntity.stand(pawn);
        pawn.m_21573_().m_26573_();
        if (!drink.m_41619_()) {
            // the talk got going: the drink counts as drunk
            if (s != null && s.startedAt >= 0 && pawn.m_21205_().m_41720_() instanceof DrinkItem d) {
                d.applyTo(pawn, pawn.m_21205_());
                pawn.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(Items.f_42590_));
            }
            // give back the empty/unfinished mug
            ItemStack held = pawn.m_21205_();
            if (!held.m_41619_()) {
                // Whatever the inventory cannot take back is passed to m_19983_.
                ItemStack rest = pawn.inventory.m_19173_(held);
                if (!rest.m_41619_()) pawn.m_19983_(rest);
                pawn.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
            }
            drink = ItemStack.f_41583_;
        }
        // job ended without a clean finish: end the session
        if (s != null && !s.done && result != Result.SUCCEEDED) s.done = true;
    }
}
