package com.peldavik.rimcraft.combat;

import com.peldavik.rimcraft.ai.job.Job;
import com.peldavik.rimcraft.ai.job.JobDefs;
import com.peldavik.rimcraft.colony.ColonyZones;
import com.peldavik.rimcraft.dialogue.Dialogue;
import com.peldavik.rimcraft.entity.ColonistEntity;
import com.peldavik.rimcraft.entity.Personality;
import com.peldavik.rimcraft.entity.SkillEffects;
import com.peldavik.rimcraft.entity.Skills;
import com.peldavik.rimcraft.work.ItemQuality;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.util.DefaultRandomPos;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.phys.Vec3;

/**
 * A colonist's combat state: the threat scan that decides between fighting
 * and fleeing, soldier coordination, the draft system (hold a position or
 * follow a player) and the shared melee/ranged engage behaviour.
 */
public class CombatTracker {

    /**
     * Also used for drafted movement and for backing away while shooting.
     */
    public static final double FLEE_SPEED = 1.15;
    /** Walk speed while drafted. */
    public static final double FIGHT_SPEED = 1.10;
    /** Engagement reach for melee fighters in the threat scan. */
    public static final double MELEE_ENGAGE = 12;
    /** How far away we stop caring about a monster we're fleeing from. */
    public static final double FLEE_DISTANCE = 10;
    /** Job data marking a soldier who answered a call. */
    public static final String CALLED = "called";
    /** Max soldiers who answer one threat. */
    public static final int MAX_RESPONDERS = 2;
    /** Horizontal reach of a call for soldiers. */
    public static final double CALL_RANGE = 64;

    public enum DraftMode { HOLD, FOLLOW }

    private final ColonistEntity pawn;

    /** How this colonist reacts to hostiles. */
    public HostilityResponse response = HostilityResponse.ATTACK;

    private boolean drafted;
    public DraftMode mode = DraftMode.HOLD;
    /**
     * Only one of holdPos and followTarget is set by the draft methods; the other is cleared.
     */
    @Nullable public BlockPos holdPos;
    @Nullable public UUID followTarget;

    /** The enemy a drafted colonist is fighting, if any. */
    @Nullable
    private LivingEntity draftTarget;

    /** Ticks until the next swing or shot. */
    private int attackCooldown;
    /** Ticks spent aiming at the target; a shot goes off at 20. */
    private int aimTicks;

    /** Run the threat scan on the next tick. */
    private boolean checkSoon;

    /** The last path attempt toward the engaged target failed. */
    private boolean pathFailed;
    /** Threats we can't path to: uuid → tick count they're skipped until. */
    private final Map<UUID, Integer> unreachable = new HashMap<>();

    /** Next gear check. */
    public int nextGearCheck;

    /** The threat an alarm was raised over, and when the alarm lapses. */
    @Nullable
    private LivingEntity alarmTarget;
    /**
     * Tick count, compared against the pawn's tick counter.
     */
    private int alarmUntil;

    public CombatTracker(ColonistEntity pawn) {
        this.pawn = pawn;
    }

    public void tick() {
        if (attackCooldown > 0) attackCooldown--;
        // Drafted colonists skip the threat scan; tickDrafted picks their targets. Soldiers scan
        // every 5 ticks, others every 10, and checkSoon forces the next tick.
        if (drafted) {
            tickDrafted();
        } else if (checkSoon || pawn.f_19797_ % (pawn.work.soldier ? 5 : 10) == 0) {
            checkSoon = false;
            checkThreats();
        }
    }

    public float healthFraction() {
        return pawn.m_21223_() / pawn.m_21233_();
    }

    /** Whether this colonist stands and fights {@code threat} rather than fleeing. */
    public boolean wantsToFight(LivingEntity threat, float weaponScore) {
        // Children and any response other than ATTACK never fight.
        if (response != HostilityResponse.ATTACK || pawn.identity.isChild()) return false;
        Personality p = pawn.personality;
        // Checked before the soldier rule, so even soldiers flee below the personality's flee
        // threshold.
        if (healthFraction() < p.fleeHealth()) return false;
        boolean armed = weaponScore >= Gear.ARMED_SCORE;
        if (pawn.work.soldier && (armed || healthFraction() >= 0.5F)) {
            // Creepers are only worth facing with a loaded ranged weapon
            return !(threat instanceof Creeper) || Gear.isRanged(Gear.rangedWeapon(pawn))
                    && !Gear.findAmmo(pawn, Gear.rangedWeapon(pawn)).m_41619_();
        }
        // An unarmed non-soldier fights only when brave and at least at half health.
        if (!armed && (!p.isBrave() || !(healthFraction() >= 0.5F))) return false;
        // Timid colonists also need a weapon score of at least 7.5.
        if (p.isTimid() && weaponScore < 7.5F) return false;
        return !(threat instanceof Creeper) || Gear.isRanged(Gear.rangedWeapon(pawn))
                && !Gear.findAmmo(pawn, Gear.rangedWeapon(pawn)).m_41619_();
    }

