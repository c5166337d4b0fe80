/*
 * Turns server-side gameplay events into skill XP and skill rewards for players and, for fighting,
 * for ColonistEntity. Most handlers read the actor's level first, then grant XP, then call
 * SkillEffects.roll with a cap to decide a bonus, so a roll uses the level from before that XP.
 * Rewards include extra drops, whole-tree felling, dodges, damage scaling, arrow steering and
 * return, and twin arrows. Tool and armour stacks are handed to WearGuard.spare, and
 * WearGuard.tick runs at the end of each server tick. Reach comes from two attribute modifiers
 * keyed by fixed UUIDs, and the SHOT_TAG persistent flag marks arrows that have already been
 * handled.
 */
package com.peldavik.rimcraft.entity;

import com.peldavik.rimcraft.ai.jobs.FarmDriver;
import com.peldavik.rimcraft.ai.jobs.FishDriver;
import com.peldavik.rimcraft.net.ProfessionPacket;
import com.peldavik.rimcraft.net.RimNetwork;
import com.peldavik.rimcraft.work.Dig;
import com.peldavik.rimcraft.work.ItemQuality;
import com.peldavik.rimcraft.work.Trees;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.entity.projectile.SpectralArrow;
import net.minecraft.world.item.AxeItem;
import net.minecraft.world.item.FishingRodItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.PickaxeItem;
import net.minecraft.world.item.ProjectileWeaponItem;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.ForgeMod;
import net.minecraftforge.common.Tags;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.living.BabyEntitySpawnEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.ItemFishedEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Glue between vanilla gameplay events and the skills: players gain XP from
 * what they do, and the {@link SkillEffects} rewards are applied here.
 */
