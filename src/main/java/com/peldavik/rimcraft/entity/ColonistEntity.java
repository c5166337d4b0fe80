/*
 * Defines a colonist mob that bundles many per-colonist trackers: identity, stats, needs,
 * thoughts, jobs, mental state, combat, injuries, history and more. A single server tick drives
 * them all. The inner trackers update every tick, and the movement helpers and the job tracker run
 * only while the colonist is neither downed nor drafted. Slower upkeep runs on fixed tick
 * intervals. A lethal health change becomes a downed state that lasts until health climbs back to
 * 40%, and only harm piled up while downed, or sources carrying one tag, can kill. Display state
 * reaches clients through synched entity data, and everything else is saved under one nested
 * "rimcraft" tag that loading back-fills.
 */
package com.peldavik.rimcraft.entity;

import com.peldavik.rimcraft.RimCraft;
import com.peldavik.rimcraft.ai.Climbing;
import com.peldavik.rimcraft.ai.ColonistNavigation;
import com.peldavik.rimcraft.ai.Detours;
import com.peldavik.rimcraft.ai.Reservations;
import com.peldavik.rimcraft.ai.Schedule;
import com.peldavik.rimcraft.ai.Unstuck;
import com.peldavik.rimcraft.ai.job.Job;
import com.peldavik.rimcraft.ai.job.JobDefs;
import com.peldavik.rimcraft.ai.job.JobTracker;
import com.peldavik.rimcraft.ai.jobs.BuryDriver;
import com.peldavik.rimcraft.colony.DeadColonists;
import com.peldavik.rimcraft.combat.CombatTracker;
import com.peldavik.rimcraft.combat.Gear;
import com.peldavik.rimcraft.combat.Threats;
import com.peldavik.rimcraft.dialogue.Dialogue;
import com.peldavik.rimcraft.health.Conditions;
import com.peldavik.rimcraft.health.Injuries;
import com.peldavik.rimcraft.item.ColonyTabletItem;
import com.peldavik.rimcraft.item.MealItem;
import com.peldavik.rimcraft.menu.ColonistMenu;
import com.peldavik.rimcraft.mind.Expectations;
import com.peldavik.rimcraft.mind.mental.MentalBreak;
import com.peldavik.rimcraft.mind.mental.MentalTracker;
import com.peldavik.rimcraft.mind.needs.Need;
import com.peldavik.rimcraft.mind.needs.NeedMood;
import com.peldavik.rimcraft.mind.needs.NeedsTracker;
import com.peldavik.rimcraft.mind.thoughts.ThoughtDef;
import com.peldavik.rimcraft.mind.thoughts.ThoughtHandler;
import com.peldavik.rimcraft.perception.BedOwners;
import com.peldavik.rimcraft.perception.FoodPrefs;
import com.peldavik.rimcraft.perception.FoodSearch;
import com.peldavik.rimcraft.perception.Surroundings;
import com.peldavik.rimcraft.registry.RimEntities;
import com.peldavik.rimcraft.rooms.RoomMemory;
import com.peldavik.rimcraft.rooms.RoomReport;
import com.peldavik.rimcraft.rooms.RoomRole;
import com.peldavik.rimcraft.rooms.RoomScanner;
import com.peldavik.rimcraft.social.History;
import com.peldavik.rimcraft.social.InteractionTracker;
import com.peldavik.rimcraft.social.Memorial;
import com.peldavik.rimcraft.social.Nicknames;
import com.peldavik.rimcraft.social.SocialMode;
import com.peldavik.rimcraft.social.WildSettlers;
import com.peldavik.rimcraft.social.WildTalk;
import com.peldavik.rimcraft.work.Access;
import com.peldavik.rimcraft.work.Paths;
import com.peldavik.rimcraft.work.QualityEvents;
import com.peldavik.rimcraft.work.WorkSettings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.OpenDoorGoal;
import net.minecraft.world.entity.ai.navigation.GroundPathNavigation;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.ai.util.DefaultRandomPos;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CampfireBlock;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.pathfinder.BlockPathTypes;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.phys.Vec3;

public class ColonistEntity extends PathfinderMob {

