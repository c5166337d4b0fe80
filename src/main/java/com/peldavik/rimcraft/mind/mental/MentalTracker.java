/*
 * Tracks one colonist's mental breaks and mood inspirations, advanced by tick() once every 60
 * ticks on the server. Each check first advances the inspiration. It then either ends a running
 * break or adds time to three counters of how long mood has stayed below each break line, rolling
 * from the most severe tier downward. A successful roll goes through tryBreak and pick to start(),
 * which sets the end tick, target and run-to spot. recover() clears that state, zeroes the
 * counters and starts the cooldown. save and load store remaining durations rather than absolute
 * ticks, rebased on the pawn's f_19797_ counter.
 */
package com.peldavik.rimcraft.mind.mental;

import com.peldavik.rimcraft.ai.job.Job;
import com.peldavik.rimcraft.ai.job.JobDefs;
import com.peldavik.rimcraft.core.RimTime;
import com.peldavik.rimcraft.dialogue.Dialogue;
import com.peldavik.rimcraft.entity.ColonistEntity;
import com.peldavik.rimcraft.entity.Skills;
import com.peldavik.rimcraft.entity.Trait;
import com.peldavik.rimcraft.mind.needs.NeedMood;
import com.peldavik.rimcraft.mind.thoughts.ThoughtDef;
import com.peldavik.rimcraft.mind.thoughts.ThoughtHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.ai.util.LandRandomPos;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.phys.Vec3;

/**
 * 心理状态跟踪。心情持续低于各档阈值时累计时间，满 800 tick
 * 后每 60 tick 按 MTB 掷一次崩断；档位越重阈值越低。
 * 崩断到期、被镇定或倒地（紧张症除外）时结束。
 * 恢复后 6000 tick 内不再触发。另外负责心情灵感。
 */
public class MentalTracker {
    /** 轻度崩断的基础心情阈值（归一化 0–1） */
    public static final float BASE_THRESHOLD = 0.10f;
    /** 紧张：心情低于此值视为有压力 */
    public static final float STRESSED = 0.35f;
    /** 快乐档下界 */
    public static final float HAPPY = 0.80f;

    /**
     * A tier may roll only once its counter reaches this. Counters grow by 60 per check, so that
     * takes 14 checks in a row (13×60=780, 14×60=840).
     */
    private static final int BELOW_TICKS = 800;
    /** 崩断结束后多久才能再次触发，避免循环 */
    private static final int COOLDOWN = 6000;

    /**
     * Owner of this tracker; mood, traits, level, random source and tick counter all come from it.
     */
    private final ColonistEntity pawn;
    @Nullable
    private Inspiration inspiration;
    /**
     * Absolute tick at which the current inspiration expires; only read while inspiration is
     * non-null.
     */
    private int inspirationUntil;
    @Nullable
    private MentalBreak state;
    /**
     * Absolute tick at which the current break ends; tick() recovers on the first check at or
     * after it.
     */
    private int endsAt;
    /**
     * Each of the three counters holds ticks of continuous mood below its line and drops to 0 on
     * any check at or above it. They are not updated during a break or while downed or asleep, so
     * those periods neither add time nor reset it.
     */
    private int belowMinor;
    private int belowMajor;
    private int belowExtreme;
    /**
     * Starting at -COOLDOWN makes f_19797_ - lastRecovery at least COOLDOWN from tick 0, so a new
     * colonist is not held back.
     */
    private int lastRecovery = -COOLDOWN;
    /** 侮辱 / 打架崩断的目标 */
    @Nullable
    public UUID target;
    @Nullable
    public String targetName;
    @Nullable
    public BlockPos runTo;
    /**
     * Label of the worst thought, captured when a break starts and shown in the start message.
     */
    private Component reason = Component.m_237119_();
    /** 最近一次尝试镇定的世界 tick；驱动 {@link #CALM_EVERY} 冷却 */
    public int calmTriedAt = -100000;

    /** 崩断者被尝试镇定的间隔（tick） */
    public static final int CALM_EVERY = 1800;

    /** 打架崩断要求对目标的好感不高于此值 */
    public static final int FIGHT_OPINION = -20 + 9;
    /** 被镇定时不再通报普通的结束消息 */
    private boolean quiet;

