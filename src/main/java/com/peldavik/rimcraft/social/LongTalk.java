package com.peldavik.rimcraft.social;

import com.peldavik.rimcraft.ai.Schedule;
import com.peldavik.rimcraft.ai.job.Job;
import com.peldavik.rimcraft.ai.job.JobDefs;
import com.peldavik.rimcraft.core.RimTime;
import com.peldavik.rimcraft.dialogue.Dialogue;
import com.peldavik.rimcraft.entity.ColonistEntity;
import com.peldavik.rimcraft.entity.SeatEntity;
import com.peldavik.rimcraft.entity.Skills;
import com.peldavik.rimcraft.entity.Trait;
import com.peldavik.rimcraft.item.DrinkItem;
import com.peldavik.rimcraft.mind.mental.MentalTracker;
import com.peldavik.rimcraft.work.Access;
import com.peldavik.rimcraft.work.Furniture;
import com.peldavik.rimcraft.work.Storage;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.CampfireBlock;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Charla larga entre dos colonos: eligen uno de 5 "escenarios", encadenan varios temas
 * (Conversation) y la charla se puntúa por calidad. Una charla espantosa puede acabar en gresca.
 */
public final class LongTalk {

    private LongTalk() {}

    /** Prob. base por encuentro de socialización. */
    public static final float CHANCE = 0.04F;

    private static final int EVERY = 24000;   // "un día ENTRE charlas largas"
    private static final int GAP = 50;        // micro-línea cada ~2.5s

    /** Dónde se sostiene la charla. */
    public enum Setting { FACE, SIT, FIRE, DRINK, WALK }

    /** Una micro-línea con su instante relativo (ticks desde que arranca la charla). */
    public record Line(boolean byA, String category, Object[] args, int at) {}

    public static final class Session {
        public final ColonistEntity a;
        public final ColonistEntity b;
        public final Setting setting;
        /** Sitios físicos reservados en SIT/FIRE; en los demás escenarios quedan vacíos. */
        @Nullable public BlockPos spotA;
        @Nullable public BlockPos spotB;
        /** WALK: meta del paseo. */
        @Nullable public BlockPos walkTo;
        public final List<Line> lines = new ArrayList<>();
        /** Para finish(): mecánica de cada tema + desenlace. */
        public final List<Segment> segments = new ArrayList<>();
        public int startedAt = -1;
        public final int createdAt;
        public int score;
        public boolean done;
        /** Tick hasta el que dura la gresca nacida de la charla. */
        public int brawlUntil = -1;

        Session(ColonistEntity a, ColonistEntity b, Setting setting) {
            this.a = a;
            this.b = b;
            this.setting = setting;
            this.createdAt = a.f_19797_;
        }

        public ColonistEntity other(ColonistEntity me) { return me == a ? b : a; }

        public int length() {
            // Allow 60 ticks after the last line starts so it can play out. With no lines the
            // length is 0.
            return lines.isEmpty() ? 0 : lines.get(lines.size() - 1).at() + 60;
        }
    }

    public static boolean canStart(ColonistEntity a, ColonistEntity b) {
        for (ColonistEntity c : new ColonistEntity[] { a, b }) {
            if (!c.m_6084_() || c.isAsleep() || c.isDowned()
                    || c.mental.active() || c.combat.isDrafted() || c.m_20159_()) return false;
            // Because && binds tighter than ||, a lastLongTalk of 0 means "never talked", so the
            // EVERY cooldown only applies after a first talk.
            if (!c.isColonist() || c.f_19797_ - c.lastLongTalk < EVERY && c.lastLongTalk != 0) return false;
            // Fuera del turno de trabajo (salvo en pausa) y sin un trabajo serio.
            if (c.schedule.current(c.m_9236_()) == Schedule.Assignment.WORK && !c.work.onBreak) return false;
            Job j = c.jobs.current();
            if (j != null && !j.def.casual()) return false;
        }
        // Either side's opinion at -40 or lower blocks the talk, even if the other side likes
        // them.
        if (a.thoughts.opinionOf(b.m_20148_()) <= -40
                || b.thoughts.opinionOf(a.m_20148_()) <= -40) return false;
        return a.m_20270_(b) < 8;   // que sea un encuentro de proximidad real
    }

