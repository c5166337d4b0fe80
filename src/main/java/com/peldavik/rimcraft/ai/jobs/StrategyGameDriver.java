package com.peldavik.rimcraft.ai.jobs;

import com.peldavik.rimcraft.ai.job.Job;
import com.peldavik.rimcraft.ai.job.JobDefs;
import com.peldavik.rimcraft.ai.job.JobDriver;
import com.peldavik.rimcraft.ai.job.Toil;
import com.peldavik.rimcraft.ai.job.Toils;
import com.peldavik.rimcraft.dialogue.Dialogue;
import com.peldavik.rimcraft.entity.ColonistEntity;
import com.peldavik.rimcraft.entity.SeatEntity;
import com.peldavik.rimcraft.entity.Skills;
import com.peldavik.rimcraft.mind.needs.NeedJoy;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;

/**
 * A strategy game at a table. A bored host invites nearby bored colonists;
 * 2-4 of them gather around the table and take turns moving. The score is
 * a random roll plus the Social skill level; the winner gloats, the losers
 * take the loss with a bark.
 */
public class StrategyGameDriver extends JobDriver {
    /**
     * Driver for one player's part in a shared Game; the Game itself lives in GAMES, keyed by the
     * table's packed position.
     */
    public StrategyGameDriver(ColonistEntity pawn, Job job) { super(pawn, job); }

    /** A shared match at one table: players, start/finish state, winner. */
    public static final class Game {
        final BlockPos table;
        final List<UUID> players = new ArrayList<>();
        final long created;
        boolean started, finished;
        @Nullable UUID winner;
        Game(BlockPos table, long created) { this.table = table; this.created = created; }
    }

    /**
     * One Game per table. An entry is removed when a game is scored, when no partner accepted,
     * when its last player leaves, or when it is old enough to be replaced by a new invite.
     */
    private static final Map<Long, Game> GAMES = new HashMap<>();
    /** Chairs claimed by players so partners don't pick the same seat. */
    private static final java.util.Set<Long> CHAIRS_TAKEN = new java.util.HashSet<>();

    @Nullable private Game game;
    @Nullable private BlockPos seat;

    // cache: pawn id -> {game tick, encoded table pos (Long.MIN_VALUE = none)}
    private static final java.util.Map<Integer, long[]> FOUND = new java.util.HashMap<>();

    // the chair this pawn claimed and sits on, if any
    @Nullable private BlockPos chair;

    /** Nearest table block within the radius (3 blocks up or down), cached per pawn for 600 ticks. */
    @Nullable
    public static BlockPos findTable(ColonistEntity pawn, int radius) {
        // short per-pawn cache of the last lookup
        long[] hit = FOUND.get(pawn.m_19879_());
        // A cache entry counts only if it is under 600 ticks old and not stamped later than the
        // pawn's current tick.
        if (hit != null && pawn.f_19797_ - hit[0] < 600 && pawn.f_19797_ >= hit[0]) {
            // A cached miss is honoured too, so a pawn with no table nearby does not rescan for
            // 600 ticks.
            if (hit[1] == Long.MIN_VALUE) return null;
            BlockPos cand = net.minecraft.core.BlockPos.m_122022_(hit[1]);
            // If the cached spot is no longer a table block, fall through to a fresh scan.
            if (pawn.m_9236_().m_8055_(cand).m_60713_(net.minecraft.world.level.block.Blocks.f_50621_)) return cand;
        }
        net.minecraft.world.level.Level level = pawn.m_9236_();
        BlockPos at = pawn.m_20183_();
        BlockPos best = null;
        double bestD = Double.MAX_VALUE;
        BlockPos.MutableBlockPos m = new BlockPos.MutableBlockPos();
        // The scan reads (2r+1)^2 * 7 blocks; radius 16 is 33*33*7 = 7623 reads.
        for (int dx = -radius; dx <= radius; dx++) for (int dz = -radius; dz <= radius; dz++) for (int dy = -3; dy <= 3; dy++) {
            m.m_122178_(at.m_123341_() + dx, at.m_123342_() + dy, at.m_123343_() + dz);
            if (!level.m_8055_(m).m_60713_(net.minecraft.world.level.block.Blocks.f_50621_)) continue;
            double d = m.m_123331_(at);
            // The strict < keeps the first of several equally near tables in scan order.
            if (d < bestD) { bestD = d; best = m.m_7949_(); }
        }
        // The cache key ignores radius, so for 600 ticks a call with another radius gets this
        // answer.
        FOUND.put(pawn.m_19879_(), new long[]{pawn.f_19797_, best == null ? Long.MIN_VALUE : best.m_121878_()});
        return best;
    }