    /**
     * Bands are tested from low to high mood and the first match wins. BREAKING uses the
     * trait-adjusted threshold, which is capped at 0.20, so it never covers STRESSED entirely.
     */
    public enum Band {
        BREAKING, STRESSED, NEUTRAL, CONTENT, HAPPY;

        public String langKey() {
            return "rimcraft.mood_band." + name().toLowerCase();
        }
    }

    public MentalTracker(ColonistEntity pawn) {
        this.pawn = pawn;
    }

    public boolean active() {
        return state != null;
    }

    @Nullable
    public MentalBreak state() {
        return state;
    }

    // ── 阈值 ───────────────────────────────────────────────────────────

    /** 开始累计的阈值：轻度线，叠加特性偏移 */
    public float threshold() {
        // Trait offsets are in percentage points. With offsets of +5 and a child's +2, the result
        // is 0.10+0.07=0.17; offsets summing to -10 give 0.00, which is raised to the 0.03 floor.
        float off = 0;
        for (Trait t : pawn.personality.traits) off += t.breakOffset();
        // 儿童阈值额外抬高 2%
        if (pawn.identity.isChild()) off += 2;
        return Mth.m_14036_(BASE_THRESHOLD + off / 100f, 0.03f, 0.20f);
    }

    /** 重度线 = 轻度线 × 0.6 */
    public float majorThreshold() {
        // Both lower lines scale the adjusted minor line, so trait offsets carry through; at 0.10
        // the lines are 0.06 and 0.03.
        return threshold() * 0.6f;
    }

    /** 极端线 = 轻度线 × 0.3 */
    public float extremeThreshold() {
        return threshold() * 0.3f;
    }

    /**
     * Without a mood need the value is 0.5, which falls in CONTENT and still allows inspiration
     * rolls at a 100-day MTB.
     */
    private float mood() {
        NeedMood mood = pawn.needs.mood();
        return mood == null ? 0.5f : mood.level();
    }

    public Band band() {
        float mood = mood();
        if (mood < threshold()) return Band.BREAKING;
        if (mood < STRESSED) return Band.STRESSED;
        if (mood < 0.5f) return Band.NEUTRAL;
        if (mood < HAPPY) return Band.CONTENT;
        return Band.HAPPY;
    }

    /** 工作效率乘数 */
    public float workFactor() {
        // Happy with a work frenzy gives 1.1×1.8=1.98; breaking or stressed without one gives 0.9.
        float base = switch (band()) {
            case BREAKING, STRESSED -> 0.9f;
            case HAPPY -> 1.1f;
            default -> 1.0f;
        };
        // 工作狂灵感：效率再 ×1.8
        return has(Inspiration.WORK_FRENZY) ? base * 1.8f : base;
    }

    // ── 心情灵感 ───────────────────────────────────────────────────────

    /** 排他型灵感：同一时刻只能有一个，到期或用掉为止 */
    public enum Inspiration {
        /** 工作效率 ×1.8 */
        WORK_FRENZY,
        GO_FRENZY,
        FIGHT_FRENZY,
        INSPIRED_TENDING;

        public String langKey() {
            return "rimcraft.inspiration." + name().toLowerCase();
        }
    }

    /**
     * Identity comparison, so has(null) is true when no inspiration is active.
     */
    public boolean has(Inspiration kind) {
        return inspiration == kind;
    }

    @Nullable
    public Inspiration inspiration() {
        return inspiration;
    }

    /** 消耗灵感：结束且不通报 */
    public boolean use(Inspiration kind) {
        // Returns false without change if kind is not the active one; passing true suppresses the
        // ended message.
        if (inspiration != kind) return false;
        endInspiration(true);
        return true;
    }

    /** 灵感按 MTB 掷：心情 50% 时 100 天，心情满时 5 天，线性插值 */
    private void tickInspiration() {
        // No new roll happens while one is active. Until expiry, each check re-adds the inspired
        // memory.
        if (inspiration != null) {
            if (pawn.f_19797_ >= inspirationUntil) endInspiration(false);
            else pawn.thoughts.gainMemory("rimcraft:inspired");
            return;
        }
        float mood = mood();
        if (mood < 0.5f || pawn.isAsleep() || pawn.isDowned()) return;
        // Mood 0.5 gives 100 days, 0.75 gives 52.5, and 1.0 or above gives 5. The days are
        // converted at 24000 ticks each and rolled per 60-tick check.
        float mtbDays = 100f + (-95f) * Math.min(1f, (mood - 0.5f) / 0.5f);
        if (!RimTime.mtbEventOccurs(pawn.m_217043_(), mtbDays * 24000f, 60)) return;
        inspire(null);
    }