    /** Arranca la charla: setting + guion + jobs. false si no pudo (sin sitio válido o guion corto). */
    public static boolean start(ColonistEntity a, ColonistEntity b) {
        if (!(a.m_9236_() instanceof ServerLevel level)) return false;
        RandomSource rand = a.m_217043_();
        Session s = new Session(a, b, pickSetting(a, b, rand));
        // Reservas de sitio: SIT coge dos sillas, FIRE dos lados de la hoguera.
        if (s.setting == Setting.SIT) {
            BlockPos[] two = twoChairs(a);
            if (two == null) return false;
            s.spotA = two[0];
            s.spotB = two[1];
        } else if (s.setting == Setting.FIRE) {
            BlockPos fire = fireNear(a);
            if (fire == null) return false;
            s.spotA = standBeside(a, fire, 1);
            s.spotB = standBeside(a, fire, -1);
            if (s.spotA == null || s.spotB == null) return false;
        }
        script(level, s, rand);
        // Cooldown and jobs are set only after this check, so a failed start leaves both colonists
        // untouched and free to try again.
        if (s.lines.size() < 20) return false;   // guion mínimo para que merezca la pena
        a.lastLongTalk = a.f_19797_;
        b.lastLongTalk = b.f_19797_;
        for (ColonistEntity c : new ColonistEntity[] { a, b }) {
            // The job outlives the script by 1200 ticks of slack.
            Job job = new Job(JobDefs.LONG_TALK).expiry(s.length() + 1200);
            // Both jobs hold the same Session, so score, done and brawlUntil are shared by the
            // pair.
            job.data = s;
            c.jobs.interrupt();
            c.jobs.startJob(job);
        }
        return true;
    }

    private static Setting pickSetting(ColonistEntity a, ColonistEntity b, RandomSource rand) {
        List<Setting> opts = new ArrayList<>();
        opts.add(Setting.FACE);
        // DRINK, FIRE and SIT are added twice, so each weighs double against FACE and WALK. With
        // everything available there are 8 entries and FIRE wins 2 in 8.
        if (Storage.carries(a, s -> s.m_41720_() instanceof DrinkItem)
                || Storage.carries(b, s -> s.m_41720_() instanceof DrinkItem)) {
            opts.add(Setting.DRINK);
            opts.add(Setting.DRINK);
        }
        if (fireNear(a) != null) { opts.add(Setting.FIRE); opts.add(Setting.FIRE); }
        if (twoChairs(a) != null) { opts.add(Setting.SIT); opts.add(Setting.SIT); }
        if (!RimTime.isDark(a.m_9236_()) && !a.m_9236_().m_46471_()) opts.add(Setting.WALK);
        return opts.get(rand.m_188503_(opts.size()));
    }

    /** Dos sillas libres cercanas (a ±3 bloques de la primera) con hueco encima. */
    @Nullable
    private static BlockPos[] twoChairs(ColonistEntity a) {
        BlockPos first = Furniture.freeChair(a, 12, false);
        if (first == null) return null;
        Level lvl = a.m_9236_();
        // This searches a 7x3x7 box around the first chair. The first chair is skipped, so the two
        // spots are always different blocks.
        for (BlockPos p : BlockPos.m_121940_(first.m_7918_(-3, -1, -3), first.m_7918_(3, 1, 3))) {
            if (p.equals(first)) continue;
            if (Furniture.isChair(lvl.m_8055_(p)) && !SeatEntity.occupied(lvl, p)
                    && lvl.m_8055_(p.m_7494_()).m_60812_(lvl, p.m_7494_()).m_83281_()) {
                return new BlockPos[] { first, p.m_7949_() };
            }
        }
        return null;
    }

    @Nullable
    private static BlockPos fireNear(ColonistEntity a) {
        for (BlockPos h : a.surroundings.hearths()) {
            BlockState st = a.m_9236_().m_8055_(h);
            if (h.m_123331_(a.m_20183_()) <= 256.0
                    && st.m_60734_() instanceof CampfireBlock && st.m_61143_(CampfireBlock.f_51227_)) {
                return h;
            }
        }
        return null;
    }