    /** Free, sociable, and not already mid-something-serious. */
    private static boolean free(ColonistEntity c) {
        if (!c.m_6084_() || c.isAsleep() || c.isDowned() || c.combat.isDrafted()
                || c.mental.active() || (c.identity.isChild() && c.identity.age < 6)) return false;
        // a serious job, a forced one, or a game already keeps them away
        Job cur = c.jobs.current();
        if (cur != null && (!cur.def.casual() || cur.forced || cur.def == JobDefs.STRATEGY)) return false;
        NeedJoy joy = c.needs.joy(); // only the bored go looking for a game
        // A pawn with no joy need never counts as free.
        return joy != null && joy.level() < 0.9f;
    }

    /**
     * INVITE a game - called by the idle host when it bores. Gathers up
     * to 3 receptive colonists nearby, mints a shared Game, starts the
     * play job on each partner, and hands the caller its own play job.
     */
    @Nullable
    public static Job invite(ColonistEntity host) {
        BlockPos table = findTable(host, 16);
        if (table == null) return null;
        long now = host.m_9236_().m_46467_();
        Game old = GAMES.get(table.m_121878_());
        // A game created less than 2400 before now still holds the table. An older one counts as
        // abandoned and is replaced.
        if (old != null && now - old.created < 2400) return null; // table's busy
        GAMES.remove(table.m_121878_());
        List<ColonistEntity> others = new ArrayList<>();
        for (ColonistEntity c : host.m_9236_().m_6443_(
                ColonistEntity.class, host.m_20191_().m_82377_(20, 6, 20),
                c -> c != host && free(c) && c.thoughts.opinionOf(host.m_20148_()) > -20
                        && host.thoughts.opinionOf(c.m_20148_()) > -20)) others.add(c);
        if (others.isEmpty()) return null;
        Collections.shuffle(others, new java.util.Random(host.m_217043_().m_188505_()));
        // The host is already in players, so the loop stops at want+1 players. With want=2 it
        // stops at host plus two partners.
        int want = 1 + host.m_217043_().m_188503_(3); // 1-3 partners
        Game g = new Game(table, now);
        g.players.add(host.m_20148_());
        // Registered before any partner starts its job, because a partner's tryReserve looks the
        // game up here.
        GAMES.put(table.m_121878_(), g);
        for (int i = 0; i < others.size() && g.players.size() <= want; i++) {
            ColonistEntity c = others.get(i);
            Job j = new Job(JobDefs.STRATEGY).at(table);
            j.joyKind = "gaming";
            // Added before startJob so the partner's tryReserve finds itself listed; taken out
            // again if the start fails.
            g.players.add(c.m_20148_());
            c.jobs.interrupt(); // this is their invitation
            if (c.jobs.startJob(j)) Dialogue.bark(c, "strategy_accept", 600, c.addressName(host));
            else g.players.remove(c.m_20148_()); // couldn't take the seat
        }
        // No partner accepted, so the entry is dropped and the table is free at once.
        if (g.players.size() < 2) { GAMES.remove(table.m_121878_()); return null; }
        Dialogue.bark(host, "strategy_invite", 600);
        Job j = new Job(JobDefs.STRATEGY).at(table);
        j.joyKind = "gaming";
        // Only the partners' jobs are started here; the host's job is returned to the caller to
        // start.
        return j;
    }

    @Override
    public boolean tryReserve() {
        if (job.targetPos == null || !pawn.m_9236_().m_8055_(job.targetPos).m_60713_(net.minecraft.world.level.block.Blocks.f_50621_)) return false;
        game = GAMES.get(job.targetPos.m_121878_());
        // Only listed players of an unfinished game at a real table can reserve.
        return game != null && !game.finished && game.players.contains(pawn.m_20148_());
    }