    /** 按条件筛选可用灵感；which 为空时从中随机挑一个，持续一天 */
    public boolean inspire(@Nullable Inspiration which) {
        // An explicit kind is applied without consulting the eligibility list; only a random pick
        // draws from it.
        List<Inspiration> options = new ArrayList<>();
        for (Inspiration kind : Inspiration.values()) {
            boolean ok = switch (kind) {
                case GO_FRENZY -> true;
                case WORK_FRENZY, FIGHT_FRENZY -> !pawn.identity.isChild();
                case INSPIRED_TENDING -> pawn.work.doctor && !pawn.identity.isChild()
                        && pawn.skills.level(Skills.Skill.MEDICINE) >= 3;
            };
            if (ok) options.add(kind);
        }
        if (which == null && options.isEmpty()) return false;
        inspiration = which != null ? which : options.get(pawn.m_217043_().m_188503_(options.size()));
        // Overwrites any current inspiration without its ended message and lasts 24000 ticks from
        // now.
        inspirationUntil = pawn.f_19797_ + 24000;
        Dialogue.say(pawn, "inspired");
        tell(Component.m_237110_("rimcraft.inspiration.started", pawn.m_7755_(), Component.m_237115_(inspiration.langKey()))
                .m_130940_(ChatFormatting.AQUA));
        return true;
    }

    private void endInspiration(boolean used) {
        if (inspiration == null) return;
        // Only natural expiry is announced; use() ends silently.
        if (!used) tell(Component.m_237110_("rimcraft.inspiration.ended", pawn.m_7755_(), Component.m_237115_(inspiration.langKey()))
                .m_130940_(ChatFormatting.GRAY));
        inspiration = null;
    }

    // ── 节拍 ───────────────────────────────────────────────────────────

    public void tick() {
        // Because checks fall on multiples of 60, every counter here moves in steps of 60.
        if (pawn.f_19797_ % 60 != 0 || !(pawn.m_9236_() instanceof ServerLevel)) return;
        tickInspiration();
        if (state != null) {
            // Being downed ends every break except catatonia. The return keeps counters frozen
            // while a break runs.
            if (pawn.f_19797_ >= endsAt || (pawn.isDowned() && state != MentalBreak.CATATONIC)) recover();
            return;
        }
        if (pawn.isDowned() || pawn.isAsleep()) return;

        float mood = mood();
        belowMinor = mood < threshold() ? belowMinor + 60 : 0;
        belowMajor = mood < majorThreshold() ? belowMajor + 60 : 0;
        belowExtreme = mood < extremeThreshold() ? belowExtreme + 60 : 0;
        // Counters keep accumulating through the cooldown, so a break can roll on the first check
        // after it ends.
        if (pawn.f_19797_ - lastRecovery < COOLDOWN) return;

        RandomSource random = pawn.m_217043_();
        // 先试最重的档位，未掷中再依次试轻的
        MentalBreak.Intensity want = null;
        // The else-if chain lets a failed extreme roll fall through to the major and minor rolls
        // in the same check. Being under the extreme line implies being under the other two. The
        // MTBs are 12000, 19200 and 96000 ticks.
        if (belowExtreme >= BELOW_TICKS && RimTime.mtbEventOccurs(random, 12000f, 60)) {
            want = MentalBreak.Intensity.EXTREME;
        } else if (belowMajor >= BELOW_TICKS && RimTime.mtbEventOccurs(random, 19200f, 60)) {
            want = MentalBreak.Intensity.MAJOR;
        } else if (belowMinor >= BELOW_TICKS && RimTime.mtbEventOccurs(random, 96000f, 60)) {
            want = MentalBreak.Intensity.MINOR;
        }
        if (want != null) tryBreak(want);
    }