    /** Punto de pie a un lado de la hoguera (side +1 / -1). */
    @Nullable
    private static BlockPos standBeside(ColonistEntity a, BlockPos fire, int side) {
        for (int k = 0; k < 4; k++) {
            // Side +1 probes directions 0,1,2,3 and side -1 probes 2,3,0,1, so the two sides start
            // from opposite directions. Each direction tries heights -1, 0 and +1 at distance 2.
            Direction d = Direction.m_122407_((k + (side > 0 ? 0 : 2)) % 4);
            for (int dy = -1; dy <= 1; dy++) {
                BlockPos p = fire.m_5484_(d, 2).m_6630_(dy);
                if (Access.canStand(a.m_9236_(), p)) return p;
            }
        }
        return null;
    }

    // ---- Guion ----------------------------------------------------------------------------

    private static void script(ServerLevel level, Session s, RandomSource rand) {
        ColonistEntity a = s.a;
        ColonistEntity b = s.b;
        // A one-element array lets say() advance the shared script clock.
        int[] t = { 0 };
        say(s, true, "talk.long.open." + s.setting.name().toLowerCase(), t, rand,
                a.addressName(b));
        say(s, false, "talk.long.open_reply", t, rand, b.addressName(a));

        int segments = 4 + rand.m_188503_(2);   // 4-5 temas
        Set<String> used = new HashSet<>();
        int score = 0;
        for (int seg = 0; seg < segments; seg++) {
            // Quién abre el tema: A tiende a abrir los temas pares y B los impares.
            boolean aStarts = seg % 2 == 0 ? rand.m_188501_() < 0.7F : rand.m_188501_() < 0.3F;
            ColonistEntity speaker = aStarts ? a : b;
            ColonistEntity listener = aStarts ? b : a;
            Conversation.Subject subj = null;
            // A subject is tried up to 6 times and rejected if its topic|name key was already
            // used. If all tries fail, the whole segment is dropped, segue included, so fewer than
            // 4 topics can result.
            for (int i = 0; i < 6 && subj == null; i++) {
                Conversation.Subject c = Conversation.pickSubject(level, speaker, listener, rand);
                if (c != null && used.add(c.topic() + "|" + c.name().getString())) subj = c;
            }
            if (subj == null) continue;
            // Micro-momento de trato entre temas.
            if (seg > 0) say(s, aStarts, "talk.long.segue", t, rand, speaker.addressName(listener));
            // Turnos del tema según el motor común (Conversation).
            Conversation.Plan plan = Conversation.plan(level, speaker, listener, subj,
                    6 + rand.m_188503_(5), rand);
            for (Conversation.Turn turn : plan.turns()) {
                boolean bySpeaker = turn.first();
                ColonistEntity emitter = bySpeaker ? speaker : listener;
                ColonistEntity tgt = bySpeaker ? listener : speaker;
                String cat = "talk." + Conversation.voiced(
                        emitter, turn.category(), rand);
                // Si habla A (no quien abre el tema).
                s.lines.add(new Line(bySpeaker == aStarts, cat,
                        new Object[] { emitter.addressName(tgt), subj.name(), subj.detail() }, t[0]));
                // Consecutive lines are 50 to 63 ticks apart.
                t[0] += GAP + rand.m_188503_(14);
            }
            s.segments.add(new Segment(speaker, listener, subj, plan.sa(), plan.sb(), plan.outcome()));
            // Per topic, agree gives +2, bored -1 and argue -3. Any other outcome gives 0.
            score += switch (plan.outcome()) {
                case "agree" -> 2;
                case "bored" -> -1;
                case "argue" -> -3;
                default -> 0;
            };
        }
        // Puntuación final: compatibilidad, opinión y rasgos.
        float compat = Compatibility.compatibility(
                a.m_20148_(), a.identity.age, b.m_20148_(), b.identity.age);
        // Compatibility counts double before rounding, e.g. 0.6 gives +1.
        score += Math.round(compat * 2);
        int op = a.thoughts.opinionOf(b.m_20148_()) + b.thoughts.opinionOf(a.m_20148_());
        // op is the sum of both opinions, e.g. 30 + 35 = 65 gives +2, and -5 + -10 = -15 gives -1.
        score += op >= 60 ? 2 : op >= 20 ? 1 : op <= -40 ? -2 : op <= -10 ? -1 : 0;
        if (touchy(a) && touchy(b)) score -= 2;
        if (a.personality.has(Trait.KIND) || b.personality.has(Trait.KIND)) score += 1;
        s.score = score;

        // La despedida depende de la puntuación total.
        String climax = stage(score) == 3 ? "great" : stage(score) == 2 ? "good"
                : stage(score) == 1 ? "bad" : stage(score) == 0 ? "awful" : "fine";
        say(s, true, "talk.long.close." + climax, t, rand, a.addressName(b));
        say(s, false, "talk.long.close_reply." + climax, t, rand, b.addressName(a));
    }