@Mod.EventBusSubscriber(modid = "rimcraft", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class SkillEvents {

    /**
     * Not instantiable; every handler is static and registered on the Forge bus through the class
     * annotation.
     */
    private SkillEvents() {
    }

    /**
     * Fixed IDs let set() find the modifier added on an earlier refresh and replace it, so
     * repeated refreshes never stack extra reach.
     */
    private static final UUID REACH_ID = UUID.fromString("6d1c3c8e-7a5b-4f1e-9c43-2a0f6b1d9e01");
    private static final UUID BLOCK_REACH_ID = UUID.fromString("6d1c3c8e-7a5b-4f1e-9c43-2a0f6b1d9e02");
    /** Marks player arrows that were already handled, so they are judged only once. */
    private static final String SHOT_TAG = "rimcraft_shot";

    // ---- tool wear ------------------------------------------------------

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Only the END phase is used, so WearGuard.tick runs once per server tick rather than
        // twice.
        if (event.phase == TickEvent.Phase.END) {
            WearGuard.tick();
        }
    }


    // ---- login and periodic upkeep --------------------------------------

    @SubscribeEvent
    public static void onLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        // Skills are rolled before reach is applied, so updateReach reads the levels after
        // ensureRolled has run.
        PlayerSkills.ensureRolled(event.getEntity());
        updateReach(event.getEntity());
    }

    /**
     * Runs for each player every tick but returns early except on the END phase, on ServerPlayer
     * instances, and when m_5833_ is false; the remaining work is gated on the f_19797_ counter.
     */
    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayer sp) || sp.m_5833_()) {
            return;
        }
        // refresh skill-based reach once a second
        if (sp.f_19797_ % 20 == 0) {
            // Every 20 ticks the reach modifiers are recomputed, so a level gained mid-game takes
            // effect within a second without extra hooks.
            updateReach(sp);
        }
        // remind players who still have to pick a profession
        if (sp.f_19797_ % 100 == 40 && PlayerSkills.professionPending(sp)) {
            // The offset of 40 within each 100-tick cycle keeps this reminder off the ticks where
            // crops are fertilized, which fall at remainder 0.
            RimNetwork.toPlayer(sp, new ProfessionPacket());
        }
        // farming players tend the crops around them
        if (sp.f_19797_ % 100 == 0 && sp.m_9236_() instanceof ServerLevel sl) {
            // Fertilizing strength comes from the current FARMING level and runs once every 100
            // ticks, only when the player's level is a ServerLevel.
            FarmDriver.fertilizeNear(sl, sp.m_20183_(), sp.m_217043_(),
                    PlayerSkills.level(sp, Skills.Skill.FARMING), 4);
        }
    }

    private static void updateReach(Player p) {
        // Returns when the level's f_46443_ flag is set, so attribute modifiers are only changed
        // on the side that reaches the inner checks.
        if (p.m_9236_().f_46443_) {
            return;
        }
        set(p.m_21051_(ForgeMod.ENTITY_REACH.get()), REACH_ID, "rimcraft fighting reach",
                SkillEffects.playerReach(PlayerSkills.level(p, Skills.Skill.FIGHTING)));
        set(p.m_21051_(ForgeMod.BLOCK_REACH.get()), BLOCK_REACH_ID, "rimcraft construction reach",
                SkillEffects.placeReach(PlayerSkills.level(p, Skills.Skill.CONSTRUCTION)));
    }

    /**
     * Upserts one ADDITION modifier: a missing attribute is ignored, an unchanged amount is left
     * alone, and otherwise the old modifier is removed before any new one is added.
     */
    private static void set(AttributeInstance inst, UUID id, String name, double amount) {
        if (inst == null) {
            return;
        }
        AttributeModifier cur = inst.m_22111_(id);
        // The 1e-4 tolerance avoids removing and re-adding an identical modifier on every
        // one-second refresh; for example, a stored 0.5 against a new 0.5 returns here.
        if (cur != null && Math.abs(cur.m_22218_() - amount) < 1.0e-4) {
            return;
        }
        if (cur != null) {
            inst.m_22120_(id);
        }
        // A zero or negative amount leaves no modifier at all; for example, a stored 0.5 against a
        // new 0.0 is removed and nothing is added.
        if (amount > 0.0) {
            inst.m_22125_(new AttributeModifier(id, name, amount, AttributeModifier.Operation.ADDITION));
        }
    }

    // ---- construction: placing blocks -----------------------------------

    @SubscribeEvent
    public static void onBlockPlaced(BlockEvent.EntityPlaceEvent event) {
        // XP is only given to non-creative players (m_7500_ false) and only when m_60838_ holds
        // for the placed state at that position.
        if (event.getEntity() instanceof ServerPlayer sp && !sp.m_7500_()
                && event.getPlacedBlock().m_60838_(event.getLevel(), event.getPos())) {
            PlayerSkills.learn(sp, Skills.Skill.CONSTRUCTION, SkillEffects.PLAYER_BUILD_XP);
        }
    }

    // ---- chopping, farming and mining: breaking blocks ------------------

    @SubscribeEvent
    public static void onBlockBroken(BlockEvent.BreakEvent event) {
        // Handles three kinds of block in order (the f_13106_ tag, ready crops, the f_144282_
        // tag), and each branch returns, so one broken block trains at most one skill.
        if (!(event.getPlayer() instanceof ServerPlayer sp) || sp.m_7500_()
                || !(event.getLevel() instanceof ServerLevel sl)) {
            return;
        }
        BlockState st = event.getState();
        BlockPos pos = event.getPos();
        ItemStack tool = sp.m_21205_();
        RandomSource r = sp.m_217043_();

        if (st.m_204336_(BlockTags.f_13106_)) {
            int level = PlayerSkills.level(sp, Skills.Skill.CHOPPING);
            // The level read just above is from before these 30 XP, so the rolls below use the old
            // level.
            PlayerSkills.learn(sp, Skills.Skill.CHOPPING, 30.0F);
            if (SkillEffects.roll(r, level, 0.60F)) {
                // The bonus is one extra item of the broken block's own item, dropped at the block
                // position.
                Block.m_49840_(sl, pos, new ItemStack(st.m_60734_().m_5456_()));
            }
            // felling only with an axe; sneaking cuts a single log without
            // taking down the whole tree
            if (tool.m_41720_() instanceof AxeItem) {
                // The wear roll and the felling roll are independent, so a single swing can do
                // both, either or neither.
                if (SkillEffects.roll(r, level, SkillEffects.WEAR_CAP)) {
                    WearGuard.spare(tool);
                }
                if (!sp.m_6144_() && SkillEffects.roll(r, level, 0.60F)) {
                    fellTree(sl, sp, pos, level);
                }
            }
            return;
        }
        // Only a CropBlock whose state passes m_52307_ counts; other crop states fall through to
        // the mining check.
        if (st.m_60734_() instanceof CropBlock crop && crop.m_52307_(st)) {
            int level = PlayerSkills.level(sp, Skills.Skill.FARMING);
            PlayerSkills.learn(sp, Skills.Skill.FARMING, 30.0F);
            // The item from m_7397_ is passed to FarmDriver.harvestBonus together with the state
            // and position, and whatever list it returns is dropped.
            Item seed = crop.m_7397_(sl, pos, st).m_41720_();
            SkillEffects.drop(sl, pos, FarmDriver.harvestBonus(r, level, st, sl, pos, seed));
            return;
        }
        // Blocks with an m_60800_ value under 1.0 give no MINING XP even if they carry the tag.
        if (st.m_204336_(BlockTags.f_144282_) && st.m_60800_(sl, pos) >= 1.0F) {
            int level = PlayerSkills.level(sp, Skills.Skill.MINING);
            PlayerSkills.learn(sp, Skills.Skill.MINING, 20.0F);
            // The bonus needs a PickaxeItem that m_36298_ accepts for this state; other tools
            // still grant the XP above.
            if (tool.m_41720_() instanceof PickaxeItem && sp.m_36298_(st)) {
                if (SkillEffects.roll(r, level, SkillEffects.WEAR_CAP)) {
                    WearGuard.spare(tool);
                }
                // The bonus is skipped only for blocks in Tags.Blocks.ORES mined with a tool whose
                // f_44985_ enchantment level is nonzero.
                if (EnchantmentHelper.m_44843_(Enchantments.f_44985_, tool) == 0
                        || !st.m_204336_(Tags.Blocks.ORES)) {
                    // compute the block's drops with the player's tool, then
                    // judge the bonus against them
                    List<ItemStack> drops = Block.m_49874_(st, sl, pos, sl.m_7702_(pos), sp, tool);
                    // The boolean compares the level's dimension key with Level.f_46429_, so
                    // Dig.miningBonus can treat that dimension differently.
                    SkillEffects.drop(sl, pos,
                            Dig.miningBonus(r, level, st, drops, sl.m_46472_() == Level.f_46429_));
                }
            }
        }
    }

    /**
     * Fells the tree under {@code cut}: breaks the logs connected to it (at
     * most 128 besides the cut one), each with a luck roll deciding whether
     * extra wood drops.
     */
    private static void fellTree(ServerLevel sl, ServerPlayer sp, BlockPos cut, int level) {
        // Walks down from the cut while the block below still has the tag, so Trees.isTree is
        // asked about the lowest log of the column.
        BlockPos base = cut;
        while (sl.m_8055_(base.m_7495_()).m_204336_(BlockTags.f_13106_)) {
            base = base.m_7495_();
        }
        if (!Trees.isTree(sl, base)) {
            return;
        }
        int count = 0;
        for (BlockPos p : Trees.connectedLogs(sl, cut)) {
            // Both the cut position and anything past the first 128 counted entries are skipped;
            // the counter rises for every other entry, whether or not it turns out to be a log.
            if (p.equals(cut) || count++ >= 128) {
                continue;
            }
            BlockState st = sl.m_8055_(p);
            // Entries are re-read from the level, so a position that no longer holds a tagged
            // block is skipped.
            if (!st.m_204336_(BlockTags.f_13106_)) {
                continue;
            }
            // Each log is destroyed with drops enabled and the player as breaker, and the luck
            // roll below can add one more item of the same log.
            sl.m_46953_(p, true, sp);
            if (SkillEffects.roll(sp.m_217043_(), level, 0.60F)) {
                Block.m_49840_(sl, p, new ItemStack(st.m_60734_().m_5456_()));
            }
        }
        // The sound plays once per felling at the cut position, not once per log.
        if (count > 0) {
            sl.m_5594_(null, cut, SoundEvents.f_12630_, SoundSource.PLAYERS, 1.0F, 0.7F);
        }
    }

    // ---- crafting XP --------------------------------------------------

    @SubscribeEvent
    public static void onCrafted(PlayerEvent.ItemCraftedEvent event) {
        if (event.getEntity() instanceof ServerPlayer sp) {
            // Items for which craftXp returns zero or less give no CRAFTING XP.
            float xp = SkillEffects.craftXp(event.getCrafting());
            if (xp > 0.0F) {
                PlayerSkills.learn(sp, Skills.Skill.CRAFTING, xp);
            }
        }
    }

    // ---- fighting: dodging and landing blows --------------------------

    @SubscribeEvent
    public static void onAttacked(LivingAttackEvent event) {
        // Decides dodges before damage is applied; it returns early when f_46443_ is set, when the
        // source has no causing entity, or when the entity caused the damage itself.
        LivingEntity who = event.getEntity();
        if (who.m_9236_().f_46443_ || event.getSource().m_7639_() == null
                || event.getSource().m_7639_() == who) {
            return;
        }
        // only players and colonists dodge, and not while still invulnerable
        // from a previous hit or against damage of the excluded type
        if (who.f_19802_ > 10 || event.getSource().m_269533_(DamageTypeTags.f_268738_)
                || !(who instanceof Player) && !(who instanceof ColonistEntity)) {
            return;
        }
        // downed colonists cannot dodge
        if (who instanceof ColonistEntity c && c.isDowned()) {
            return;
        }
        // SkillEffects.level is used instead of PlayerSkills so that players and colonists both
        // get a level.
        int level = SkillEffects.level(who, Skills.Skill.FIGHTING);
        if (SkillEffects.roll(who.m_217043_(), level, 0.30F)) {
            // a dodge swallows the hit and grants a short invulnerability window
            event.setCanceled(true);
            // Setting this value to 20 here gives the window the m_19802_ check above reads on the
            // next attack.
            who.f_19802_ = 20;
            who.m_9236_().m_5594_(null, who.m_20183_(), SoundEvents.f_12346_,
                    SoundSource.PLAYERS, 0.8F, 1.1F);
            if (who instanceof Player p) {
                p.m_5661_(Component.m_237115_("rimcraft.skill.blocked"), true);
            }
        }
    }

    /**
     * LOW priority runs after normal-priority handlers, so getAmount already includes their
     * changes before melee scaling is applied.
     */
    @SubscribeEvent(priority = EventPriority.LOW)
    public static void onHurt(LivingHurtEvent event) {
        LivingEntity target = event.getEntity();
        if (target.m_9236_().f_46443_) {
            return;
        }
        DamageSource src = event.getSource();

        // a skilled fighter may spare the worn armour from wear on this hit
        if ((target instanceof Player || target instanceof ColonistEntity)
                && SkillEffects.roll(target.m_217043_(), SkillEffects.level(target, Skills.Skill.FIGHTING), SkillEffects.WEAR_CAP)) {
            // Every equipment slot of type ARMOR is passed to WearGuard.spare, and all of them
            // share a single roll per hit.
            for (EquipmentSlot slot : EquipmentSlot.values()) {
                if (slot.m_20743_() == EquipmentSlot.Type.ARMOR) {
                    WearGuard.spare(target.m_6844_(slot));
                }
            }
        }

        // Everything below needs a living attacker other than the target; environmental damage
        // only gets the armour roll.
        if (!(src.m_7639_() instanceof LivingEntity by) || by == target) {
            return;
        }
        // A hit counts as melee when the direct entity is the attacker itself; a projectile makes
        // them differ and counts as ranged.
        boolean melee = src.m_7640_() == by;

        if (by instanceof ServerPlayer sp) {
            int level = PlayerSkills.level(sp, melee ? Skills.Skill.FIGHTING : Skills.Skill.SHOOTING);
            if (melee) {
                // The amount is scaled before harmXp reads it, so XP follows the scaled damage.
                event.setAmount(event.getAmount() * SkillEffects.meleeFactor(level));
                if (SkillEffects.roll(sp.m_217043_(), level, SkillEffects.WEAR_CAP)) {
                    WearGuard.spare(sp.m_21205_());
                }
                PlayerSkills.learn(sp, Skills.Skill.FIGHTING, harmXp(event.getAmount(), target));
            } else {
                // ranged XP for a hit
                PlayerSkills.learn(sp, Skills.Skill.SHOOTING, 25.0F);
            }
        } else if (by instanceof ColonistEntity c && melee) {
            // Colonists only learn from melee hits, using their own skills object.
            c.skills.learn(c, Skills.Skill.FIGHTING, harmXp(event.getAmount(), target));
        }
    }

    private static float harmXp(float amount, LivingEntity target) {
        // Damage is capped at the target's current m_21223_ value and floored at 0.1; for example,
        // 8 damage on a target at 5 gives 5 times FIGHT_XP_PER_HARM, and 0 damage gives 0.1 times
        // it.
        return SkillEffects.FIGHT_XP_PER_HARM * Math.max(0.1F, Math.min(amount, target.m_21223_()));
    }

    // ---- shooting: the arrow ------------------------------------------

    @SubscribeEvent
    public static void onArrow(EntityJoinLevelEvent event) {
        // Only fresh arrows fired by a ServerPlayer are handled; arrows loaded from disk or
        // already tagged are left as they are.
        if (event.getLevel().f_46443_ || event.loadedFromDisk()
                || !(event.getEntity() instanceof AbstractArrow arrow)
                || !(arrow.m_19749_() instanceof ServerPlayer sp)
                || arrow.getPersistentData().m_128471_(SHOT_TAG)) {
            return;
        }
        // Tagging first matters because the twin spawned below fires this event again; the tag
        // makes that second call return at once.
        arrow.getPersistentData().m_128379_(SHOT_TAG, true);

        int level = PlayerSkills.level(sp, Skills.Skill.SHOOTING);
        RandomSource r = sp.m_217043_();

        // a skilled archer's shot is pulled towards where they look and flies faster
        Vec3 vel = arrow.m_20184_();
        double speed = vel.m_82553_();
        if (speed > 0.01) {
            Vec3 dir = vel.m_82541_();
            Vec3 look = sp.m_20154_();
            // At level 10 the blend is 0.7 × 10 / 20 = 0.35 and the speed factor is 1 + 0.25 × 10
            // / 20 = 1.125.
            float blend = 0.7F * level / 20.0F;
            // Steering applies only when the flight direction is already within about 11.5 degrees
            // of the look vector (a dot product above 0.98); the speed boost applies either way.
            if (dir.m_82526_(look) > 0.98) {
                dir = dir.m_82490_(1.0F - blend).m_82549_(look.m_82490_(blend)).m_82541_();
            }
            // The original speed is kept and multiplied, so steering changes only the direction.
            arrow.m_20256_(dir.m_82490_(speed * (1.0 + 0.25 * level / 20.0)));
        }

        // the weapon's quality scales damage and speed
        ItemStack bow = sp.m_21205_().m_41720_() instanceof ProjectileWeaponItem
                ? sp.m_21205_() : sp.m_21206_();
        float qualityBonus = ItemQuality.bonus(bow);
        if (qualityBonus != 0.0F) {
            // Damage and speed are floored at 0.3 and 0.5 times; for example, a bonus of 0.2 gives
            // 1.2 times damage and 1.06 times speed, and −0.9 gives 0.3 and 0.73. This speed
            // scaling stacks on the skill boost above.
            arrow.m_36781_(arrow.m_36789_() * Math.max(0.3F, 1.0F + qualityBonus));
            arrow.m_20256_(arrow.m_20184_().m_82490_(Math.max(0.5, 1.0 + 0.3 * qualityBonus)));
        }

        // a skilled shot may spare the held ranged weapons from wear
        if (SkillEffects.roll(r, level, SkillEffects.WEAR_CAP)) {
            // Both hands are checked, and any ranged weapon in either one is spared on the same
            // roll.
            for (ItemStack held : new ItemStack[]{sp.m_21205_(), sp.m_21206_()}) {
                if (held.m_41720_() instanceof ProjectileWeaponItem) {
                    WearGuard.spare(held);
                }
            }
        }

        // Only arrows that can normally be picked up can be returned to the archer.
        if (arrow.f_36705_ == AbstractArrow.Pickup.ALLOWED && SkillEffects.roll(r, level, 0.5F)) {
            // a plain or spectral arrow may go straight back to the archer
            ItemStack back = arrow instanceof SpectralArrow ? new ItemStack(Items.f_42737_)
                    : arrow instanceof Arrow regular && regular.m_36889_() == -1
                            ? new ItemStack(Items.f_42412_) : ItemStack.f_41583_;
            if (!back.m_41619_()) {
                // lock pickup so the returned arrow can't be collected a second time
                arrow.f_36705_ = AbstractArrow.Pickup.CREATIVE_ONLY;
                // When the inventory add fails, the stack is dropped at the player instead.
                if (!sp.m_150109_().m_36054_(back)) {
                    sp.m_36176_(back, false);
                }
            }
        }

        // a plain Arrow may fork into a tagged, non-pickup twin
        if (arrow instanceof Arrow && SkillEffects.roll(r, level, 0.4F)) {
            // The twin copies the base damage and the m_36792_ value, starts at the arrow's
            // position, and gets the velocity that is already steered and quality-scaled, plus a
            // small Gaussian jitter of 0.04 on each axis.
            Arrow twin = new Arrow(event.getLevel(), sp);
            twin.getPersistentData().m_128379_(SHOT_TAG, true);
            twin.m_36781_(arrow.m_36789_());
            twin.m_36762_(arrow.m_36792_());
            // The twin cannot be picked up, so forking never adds arrows to the archer's supply.
            twin.f_36705_ = AbstractArrow.Pickup.CREATIVE_ONLY;
            twin.m_6034_(arrow.m_20185_(), arrow.m_20186_(), arrow.m_20189_());
            Vec3 motion = arrow.m_20184_();
            twin.m_20256_(motion.m_82520_(r.m_188583_() * 0.04, r.m_188583_() * 0.04, r.m_188583_() * 0.04));
            event.getLevel().m_7967_(twin);
        }
    }

    // ---- fishing --------------------------------------------------------

    @SubscribeEvent
    public static void onFished(ItemFishedEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer sp) || !(sp.m_9236_() instanceof ServerLevel sl)) {
            return;
        }
        // The level is read before the 80 XP are granted, so the bonus uses the old level.
        int level = PlayerSkills.level(sp, Skills.Skill.FISHING);
        PlayerSkills.learn(sp, Skills.Skill.FISHING, 80.0F);
        // The main hand is used when it holds a FishingRodItem; otherwise the off hand is passed
        // as it is.
        ItemStack rod = sp.m_21205_().m_41720_() instanceof FishingRodItem
                ? sp.m_21205_() : sp.m_21206_();
        // A new copy of the event's drops is passed, so FishDriver works on its own list; the
        // bonus is computed at the hook's position.
        List<ItemStack> more = FishDriver.fishingBonus(sl, sp.m_217043_(), level,
                new ArrayList<>(event.getDrops()), event.getHookEntity().m_20182_(), rod);
        for (ItemStack s : more) {
            // Extra catches go into the inventory, and any that do not fit are dropped at the
            // player.
            if (!sp.m_150109_().m_36054_(s)) {
                sp.m_36176_(s, false);
            }
        }
    }

    // ---- ranching: animal husbandry ---------------------------------

    /**
     * Breeding animals teaches the player the animals skill.
     */
    @SubscribeEvent
    public static void onBred(BabyEntitySpawnEvent event) {
        // Only breeding that a ServerPlayer caused grants the 60 XP; other spawns are ignored.
        if (event.getCausedByPlayer() instanceof ServerPlayer sp) {
            PlayerSkills.learn(sp, Skills.Skill.ANIMALS, 60.0F);
        }
    }
}