    /** 选中档位就在该档内按权重挑；该档没有可用崩断就继续往轻降，一个都没有则放弃 */
    public boolean tryBreak(MentalBreak.Intensity intensity) {
        // Walks ordinals from the requested tier down to 0. Children skip every tier except MINOR,
        // so a child asked for EXTREME only ever tries MINOR.
        for (int i = intensity.ordinal(); i >= 0; i--) {
            MentalBreak.Intensity tier = MentalBreak.Intensity.values()[i];
            // 儿童只会触发轻度崩断
            if (pawn.identity.isChild() && tier != MentalBreak.Intensity.MINOR) continue;
            MentalBreak pick = pick(tier);
            if (pick != null) {
                start(pick);
                return true;
            }
        }
        return false;
    }

    /** 档内按权重随机挑一个可用的崩断 */
    @Nullable
    private MentalBreak pick(MentalBreak.Intensity tier) {
        // Roulette selection: weights 2, 1, 1 (total 4) with x=2.5 go 2.5→0.5→-0.5, picking the
        // second option. The final return covers rounding that leaves x just above zero.
        List<MentalBreak> options = new ArrayList<>();
        List<Float> weights = new ArrayList<>();
        float total = 0;
        for (MentalBreak kind : MentalBreak.values()) {
            if (kind.intensity != tier) continue;
            float weight = kind.weight(pawn);
            if (weight <= 0 || !possible(kind)) continue;
            // 打架看最不喜欢：讨厌得越深权重越高
            if (kind == MentalBreak.FISTFIGHT) {
                ColonistEntity t = leastLiked(FIGHT_OPINION);
                // Opinion -35 gives 1+25/25, doubling the weight; -11 gives only ×1.04.
                if (t != null) weight *= 1 + Math.max(0, -pawn.thoughts.opinionOf(t.m_20148_()) - 10) / 25f;
            }
            options.add(kind);
            weights.add(weight);
            total += weight;
        }
        if (options.isEmpty()) return null;
        float x = pawn.m_217043_().m_188501_() * total;
        for (int i = 0; i < options.size(); i++) {
            x -= weights.get(i);
            if (x <= 0) return options.get(i);
        }
        return options.get(options.size() - 1);
    }

    /** 前置条件：侮辱需要好感 ≤ 0 的人、打架需要好感 ≤ -11 的人、杀动物需要周围有可猎动物 */
    private boolean possible(MentalBreak kind) {
        return switch (kind) {
            // FIGHT_OPINION is -11, so fistfights need a stronger dislike than insults. Animals
            // count only inside the pawn's box grown by 24, 6, 24 and passing fairGame.
            case TARGETED_INSULTS -> leastLiked(0) != null;
            case FISTFIGHT -> leastLiked(FIGHT_OPINION) != null;
            case KILL_ANIMAL -> !pawn.m_9236_()
                    .m_6443_(Animal.class,
                            pawn.m_20191_().m_82377_(24, 6, 24), BreakdownDriver::fairGame)
                    .isEmpty();
            default -> true;
        };
    }

    /** 被侮辱后直接对侮辱者开打，不走选目标 */
    public void startFight(ColonistEntity insulter) {
        // Ignored during an existing break. The given insulter becomes the target without any
        // opinion check.
        if (state != null) return;
        start(MentalBreak.FISTFIGHT, insulter);
    }

    /** 周围最不喜欢的活人；没有好感不高于 limit 的就返回 null */
    @Nullable
    public ColonistEntity leastLiked(int limit) {
        // Starting at limit+1 with a strict comparison admits only opinions at most limit; ties
        // keep the first colonist found. The search covers a box grown by 48, 12, 48 and skips
        // downed colonists.
        ColonistEntity worst = null;
        int worstOp = limit + 1;
        for (ColonistEntity c : pawn.m_9236_().m_6443_(ColonistEntity.class,
                pawn.m_20191_().m_82377_(48, 12, 48),
                other -> other != pawn && other.m_6084_() && !other.isDowned())) {
            int op = pawn.thoughts.opinionOf(c.m_20148_());
            if (op < worstOp) {
                worstOp = op;
                worst = c;
            }
        }
        return worst;
    }

    public void start(MentalBreak kind) {
        start(kind, null);
    }