    /** Un tema ya jugado (mecánica real) para aplicar sus efectos en finish(). */
    public record Segment(ColonistEntity first, ColonistEntity second, Conversation.Subject subject,
                          int sa, int sb, String outcome) {}

    private static void say(Session s, boolean byA, String category, int[] t, RandomSource rand,
                            Object... args) {
        // A category with no dialogue adds no line and does not advance the clock. This is why
        // start() may fall short of 20 lines.
        if (Dialogue.count(category) <= 0) return;
        s.lines.add(new Line(byA, category, args, t[0]));
        t[0] += GAP + rand.m_188503_(14);
    }

    /** Escala de la charla (-1 = ninguna). */
    public static int stage(int score) {
        if (score >= 8) return 3;    // gran charla
        if (score >= 3) return 2;    // buena charla
        // These thresholds leave -2..2 as "no stage". Their order matters: the positive checks run
        // first.
        if (score <= -8) return 0;   // charla espantosa → puede acabar en gresca
        if (score <= -3) return 1;   // mala charla
        return -1;
    }

    private static boolean touchy(ColonistEntity c) {
        return c.personality.has(Trait.ABRASIVE) || c.personality.has(Trait.HOT_HEADED)
                || c.mental.band() == MentalTracker.Band.STRESSED
                || c.mental.band() == MentalTracker.Band.BREAKING;
    }

    // ---- Fin ------------------------------------------------------------------------------

    /** Cierra la charla: efectos de los temas, memorias, registro y posible gresca. */
    public static void finish(Session s) {
        // Outside a server level nothing is applied, and done stays false.
        if (!(s.a.m_9236_() instanceof ServerLevel level)) return;
        ColonistEntity a = s.a;
        ColonistEntity b = s.b;
        // Efectos de los temas que acabaron en acuerdo o discusión.
        for (Segment seg : s.segments) {
            // Only agree and argue topics have effects. Bored and other outcomes are skipped.
            if (seg.outcome().equals("agree") || seg.outcome().equals("argue")) {
                Conversation.effects(level, seg.first(), seg.second(), seg.subject(), seg.sa(), seg.sb(), seg.outcome());
            }
        }
        int st = stage(s.score);
        // Stage -1 gives no memory, but the talk is still logged with "-1" and both colonists
        // still earn social experience.
        if (st >= 0) {
            a.thoughts.gainMemory("rimcraft:long_talk", st, b.m_20148_(), b.m_7755_().getString());
            b.thoughts.gainMemory("rimcraft:long_talk", st, a.m_20148_(), a.m_7755_().getString());
        }
        a.interactions.log("long_talk", b, String.valueOf(st));
        b.interactions.log("long_talk", a, String.valueOf(st));
        a.skills.learn(a, Skills.Skill.SOCIAL, 300);
        b.skills.learn(b, Skills.Skill.SOCIAL, 300);

        // Gresca: charla espantosa con pólvora (rasgos tensos o rencor).
        boolean heated = a.thoughts.opinionOf(b.m_20148_()) <= -50
                || b.thoughts.opinionOf(a.m_20148_()) <= -50;
        // A brawl needs an awful talk (stage 0), some tension, and two non-children. The odds are
        // 75% with a grudge, else 50%.
        if (st == 0 && (touchy(a) || touchy(b) || heated)
                && !a.identity.isChild() && !b.identity.isChild()
                && a.m_217043_().m_188501_() < (heated ? 0.75F : 0.5F)) {
            s.brawlUntil = a.f_19797_ + 200;   // pelean ~10s
            a.tellPlayers(Component.m_237110_("rimcraft.chat.long_talk_fight",
                    a.m_7755_(), b.m_7755_()).m_130940_(ChatFormatting.RED), 128);
            // On a brawl, done stays false. brawlUntil is the only sign of how the talk ended.
            return;
        }
        s.done = true;
    }
}