    /**
     * Synched values are written through setters such as say, setActivity and syncDrafted, and
     * read back by getters such as getBubble, getActivity and getSyncedMood. Their starting values
     * are registered in m_8097_.
     */
    private static final EntityDataAccessor<Component> DATA_BUBBLE =
            SynchedEntityData.m_135353_(ColonistEntity.class, EntityDataSerializers.f_135031_);
    private static final EntityDataAccessor<String> DATA_ACTIVITY =
            SynchedEntityData.m_135353_(ColonistEntity.class, EntityDataSerializers.f_135030_);
    private static final EntityDataAccessor<Integer> DATA_MOOD =
            SynchedEntityData.m_135353_(ColonistEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Boolean> DATA_DRAFTED =
            SynchedEntityData.m_135353_(ColonistEntity.class, EntityDataSerializers.f_135035_);

    /**
     * Body proportions pushed by syncBody. A change to size or height also reaches m_7350_, which
     * refreshes the entity so its box follows the new scale.
     */
    private static final EntityDataAccessor<Float> DATA_SIZE =
            SynchedEntityData.m_135353_(ColonistEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> DATA_BUILD =
            SynchedEntityData.m_135353_(ColonistEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> DATA_HEIGHT =
            SynchedEntityData.m_135353_(ColonistEntity.class, EntityDataSerializers.f_135029_);
    /**
     * Mirror of the downed field, kept equal to it by goDown, getUp and loading. Interaction code
     * reads it through isDownedSynced, since that code also runs on the client.
     */
    private static final EntityDataAccessor<Boolean> DATA_DOWNED =
            SynchedEntityData.m_135353_(ColonistEntity.class, EntityDataSerializers.f_135035_);

    /**
     * Client-side predicate deciding whether a colonist renders glowing; defaults to false.
     * Only read on the client.
     */
    public static java.util.function.Predicate<ColonistEntity> clientGlow = c -> false;

    /**
     * Base movement value. updateBodyModifiers rebuilds the attribute base as BASE_SPEED times the
     * square root of the speed stat times the trait pace, so speed 1.0 with QUICK gives 0.32 ×
     * √1.12 ≈ 0.339.
     */
    public static final double BASE_SPEED = 0.32;

    /**
     * Fixed modifier ids let setModifier find the modifier it added last time and replace it, so
     * repeated updates never stack.
     */
    private static final UUID CONDITION_SPEED =
            UUID.fromString("6d1c2a43-5a8e-4c1e-9a65-3b7d0e2f4a11");
    private static final UUID STRENGTH_DAMAGE =
            UUID.fromString("0b9e7f52-1c3d-4e8a-b6f4-8a2c5d9e1f22");

    /**
     * Most of these components are written into the nested tag by m_7380_ and read back in
     * m_7378_. Jobs, surroundings and the movement helpers are not part of the save.
     */
    public final ColonistIdentity identity = new ColonistIdentity();
    public final ColonistStats stats = new ColonistStats();
    public final Personality personality = new Personality();
    public final NeedsTracker needs = new NeedsTracker(this);
    public final ThoughtHandler thoughts = new ThoughtHandler(this);
    public final Injuries injuries = new Injuries();
    public final JobTracker jobs = new JobTracker(this);
    public final Schedule schedule = new Schedule();
    public final InteractionTracker interactions = new InteractionTracker(this);
    public final History history = new History();
    public final Surroundings surroundings = new Surroundings(this);
    /**
     * Not final, because resizeBag and loading swap in a new container sized by stats.bagSlots().
     * Code should read this field afresh rather than keep a container from an earlier call.
     */
    public SimpleContainer inventory = new SimpleContainer(10);
    public final CombatTracker combat = new CombatTracker(this);
    public final WorkSettings work = new WorkSettings();
    public final RoomMemory roomMemory = new RoomMemory(this);
    public final Skills skills = new Skills();
    public final MentalTracker mental = new MentalTracker(this);

    public final Unstuck unstuck = new Unstuck(this);
    public final Detours detours = new Detours(this);
    public final Climbing climbing = new Climbing(this);

    public int noSafeSpotUntil;
    public int noSleepSpotUntil;

    /**
     * Stacks that no longer fit after the bag shrinks or a save is refilled. The next m_8024_
     * spawns them into the world and clears the list.
     */
    private final List<ItemStack> pendingDrops = new ArrayList<>();
    @Nullable public BlockPos homePos;
    @Nullable public BlockPos ownedBed;
    public SocialMode socialMode = SocialMode.NORMAL;
    public boolean debugThink;
    @Nullable private UUID debugListener;
    /**
     * Sleep without a bed. isAsleep counts it alongside m_5803_, goDown clears it, and loading
     * sets it when a catatonic break was saved.
     */
    private boolean groundSleeping;
    /** Ticks left showing the chat bubble (server-side). */
    private int bubbleTicks;
    /** bark category -> tick it last fired. */
    private final java.util.Map<String, Integer> lastBark = new java.util.HashMap<>();
    /**
     * Starts far in the past so the very first greet passes the 100-tick gap.
     */
    private int lastPlayerChat = -10_000;
    private boolean ownsBedroom;
    /**
     * Next tick at which ownsBedroom is recomputed. Starting at 0 makes the first tick refresh it;
     * after that it is refreshed every 1200 ticks.
     */
    private int nextBedroomCheck;
    /**
     * Ticks of wetness left. It is set to 600 while in water or rain and counted down by
     * tickWetness, and isWet treats any value above zero as wet.
     */
    private int wetTicks;
    private boolean nearFire;
    /**
     * Tick thresholds that throttle the perceive thoughts: 600 ticks after a monster, 2400 after a
     * corpse and 1200 after an animal.
     */
    private int nextMonsterThought;
    private int nextAnimalThought;
    private int nextCorpseThought;
    /** Tick until which this colonist stands still to talk instead of doing casual jobs. */
    public int talkUntil;
    public int lastLongTalk;
    /**
     * Downed state on the server; DATA_DOWNED mirrors it for clients.
     */
    private boolean downed;
    /**
     * True only during a single m_6469_ call. While it is false, m_21153_ turns a lethal value
     * into 1 health and a downed state.
     */
    private boolean lethalAllowed;
    /**
     * Tick the colonist went down. m_6469_ uses it for the 40-tick grace before hits start
     * counting toward downedHarm.
     */
    private int downedAt = -1000;
    /**
     * Damage taken while downed after that grace; starvation counts only half. Reaching DOWNED_HP
     * lets the hit that crosses it kill.
     */
    private float downedHarm;
    private static final float DOWNED_HP = 10f;

    /** Tick until which this colonist counts as tended. */
    public int tendedUntil;
    public int noRescueUntil;

    public ColonistEntity(EntityType<? extends PathfinderMob> type, Level level) {
        super(type, level);
        this.m_21530_();
        this.m_20340_(false);

        for (EquipmentSlot s : EquipmentSlot.values()) {
            this.m_21409_(s, 2.0F);
        }
        // Let the navigator open and pass doors and float.
        if (this.m_21573_() instanceof GroundPathNavigation nav) {
            nav.m_26477_(true);
            nav.m_148214_(true);
            nav.m_7008_(true);
        }
        // Pathfinding costs for fire cells. The negative value rules out cells that burn, and 16
        // makes cells beside fire costly but still usable.
        this.m_21441_(BlockPathTypes.DAMAGE_FIRE, -1.0F);
        this.m_21441_(BlockPathTypes.DANGER_FIRE, 16.0F);
    }

    @Override
    protected PathNavigation m_6037_(Level level) {
        // Swaps in ColonistNavigation in place of the default navigation.
        return new ColonistNavigation(this, level);
    }

    /** Small speed bonus while standing on a path block, re-checked every 5 ticks. */
    private void tickPathSpeed() {
        AttributeInstance move = this.m_21051_(Attributes.f_22279_);
        if (move == null) return;
        // The block below the feet is checked only while on the ground. A 0.07 modifier scales
        // total speed by 1.07, so 0.32 becomes about 0.342, and 0.0 removes the modifier after
        // stepping off.
        boolean onPath = this.m_20096_() && Paths.isPath(this.m_9236_().m_8055_(this.m_20099_()));
        setModifier(move, PATH_SPEED, "rimcraft path", onPath ? 0.07 : 0.0);
    }

    private static final UUID PATH_SPEED = UUID.fromString("6c1d3a8e-2b7f-4f0e-9a51-3f2e8c7d1a40");

    /**
     * Starting attribute values for the entity type. updateBodyModifiers later replaces the health
     * base with stats.maxHealth() and the movement base with the trait-scaled speed.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Mob.m_21552_()
                .m_22268_(Attributes.f_22276_, 20.0)
                .m_22268_(Attributes.f_22279_, BASE_SPEED)
                .m_22268_(Attributes.f_22277_, 48.0)
                .m_22268_(Attributes.f_22281_, 1.0)
                .m_22268_(Attributes.f_22283_, 4.0);
    }

    @Override
    protected void m_8099_() {
        this.f_21345_.m_25352_(0, new FloatGoal(this));
        this.f_21345_.m_25352_(1, new OpenDoorGoal(this, true));
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        this.f_19804_.m_135372_(DATA_BUBBLE, Component.m_237119_());
        this.f_19804_.m_135372_(DATA_ACTIVITY, "");
        this.f_19804_.m_135372_(DATA_MOOD, 50);
        this.f_19804_.m_135372_(DATA_DRAFTED, false);
        this.f_19804_.m_135372_(DATA_SIZE, 1.0F);
        this.f_19804_.m_135372_(DATA_BUILD, 1.0F);
        this.f_19804_.m_135372_(DATA_HEIGHT, 1.0F);
        this.f_19804_.m_135372_(DATA_DOWNED, false);
        this.f_19804_.m_135372_(DATA_WILD, false);
    }

    private static final EntityDataAccessor<Boolean> DATA_WILD =
            SynchedEntityData.m_135353_(ColonistEntity.class, EntityDataSerializers.f_135035_);

    public boolean isWild() { return this.f_19804_.m_135370_(DATA_WILD); }

    /**
     * Making a settler wild strips every work type except chopping and cooking, and centres
     * chopping on homePos, which may still be null. Setting the flag back to false leaves the work
     * flags as they are.
     */
    public void setWild(boolean wild) {
        this.f_19804_.m_135381_(DATA_WILD, wild);
        if (wild) {
            // A wild settler only chops and cooks.
            this.work.mine = this.work.build = this.work.farm = this.work.haul = this.work.soldier = false;
            this.work.chop = this.work.cook = true;
            this.work.chopCenter = homePos;
        }
    }

    public boolean isColonist() { return !isWild(); }

    /** Push the body roll into synched data so the client draws the real build. */
    private void syncBody() {
        this.f_19804_.m_135381_(DATA_SIZE, identity.sizeScale());
        this.f_19804_.m_135381_(DATA_BUILD, stats.build);
        this.f_19804_.m_135381_(DATA_HEIGHT, stats.height);
        this.m_6210_();
    }

    @Override
    public float m_6134_() { return this.f_19804_.m_135370_(DATA_SIZE) * this.f_19804_.m_135370_(DATA_HEIGHT); }

    @Override
    public EntityDimensions m_6972_(Pose pose) {
        float child = Math.min(1f, this.f_19804_.m_135370_(DATA_SIZE));
        // Undo the scaling the base class applies, then shrink only for children.
        EntityDimensions base = super.m_6972_(pose)
                .m_20388_(1f / Math.max(0.01f, m_6134_()));
        return base.m_20388_(child);
    }

    /** Name tag sits half a block above the drawn head. */
    @Override
    public float m_278726_() {
        return drawnHeight() + 0.5f;
    }

    /** The model's vertical extent at the current roll. */
    public float drawnHeight() {
        // In the state m_5803_ reports, the live box height is used. Otherwise the height is 1.8
        // blocks times the scale, e.g. 1.8 × 0.88 ≈ 1.58, which puts the name tag near 2.08.
        if (this.m_5803_()) return this.m_20206_();
        return 1.8f * m_6134_();
    }

    public float bodyBuild() { return this.f_19804_.m_135370_(DATA_BUILD); }
    public float bodySize() { return this.f_19804_.m_135370_(DATA_SIZE); }
    public float bodyHeight() { return this.f_19804_.m_135370_(DATA_HEIGHT); }

    @Override
    public void m_7350_(EntityDataAccessor<?> key) {
        // On either side, an update to size or height refreshes the entity, so the box from
        // m_6972_ follows the synced scale.
        super.m_7350_(key);
        if (DATA_SIZE.equals(key) || DATA_HEIGHT.equals(key)) this.m_6210_();
    }

    // ---- new colonist ----

    public void initNew() {
        identity.randomize(this.m_217043_());
        stats.randomize(this.m_217043_());
        personality.randomize(this.m_217043_());
        skills.randomize(this, this.m_217043_());
        rollBackstories();
        traitSchedule();
        if (this.m_217043_().m_188499_()) identity.nickname = Nicknames.make(this, this.m_217043_());
        syncBody();
        resizeBag();
        this.m_6593_(Component.m_237113_(identity.fullName()));
        this.m_20340_(true);
        homePos = this.m_20183_();
        for (Need n : needs.all()) n.setInitialLevel();
        updateBodyModifiers();
        this.m_21153_(this.m_21233_());
        startingJobs();
    }

    /** Adult colonists start with the two work types their skills and passions suit best. */
    private void startingJobs() {
        if (identity.isChild()) return;
        /** A candidate skill and the action to run when it is picked. */
        record Option(Skills.Skill skill, Runnable on) {}
        // The combat option takes whichever of shooting and fighting is higher, with fighting
        // winning a tie. Either way it switches on soldier work.
        List<Option> options = new ArrayList<>(List.of(
                new Option(Skills.Skill.CHOPPING, () -> work.chop = true),
                new Option(Skills.Skill.FISHING, () -> work.fish = true),
                new Option(Skills.Skill.COOKING, () -> work.cook = true),
                new Option(Skills.Skill.MINING, () -> work.mine = true),
                new Option(Skills.Skill.FARMING, () -> work.farm = true),
                new Option(Skills.Skill.CONSTRUCTION, () -> work.build = true),
                new Option(skills.level(Skills.Skill.SHOOTING) > skills.level(Skills.Skill.FIGHTING)
                        ? Skills.Skill.SHOOTING : Skills.Skill.FIGHTING, () -> work.soldier = true)));
        // A score is the skill level, plus 1.5 per passion rank, plus half of a random roll. For
        // example, level 8 with passion ordinal 2 and a roll of 0.3 scores 8 + 3 + 0.15 = 11.15.
        // The two highest-scoring options get their work types switched on; the random part mostly
        // settles near ties.
        java.util.Map<Option, Float> score = new java.util.HashMap<>();
        for (Option o : options) {
            score.put(o, skills.level(o.skill()) + skills.passion(o.skill()).ordinal() * 1.5f
                    + this.m_217043_().m_188501_() * 0.5f);
        }
        options.sort((a, b) -> Float.compare(score.get(b), score.get(a)));
        for (int i = 0; i < 2 && i < options.size(); i++) options.get(i).on().run();
    }

    /**
     * Fills only empty backstory slots, so it serves both new colonists and loading. A missing
     * childhood is always rolled, but an adulthood only at ADULT_AGE or above. Each rolled
     * backstory applies its skill changes and, if it has one, its trait.
     */
    private void rollBackstories() {
        if (identity.childhood.isEmpty()) {
            Backstory c = Backstory.roll(true, this.m_217043_());
            identity.childhood = c.id();
            skills.applyBackstory(c);
            if (c.trait != null) personality.addTrait(c.trait);
        }
        if (identity.adulthood.isEmpty() && identity.age >= ColonistIdentity.ADULT_AGE) {
            Backstory a = Backstory.roll(false, this.m_217043_());
            identity.adulthood = a.id();
            skills.applyBackstory(a);
            if (a.trait != null) personality.addTrait(a.trait);
        }
    }

    /** Ages one year every 20 in-game days; a birthday updates the body. */
    private void tickAge() {
        // Counts up by one per server tick. At YEAR_TICKS it resets, adds a year and re-syncs the
        // body.
        if (++identity.yearTicks < ColonistIdentity.YEAR_TICKS) return;
        identity.yearTicks = 0;
        identity.age++;
        syncBody();
        Dialogue.say(this, "birthday");
        // Only the birthday that reaches exactly ADULT_AGE, with no adulthood set yet, assigns the
        // colony-life backstory. Unlike rollBackstories it adds no trait. The announcement uses
        // range 0, which reaches every player in the level.
        if (identity.age == ColonistIdentity.ADULT_AGE && identity.adulthood.isEmpty()) {
            // Growing up in the colony gives the colony-life adulthood.
            identity.adulthood = Backstory.COLONY_LIFE.id();
            skills.applyBackstory(Backstory.COLONY_LIFE);
            tellPlayers(Component.m_237110_("rimcraft.chat.grown_up", this.m_7755_())
                    .m_130940_(ChatFormatting.AQUA), 0);
        }
    }

    /** The schedule board follows a night owl. Only touches the default schedule, so a
        player-tuned plan is never overwritten by a trait roll. */
    private void traitSchedule() {
        // Called from initNew after traits are rolled, and from loading only when traits had to be
        // rolled fresh. Any schedule other than this exact default string is left as it is.
        if (personality.has(Trait.NIGHT_OWL)
                && schedule.save().equals("SSSSSAAAAAAAAAAAAAASSSSS"))
            schedule.load("AASSSSSSSSAAAAAAAAAAAAAA");
    }

    /** Keep the bag container sized to the carry stat. */
    private void resizeBag() {
        int size = stats.bagSlots();
        // Nothing happens when the size already matches. Otherwise each old slot is offered to the
        // new container in order, so partial stacks can merge, and whatever can't fit is queued in
        // pendingDrops.
        if (inventory.m_6643_() == size) return;
        SimpleContainer bag = new SimpleContainer(size);
        for (int i = 0; i < inventory.m_6643_(); i++) {
            ItemStack rest = bag.m_19173_(inventory.m_8016_(i));
            if (!rest.m_41619_()) pendingDrops.add(rest);  // over-capacity stock spills next tick
        }
        inventory = bag;
    }

    /** Mind/body effects -> attribute modifiers, so the rest of the game reads plain numbers. */
    private void updateBodyModifiers() {
        // Runs at spawn, every 20 ticks and on load. The health base is set only when it differs
        // from stats.maxHealth(), and current health is clamped down when the new max is lower.
        AttributeInstance hp = this.m_21051_(Attributes.f_22276_);
        if (hp != null && hp.m_22115_() != stats.maxHealth()) {
            hp.m_22100_(stats.maxHealth());
            if (this.m_21223_() > this.m_21233_()) this.m_21153_(this.m_21233_());
        }
        AttributeInstance move = this.m_21051_(Attributes.f_22279_);
        // The speed base is BASE_SPEED × √(stats.speed × pace). With speed 1.0, QUICK and
        // GO_FRENZY, pace is 1.12 × 1.4 = 1.568 and the base is about 0.401. Conditions then add a
        // multiplier of moveFactor minus one, so a factor of 0.8 slows the colonist to 80%.
        if (move != null) {
            float pace = personality.has(Trait.QUICK) ? 1.12f
                    : personality.has(Trait.SLOW) ? 0.88f : 1.0f;
            if (mental.has(MentalTracker.Inspiration.GO_FRENZY))
                pace *= 1.4f;
            move.m_22100_(BASE_SPEED * Math.sqrt(stats.speed * pace));
            setModifier(move, CONDITION_SPEED, "rimcraft conditions", Conditions.moveFactor(this) - 1.0);
        }
        // The damage multiplier combines strength, the fighting-skill factor, FIGHT_FRENZY and
        // conditions. For example, strength 1.2, factor 1.1 and conditions 1.0 give 1.32, stored
        // as +0.32.
        AttributeInstance dmg = this.m_21051_(Attributes.f_22281_);
        float fighting = SkillEffects.meleeFactor(skills.level(Skills.Skill.FIGHTING));
        if (mental.has(MentalTracker.Inspiration.FIGHT_FRENZY))
            fighting *= 1.5f;
        if (dmg != null) setModifier(dmg, STRENGTH_DAMAGE, "rimcraft strength",
                stats.strength * fighting * Conditions.strengthFactor(this) - 1.0);
    }

    /**
     * Uses MULTIPLY_TOTAL, so an amount a scales the final value by 1 + a. An existing modifier
     * within 0.0001 of the new amount is kept. Otherwise the old one is removed, and a new one is
     * added unless the amount is about zero, which leaves the attribute unmodified.
     */
    private static void setModifier(AttributeInstance inst, UUID id, String name, double amount) {
        AttributeModifier cur = inst.m_22111_(id);
        if (cur != null && Math.abs(cur.m_22218_() - amount) < 0.0001) return;
        if (cur != null) inst.m_22120_(id);
        if (Math.abs(amount) > 0.0001)
            inst.m_22118_(new AttributeModifier(id, name, amount, AttributeModifier.Operation.MULTIPLY_TOTAL));
    }

    /** Whether a held item should be put away: always when downed, never when drafted,
        otherwise when idle, on a casual job or sleeping. */
    private boolean handsShouldBeFree() {
        // An empty main hand returns false at once, so Gear.holster only runs when something is
        // held.
        if (this.m_21205_().m_41619_()) return false;
        if (downed) return true;
        if (combat.isDrafted()) return false;
        Job j = jobs.current();
        return j == null || j.def.casual() || j.def == JobDefs.SLEEP;
    }

    /** Work speed from strength, conditions and mental state. */
    public float workSpeed() {
        // Strength counts half on top of a 0.5 floor; strength 1.4 gives 0.5 + 0.7 = 1.2 before
        // the condition and mental factors.
        return (0.5f + 0.5f * stats.strength) * Conditions.strengthFactor(this)
                * mental.workFactor();
    }

    @Override
    public boolean m_7327_(Entity target) {
        // After a hit lands on the server, a fighting-skill roll capped by WEAR_CAP may spare the
        // held item from wear. The hit is logged in history under the target's name, using the
        // counted text when repeats merge.
        boolean hit = super.m_7327_(target);
        if (hit && !this.m_9236_().f_46443_) {
            if (SkillEffects.roll(
                    this.m_217043_(), skills.level(Skills.Skill.FIGHTING), SkillEffects.WEAR_CAP)) {
                WearGuard.spare(this.m_21205_());
            }
            Component who = target.m_7755_();
            history.hit(this.m_9236_(), History.Kind.HIT_GIVEN, who.getString(),
                    n -> Component.m_237110_(n > 1 ? "rimcraft.history.hit_given_n" : "rimcraft.history.hit_given",
                            who, n));
        }
        return hit;
    }

    // ---- server tick: jobs + periodic upkeep ----

    @Override
    @Nullable
    public SpawnGroupData m_6518_(ServerLevelAccessor level, DifficultyInstance difficulty, MobSpawnType reason,
            @Nullable SpawnGroupData data, @Nullable CompoundTag tag) {
        // Every colonist created through this spawn path is rolled fresh by initNew once the base
        // class has run.
        SpawnGroupData result = super.m_6518_(level, difficulty, reason, data, tag);
        this.initNew();
        return result;
    }

    @Override
    protected void m_8024_() {
        super.m_8024_();
        tagGear();
        if (!pendingDrops.isEmpty()) {
            for (ItemStack s : pendingDrops) this.m_19983_(s);
            pendingDrops.clear();
        }
        needs.tick();
        thoughts.tick();
        mental.tick();
        interactions.tick();
        roomMemory.tick();
        tickWetness();
        if (downed) {
            tickDowned();
        } else {
            climbing.tick();
            // Burning outside water starts or continues the fire panic on every tick.
            if (this.m_6060_() && !this.m_20071_()) burnPanic();
            combat.tick();
            if (!combat.isDrafted()) {
                unstuck.tick();
                detours.tick();
                Job cur = jobs.current();
                // while struggling free or escaping fire the current job is left alone
                if (unstuck.active() || this.f_19797_ < escapeFireUntil) {
                } else if (this.f_19797_ < talkUntil && (cur == null || cur.def.casual())) {
                    // stand still for a chat unless busy with real work
                    this.m_21573_().m_26573_();
                } else {
                    jobs.tick();
                }
            }
        }
        // Door jams are handled only for colonists who are not downed. Gestures and the bubble
        // timer run in every state, and the bubble is cleared on the tick its count reaches zero.
        if (!downed) tickDoorJam();
        tickGesture();
        if (bubbleTicks > 0 && --bubbleTicks == 0) this.f_19804_.m_135381_(DATA_BUBBLE, Component.m_237119_());
        // remember when this colonist first ticked in the world
        if (joinedAt < 0 && !this.m_9236_().f_46443_) joinedAt = this.m_9236_().m_46467_();
        // Once a second: mood is published as a whole percent (0.73 becomes 73), then healing,
        // injuries, attribute modifiers and work settings are updated, and a held item is
        // holstered when hands should be free.
        if (f_19797_ % 20 == 0) {
            NeedMood mood = needs.mood();
            if (mood != null) this.f_19804_.m_135381_(DATA_MOOD, Math.round(mood.level() * 100f));
            if (!downed) naturalHealing();
            injuries.tickSecond(this);
            updateBodyModifiers();
            work.tick(this);
            if (handsShouldBeFree()) Gear.holster(this);
        }
        // Perception, mood barks and the path-speed check each run at their own interval.
        // meetColony uses remainder 7, so it never shares a tick with the 20-tick block.
        if (f_19797_ % 40 == 0 && !isAsleep() && !downed) perceive();
        if (f_19797_ >= nextBedroomCheck) { nextBedroomCheck = f_19797_ + 1200; refreshBedroom(); }
        if (f_19797_ % 200 == 0 && !isAsleep() && !downed) moodBarks();
        if (f_19797_ % 600 == 7) meetColony();
        if (f_19797_ % 5 == 0) tickPathSpeed();
        tickAge();
    }

    // While climbing down there is no horizontal input or jumping.
    @Override
    public void m_7023_(Vec3 input) {
        if (!this.m_9236_().f_46443_ && climbing.descending()) {
            this.f_19862_ = false;
            this.m_6862_(false);
            input = Vec3.f_82478_;
        }
        super.m_7023_(input);
    }

    /** Resolves jams at doors: when stuck on a path next to a door, the colonist with the
        higher entity id of a jammed pair steps aside; with nobody else there, open the door
        and step to it. */
    @Nullable private Vec3 jamLastPos;
    private int jamStill;
    /**
     * End tick and target of the current yield. While the yield lasts, tickDoorJam skips detection
     * and steers straight at yieldTo.
     */
    private int yieldUntil;
    @Nullable private Vec3 yieldTo;

    /**
     * Jam detection samples every 5 ticks. Moving less than 0.1 blocks since the last sample
     * counts as still, and four still samples in a row, about 20 ticks, mark a jam. Having no
     * path, a finished path, or riding resets the count.
     */
    private void tickDoorJam() {
        if (this.f_19797_ < yieldUntil) {
            this.m_21573_().m_26573_();
            if (yieldTo != null) this.m_21566_().m_6849_(
                    yieldTo.f_82479_, yieldTo.f_82480_, yieldTo.f_82481_, 1.0);
            return;
        }
        yieldTo = null;
        if (this.f_19797_ % 5 != 0) return;
        Path path = this.m_21573_().m_26570_();
        if (path == null || path.m_77392_() || this.m_20159_()) { jamStill = 0; jamLastPos = this.m_20182_(); return; }
        double moved = jamLastPos == null ? 1 : this.m_20182_().m_82554_(jamLastPos);
        jamLastPos = this.m_20182_();
        jamStill = moved < 0.1 ? jamStill + 1 : 0;
        if (jamStill < 4) return;

        // Looks for a door in the 3×2×3 block box around the feet and takes the first one found.
        BlockPos door = null;
        for (BlockPos p : BlockPos.m_121940_(this.m_20183_().m_7918_(-1, 0, -1),
                this.m_20183_().m_7918_(1, 1, 1)))
            if (this.m_9236_().m_8055_(p).m_60734_() instanceof DoorBlock) {
                door = p.m_7949_(); break;
            }
        if (door == null) return;  // stuck on something else
        // Checks colonists within 1.2 blocks. This colonist steps aside for the first one whose id
        // is not higher than its own, moving 1.5 blocks horizontally away from the door centre for
        // 40 ticks. Standing on the centre, it moves away from the other colonist instead; with no
        // direction at all, it moves along +x.
        for (ColonistEntity o : this.m_9236_().m_6443_(ColonistEntity.class,
                this.m_20191_().m_82400_(1.2), o -> o != this && o.m_6084_())) {
            if (o.m_19879_() > this.m_19879_()) continue;   // only the higher id yields
            // step away from the door; if standing on it, away from the other colonist
            Vec3 away = this.m_20182_().m_82546_(Vec3.m_82539_(door)).m_82542_(1, 0, 1);
            if (away.m_82556_() < 1e-4) away = this.m_20182_().m_82546_(o.m_20182_()).m_82542_(1, 0, 1);
            if (away.m_82556_() < 1e-4) away = new Vec3(1, 0, 0);
            yieldTo = this.m_20182_().m_82549_(away.m_82541_().m_82490_(1.5));
            yieldUntil = this.f_19797_ + 40;
            jamStill = 0;
            Dialogue.bark(this, "door_after_you", 1200, addressName(o));
            return;
        }
        // Nobody to make way for: open a closed door and walk to its lower half.
        var st = this.m_9236_().m_8055_(door);
        // The door is opened only when it isn't open already and DoorBlock.m_52817_ accepts its
        // state. Either way the colonist walks to the lower half for 12 ticks.
        if (st.m_60734_() instanceof DoorBlock db
                && !st.m_61143_(DoorBlock.f_52727_)
                && DoorBlock.m_52817_(st))
            db.m_153165_(this, this.m_9236_(), st, door, true);
        BlockPos lower = st.m_61138_(DoorBlock.f_52730_)
                && st.m_61143_(DoorBlock.f_52730_) == DoubleBlockHalf.UPPER
                ? door.m_7495_() : door;
        yieldTo = Vec3.m_82539_(lower);
        yieldUntil = this.f_19797_ + 12;
        jamStill = 0;
    }

    /** Gets acquainted with every other colonist, counting the liked topics they share. */
    private void meetColony() {
        // Runs every 600 ticks over all live, non-wild colonists in the level, and wild colonists
        // skip it for themselves. Each liked topic both share adds one to the count passed to
        // thoughts.meet, so two common topics give 2.
        if (!(this.m_9236_() instanceof ServerLevel sl) || isWild()) return;
        for (ColonistEntity o : sl.m_143280_(RimEntities.COLONIST.get(),
                c -> c != this && c.m_6084_() && c.isColonist())) {
            int shared = 0;
            for (String t : personality.likedTopics) if (o.personality.likesTopic(t)) shared++;
            thoughts.meet(o.m_20148_(), o.m_7755_().getString(), shared);
        }
    }

    // Wet for 30 seconds after water or rain; a lit campfire within 5 blocks dries five times faster.
    private void tickWetness() {
        if (this.m_20071_()) wetTicks = 600;
        else if (wetTicks > 0) wetTicks -= nearFire ? 5 : 1;
        // nearFire is refreshed every 40 ticks from the hearths that surroundings reports. The
        // loop stops at the first hearth more than 5 blocks away (squared distance above 25), so
        // only hearths listed before it are checked.
        if (f_19797_ % 40 == 0) {
            nearFire = false;
            for (BlockPos h : surroundings.hearths()) {
                if (h.m_123331_(this.m_20183_()) > 25) break;
                var st = this.m_9236_().m_8055_(h);
                if (st.m_61138_(CampfireBlock.f_51227_)
                        && st.m_61143_(CampfireBlock.f_51227_)) {
                    nearFire = true;
                    break;
                }
            }
        }
    }

    public boolean isWet() { return wetTicks > 0; }
    public boolean isNearFire() { return nearFire; }

    /** Periodic scan for things worth a thought: monsters, corpses and animals in sight. */
    private void perceive() {
        // Monster sight is capped at 16 blocks, while corpses and animals use a fixed 10-block
        // box. Every candidate must pass the m_142582_ check. Brave colonists never form the
        // monster thought, and timid ones get its stronger stage. Animals are considered only on a
        // random share of the checks.
        double sight = Math.min(16, stats.sightRange());
        if (this.f_19797_ >= nextMonsterThought && !personality.isBrave()) {
            for (Mob m : this.m_9236_().m_6443_(Mob.class,
                    this.m_20191_().m_82377_(sight, 6, sight),
                    m -> m.m_6084_() && Threats.isMonster(m))) {
                if (!this.m_142582_(m)) continue;
                thoughts.gainMemory("rimcraft:saw_monster", personality.isTimid() ? 1 : 0, null, null);
                nextMonsterThought = this.f_19797_ + 600;
                break;
            }
        }
        if (this.f_19797_ >= nextCorpseThought) {
            for (CorpseEntity body : this.m_9236_().m_6443_(CorpseEntity.class,
                    this.m_20191_().m_82377_(10, 4, 10), e -> !e.m_20159_()) ) {
                if (!this.m_142582_(body)) continue;
                // Stage 2 is for MORBID colonists, stage 1 for timid, KIND or JUMPY ones, and
                // stage 0 otherwise. A non-morbid colonist who sees a body in a dispose area gets
                // stage 3 and says nothing. The search filter ignores carried bodies.
                int stage = personality.has(Trait.MORBID) ? 2
                        : (personality.isTimid() || personality.has(Trait.KIND)
                                || personality.has(Trait.JUMPY)) ? 1 : 0;
                // a body lying in a dispose area bothers nobody but the morbid
                if (stage != 2 && this.m_9236_() instanceof ServerLevel bsl
                        && BuryDriver.inDisposeArea(bsl, body.m_20183_())) stage = 3;
                thoughts.gainMemory("rimcraft:saw_corpse", stage, null, null);
                if (stage != 3) Dialogue.bark(this, stage == 2 ? "corpse_morbid" : "corpse_seen", 1200);
                nextCorpseThought = this.f_19797_ + 2400;
                break;
            }
        }
        if (this.f_19797_ >= nextAnimalThought && this.m_217043_().m_188503_(4) == 0) {
            for (Animal a : this.m_9236_().m_6443_(Animal.class,
                    this.m_20191_().m_82377_(10, 4, 10), Entity::m_6084_)) {
                if (!this.m_142582_(a)) continue;
                thoughts.gainMemory("rimcraft:saw_animal", personality.has(Trait.ANIMAL_LOVER) ? 1 : 0, null, null);
                nextAnimalThought = this.f_19797_ + 1200;
                break;
            }
        }
    }

    /** Stand still for a chat for at least {@code ticks} more ticks. */
    public void pauseToTalk(int ticks) { talkUntil = Math.max(talkUntil, this.f_19797_ + ticks); }

    public boolean ownsBedroom() { return ownsBedroom; }

    /** Owns a bedroom when the owned bed stands in an enclosed room scanned as a bedroom. */
    public void refreshBedroom() {
        // Cleared first, so a missing bed, a non-server level or an unloaded position all leave it
        // false. Otherwise a room scan at the bed decides.
        ownsBedroom = false;
        if (ownedBed == null || !(this.m_9236_() instanceof ServerLevel sl) || !sl.m_46749_(ownedBed)) return;
        RoomReport r = RoomScanner.scan(sl, ownedBed);
        ownsBedroom = r.enclosed() && r.role == RoomRole.BEDROOM;
    }

    public boolean isDowned() { return downed; }

    /** The downed flag as synced to clients. */
    public boolean isDownedSynced() { return this.f_19804_.m_135370_(DATA_DOWNED); }

    public boolean isTended() { return tendedUntil > this.f_19797_; }

    /** Lethal health goes down to 1 and downs the colonist instead, unless killing
        is allowed right now. */
    @Override
    public void m_21153_(float value) {
        // Clients, entities that aren't alive, and calls before the first tick all set the given
        // value unchanged. That last case includes the health restore during loading. A colonist
        // who is already downed simply stays at 1.
        if (value <= 0 && !lethalAllowed && !this.m_9236_().f_46443_ && this.m_6084_()
                && this.f_19797_ > 0) {
            super.m_21153_(1);
            if (!downed) goDown();
            return;
        }
        super.m_21153_(value);
    }

    /**
     * Puts the colonist on the floor: off any seat, with combat and the job released, navigation
     * stopped and the pose forced to sleeping. Injuries are rolled from the damage being applied,
     * or from m_21225_ when no damage is in progress. Players are told who caused it, with the
     * block position. Awake, standing colonists within 24 blocks bark and gain a memory.
     */
    private void goDown() {
        SeatEntity.stand(this);
        downed = true;
        downedAt = this.f_19797_;
        downedHarm = 0;
        this.m_20095_();
        this.f_19804_.m_135381_(DATA_DOWNED, true);
        combat.release();
        jobs.interrupt();
        this.m_21573_().m_26573_();
        groundSleeping = false;
        if (!this.m_5803_()) this.m_20124_(Pose.SLEEPING);
        this.setActivity("rimcraft.job.downed");
        DamageSource src = hurtBy != null ? hurtBy : this.m_21225_();
        injuries.fromDamage(src, this.m_217043_());
        Dialogue.say(this, "downed");
        Component by = src == null ? Component.m_237115_("rimcraft.chat.downed_unknown")
                : src.m_7639_() != null ? src.m_7639_().m_5446_()
                : Component.m_237113_(src.m_19385_());
        if (isColonist())
            tellPlayers(Component.m_237110_("rimcraft.chat.downed",
                    this.m_7755_(), by, this.m_20183_().m_123341_(),
                    this.m_20183_().m_123342_(), this.m_20183_().m_123343_()).m_130940_(ChatFormatting.RED), 0);
        forgetHunters();
        // nearby awake colonists see them drop and remember it
        for (ColonistEntity c : this.m_9236_().m_6443_(ColonistEntity.class,
                this.m_20191_().m_82377_(24, 8, 24),
                c -> c != this && c.m_6084_() && !c.isAsleep() && !c.downed)) {
            Dialogue.bark(c, "saw_downed", 200, c.addressName(this));
            c.thoughts.gainMemory("rimcraft:saw_downed", 0, null, null);
        }
    }

    /**
     * Reverses goDown: the colonist leaves any carrier, ends the state m_5803_ reports, stands up
     * and clears the activity key.
     */
    private void getUp() {
        downed = false;
        this.f_19804_.m_135381_(DATA_DOWNED, false);
        if (this.m_20159_()) this.m_8127_();
        if (this.m_5803_()) this.m_5796_();
        this.m_20124_(Pose.STANDING);
        this.setActivity("");
        Dialogue.say(this, "got_up");
    }

    /** A body on the floor isn't a target any more: whoever was hunting it forgets it. */
    private void forgetHunters() {
        // Every mob within 24 blocks that targets this colonist has its target cleared. tickDowned
        // repeats this every 5 ticks, so newcomers give up too.
        for (Mob m : this.m_9236_().m_6443_(Mob.class,
                this.m_20191_().m_82377_(24, 8, 24), m -> m.m_5448_() == this))
            m.m_6710_(null);
    }

    /** Moves a body stuck in a wall or under water to the nearest dry spot it can stand on. */
    public boolean pullFree() {
        Level level = this.m_9236_();
        if (!(level instanceof ServerLevel)) return false;
        BlockPos at = this.m_20183_();
        // Acts only when the cell at the feet has a collision shape and passes m_60828_, when the
        // eye position is in water, or when the base suffocation check says so.
        boolean inWall = !level.m_8055_(at).m_60812_(level, at).m_83281_()
                && level.m_8055_(at).m_60828_(level, at);
        boolean drowning = level.m_6425_(
                BlockPos.m_274446_(this.m_146892_())).m_205070_(FluidTags.f_13131_);
        if (!(inWall || drowning || super.m_5830_())) return false;
        // nearest standable, fluid-free cell within a few blocks
        BlockPos best = null; double bestD = Double.MAX_VALUE;
        // Searches a 7×7 area from one block below to three above. It keeps the cell nearest by
        // squared distance that Access.canStand accepts and that holds no fluid, then moves to
        // that cell's centre. Returns false when nothing qualifies.
        for (int dx = -3; dx <= 3; dx++) for (int dz = -3; dz <= 3; dz++) {
            for (int dy = -1; dy <= 3; dy++) {
                BlockPos p = at.m_7918_(dx, dy, dz);
                if (!Access.canStand(level, p)) continue;
                if (!level.m_6425_(p).m_76178_()) continue;
                double d = p.m_123331_(at);
                if (d < bestD) { bestD = d; best = p; }
            }
        }
        if (best == null) return false;
        this.m_6021_(best.m_123341_() + 0.5, best.m_123342_(), best.m_123343_() + 0.5);
        return true;
    }

    /** Every 200 ticks, let QualityEvents tag the gear this colonist has found. */
    private void tagGear() {
        // Remainder 37 keeps this off the ticks where the other 200-tick work runs.
        if (this.f_19797_ % 200 != 37) return;
        QualityEvents.tagFound(this);
    }

    /** While downed: lie still, shake off hunters, rest, heal slowly when tended and get up
        at 40% health. */
    private void tickDowned() {
        // Navigation is stopped every tick. pullFree is tried every 10 ticks while lying uncarried
        // and outside the m_5803_ state. Rest recovers at full rate in that state and at half rate
        // otherwise.
        this.m_21573_().m_26573_();
        if (this.f_19797_ % 10 == 0 && !this.m_20159_()
                && !this.m_5803_()) pullFree();
        if (!this.m_5803_() && this.m_20089_() != Pose.SLEEPING) this.m_20124_(Pose.SLEEPING);
        if (this.f_19797_ % 5 == 0) forgetHunters();
        var rest = needs.rest();
        if (rest != null) rest.tickResting(m_5803_() ? 1f : 0.5f);
        var foodNeed = needs.food();
        // Starving means the food category's ordinal is 3 or more.
        boolean starving = foodNeed != null && foodNeed.category().ordinal() >= 3;
        // tended, fed and not bleeding: heal slowly, faster in a bed
        int every = m_5803_() ? 90 : 150;
        if (isTended() && !starving && !injuries.bleeding() && this.f_19797_ % every == 0) this.m_5634_(1f);
        // Natural healing is skipped while downed, so only tended healing lifts health off 1. With
        // max health 20, the colonist stands at 8 after 7 heals, which takes 1050 ticks at one
        // heal per 150 ticks on the floor. A carried colonist stays down until set down.
        if (this.m_21223_() >= this.m_21233_() * 0.40f && !this.m_20159_()) { getUp(); return; }
        if (this.f_19797_ % 200 == 0 && !this.m_5803_())
            Dialogue.bark(this, "downed_help", 900);
    }

    /** Carries one passenger at most: a downed colonist or a corpse. */
    @Override
    protected boolean m_7310_(Entity e) {
        return this.m_20197_().isEmpty()
                && ((e instanceof ColonistEntity c && c.downed) || e instanceof CorpseEntity);
    }

    /** Carried bodies ride at four fifths of this colonist's height. */
    @Override
    public double m_6048_() {
        // A colonist 1.8 blocks tall carries a body at 1.44.
        return m_20206_() * 0.8;
    }

    /** Melee reach grows with fighting skill. */
    @Override
    public double m_142593_(LivingEntity target) {
        // Returns a squared distance: reach plus half the target's width, squared, and never less
        // than the base value. Reach 2.0 against a 0.6-wide target gives 2.3² = 5.29.
        double r = SkillEffects.colonistReach(skills.level(Skills.Skill.FIGHTING)) + target.m_20205_() / 2.0F;
        return Math.max(super.m_142593_(target), r * r);
    }

    @Override
    public double m_6049_() {
        // On a SeatEntity the offset is 0.95 × (1 − scale). A scale of 0.88 gives about 0.114, and
        // any scale above 1 makes the offset negative.
        if (this.m_20202_() instanceof SeatEntity) {
            return 0.95 * (1.0F - m_6134_());
        }
        return super.m_6049_();
    }

    @Nullable
    @Override
    public LivingEntity m_6688_() {
        return null;
    }

    public boolean shouldRiderSit() {
        return false;
    }

    @Override
    public float m_6143_() {
        // Fixed at 0.45 in the sleeping pose, which goDown and tickDowned force on a downed
        // colonist.
        return this.m_20089_() == Pose.SLEEPING ? 0.45f : super.m_6143_();
    }

    /** A colonist carried by a player can't be picked. */
    @Override
    public boolean m_6087_() {
        return !(this.m_20202_() instanceof Player) && super.m_6087_();
    }

    /** A carried colonist never suffocates in walls. */
    @Override
    public boolean m_5830_() {
        return !this.m_20159_() && super.m_5830_();
    }

    /** Slow natural healing when not recently hurt by a mob and not very hungry; faster in bed. */
    private void naturalHealing() {
        // Called only from the 20-tick block, so the 40- and 80-tick moduli line up with it and
        // heal 1 point every 2 or 4 seconds. A food category of 2 or worse stops healing.
        if (this.m_21223_() >= this.m_21233_() || this.f_19797_ - this.m_21213_() < 200
                && this.m_21188_() != null) return;
        var food = needs.food();
        if (food != null && food.category().ordinal() >= 2) return; // very hungry or worse
        int every = this.m_5803_() ? 40 : 80;
        if (this.f_19797_ % every == 0) this.m_5634_(1f);
    }

    // ---- Expressive gestures ----

    /** Short animated beats played during interactions.
        <ul>
          <li>WAVE — swings the main arm twice.</li>
          <li>NOD — the gaze bobs between the target's eyes and chest.</li>
          <li>SHRUG — crouches briefly.</li>
          <li>LAUGH — short repeated crouches.</li>
          <li>HAND_OVER — one swing of the main arm.</li>
        </ul> */
    public enum Gesture { WAVE, NOD, SHRUG, LAUGH, HAND_OVER }

    /**
     * The running gesture and its tick count, advanced by tickGesture; null means no gesture is
     * running.
     */
    @Nullable private Gesture gesture;
    private int gestureTicks;
    /** The entity the gesture is aimed at; the head follows it. */
    @Nullable private Entity gestureAt;

    /** Start a gesture. Asleep colonists don't gesture. */
    public void gesture(Gesture g, @Nullable Entity at) {
        // A new gesture replaces any running one and restarts the count.
        if (this.isAsleep()) return;
        gesture = g;
        gestureTicks = 0;
        gestureAt = at;
    }

    private void tickGesture() {
        if (gesture == null) return;
        // t is 1 on the first tick. NOD looks at chest height (40% up the target) when t / 4 is
        // even, i.e. ticks 1–3, 8–11 and 16–17, and at the eyes otherwise. WAVE swings on ticks 1
        // and 7, HAND_OVER only on tick 1, and SHRUG crouches on ticks 1–8. LAUGH crouches while t
        // mod 6 is under 3: ticks 1–2, 6–8 and 12–14.
        int t = ++gestureTicks;
        Entity at = gestureAt;
        if (at != null && at.m_6084_()) {
            double y = gesture == Gesture.NOD && (t / 4) % 2 == 0
                    ? at.m_20186_() + at.m_20206_() * 0.4 : at.m_20188_();
            this.m_21563_().m_24946_(at.m_20185_(), y, at.m_20189_());
        }
        switch (gesture) {
            case WAVE, HAND_OVER -> { if (t == 1 || (t == 7 && gesture == Gesture.WAVE)) this.m_6674_(InteractionHand.MAIN_HAND); }
            case SHRUG -> this.m_20260_(t <= 8);
            case LAUGH -> this.m_20260_(t % 6 < 3 && t < 18);
            default    -> { }
        }
        // Gestures last 18 ticks; shrug and laugh release the crouch so it never sticks.
        if (t >= 18) {
            if (gesture == Gesture.SHRUG || gesture == Gesture.LAUGH) this.m_20260_(false);
            gesture = null;
            gestureAt = null;
        }
    }

    /** What this colonist calls {@code other}: the nickname logic for colonists, the
        entity's name otherwise. */
    public String addressName(Entity other) {
        if (other instanceof ColonistEntity c) return Nicknames.address(this, c);
        return other.m_7755_().getString();
    }

    private void moodBarks() {
        // Called every 200 ticks while awake and not downed, and acts only on a random share of
        // those calls. Only the first matching state barks: hunger comes before rest, rest before
        // boredom, then sadness below 25% mood and happiness above 80%. Each has its own cooldown.
        if (this.m_217043_().m_188503_(3) != 0) return;
        var food = needs.food();
        var rest = needs.rest();
        var joy = needs.joy();
        var mood = needs.mood();
        if (food != null && food.category().ordinal() >= 2) Dialogue.bark(this, "starving", 2400);
        else if (food != null && food.category().ordinal() == 1) Dialogue.bark(this, "hungry", 3600);
        else if (rest != null && rest.category().ordinal() >= 2) Dialogue.bark(this, "exhausted", 3600);
        else if (rest != null && rest.category().ordinal() == 1) Dialogue.bark(this, "tired", 4800);
        else if (joy != null && joy.level() < 0.15f) Dialogue.bark(this, "bored", 4800);
        else if (mood != null && mood.level() < 0.25f) Dialogue.bark(this, "sad", 4800);
        else if (mood != null && mood.level() > 0.8f) Dialogue.bark(this, "happy", 9600);
    }

    // ---- state flags used by the AI / movement ----

    @Override public boolean m_6785_(double distanceSq) { return false; }
    /**
     * Counts both the m_5803_ state and sleeping on the ground.
     */
    public boolean isAsleep() { return this.m_5803_() || groundSleeping; }

    public void setGroundSleeping(boolean v) { groundSleeping = v; }
    public boolean isGroundSleeping() { return groundSleeping; }
    public boolean isInMentalState() { return mental.active(); }

    /** Expectations, currently those for zero wealth. */
    public Expectations expectations() {
        return Expectations.forWealth(0);
    }

    /** Game time the colonist joined; -1 until set. */
    public long joinedAt = -1;

    /** Tick until which the colonist is escaping fire; jobs don't run meanwhile. */
    private int escapeFireUntil;

    /** Mood from expectations: 30 at first, dropping 3 per day after the first two days,
        down to 0. */
    public float expectationsMood() {
        // Five days in gives 30 − 3 × 3 = 21; from day 12 on it stays at 0.
        if (joinedAt < 0) return 30f;
        float days = (this.m_9236_().m_46467_() - joinedAt) / 24_000f;
        return Math.max(0f, 30f - Math.max(0f, days - 2f) * 3f);
    }

    public void claimBed(BlockPos bed) {
        // Releases the old claim before registering the new one, then rechecks whether the new bed
        // stands in a bedroom.
        if (ownedBed != null) BedOwners.unclaim(this.m_9236_(), ownedBed, this.m_20148_());
        ownedBed = bed.m_7949_();
        BedOwners.claim(this.m_9236_(), ownedBed, this.m_20148_());
        refreshBedroom();
    }

    /** Nearest awake, standing colonist within 16 blocks whose opinion isn't below -20. */
    @Nullable
    public ColonistEntity findSocialPartner() {
        // The search box is a cube reaching 16 blocks along each axis, so its corners lie farther
        // than 16. The nearest colonist by squared distance wins, and null is returned when none
        // qualifies.
        List<ColonistEntity> list = this.m_9236_().m_6443_(ColonistEntity.class,
                this.m_20191_().m_82400_(16), c -> c != this && c.m_6084_()
                        && !c.isAsleep() && !c.downed);
        ColonistEntity best = null; double bestD = Double.MAX_VALUE;
        for (ColonistEntity c : list) {
            if (thoughts.opinionOf(c.m_20148_()) < -20) continue;
            double d = this.m_20280_(c);
            if (d < bestD) { bestD = d; best = c; }
        }
        return best;
    }

    // ---- chat bubble ----

    /** Floating speech bubble shown above the colonist. */
    public void say(Component text, int ticks) { say(text, ticks, null); }

    /** Show {@code text} in the bubble for {@code ticks} ticks and log it in the history;
        a colonist listener logs it as heard. */
    public void say(Component text, int ticks, @Nullable LivingEntity to) {
        // The bubble is set on whichever side calls this; history is written only on the server.
        this.f_19804_.m_135381_(DATA_BUBBLE, text);
        bubbleTicks = ticks;

        if (this.m_9236_().f_46443_) return;

        String toName = to == null ? "" : to.m_7755_().getString();
        history.add(this.m_9236_(), History.Kind.SAID, toName,
                to == null ? Component.m_237110_("rimcraft.history.said", text)
                        : Component.m_237110_("rimcraft.history.said_to", toName, text));
        if (to instanceof ColonistEntity c && c != this) {
            String me = this.m_7755_().getString();
            c.history.add(this.m_9236_(), History.Kind.HEARD, me,
                    Component.m_237110_("rimcraft.history.heard", me, text));
        }
    }

    public Component getBubble() { return this.f_19804_.m_135370_(DATA_BUBBLE); }

    public void setActivity(String langKey) { this.f_19804_.m_135381_(DATA_ACTIVITY, langKey); }
    public String getActivity() { return this.f_19804_.m_135370_(DATA_ACTIVITY); }
    public int getSyncedMood() { return this.f_19804_.m_135370_(DATA_MOOD); }

    /** Glows on the client whenever clientGlow says so. */
    @Override
    public boolean m_142038_() {
        return super.m_142038_()
                || (this.m_9236_().f_46443_ && clientGlow.test(this));
    }

    public void syncDrafted(boolean drafted) { this.f_19804_.m_135381_(DATA_DRAFTED, drafted); }
    public boolean isDraftedSynced() { return this.f_19804_.m_135370_(DATA_DRAFTED); }

    /** True if the named bark category hasn't fired within {@code cooldown} ticks;
        marks it fired. */
    public boolean barkCooldownReady(String category, int cooldown) {
        Integer last = lastBark.get(category);
        // Fires only when at least cooldown ticks have passed. With cooldown 1200 and the last
        // bark at tick 1000, tick 2199 is refused and tick 2200 accepted. A refused call leaves
        // the mark unchanged.
        if (last != null && this.f_19797_ - last < cooldown) return false;
        lastBark.put(category, this.f_19797_);
        return true;
    }

    // --- debug / queries ---

    public void setDebugListener(@Nullable UUID player) {
        this.debugListener = player;
        // debugThink follows whether a listener is set.
        this.debugThink = player != null;
    }

    /** Tell players within {@code range}; range <= 0 reaches every player in the level. */
    public void tellPlayers(Component msg, double range) {
        if (!(this.m_9236_() instanceof ServerLevel sl)) return;
        for (ServerPlayer p : sl.m_6907_()) {
            if (range > 0 && p.m_20270_(this) > range) continue;
            p.m_213846_(msg);
        }
    }

    public void debugLog(String msg) {
        // Always writes to the server log. The listener also gets a grey chat line when the player
        // list finds them.
        RimCraft.LOGGER.info("[{}] {}", identity.fullName(), msg);
        if (debugListener != null && this.m_9236_() instanceof ServerLevel sl) {
            ServerPlayer p = sl.m_7654_().m_6846_().m_11259_(debugListener);
            if (p != null) p.m_213846_(Component.m_237113_("[" + identity.firstName + "] " + msg)
                    .m_130940_(ChatFormatting.DARK_GRAY));
        }
    }

    // ---- player interaction ----

    /** Status report sent to a player's chat. */
    public void sendStatus(Player player) {
        MutableComponent head = Component.m_237113_(identity.fullName()).m_130940_(ChatFormatting.GOLD)
                .m_7220_(Component.m_237113_(" (" + identity.age + ")").m_130940_(ChatFormatting.GRAY));
        NeedMood mood = needs.mood();
        if (mood != null) {
            head.m_7220_(Component.m_237113_("  mood " + Math.round(mood.level() * 100) + "% ").m_130940_(ChatFormatting.WHITE))
                .m_7220_(mood.stateLabel().m_6881_().m_130940_(ChatFormatting.AQUA));
        }
        Job j = jobs.current();
        if (j != null) {
            head.m_7220_(Component.m_237113_("  - ").m_130940_(ChatFormatting.GRAY))
                .m_7220_(Component.m_237115_(j.def.reportKey()).m_130940_(ChatFormatting.GRAY));
        }
        player.m_213846_(head);

        MutableComponent ns = Component.m_237113_("  ");
        // One line of needs follows, leaving out mood because the header shows it. A state label
        // is added only when it isn't empty.
        for (Need n : needs.all()) {
            if (n instanceof NeedMood) continue;
            ns.m_7220_(Component.m_237115_(n.def.labelKey).m_130940_(ChatFormatting.YELLOW))
                    .m_7220_(Component.m_237113_(" " + Math.round(n.percent() * 100) + "% "));
            Component st = n.stateLabel();
            if (!st.getString().isEmpty())
                ns.m_7220_(Component.m_237113_("(").m_7220_(st).m_130946_(") ").m_130940_(ChatFormatting.GRAY));
        }
        player.m_213846_(ns);

        // At most eight thought lines follow. Positive values get a plus sign, and zero prints in
        // green without one.
        int shown = 0;
        for (ThoughtHandler.Entry e : thoughts.moodEntries()) {
            if (shown++ >= 8) break;
            ThoughtDef.Stage s = e.def().stage(e.stage());
            int v = Math.round(e.mood());
            MutableComponent line = Component.m_237113_("  " + (v > 0 ? "+" : "") + v + " ")
                    .m_130940_(v >= 0 ? ChatFormatting.GREEN : ChatFormatting.RED)
                    .m_7220_(Component.m_237115_(s.labelKey()).m_130940_(ChatFormatting.WHITE));
            if (e.count() > 1) line.m_7220_(Component.m_237113_(" x" + e.count()).m_130940_(ChatFormatting.GRAY));
            player.m_213846_(line);
        }
        player.m_213846_(Component.m_237110_("rimcraft.ui.opinion_of_you",
                thoughts.opinionOf(player.m_20148_())).m_130940_(ChatFormatting.LIGHT_PURPLE));
    }

    @Override
    protected InteractionResult m_6071_(Player player, InteractionHand hand) {
        // Only the main hand interacts.
        if (hand != InteractionHand.MAIN_HAND) return InteractionResult.PASS;
        if (player.m_21120_(hand).m_41720_() instanceof ColonyTabletItem) return InteractionResult.PASS;
        // Downed: feed them, or pick them up with an empty hand. Sneaking skips this.
        if (isDownedSynced() && !m_20159_() && !player.m_6144_()) {
            ItemStack held = player.m_21205_();
            if (!held.m_41619_() && (held.m_41614_() || held.m_41720_() instanceof MealItem)) {
                if (!this.m_9236_().f_46443_ && player instanceof ServerPlayer sp) feedBy(sp, held);
                return InteractionResult.m_19078_(this.m_9236_().f_46443_);
            }
            // Picking up requires that the player isn't already carrying someone. A player holding
            // something gets a hands-full notice instead.
            if (PlayerCarry.carried(player) == null) {
                if (!this.m_9236_().f_46443_ && player instanceof ServerPlayer sp) {
                    if (held.m_41619_()) {
                        PlayerCarry.pickUp(sp, this);
                    } else {
                        sp.m_5661_(Component.m_237115_("rimcraft.carry.hands_full"), true);
                    }
                }
                return InteractionResult.m_19078_(this.m_9236_().f_46443_);
            }
        }
        // Wild settlers greet and open the wild talk screen; colonists open their menu.
        if (!this.m_9236_().f_46443_ && player instanceof ServerPlayer sp) {
            if (isWild()) {
                Component hello = isAsleep() ? Dialogue.line(this, "asleep")
                        : Dialogue.line(this, "wild_greet", player.m_7755_().getString());
                pauseToTalk(100);
                say(hello, 80);
                WildTalk.open(sp, this, hello);
            } else {
                ColonistMenu.open(sp, this, false);
                greet(player);
            }
        }
        return InteractionResult.m_19078_(this.m_9236_().f_46443_);
    }

    /** A player hands one piece of food to this colonist, unless they are nearly full or
        won't eat it. */
    private void feedBy(ServerPlayer p, ItemStack held) {
        var food = needs.food();
        if (food == null) return;
        // Refused at 95% fullness or more, and for items FoodSearch.edible rejects. One item's
        // nutrition is added to the food level, its tier may add a thought, and the fed_by memory
        // ties the meal to the player.
        if (food.percent() >= 0.95f) {
            p.m_5661_(Component.m_237110_("rimcraft.feed.not_hungry", this.m_7755_()), true);
            return;
        }
        if (!FoodSearch.edible(held, true)) {
            p.m_5661_(Component.m_237110_("rimcraft.feed.wont_eat",
                    this.m_7755_(), held.m_41786_()), true);
            return;
        }
        // creative players keep their stack
        ItemStack one = p.m_150110_().f_35937_ ? held.m_255036_(1) : held.m_41620_(1);
        food.setLevel(food.level() + FoodPrefs.nutrition(one));
        FoodPrefs.Tier tier = FoodPrefs.tierOf(one);
        if (tier != null && tier.thought != null) thoughts.gainMemory(tier.thought, tier.thoughtStage, null, null);
        thoughts.gainMemory("rimcraft:fed_by", 0, p.m_20148_(), p.m_7755_().getString());
        this.m_5496_(SoundEvents.f_11912_, 0.6F, 1.0F);
        Dialogue.say(this, "fed_thanks", p.m_7755_().getString());
    }

    public void greet(Player player) {
        // Downed or sleeping colonists answer every time. Otherwise player chats need more than
        // 100 ticks between them, so a chat at tick 500 blocks another until tick 601.
        if (downed) {
            Dialogue.say(this, "downed_help");
            return;
        }
        if (isAsleep()) { Dialogue.say(this, "asleep"); return; }
        if (this.f_19797_ - lastPlayerChat <= 100) return;
        lastPlayerChat = this.f_19797_;
        interactions.interact(player);
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // STURDY cuts every hit by a fifth before anything else. While downed, hits after the
        // 40-tick grace add to downedHarm, starvation at half. Once the total reaches 10, or for
        // sources tagged f_268738_, lethalAllowed lets the health drop kill: downed hits of 6 and
        // then 5 sum to 11, so the second can kill. The finally block resets both flags, so later
        // health changes can't kill.
        if (personality.has(Trait.STURDY)) amount *= 0.8f;
        // damage taken while downed (after a short grace) adds up until it may kill
        if (downed && !this.m_9236_().f_46443_ && this.f_19797_ - downedAt > 40
                && !this.m_6673_(source)) {
            downedHarm += source.m_19385_().equals("starve") ? amount * 0.5f : amount;
        }
        lethalAllowed = downed && this.f_19797_ - downedAt > 40 && downedHarm >= DOWNED_HP
                || source.m_269533_(DamageTypeTags.f_268738_);
        hurtBy = source;
        boolean r;
        try { r = super.m_6469_(source, amount); }
        finally { lethalAllowed = false; hurtBy = null; }
        if (r && !this.m_9236_().f_46443_) noteHurt(source, amount);
        if (r && !this.m_9236_().f_46443_ && !downed) {
            if (source.m_269533_(DamageTypeTags.f_268745_)) {
                // For sources tagged f_268745_, escapeFire runs at most every 20 ticks, since it
                // sets escapeFireUntil 40 ahead. A minor burn is added only when no BURN injury is
                // recorded.
                if (this.f_19797_ >= escapeFireUntil - 20) escapeFire();
                if (injuries.all().stream().noneMatch(i -> i.kind == Injuries.Kind.BURN))
                    injuries.add(Injuries.Kind.MINOR_BURN);
            }
            // A sleeping colonist who is hit outside a mental state has its job interrupted.
            if (isAsleep() && !mental.active()) jobs.interrupt();
            // hit by a player or another colonist: remember it, look at them and react,
            // at most every 5 seconds
            if ((source.m_7639_() instanceof Player
                        || source.m_7639_() instanceof ColonistEntity)
                    && source.m_7639_() != this && this.f_19797_ - lastPunchedAt > 100) {
                lastPunchedAt = this.f_19797_;
                Entity who = source.m_7639_();
                thoughts.gainMemory("rimcraft:punched_me", 0, who.m_20148_(), who.m_7755_().getString());
                this.m_21563_().m_24960_(who, 30, 30);
                Dialogue.say(this, "punched", who.m_7755_().getString());
            }
            // hit by any other mob: raise the alarm and call soldiers, at most every 3 seconds
            if (source.m_7639_() instanceof Mob m && !(source.m_7639_() instanceof ColonistEntity)) {
                combat.alert();
                if (this.f_19797_ - lastSoldierCall > 60) {
                    lastSoldierCall = this.f_19797_;
                    CombatTracker.callSoldiers(this, m);
                }
            }
        }
        return r;
    }

    /** Logs a hit taken in the history, in hearts. */
    private void noteHurt(DamageSource source, float amount) {
        Entity by = source.m_7639_();
        // Damage is shown in hearts with one decimal, so 5 damage shows as 2.5. Entries are keyed
        // by the attacker's name, or by '#' plus the damage id, so repeats from one source merge
        // into a count.
        String hp = String.format(Locale.ROOT, "%.1f", amount / 2f);
        if (by != null && by != this) {
            Component who = by.m_7755_();
            history.hit(this.m_9236_(), History.Kind.HIT_TAKEN,
                    who.getString(),
                    n -> Component.m_237110_(
                            n > 1 ? "rimcraft.history.hit_taken_n" : "rimcraft.history.hit_taken",
                            who, hp, n));
        } else {
            String id = source.m_19385_();
            Component what = Component.m_264568_("rimcraft.damage." + id, id);
            history.hit(this.m_9236_(), History.Kind.HIT_TAKEN,
                    "#" + id,
                    n -> Component.m_237110_(
                            n > 1 ? "rimcraft.history.hurt_n" : "rimcraft.history.hurt",
                            what, hp, n));
        }
    }

    /**
     * Both start far in the past, so the first soldier call and the first punch reaction are never
     * held back.
     */
    private int lastSoldierCall = -1000;

    private int lastPunchedAt = -1000;

    /** The source of the damage currently being applied; read by goDown, cleared after. */
    @Nullable private DamageSource hurtBy;

    /** Runs to the nearest safe spot away from fire: open standing ground at least two
        blocks away, or water, which wins outright while burning. */
    private void escapeFire() {
        if (this.m_5803_()) this.m_5796_();
        if (this.m_20159_() && !(this.m_20202_() instanceof Player)) this.m_8127_();
        jobs.interrupt();
        Level level = this.m_9236_();
        BlockPos at = this.m_20183_();
        boolean burning = this.m_6060_();
        BlockPos best = null; double bestD = Double.MAX_VALUE;
        // Searches 13×13 columns five blocks tall. A dry candidate needs an open cell above a
        // solid one, and every candidate needs an open cell above it and nothing hot within
        // hotNear's reach. Dry cells closer than 2 blocks are rejected. While burning, water gets
        // 40 off its squared distance, so water 6 blocks away scores −4 and beats dry land 3 away
        // at 9.
        for (int dx = -6; dx <= 6; dx++) for (int dz = -6; dz <= 6; dz++) {
            for (int dy = -2; dy <= 2; dy++) {
                BlockPos p = at.m_7918_(dx, dy, dz);
                boolean water = level.m_6425_(p).m_205070_(FluidTags.f_13131_);
                // dry land needs an open cell with solid ground below
                if (!water && (!level.m_8055_(p).m_60812_(level, p).m_83281_()
                        || level.m_8055_(p.m_7495_()).m_60812_(level, p.m_7495_()).m_83281_()))
                    continue;
                if (!level.m_8055_(p.m_7494_()).m_60812_(level, p.m_7494_()).m_83281_()
                        || hotNear(level, p)) continue;
                double d = p.m_123331_(at);
                if (d < 4 && !water) continue;   // too close to where they stand
                if (water && burning) d -= 40;   // water wins while burning
                if (d < bestD) { bestD = d; best = p; }
            }
        }
        if (best != null)
            this.m_21573_().m_26519_(best.m_123341_() + 0.5, best.m_123342_(), best.m_123343_() + 0.5,
                    1.4);
        // Set even when no target was found, so jobs stay paused for 40 ticks either way.
        escapeFireUntil = this.f_19797_ + 40;
        Dialogue.bark(this, "on_fire", 200);
    }

    /** While burning: keep heading for the nearest water within about 10 blocks, or run
        off in a random direction when there is none. */
    private void burnPanic() {
        // Keeps the job pause at least 10 ticks ahead on every tick spent burning.
        escapeFireUntil = Math.max(escapeFireUntil, this.f_19797_ + 10);
        if (this.m_5803_()) this.m_5796_();
        // re-aim every 10 ticks, or as soon as the current path is done
        if (this.f_19797_ % 10 != 0 && !this.m_21573_().m_26571_()) return;
        Level level = this.m_9236_();
        BlockPos at = this.m_20183_();
        BlockPos water = null; double bestD = 110.25;   // 10.5 squared
        // Scans 21×21 horizontally, from 3 below to 2 above, for the nearest water strictly within
        // 10.5 blocks. With none found, a spot from DefaultRandomPos with 8 and 3 is chosen, but
        // only once the current path is done.
        for (BlockPos p : BlockPos.m_121940_(at.m_7918_(-10, -3, -10), at.m_7918_(10, 2, 10))) {
            if (!level.m_6425_(p).m_205070_(FluidTags.f_13131_)) continue;
            double d = p.m_123331_(at);
            if (d < bestD) { bestD = d; water = p.m_7949_(); }
        }
        if (water != null) {
            this.m_21573_().m_26519_(
                    water.m_123341_() + 0.5, water.m_123342_(), water.m_123343_() + 0.5,
                    1.5);
        } else if (this.m_21573_().m_26571_()) {
            Vec3 v = DefaultRandomPos.m_148403_(this, 8, 3);
            if (v != null) this.m_21573_().m_26519_(v.f_82479_, v.f_82480_, v.f_82481_,
                    1.5);
        }
        if (this.f_19797_ % 60 == 0) Dialogue.bark(this, "on_fire", 200);
    }

    /** Fire, lava, magma or a lit campfire. */
    private static boolean hot(BlockState st) {
        return st.m_204336_(BlockTags.f_13076_)
                || st.m_60713_(Blocks.f_49991_) || st.m_60713_(Blocks.f_50450_)
                || st.m_60734_() instanceof CampfireBlock
                && st.m_61143_(CampfireBlock.f_51227_);
    }

    private static boolean hotNear(Level level, BlockPos p) {
        // True when the cell itself, the block below it, any of its four horizontal neighbours, or
        // the block below any neighbour is hot.
        if (hot(level.m_8055_(p)) || hot(level.m_8055_(p.m_7495_()))) return true;
        for (Direction d : Direction.Plane.HORIZONTAL) {
            if (hot(level.m_8055_(p.m_121945_(d)))
                    || hot(level.m_8055_(p.m_121945_(d).m_7495_()))) return true;
        }
        return false;
    }

    // ---- death / persistence ----

    @Override
    public void m_6667_(DamageSource source) {
        // Runs on the server before the base death handling. Every colonist within 48 blocks, wild
        // ones included, gains a death memory; those with opinion 20 or more also gain a friend
        // memory, and those at −20 or less a rival memory. The bed claim and riding links are
        // dropped before the corpse spawns, so DeadColonists can record the corpse's UUID. The
        // death is added to history before history.save() feeds the memorial.
        if (!this.m_9236_().f_46443_) {
            // colonists within 48 blocks mourn, more so friends; rivals note it too
            for (ColonistEntity c : this.m_9236_().m_6443_(ColonistEntity.class,
                    this.m_20191_().m_82400_(48), c -> c != this)) {
                int op = c.thoughts.opinionOf(this.m_20148_());
                c.thoughts.gainMemory("rimcraft:colonist_died", 0, this.m_20148_(), identity.fullName());
                if (op >= 20) c.thoughts.gainMemory("rimcraft:friend_died", 0, this.m_20148_(), identity.fullName());
                if (op <= -20) c.thoughts.gainMemory("rimcraft:rival_died", 0, this.m_20148_(), identity.fullName());
            }
            if (ownedBed != null) BedOwners.unclaim(this.m_9236_(), ownedBed, this.m_20148_());
            if (this.m_20159_()) this.m_8127_();
            for (Entity p : this.m_20197_()) p.m_8127_();
            CorpseEntity body = CorpseEntity.of(this);
            this.m_9236_().m_7967_(body);
            if (this.m_9236_() instanceof ServerLevel sl && isWild()) {
                WildSettlers.get(sl).left(this.m_20148_());
                WildTalk.forget(this.m_20148_());
            }
            history.add(this.m_9236_(), History.Kind.DIED, "", source.m_6157_(this));
            if (this.m_9236_() instanceof ServerLevel sl && isColonist()) {
                DeadColonists grave = DeadColonists.get(sl);
                grave.died(m_20148_(), m_7755_().getString(), body.m_20148_(), m_20183_(), sl.m_46467_());
                grave.remember(m_20148_(), history.save(),
                        Memorial.bio(this, source));
            }
            Component by = source.m_7639_() != null ? source.m_7639_().m_5446_()
                    : Component.m_237113_(source.m_19385_());
            if (isColonist())
                tellPlayers(Component.m_237110_("rimcraft.chat.died",
                        this.m_7755_(), by, this.m_20183_().m_123341_(),
                        this.m_20183_().m_123342_(), this.m_20183_().m_123343_())
                    .m_130940_(ChatFormatting.DARK_RED), 0);
        }
        super.m_6667_(source);
    }

    @Override
    protected void m_7472_(DamageSource source, int looting, boolean hit) { }

    @Override
    public void onAddedToWorld() {
        // The claim registry is rebuilt from the saved ownedBed each time the colonist joins a
        // server level.
        super.onAddedToWorld();
        // re-register the bed claim when loaded
        if (!this.m_9236_().f_46443_ && ownedBed != null)
            BedOwners.claim(this.m_9236_(), ownedBed, this.m_20148_());
    }

    @Override
    public void m_142687_(Entity.RemovalReason reason) {
        // Every reservation held is released on the server, whatever the removal reason.
        if (!this.m_9236_().f_46443_) Reservations.releaseAll(this);
        super.m_142687_(reason);
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        // Everything is nested under one "rimcraft" key, and home and bed are written only when
        // set. tendedUntil is stored as ticks remaining: tended until 5000 at tick 4200 saves 800.
        CompoundTag rc = new CompoundTag();
        rc.m_128365_("identity", identity.save());
        rc.m_128365_("stats", stats.save());
        rc.m_128365_("personality", personality.save());
        rc.m_128365_("work", work.save());
        rc.m_128365_("rooms", roomMemory.save());
        rc.m_128365_("needs", needs.save());
        rc.m_128365_("thoughts", thoughts.save());
        rc.m_128365_("acquaintances", thoughts.saveAcquaintances());
        rc.m_128359_("schedule", schedule.save());
        rc.m_128365_("inventory", inventory.m_7927_());
        rc.m_128365_("combat", combat.save());
        if (homePos != null) rc.m_128365_("home", NbtUtils.m_129224_(homePos));
        if (ownedBed != null) rc.m_128365_("bed", NbtUtils.m_129224_(ownedBed));
        rc.m_128379_("downed", downed);
        rc.m_128379_("wild", isWild());
        rc.m_128356_("joined_at", joinedAt);
        rc.m_128405_("tended", Math.max(0, tendedUntil - this.f_19797_));   // relative: tick count restarts on load
        rc.m_128365_("social_log", interactions.saveLog());
        rc.m_128365_("history", history.save());
        rc.m_128365_("skills", skills.save());
        rc.m_128365_("mental", mental.save());
        rc.m_128365_("injuries", injuries.save());
        tag.m_128365_("rimcraft", rc);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        // Saves without the nested tag keep only the base entity data. The steps run in a fixed
        // order. Stats load before the bag is sized from them, and traits load before
        // traitSchedule. updateBodyModifiers sets max health before the saved Health value is
        // applied, so that value is measured against the colonist's own max. The bag is refilled
        // through addItem, so overflow lands in pendingDrops.
        if (!tag.m_128441_("rimcraft")) return;
        CompoundTag rc = tag.m_128469_("rimcraft");
        identity.load(rc.m_128469_("identity"));
        stats.load(rc.m_128469_("stats"));
        stats.rollMissing(this.m_217043_());  // back-fill stats missing from the save
        boolean hasTraits = personality.load(rc.m_128469_("personality"));
        if (!personality.rolled()) personality.randomize(this.m_217043_());
        else if (!hasTraits) personality.rollTraits(this.m_217043_());  // no traits saved: roll them
        personality.rollMissingTopics(this.m_217043_()); // back-fill missing topics
        work.load(rc.m_128469_("work"));
        roomMemory.load(rc.m_128437_("rooms", 10));
        needs.load(rc.m_128469_("needs"));
        thoughts.load(rc.m_128437_("thoughts", 10));
        thoughts.loadAcquaintances(rc.m_128437_("acquaintances", 10));
        schedule.load(rc.m_128461_("schedule"));
        if (!hasTraits) traitSchedule();  // newly rolled traits may change the default schedule

        inventory = new SimpleContainer(stats.bagSlots());
        // Refill through addItem so anything beyond the bag size drops next tick.
        float savedHealth = this.m_21223_();
        ListTag bag = rc.m_128437_("inventory", 10);
        for (int i = 0; i < bag.size(); i++) {
            ItemStack s = ItemStack.m_41712_(bag.m_128728_(i));
            if (!s.m_41619_()) {
                ItemStack rest = inventory.m_19173_(s);
                if (!rest.m_41619_()) pendingDrops.add(rest);
            }
        }

        updateBodyModifiers();
        syncBody();
        // restore the saved health now that max health is set again
        this.m_21153_(Math.min(tag.m_128441_("Health") ? tag.m_128457_("Health") : savedHealth, this.m_21233_()));
        combat.load(rc.m_128469_("combat"));

        homePos = rc.m_128441_("home") ? NbtUtils.m_129239_(rc.m_128469_("home")) : null;
        ownedBed = rc.m_128441_("bed") ? NbtUtils.m_129239_(rc.m_128469_("bed")) : null;
        downed = rc.m_128471_("downed");
        this.f_19804_.m_135381_(DATA_WILD, rc.m_128471_("wild"));
        joinedAt = rc.m_128441_("joined_at") ? rc.m_128454_("joined_at") : -1;
        this.f_19804_.m_135381_(DATA_DOWNED, downed);
        if (downed) setActivity("rimcraft.job.downed");
        // Tended time is restored relative to the current tick count, so 800 saved means 800 more
        // ticks of tending.
        tendedUntil = this.f_19797_ + rc.m_128451_("tended");
        injuries.load(rc.m_128437_("injuries", 10));
        interactions.loadLog(rc.m_128437_("social_log", 10));
        history.load(rc.m_128437_("history", 10));
        skills.load(rc.m_128469_("skills"));
        // Skills get the same treatment as personality: a full roll when none was saved, otherwise
        // only missing entries are rolled, with the saved tag passed along.
        if (!skills.rolled()) skills.randomize(this, this.m_217043_());
        else skills.rollMissing(this, this.m_217043_(), rc.m_128469_("skills"));
        mental.load(rc.m_128469_("mental"));
        rollBackstories();  // back-fill backstories by age
        // A catatonic break survives the save: back on the ground.
        if (mental.state() == MentalBreak.CATATONIC)
            groundSleeping = true;
    }
}