    /** Run the threat scan on the next tick. */
    public void alert() {
        checkSoon = true;
    }

    /**
     * Points the threat scan at a distant {@code entity} for 400 ticks,
     * used when nothing nearer is in sight (see {@link #checkThreats}).
     */
    public void raiseAlarm(LivingEntity entity) {
        alarmTarget = entity;
        alarmUntil = pawn.f_19797_ + 400;
        checkSoon = true;
    }

    /** A live, still-alarmed distant threat from {@link #raiseAlarm}. */
    public boolean isAlarmed() {
        return alarmUntil > pawn.f_19797_ && alarmTarget != null && alarmTarget.m_6084_();
    }

    /** Skip this target in threat scans for 300 ticks. */
    public void markUnreachable(LivingEntity target) {
        // Marking again pushes the expiry out.
        unreachable.put(target.m_20148_(), pawn.f_19797_ + 300);
    }

    public boolean isUnreachable(LivingEntity target) {
        Integer until = unreachable.get(target.m_20148_());
        return until != null && until > pawn.f_19797_;
    }

    // ---- threat scan ----

    /** Decides whether this colonist fights or runs from the nearest threat. */
    private void checkThreats() {
        if (pawn.isAsleep() || response == HostilityResponse.IGNORE) return;
        Job cur = pawn.jobs.current();
        // A running FIGHT or FLEE job is never replaced or restarted by the scan.
        if (cur != null && (cur.def == JobDefs.FIGHT || cur.def == JobDefs.FLEE)) return;
        // Drop expired unreachable entries
        unreachable.values().removeIf(t -> t <= pawn.f_19797_);

        // Children are never treated as soldiers here, so they get neither the longer sight nor
        // the hunt.
        boolean soldier = pawn.work.soldier && !pawn.identity.isChild();
        // Soldiers see 1.5 times as far.
        double range = pawn.stats.sightRange() * (soldier ? 1.5 : 1);
        LivingEntity threat = Threats.nearest(pawn, range);
        boolean alarmed = false;
        // An alarm only applies when no threat is in sight and it's within 32 blocks
        if (threat == null && isAlarmed() && pawn.m_20280_(alarmTarget) < 1024) {
            threat = alarmTarget;
            alarmed = true;
        }
        // Soldiers also hunt monsters within 48 blocks that are in the home
        // zone or in a remembered room, skipping unreachable ones and those
        // already answered by enough responders.
        if (threat == null && soldier && pawn.m_9236_() instanceof ServerLevel level) {
            ColonyZones zones = ColonyZones.get(level);
            // Squared distance, 48 blocks. Mobs in the corners of the search box beyond 48 blocks
            // never win.
            double bestD = 48.0 * 48.0;
            for (Mob m : level.m_6443_(Mob.class,
                    pawn.m_20191_().m_82377_(48, 12, 48),
                    m -> m.m_6084_() && Threats.isMonster(m) && !isUnreachable(m)
                            && (zones.isHome(m.m_20183_()) || pawn.roomMemory.roomAt(m.m_20183_()) != null)
                            && responders(level, m) < MAX_RESPONDERS)) {
                double d = pawn.m_20280_(m);
                if (d < bestD) { bestD = d; threat = m; }
            }
            if (threat != null) {
                alarmed = true;
                Dialogue.bark(pawn, "soldier_intruder", 400, threat.m_7755_());
            }
        }
        if (threat == null) return;
        double dist = pawn.m_20270_(threat);
        boolean hunted = alarmed || Threats.isHunting(pawn, threat); // provoked or alarmed: ignore distance limits

        Job j;
        if (wantsToFight(threat, Gear.bestWeaponScore(pawn)) && !isUnreachable(threat)) {
            // Archers engage at sight range, melee fighters only close by.
            boolean ranged = Gear.isRanged(Gear.rangedWeapon(pawn));
            if (hunted || dist <= (ranged ? pawn.stats.sightRange() : MELEE_ENGAGE)) {
                // Soldiers not being hunted stay out when enough others already answer.
                if (soldier && !Threats.isHunting(pawn, threat)
                        && pawn.m_9236_() instanceof ServerLevel lvl
                        && responders(lvl, threat) >= MAX_RESPONDERS) {
                    // A soldier that is itself hunted skips this cap. Its own job is never FIGHT
                    // here (see the early return above), so it never counts itself.
                    return;
                }
                j = new Job(JobDefs.FIGHT);
                j.targetEntity = threat.m_20148_();
                j.expiry(2400);
                Dialogue.bark(pawn, "fight", 300, threat.m_7755_());
            } else return;
        } else if (hunted || dist <= FLEE_DISTANCE) {
            j = new Job(JobDefs.FLEE).expiry(2400);
            Dialogue.bark(pawn, "flee", 300, threat.m_7755_());
        } else return;
        j.forced = true;
        // Interrupt before starting, so the forced job is not queued behind the old one.
        pawn.jobs.interrupt(); // combat outranks whatever was running
        // Fleeing keeps whatever is in hand.
        if (j.def == JobDefs.FIGHT) Gear.equipBestWeapon(pawn);
        pawn.jobs.startJob(j);
    }