    /**
     * A SEAT at the board - a free, unclaimed chair beside the table,
     * preferring one that faces it; else a standable spot around the
     * table starting from this player's side; else the table itself.
     */
    @Nullable
    private BlockPos seatFor() {
        if (game == null) return null;
        net.minecraft.world.level.Level level = pawn.m_9236_();
        // A pawn that is not listed gets index 0 rather than -1.
        int idx = Math.max(0, game.players.indexOf(pawn.m_20148_()));
        net.minecraft.core.Direction[] sides = {net.minecraft.core.Direction.NORTH, net.minecraft.core.Direction.SOUTH,
                net.minecraft.core.Direction.EAST, net.minecraft.core.Direction.WEST};
        // chair first - a free, unclaimed one facing the table, else any free one
        BlockPos bestChair = null;
        for (net.minecraft.core.Direction side : sides) {
            BlockPos c = game.table.m_121945_(side);
            net.minecraft.world.level.block.state.BlockState st = level.m_8055_(c);
            if (!com.peldavik.rimcraft.work.Furniture.isChair(st) || SeatEntity.occupied(level, c)
                    || CHAIRS_TAKEN.contains(c.m_121878_())) continue;
            boolean faces = com.peldavik.rimcraft.work.Furniture.chairFacing(st) == side.m_122424_();
            // The first free chair is kept as a fallback; a facing chair replaces it and ends the
            // search.
            if (bestChair == null || faces) bestChair = c;
            if (faces) break;
        }
        // The claim stays in CHAIRS_TAKEN until a failed sit or onEnd removes it.
        if (bestChair != null) { chair = bestChair; CHAIRS_TAKEN.add(bestChair.m_121878_()); return bestChair; }
        for (int k = 0; k < 4; k++) {
            // Standing spots are tried starting from this player's own side, so players spread
            // around the table.
            BlockPos p = game.table.m_121945_(sides[(idx + k) % 4]);
            for (int dy = 0; dy >= -1; dy--) {
                BlockPos q = p.m_6630_(dy);
                if (com.peldavik.rimcraft.work.Access.canStand(level, q)) return q;
            }
        }
        return game.table;
    }

    private boolean near(ColonistEntity c) {
        // Within 3.2 blocks of the table's centre; the value is compared against 3.2 squared.
        return c.m_20275_(game.table.m_123341_() + 0.5, game.table.m_123342_(), game.table.m_123343_() + 0.5) < 3.2 * 3.2;
    }

    @Override
    protected List<Toil> makeToils() {
        List<Toil> toils = new ArrayList<>();
        // The seat is picked once and then reused. seatFor claims a chair as it goes, so calling
        // it again would claim a second one.
        toils.add(Toils.gotoPos(pawn, () -> seat != null ? seat : (seat = seatFor()), 1.2, 1));
        // SETTLE INTO THE CHAIR - sit down if a chair was claimed; release
        // the claim if sitting fails and just stand at it.
        toils.add(Toil.instant("sit", () -> {
            if (chair != null && !SeatEntity.sit(pawn, chair)) {
                CHAIRS_TAKEN.remove(chair.m_121878_());
                chair = null;
            }
        }));
        // WAIT for the partners - the game needs 2+ players at the table
        toils.add(new Toil("wait").onTick(t -> {
            if (game == null || game.finished) return Toil.Status.FAIL;
            lookAtTable();
            // Another player already started the game, so there is no need to wait.
            if (game.started) return Toil.Status.DONE; // late joiner
            boolean all = true;
            // is every player at the table yet?
            if (pawn.m_9236_() instanceof ServerLevel serverLevel) {
                for (UUID id : game.players) {
                    Entity entity = serverLevel.m_8791_(id);
                    // A player who is not loaded as a colonist counts as absent. Off a
                    // ServerLevel, everyone counts as present.
                    if (!(entity instanceof ColonistEntity c && near(c))) all = false;
                }
            }
            if (!all && t <= 400) return Toil.Status.CONTINUE; // up to 20s for the crowd
            if (!all) {
                // still short - drop the no-shows, play with whoever arrived
                if (pawn.m_9236_() instanceof ServerLevel serverLevel) game.players.removeIf(id -> {
                    Entity entity = serverLevel.m_8791_(id);
                    return !(entity instanceof ColonistEntity c)
                            || !near(c);
                });
            }
            if (game.players.size() < 2) return Toil.Status.FAIL; // solo again - boredom finds another outlet
            game.started = true;
            return Toil.Status.DONE;
        }));
        // PLAY - taking turns; the mover faces the table and animates the
        // move (swing + a soft tap), the others watch the mover.
        toils.add(new Toil("play").onTick(t -> {
            // Fails if this pawn was dropped as a no-show.
            if (game == null || !game.players.contains(pawn.m_20148_())) return Toil.Status.FAIL;
            if (game.finished) return Toil.Status.DONE;
            int idx = game.players.indexOf(pawn.m_20148_());
            // Each turn lasts 40 ticks. With 3 players at t=130, 130/40=3 and 3%3=0, so it is
            // player 0's move.
            int turn = t / 40 % Math.max(1, game.players.size()); // ~2 seconds per move
            if (turn == idx) {
                lookAtTable();
                if (t % 40 == 10) { // MY MOVE - the tap
                    pawn.m_6674_(net.minecraft.world.InteractionHand.MAIN_HAND);
                    pawn.m_5496_(net.minecraft.sounds.SoundEvents.f_11713_, 0.5f, 0.9f + pawn.m_217043_().m_188501_() * 0.3f);
                }
                if (t % 40 == 30) {
                    // an occasional remark on the move
                    if (pawn.m_217043_().m_188501_() < 0.15f) Dialogue.bark(pawn, "strategy_move", 300);
                }
            } else {
                if (pawn.m_9236_() instanceof ServerLevel serverLevel) {
                    Entity entity = serverLevel.m_8791_(game.players.get(turn));
                    if (entity instanceof ColonistEntity mover) pawn.m_21563_().m_24960_(mover, 20f, 20f);
                }
            }
            NeedJoy joy = pawn.needs.joy();
            // Over the full 1200 ticks this adds 0.000432*1200 ≈ 0.52 joy.
            if (joy != null) joy.gainJoy(0.00043200003f, job.joyKind);
            return t >= 1200 ? Toil.Status.DONE : Toil.Status.CONTINUE; // ~60 seconds
        }));
        // RESULT - the first player to get here scores the game for everyone;
        // the others read the outcome off in After.
        toils.add(Toil.instant("result", this::finishGame));
        // AFTER - the winner laughs, the rest shrug, then a few seconds
        // lingering at the table.
        toils.add(new Toil("after").onTick(t -> {
            lookAtTable();
            if (t == 20) {
                boolean won = game != null && pawn.m_20148_().equals(game.winner);
                pawn.gesture(won ? ColonistEntity.Gesture.LAUGH : ColonistEntity.Gesture.SHRUG, null);
            }
            return t >= 140 ? Toil.Status.DONE : Toil.Status.CONTINUE;
        }));
        return toils;
    }