    public void start(MentalBreak kind, @Nullable ColonistEntity at) {
        state = kind;
        // Duration is minTicks plus a random value below maxTicks-minTicks; for 2000 and 5000 that
        // gives 2000 to 4999. The max(1) keeps the bound positive when both are equal, yielding
        // exactly minTicks.
        endsAt = pawn.f_19797_ + kind.minTicks
                + pawn.m_217043_().m_188503_(Math.max(1, kind.maxTicks - kind.minTicks));
        // Clears leftovers from any earlier break before new values are chosen.
        target = null;
        targetName = null;
        runTo = null;
        calmTriedAt = pawn.f_19797_ - CALM_EVERY + 600; // 30s 后才开始镇定

        if (kind == MentalBreak.TARGETED_INSULTS || kind == MentalBreak.FISTFIGHT) {
            ColonistEntity target = at != null ? at
                    : leastLiked(kind == MentalBreak.FISTFIGHT ? FIGHT_OPINION : 0);
            // Integer.MAX_VALUE - 1 keeps limit+1 from overflowing, so any nearby colonist
            // qualifies. With nobody around, target stays null and the unnamed line is spoken.
            if (target == null) target = leastLiked(Integer.MAX_VALUE - 1); // 兜底：周围任意一人
            if (target != null) {
                this.target = target.m_20148_();
                targetName = pawn.addressName(target);
            }
        }
        if (kind == MentalBreak.RUN_AWAY) {
            // 逃离家的方向；没有家就以自身位置为参照
            Vec3 home = pawn.homePos != null
                    ? Vec3.m_82539_(pawn.homePos) : pawn.m_20182_();
            Vec3 away = LandRandomPos.m_148521_(
                    pawn, 48, 8, home);
            // If no land position is found, runTo stays null.
            runTo = away == null ? null : BlockPos.m_274446_(away);
        }

        // The reason is taken before the pawn's combat, current job and navigation are dropped, so
        // the break behaviour starts from a blank slate.
        reason = worstThought();
        pawn.combat.release();
        pawn.jobs.interrupt();
        pawn.m_21573_().m_26573_();

        if (targetName != null) {
            Dialogue.say(pawn, "break_" + kind.id(), targetName);
        } else {
            Dialogue.say(pawn, "break_" + kind.id());
        }
        tell(Component.m_237110_("rimcraft.mental.started", pawn.m_7755_(),
                Component.m_237115_(kind.langKey()), reason)
                .m_130940_(kind.intensity == MentalBreak.Intensity.MINOR ? ChatFormatting.GOLD : ChatFormatting.RED));
        if (pawn.debugThink) pawn.debugLog("[mental] " + kind.id() + " until " + endsAt);
    }

    /** 让当前崩断在下一次节拍时结束 */
    public void endSoon() {
        // Takes effect at the next 60-tick check, since tick() recovers when the counter is at or
        // past endsAt.
        endsAt = pawn.f_19797_;
    }

    /** 镇定：立即结束崩断。仍完整走 recover()，冷却照常起算 */
    public void calmedBy(ColonistEntity calmer) {
        if (state == null) return;
        MentalBreak was = state;
        tell(Component.m_237110_("rimcraft.mental.calmed", pawn.m_7755_(),
                Component.m_237115_(was.langKey()), calmer.m_7755_())
                .m_130940_(ChatFormatting.GREEN));
        // 被镇定的人记得是谁让他平静的
        pawn.thoughts.gainMemory("rimcraft:calmed_me", 0, calmer.m_20148_(), calmer.m_7755_().getString());
        // quiet only silences the ended message inside this recover call and is cleared right
        // after. The calmed message above stands in for it.
        quiet = true;
        recover();
        quiet = false;
    }

    /** 崩断结束：记一笔宣泄记忆，释放目标，重置累计 */
    public void recover() {
        // Calming also passes through here, so lastRecovery and the zeroed counters mean a new
        // break needs both the 6000-tick cooldown and 800 fresh ticks below a line.
        if (state == null) return;
        MentalBreak was = state;
        state = null;
        target = null;
        targetName = null;
        runTo = null;
        lastRecovery = pawn.f_19797_;
        belowExtreme = belowMajor = belowMinor = 0;
        pawn.jobs.interrupt();
        pawn.thoughts.gainMemory("rimcraft:catharsis");
        Dialogue.say(pawn, "break_over");
        if (!quiet) tell(Component.m_237110_("rimcraft.mental.ended", pawn.m_7755_(), Component.m_237115_(was.langKey()))
                .m_130940_(ChatFormatting.GREEN));
    }