    // ---- soldier coordination ----

    /** Living colonists near {@code monster} whose current FIGHT job targets it. */
    public static int responders(ServerLevel level, LivingEntity monster) {
        // Counts colonists within 80 blocks across and 24 up whose current FIGHT job targets the
        // monster. Called and self-started fights both count.
        int n = 0;
        for (ColonistEntity c : level.m_6443_(ColonistEntity.class,
                monster.m_20191_().m_82377_(80, 24, 80),
                LivingEntity::m_6084_)) {
            Job j = c.jobs.current();
            if (j != null && j.def == JobDefs.FIGHT
                    && monster.m_20148_().equals(j.targetEntity)) {
                n++;
            }
        }
        return n;
    }

    /**
     * Sends nearby soldiers, up to {@link #MAX_RESPONDERS} in total, against
     * whoever attacked {@code victim}. Awake soldiers are preferred; sleeping
     * ones are only woken when no awake soldier can answer.
     */
    public static void callSoldiers(ColonistEntity victim, LivingEntity attacker) {
        // Only on the server and only for a colonist victim.
        if (!(victim.m_9236_() instanceof ServerLevel level) || !victim.isColonist()) {
            return;
        }
        int already = responders(level, attacker);
        if (already >= MAX_RESPONDERS) return;
        List<ColonistEntity> free = new ArrayList<>();
        List<ColonistEntity> sleeping = new ArrayList<>();
        for (ColonistEntity c : level.m_6443_(ColonistEntity.class,
                victim.m_20191_().m_82377_(CALL_RANGE, 16, CALL_RANGE),
                c -> c != victim && c.m_6084_() && c.isColonist() && c.work.soldier
                        && !c.identity.isChild() && !c.isDowned()
                        && !c.combat.isDrafted() && !c.mental.active())) {
            Job j = c.jobs.current();
            // Soldiers already fighting anything, or unwilling to face this attacker, are passed
            // over.
            if ((j != null && j.def == JobDefs.FIGHT)
                    || !c.combat.wantsToFight(attacker, Gear.bestWeaponScore(c))) {
                continue;
            }
            (c.isAsleep() ? sleeping : free).add(c);
        }
        // Sleepers are used only when no awake soldier qualifies, nearest to the victim first.
        if (free.isEmpty()) free = sleeping;
        free.sort(Comparator.comparingDouble(c -> c.m_20280_(victim)));
        // Counts open slots against responders already counted. Example: one responder and three
        // candidates give min(2, 3) - 1 = 1 more soldier.
        int want = Math.min(MAX_RESPONDERS, free.size()) - already;
        for (int i = 0; i < want && i < free.size(); i++) {
            ColonistEntity s = free.get(i);
            if (s.m_5803_()) s.m_5796_(); // wake the sleeper
            Job j = new Job(JobDefs.FIGHT);
            j.targetEntity = attacker.m_20148_();
            j.data = CALLED;
            j.forced = true;
            j.expiry(2400);
            s.jobs.interrupt();
            Gear.equipBestWeapon(s);
            s.jobs.startJob(j);
            Dialogue.bark(s, "soldier_coming", 200, victim.m_7755_());
        }
    }