    private void lookAtTable() {
        if (game != null) pawn.m_21563_().m_24946_(game.table.m_123341_() + 0.5,
                game.table.m_123342_() + 1, game.table.m_123343_() + 0.5);
    }

    private void finishGame() {
        // Only the first caller scores the game. Later callers see finished and keep the winner
        // already set.
        if (game == null || game.finished || !(pawn.m_9236_() instanceof ServerLevel level)) return;
        game.finished = true;
        // Removed before scoring so the table can be invited to again right away.
        GAMES.remove(game.table.m_121878_());
        // score the living: a random roll plus the Social skill level
        List<ColonistEntity> players = new ArrayList<>();
        for (UUID id : game.players) if (level.m_8791_(id) instanceof ColonistEntity c && c.m_6084_()) players.add(c);
        // With fewer than two living players the game ends with no winner, and everyone shrugs in
        // After.
        if (players.size() < 2) return;
        ColonistEntity winner = null; int best = -1;
        Map<ColonistEntity, Integer> scores = new HashMap<>();
        for (ColonistEntity c : players) {
            // Each player rolls 1-100 plus Social level. On a tie the strict > keeps the earlier
            // player in list order. best starts at -1, so winner is never null here.
            int score = 1 + c.m_217043_().m_188503_(100) + c.skills.level(Skills.Skill.SOCIAL);
            scores.put(c, score);
            if (score > best) { best = score; winner = c; }
        }
        game.winner = winner.m_20148_();
        for (ColonistEntity c : players) {
            // Every living player learns Social, the winner included.
            c.skills.learn(c, Skills.Skill.SOCIAL, 15f);
            if (c == winner) {
                c.thoughts.gainMemory("rimcraft:won_strategy", 0, null, null);
                Dialogue.say(c, "strategy_win", scores.get(c));
            } else {
                c.thoughts.gainMemory("rimcraft:lost_strategy", 0, winner.m_20148_(), winner.m_7755_().getString());
                Dialogue.bark(c, "strategy_lose", 200, c.addressName(winner),
                        scores.get(c), best);
            }
        }
    }

    @Override
    protected void onEnd(Result result) {
        // stop SITTING - release the chair and stand up
        if (chair != null) { CHAIRS_TAKEN.remove(chair.m_121878_()); SeatEntity.stand(pawn); }
        // forced out - withdraw from an unfinished game
        if (game != null && !game.finished) {
            // The last player to leave an unfinished game also clears its table entry.
            game.players.remove(pawn.m_20148_());
            if (game.players.isEmpty()) GAMES.remove(game.table.m_121878_());
        }
    }
}