    /** 当前心情里最差的那条思想的阶段标签，作为通报原因 */
    private Component worstThought() {
        // Picks the most negative mood entry, keeping the first on ties. With no negative entry
        // the reason is the none key.
        ThoughtHandler.Entry worst = null;
        for (ThoughtHandler.Entry entry : pawn.thoughts.moodEntries()) {
            if (entry.mood() < 0 && (worst == null || entry.mood() < worst.mood())) worst = entry;
        }
        if (worst == null) return Component.m_237115_("rimcraft.mental.reason_none");
        ThoughtDef.Stage stage = worst.def().stage(worst.stage());
        return stage == null ? Component.m_237119_() : Component.m_237115_(stage.labelKey());
    }

    /**
     * Sends to every player in the pawn's server level whose distance to the pawn is at most 128.
     */
    private void tell(Component msg) {
        if (pawn.m_9236_() instanceof ServerLevel level) {
            for (ServerPlayer player : level.m_6907_()) {
                if (player.m_20270_(pawn) <= 128) player.m_213846_(msg);
            }
        }
    }

    /** 崩断期间用一个占位任务撑满剩余时长 */
    @Nullable
    public Job nextJob() {
        // The expiry is at least 100 ticks even when the break is overdue, since recovery only
        // happens on the next check.
        return state == null ? null : new Job(JobDefs.BREAKDOWN).expiry(Math.max(100, endsAt - pawn.f_19797_));
    }

    /**
     * Returns 0 with no break or when the end tick has already passed.
     */
    public int ticksLeft() {
        return state == null ? 0 : Math.max(0, endsAt - pawn.f_19797_);
    }

    // ── 持久化 ─────────────────────────────────────────────────────────

    public CompoundTag save() {
        // Remaining durations are stored instead of absolute ticks because load rebases them on
        // the counter at that time. "since" is capped at COOLDOWN: a recovery 10000 ticks ago
        // saves as 6000, which still reads as cooldown over.
        CompoundTag tag = new CompoundTag();
        if (state != null) {
            tag.m_128359_("state", state.name());
            tag.m_128405_("left", ticksLeft());
            if (target != null) tag.m_128362_("target", target);
            if (targetName != null) tag.m_128359_("target_name", targetName);
            if (runTo != null) tag.m_128365_("run_to", NbtUtils.m_129224_(runTo));
        }
        tag.m_128405_("since", Math.min(COOLDOWN, pawn.f_19797_ - lastRecovery));
        if (inspiration != null) {
            tag.m_128359_("inspiration", inspiration.name());
            tag.m_128405_("inspiration_left", Math.max(0, inspirationUntil - pawn.f_19797_));
        }
        return tag;
    }

    public void load(CompoundTag tag) {
        // A missing "since" counts as the cooldown having passed. Unknown inspiration or break
        // names are dropped, and a bad break name also skips the target fields.
        lastRecovery = pawn.f_19797_ - (tag.m_128441_("since") ? tag.m_128451_("since") : COOLDOWN);
        inspiration = null;
        if (tag.m_128441_("inspiration")) try {
            inspiration = Inspiration.valueOf(tag.m_128461_("inspiration"));
            inspirationUntil = pawn.f_19797_ + tag.m_128451_("inspiration_left");
        } catch (IllegalArgumentException ignored) {
        }
        state = null;
        if (!tag.m_128441_("state")) return;
        try {
            state = MentalBreak.valueOf(tag.m_128461_("state"));
        } catch (IllegalArgumentException ignored) {
            return;
        }
        // Rebased on the current counter so the saved remainder is preserved.
        endsAt = pawn.f_19797_ + tag.m_128451_("left");
        target = tag.m_128403_("target") ? tag.m_128342_("target") : null;
        targetName = tag.m_128441_("target_name") ? tag.m_128461_("target_name") : null;
        runTo = tag.m_128441_("run_to")
                ? NbtUtils.m_129239_(tag.m_128469_("run_to")) : null;
    }
}