    // ---- draft ----

    public boolean isDrafted() {
        return drafted;
    }

    /** Draft to hold a position. */
    public void draftHold(BlockPos pos) {
        setDrafted(true);
        mode = DraftMode.HOLD;
        holdPos = pos.m_7949_();
        followTarget = null;
        pawn.setActivity("rimcraft.job.drafted_hold");
    }

    /** Draft to follow the player. */
    public void draftFollow(Player player) {
        setDrafted(true);
        mode = DraftMode.FOLLOW;
        followTarget = player.m_20148_();
        holdPos = null;
        pawn.setActivity("rimcraft.job.drafted_follow");
    }

    /** Release from the draft back to normal colony life. */
    public void release() {
        if (!drafted) return;
        setDrafted(false);
    }

    private void setDrafted(boolean value) {
        // Repeat calls are no-ops, so a re-issued draft order only updates mode and position. It
        // does not interrupt jobs, swap weapons or bark again.
        if (value == drafted) return;
        drafted = value;
        // Either transition drops the target, the aim and the current path.
        draftTarget = null;
        stopAiming();
        pawn.m_21573_().m_26573_();
        if (value) {
            pawn.jobs.interrupt(); // the draft outranks whatever was running
            Gear.equipBestWeapon(pawn);
            Dialogue.bark(pawn, "drafted", 100);
        } else {
            pawn.setActivity("");
            Dialogue.bark(pawn, "released", 100);
        }
        pawn.syncDrafted(value);
    }

    private void tickDrafted() {
        // Every 10 ticks, look for a new target if the current one is gone or far off.
        if (pawn.f_19797_ % 10 == 0
                && (draftTarget == null || !draftTarget.m_6084_() || pawn.m_20280_(draftTarget) > 24 * 24)) {
            // New targets are picked only within MELEE_ENGAGE. A target already engaged is kept
            // out to 24 blocks (576 squared).
            draftTarget = Threats.nearest(pawn, MELEE_ENGAGE);
        }
        if (draftTarget != null) {
            // While a target is engaged, no follow or hold movement happens this tick.
            if (engage(draftTarget, FIGHT_SPEED)) return;
            draftTarget = null;
        }
        stopAiming();

        if (mode == DraftMode.FOLLOW) {
            Player player = followTarget == null
                    ? null
                    : pawn.m_9236_().m_46003_(followTarget);
            if (player == null || player.m_5833_()) {
                // Already drafted, so setDrafted does nothing here and only the mode, position and
                // activity change.
                draftHold(pawn.m_20183_()); // the player is gone — hold here
                return;
            }
            double d = pawn.m_20280_(player);
            // Squared distances: chase beyond 3.5 blocks (12.25), stop within 2.5 (6.25). Between
            // the two it keeps whatever it was doing, which avoids start-stop jitter.
            if (d > 12.25 && (pawn.f_19797_ % 10 == 0 || pawn.m_21573_().m_26571_())) {
                pawn.m_21573_().m_5624_(player, FLEE_SPEED); // close the gap
            } else if (d < 6.25) {
                pawn.m_21573_().m_26573_();
                pawn.m_21563_().m_24960_(player, 30.0F, 30.0F);
            }
        } else if (holdPos != null) {
            Vec3 post = Vec3.m_82539_(holdPos);
            // Returns to within 1.2 blocks of the post, re-pathing at most every 20 ticks and only
            // when idle.
            if (pawn.m_20182_().m_82557_(post) > 1.2 * 1.2
                    && pawn.f_19797_ % 20 == 0
                    && pawn.m_21573_().m_26571_()) {
                pawn.m_21573_().m_26519_(post.f_82479_, post.f_82480_, post.f_82481_, FLEE_SPEED);
            }
        }
    }

    /**
     * Fights a target for one tick: shoots when able, otherwise closes in and
     * attacks on cooldown with the held weapon. Returns false once the target
     * is dead or removed. Shared by the drafted fight and the FIGHT job.
     */
    public boolean engage(LivingEntity target, double walkSpeed) {
        if (!target.m_6084_() || target.m_213877_()) {
            stopAiming();
            return false;
        }
        pawn.m_21563_().m_24960_(target, 30.0F, 30.0F);
        pawn.m_21561_(true);
        // Ranged combat takes over whenever a shot is possible.
        if (Gear.canShoot(pawn)) {
            return shootTick(target, walkSpeed);
        }
        // Melee resets aiming, so a later shot needs the full 20 ticks.
        aimTicks = 0;
        if (pawn.m_217066_(target) && pawn.m_21574_().m_148306_(target)) {
            if (attackCooldown <= 0) {
                // Read before the swing so the on-hit effect uses the stack that struck.
                ItemStack inHand = pawn.m_21205_();
                pawn.m_6674_(InteractionHand.MAIN_HAND);
                if (pawn.m_7327_(target) && !inHand.m_41619_()) {
                    // A landed hit applies the weapon's own on-hit effects
                    inHand.m_41720_().m_7579_(inHand, target, pawn);
                }
                // The cooldown restarts after every swing, landed or not.
                attackCooldown = Gear.cooldownTicks(inHand);
            }
        } else if (pawn.f_19797_ % 10 == 0 || pawn.m_21573_().m_26571_()) {
            // Only updated when a path is tried, so it reflects the last attempt.
            pathFailed = !pawn.m_21573_().m_5624_(target, walkSpeed);
        }
        return true;
    }

    /** The last path attempt in {@link #engage} failed. */
    public boolean pathFailed() {
        return pathFailed;
    }

    /** One tick of ranged combat: move into position, aim and fire. */
    private boolean shootTick(LivingEntity target, double walkSpeed) {
        double dist = pawn.m_20270_(target);
        boolean see = pawn.m_21574_().m_148306_(target);
        // Beyond 16 blocks it closes in, under 5 it backs off, and in between it stands still.
        // Aiming continues out to 20 blocks, even while closing in.
        if (!see || dist > 16) {
            // Out of sight or too far: close in
            if (pawn.f_19797_ % 10 == 0) {
                pawn.m_21573_().m_5624_(target, walkSpeed);
            }
        } else if (dist < 5) {
            // Too close: back away from the target
            if (pawn.f_19797_ % 10 == 0) {
                // A random spot up to 8 blocks across and 4 up, away from the target. It may be
                // null.
                Vec3 away = DefaultRandomPos.m_148407_(pawn, 8, 4, target.m_20182_());
                if (away != null) {
                    pawn.m_21573_().m_26519_(away.f_82479_, away.f_82480_, away.f_82481_, FLEE_SPEED);
                }
            }
        } else {
            pawn.m_21573_().m_26573_();
        }

        if (see && dist <= 20) {
            aimTicks++;
            // Fire after 20 ticks of aiming
            if (aimTicks >= 20 && attackCooldown <= 0) {
                // Aim and cooldown reset even when no ammo let an arrow fly. The 20 aim ticks
                // outlast the 10-tick cooldown.
                shootArrow(target);
                aimTicks = 0;
                attackCooldown = 10;
            }
        } else {
            aimTicks = 0;
        }
        return true;
    }

    /** Fires one arrow with the held weapon, using up ammo and durability. */
    private void shootArrow(LivingEntity target) {
        ItemStack bow = pawn.m_21205_();
        ItemStack ammo = Gear.findAmmo(pawn, bow);
        if (ammo.m_41619_()) return;

        AbstractArrow arrow = ProjectileUtil.m_37300_(pawn, ammo, 1.0F);
        if (bow.m_41720_() instanceof BowItem bowItem) {
            arrow = bowItem.customArrow(arrow);
        }
        // Aim at the target, raised to allow for the arc.
        double dx = target.m_20185_() - pawn.m_20185_();
        // Aims at a third of the target's height.
        double dy = target.m_20227_(1.0 / 3.0) - arrow.m_20186_();
        double dz = target.m_20189_() - pawn.m_20189_();
        double h = Math.sqrt(dx * dx + dz * dz);

        // Shooting skill raises arrow speed and accuracy; weapon quality
        // raises speed and scales arrow damage.
        int shooting = pawn.skills.level(Skills.Skill.SHOOTING);
        // Skill 0 gives 1.6 and skill 20 gives 1.6 × 1.25 = 2.0.
        float velocity = 1.6F * (1.0F + 0.25F * shooting / 20.0F);
        float qBonus = ItemQuality.bonus(bow);
        // Quality scales speed by 1 + 0.3 × bonus, floored at 0.5. A bonus of 0.5 gives ×1.15.
        velocity *= (float) Math.max(0.5, 1.0 + 0.3 * qBonus);
        // Damage scales by 1 + bonus, floored at 0.3. A bonus of -0.5 halves it.
        arrow.m_36781_(arrow.m_36789_() * Math.max(0.3f, 1.0f + qBonus));
        // Spread drops from 6 at skill 0 to 1 at skill 20 and stays at 1 above that.
        float inaccuracy = Math.max(1.0F, 6.0F - shooting * 0.25F);
        // Lifts the aim by 20% of the horizontal distance, e.g. 3 blocks at 15 blocks out.
        arrow.m_6686_(dx, dy + h * 0.2, dz, velocity, inaccuracy);
        pawn.skills.learn(pawn, Skills.Skill.SHOOTING, 30);

        // Infinity or a skill roll spares the ammo; a spared arrow can't be picked up.
        boolean infinite = ammo.m_150930_(Items.f_42412_)
                && EnchantmentHelper.m_44843_(Enchantments.f_44952_, bow) > 0;
        RandomSource rng = pawn.m_217043_();
        // Only rolled when Infinity did not already spare the ammo.
        boolean recovered = !infinite && SkillEffects.roll(rng, shooting, 0.60f);
        arrow.f_36705_ = (infinite || recovered)
                ? AbstractArrow.Pickup.CREATIVE_ONLY : AbstractArrow.Pickup.ALLOWED;

        pawn.m_5496_(SoundEvents.f_11687_, 1.0F, 1.0F / (pawn.m_217043_().m_188501_() * 0.4F + 0.8F));
        pawn.m_9236_().m_7967_(arrow);

        // A skill roll may loose a second, less accurate arrow at no ammo cost
        // that can't be picked up.
        if (SkillEffects.roll(rng, shooting, 0.40f)) {
            AbstractArrow twin = ProjectileUtil.m_37300_(pawn, ammo, 1.0F);
            if (bow.m_41720_() instanceof BowItem bowItem) {
                twin = bowItem.customArrow(twin);
            }
            twin.m_6686_(dx, dy + h * 0.2, dz, velocity, inaccuracy + 2.0F);
            twin.f_36705_ = AbstractArrow.Pickup.CREATIVE_ONLY;
            pawn.m_9236_().m_7967_(twin);
        }

        // The ammo shrinks only after both arrows are built from the stack, so a stack of one
        // still supplies the twin arrow.
        if (!infinite && !recovered) {
            ammo.m_41774_(1);
            pawn.inventory.m_6596_();
        }
        // A skill roll spares the bow's durability. The callback runs when the bow breaks in the
        // main hand.
        if (!SkillEffects.roll(rng, shooting, SkillEffects.WEAR_CAP)) bow.m_41622_(1, pawn, p -> p.m_21166_(EquipmentSlot.MAINHAND));
    }

    public void stopAiming() {
        aimTicks = 0;
        pawn.m_21561_(false);
    }

    /**
     * Targets, cooldowns, aiming, alarms and unreachable marks are not saved and start fresh after
     * load.
     */
    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.m_128359_("response", response.name());
        tag.m_128379_("drafted", drafted);
        tag.m_128359_("mode", mode.name());
        if (holdPos != null) tag.m_128365_("hold", NbtUtils.m_129224_(holdPos));
        if (followTarget != null) tag.m_128362_("follow", followTarget);
        return tag;
    }

    public void load(CompoundTag tag) {
        response = HostilityResponse.byName(tag.m_128461_("response"));
        // Set directly rather than through setDrafted, so loading never interrupts jobs or barks.
        drafted = tag.m_128471_("drafted");
        // Anything but FOLLOW loads as HOLD.
        mode = "FOLLOW".equals(tag.m_128461_("mode")) ? DraftMode.FOLLOW : DraftMode.HOLD;
        holdPos = tag.m_128441_("hold") ? NbtUtils.m_129239_(tag.m_128469_("hold")) : null;
        followTarget = tag.m_128403_("follow") ? tag.m_128342_("follow") : null;
        pawn.syncDrafted(drafted);
        // The activity is left alone for an undrafted colonist.
        if (drafted) {
            pawn.setActivity(mode == DraftMode.FOLLOW ? "rimcraft.job.drafted_follow" : "rimcraft.job.drafted_hold");
        }
    }
}
