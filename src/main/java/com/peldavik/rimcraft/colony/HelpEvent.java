package com.peldavik.rimcraft.colony;

import com.peldavik.rimcraft.combat.Threats;
import com.peldavik.rimcraft.dialogue.Dialogue;
import com.peldavik.rimcraft.entity.ColonistEntity;
import com.peldavik.rimcraft.entity.ColonistIdentity;
import com.peldavik.rimcraft.registry.RimEntities;
import com.peldavik.rimcraft.rooms.RoomScanner;
import com.peldavik.rimcraft.work.Stockpile;

import it.unimi.dsi.fastutil.longs.LongOpenHashSet;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Container;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.WaterAnimal;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.AbstractSkeleton;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.monster.Husk;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.monster.ZombifiedPiglin;
import net.minecraft.world.entity.monster.hoglin.Hoglin;
import net.minecraft.world.entity.monster.piglin.AbstractPiglin;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.level.Level;

/**
 * Someone asks to join the colony, and a pack of monsters follows.
 *
 * Once a minute each player with a colony has a small chance of getting an offer from a
 * lone newcomer. Accepting brings the newcomer in, and some time later a pack of one kind
 * of monster arrives where they came from and chases the newcomer, the player, or any
 * colonist or player nearby.
 *
 * All state is held in static maps in this class.
 */
public final class HelpEvent {

    private HelpEvent() {}

    /** Monsters with more max health than this never join a pack. */
    public static final float MAX_HEALTH = 50f;

    // ---- config ----
    private static final int ANSWER_TICKS = 2400;      // 2 min to answer before the offer expires
    private static final int CHASE_TICKS = 12000;      // ~10 min of chasing
    private static final int ARRIVE_MIN = 26, ARRIVE_MAX = 34; // distance band from the colony where the newcomer appears
    private static final int PACK_DELAY = 2000;        // ~100s after they join before the pack arrives
    private static final int PACK_DELAY_RANDOM = 1000;
    /** Persistent-data flag marking pack monsters. */
    public static final String PACK_TAG = "rimcraft_help_pack";

    private record Offer(String first, String last, boolean female, long until) {}
    private record Pending(UUID player, UUID newcomer, String newcomerName, BlockPos from, long at) {}
    /** Chase state for one pack monster. */
    private record Chase(UUID newcomer, UUID player, BlockPos colony, long until) {}

    private static final Map<UUID, Offer> OFFERS = new HashMap<>();
    private static final List<Pending> PENDING = new ArrayList<>();

    private static final Map<UUID, Chase> CHASERS = new HashMap<>();
    private static final Map<UUID, Long> ANSWERED = new HashMap<>();

    /** Drives chasers and pack arrivals, and once a minute in the overworld rolls new offers. */
    public static void tick(ServerLevel sl) {
        long t = sl.m_46467_();
        // Offsets 0 and 10 keep chasing and arrivals on separate ticks.
        if (t % 20 == 0) keepChasing(sl, t);
        if (t % 20 == 10) arrivePacks(sl, t);

        // Chasing and arrivals run in every level; only offers are limited to this one.
        if (sl.m_46472_() != Level.f_46428_) return;
        if (t % 1200 != 0) return; // offers are rolled once a minute
        // Expired offers are purged only here, once a minute, so answer() checks the expiry again
        // itself.
        OFFERS.values().removeIf(o -> o.until < t);
        if (sl.m_46791_() == Difficulty.PEACEFUL) return;

        for (ServerPlayer p : sl.m_6907_()) {
            if (!hasColony(p)) continue;
            if (OFFERS.containsKey(p.m_20148_())) continue;   // already waiting an answer
            if (p.m_5833_()) continue;
            if (PENDING.stream().anyMatch(x -> x.player.equals(p.m_20148_()))) continue; // pack still to come
            // At one check per 1200 ticks, an eligible player waits 60 checks on average, about an
            // hour.
            if (sl.m_213780_().m_188503_(60) != 0) continue;   // 1 in 60 per player per check
            ask(p);
        }
    }

    /** True once the player has had a first colonist and the level has a colony point. */
    private static boolean hasColony(ServerPlayer p) {
        // A missing tag or flag reads as false.
        boolean joined = p.getPersistentData().m_128469_("PlayerPersisted")
                .m_128471_("rimcraft_first_colonist");
        return joined && ColonyBase.point(p.m_284548_()) != null;
    }

    /** A lone newcomer asks to join. */
    public static void ask(ServerPlayer p) {
        ColonistIdentity who = new ColonistIdentity();
        who.randomize(p.m_217043_());
        // Keyed by player, so a later ask replaces any open offer.
        OFFERS.put(p.m_20148_(), new Offer(who.firstName, who.lastName, who.female,
                p.m_284548_().m_46467_() + ANSWER_TICKS));

        MutableComponent msg = Component.m_237110_("rimcraft.event.help.ask", new Object[]{who.fullName()})
                .m_130940_(ChatFormatting.GOLD);
        msg.m_130946_(" ").m_7220_(button("rimcraft.event.help.accept", "/rimcraft answer yes", ChatFormatting.GREEN));
        msg.m_130946_(" ").m_7220_(button("rimcraft.event.help.decline", "/rimcraft answer no", ChatFormatting.RED));
        p.m_213846_(msg);
    }

    private static Component button(String key, String command, ChatFormatting color) {
        return Component.m_237115_(key).m_130938_(s -> s.m_131140_(color).m_131136_(true)
                .m_131142_(new ClickEvent(ClickEvent.Action.RUN_COMMAND, command))
                .m_131144_(new HoverEvent(HoverEvent.Action.f_130831_,
                        Component.m_237115_(key + ".tip"))));
    }

    /** Called from the command. */
    public static boolean answer(ServerPlayer p, boolean yes) {
        // Removed before the expiry check, so a single answer uses up even an expired offer.
        Offer o = OFFERS.remove(p.m_20148_());
        ServerLevel sl = p.m_284548_();
        if (o == null || o.until < sl.m_46467_()) {
            // No open offer; say so, noting a recent answer if there was one.
            Long at = ANSWERED.get(p.m_20148_());
            // 9600 ticks is 8 minutes. Only when there was no offer at all; an expired offer
            // always reports "nothing".
            boolean already = o == null && at != null && sl.m_46467_() - at < 9600;
            p.m_213846_(Component.m_237115_(
                    already ? "rimcraft.event.help.already" : "rimcraft.event.help.nothing").m_130940_(ChatFormatting.GRAY));
            return false;
        }
        ANSWERED.put(p.m_20148_(), sl.m_46467_());
        String name = o.first + " " + o.last;
        if (!yes) {
            p.m_213846_(Component.m_237110_("rimcraft.event.help.declined", new Object[]{name}).m_130940_(ChatFormatting.GRAY));
            return true;
        }

        // The newcomer appears in a band around the colony and walks to it.
        BlockPos home = ColonyBase.point(sl);
        BlockPos center = home != null ? home : p.m_20183_();
        BlockPos at = Arrivals.spotNear(sl, center, ARRIVE_MIN, ARRIVE_MAX);
        // Widens the band inward to 12 blocks before giving up.
        if (at == null) at = Arrivals.spotNear(sl, center, 12, ARRIVE_MAX);
        if (at == null) at = p.m_20183_(); // fall back to the player's position

        ColonistEntity c = RimEntities.COLONIST.get().m_20615_(sl);
        // The offer is already gone and the answer recorded, so a failed creation still uses up
        // the offer.
        if (c == null) return false;
        c.m_7678_(at.m_123341_() + 0.5, at.m_123342_(), at.m_123343_() + 0.5, sl.m_213780_().m_188501_() * 360f, 0f);
        c.m_6518_(sl, sl.m_6436_(at), MobSpawnType.EVENT, null, null);
        c.identity.firstName = o.first;
        c.identity.lastName = o.last;
        c.identity.female = o.female;
        c.m_6593_(Component.m_237113_(c.identity.fullName()));
        c.homePos = center.m_7949_();                // the colony once they get there
        sl.m_7967_(c);
        c.m_21573_().m_26519_(center.m_123341_() + 0.5, center.m_123342_(), center.m_123343_() + 0.5, 1.15);

        // 2000 plus 0 to 999 ticks puts the pack 100 to 150 seconds after the newcomer joins.
        long when = sl.m_46467_() + PACK_DELAY + sl.m_213780_().m_188503_(PACK_DELAY_RANDOM);
        // The name is kept as text so the pack message can give it without looking the newcomer
        // up.
        PENDING.add(new Pending(p.m_20148_(), c.m_20148_(), c.m_7755_().getString(), at.m_7949_(), when));

        p.m_213846_(Component.m_237110_("rimcraft.event.help.coming", new Object[]{c.m_7755_(),
                Component.m_237115_(compass(center, at))}).m_130940_(ChatFormatting.YELLOW));
        Dialogue.say(c, "help_arrived");
        return true;
    }

    /** Translation key for the compass direction from one position to another. */
    private static String compass(BlockPos from, BlockPos to) {
        // 0° points north (−z) and 90° east (+x). For example, 10 east and 10 north gives 45°,
        // index 1, "ne"; due west gives −90°, floorMod(−2, 8) = 6, "w". The same position gives
        // "n".
        double a = Math.toDegrees(Math.atan2(to.m_123341_() - from.m_123341_(), -(to.m_123343_() - from.m_123343_())));
        String[] names = {"n", "ne", "e", "se", "s", "sw", "w", "nw"};
        return "rimcraft.compass." + names[Math.floorMod(Math.round(a / 45), 8)];
    }

    private static void arrivePacks(ServerLevel sl, long t) {
        Iterator<Pending> it = PENDING.iterator();
        while (it.hasNext()) {
            Pending pk = it.next();
            if (pk.at > t) continue;
            // The entry is removed before any check, so a pack whose player is offline, in another
            // level or on peaceful is dropped, not retried. Every level runs this, and the first
            // one to reach the due time takes the entry.
            it.remove();
            if (sl.m_46791_() == Difficulty.PEACEFUL) continue;

            ServerPlayer p = sl.m_7654_().m_6846_().m_11259_(pk.player);
            if (p == null || p.m_9236_() != sl) continue; // player offline or in another dimension
            BlockPos colony = ColonyBase.point(sl);  // colony point, or the player's position without one
            if (colony == null) colony = p.m_20183_();
            // Zero when no monster kind qualifies or no spot is found; the player then gets no
            // message.
            int n = spawnPack(sl, pk, colony);
            if (n > 0) {
                p.m_213846_(Component.m_237110_("rimcraft.event.help.pack", new Object[]{pk.newcomerName, n,
                        Component.m_237115_(compass(colony, pk.from))}).m_130940_(ChatFormatting.RED));
            }
        }
    }

    /**
     * Pack size in <b>[2, 20]</b>, scaled by the colony's wealth: colonists, buildings,
     * enclosed floor and stored items.
     */
    public static int packSize(ServerLevel sl) {
        int colonists = sl.m_143280_(RimEntities.COLONIST.get(),
                c -> c.m_6084_() && c.isColonist()).size();
        ColonyBase base = ColonyBase.get(sl);
        int buildings = base.buildings().size();
        int floor = 0;
        for (ColonyBase.Building b : base.buildings()) {
            // A null scan result adds no floor.
            LongOpenHashSet cells = RoomScanner.enclosedCells(sl, b.inside(), 2048);
            if (cells != null) floor += cells.size();
        }
        int items = 0;
        // Every item counts the same, whatever its kind.
        for (BlockPos c : Stockpile.get(sl).colonyContainers(sl))
            if (sl.m_7702_(c) instanceof Container box)
                for (int i = 0; i < box.m_6643_(); i++) items += box.m_8020_(i).m_41613_();

        // Each factor capped at 2, averaged, then scaled by 12 and clamped to [2, 20].
        double wealth = (Math.min(colonists / 12.0, 2.0) + Math.min(buildings / 24.0, 2.0)
                + Math.min(floor / 3000.0, 2.0) + Math.min(items / 3000.0, 2.0)) / 4.0;
        // With 6 colonists, 12 buildings, 1500 floor and 3000 items: (0.5+0.5+0.5+1.0)/4 = 0.625,
        // and 12 × 0.625 = 7.5 rounds to 8. An empty colony clamps up to 2, and any wealth of
        // 1.625 or more gives 20.
        return Math.max(2, Math.min(20, (int) Math.round(12 * wealth)));
    }

    private static int spawnPack(ServerLevel sl, Pending pk, BlockPos colony) {
        // One monster kind per pack, picked from the registry.
        var kinds = monsterKinds(sl);
        if (kinds.isEmpty()) return 0;
        RandomSource r = sl.m_213780_();
        // The kind list is rebuilt for each pack and depends on the dimension and the time of day
        // at that moment.
        var type = kinds.get(r.m_188503_(kinds.size()));
        int want = packSize(sl);

        int made = 0;
        // At most three tries per wanted monster, so with want 8 there are 24 tries. Failed spots
        // and refused mobs use up tries, so fewer than wanted may arrive.
        for (int i = 0; i < want * 3 && made < want; i++) {
            BlockPos at = Arrivals.spotNear(sl, pk.from, 1, 6);
            if (at == null) continue;
            Entity e = type.m_20615_(sl);
            if (!(e instanceof Mob m)) { if (e != null) e.m_146870_(); continue; }
            m.m_7678_(at.m_123341_() + 0.5, at.m_123342_(), at.m_123343_() + 0.5, r.m_188501_() * 360f, 0f);
            m.m_6518_(sl, sl.m_6436_(at), MobSpawnType.EVENT, null, null);
            // Checked again after spawn setup, which can change max health, so a type that passed
            // the probe can still be refused here.
            if (m.m_21233_() > MAX_HEALTH) { m.m_146870_(); continue; } // too strong for a pack
            m.m_21530_();
            // The flag is kept on the entity, so the doubled drops do not depend on its chase
            // entry.
            m.getPersistentData().m_128379_(PACK_TAG, true);
            AttributeInstance follow = m.m_21051_(Attributes.f_22277_);
            if (follow != null) follow.m_22125_(new AttributeModifier(FOLLOW_ID, "rimcraft chase",
                    64, AttributeModifier.Operation.ADDITION)); // lets them track prey from far off
            sl.m_47205_(m);
            CHASERS.put(m.m_20148_(), new Chase(pk.newcomer, pk.player, colony.m_7949_(), sl.m_46467_() + CHASE_TICKS));
            made++;
        }
        return made;
    }

    private static final UUID FOLLOW_ID = UUID.fromString("5d1c3a0e-7b9f-4c61-9a52-3f0e8c2b7d14");

    /**
     * Every summonable monster type that can make a pack: a pathfinding, non-aquatic enemy
     * with at most {@link #MAX_HEALTH} max health, not listed in {@link #NEVER}, and not one
     * that would change or burn in this level.
     */
    private static List<EntityType<?>> monsterKinds(ServerLevel sl) {
        List<EntityType<?>> out = new ArrayList<>();
        for (EntityType<?> t : BuiltInRegistries.f_256780_) {
            if (t.m_20674_() != MobCategory.MONSTER || !t.m_20654_()) continue;
            String id = BuiltInRegistries.f_256780_.m_7981_(t).toString();
            if (NEVER.contains(id)) continue;
            Entity probe;
            // One probe per monster type is built on every call; types that throw are skipped.
            try { probe = t.m_20615_(sl); } catch (RuntimeException ignored) { continue; } // skip types that fail to construct
            if (probe == null) continue;
            boolean ok = probe instanceof PathfinderMob && probe instanceof Enemy && !(probe instanceof WaterAnimal)
                    && probe instanceof LivingEntity le && le.m_21233_() <= MAX_HEALTH
                    && Threats.isMonster((Mob) probe)
                    && !changesHere(probe, sl);
            // The probe is never added to the level and is discarded whatever the result.
            probe.m_146870_();
            if (ok) out.add(t);
        }
        return out;
    }

    /**
     * Whether the mob would not stay as it is here: piglins and hoglins outside the Nether,
     * or sun-burning skeletons and zombies during the day.
     */
    private static boolean changesHere(Entity probe, ServerLevel sl) {
        if (probe instanceof AbstractPiglin
                || probe instanceof Hoglin)
            return sl.m_46472_() != Level.f_46429_;
        if (!sl.m_46461_()) return false; // nothing burns at night
        // && binds tighter than ||, so the Husk and ZombifiedPiglin exclusions apply only to
        // zombies; every skeleton counts during the day.
        return probe instanceof AbstractSkeleton
                || probe instanceof Zombie
                    && !(probe instanceof Husk)
                    && !(probe instanceof ZombifiedPiglin);
    }

    /** Entity types never picked for a pack. */
    private static final Set<String> NEVER = Set.of(
            "minecraft:ender_dragon", "minecraft:wither", "minecraft:warden", "minecraft:elder_guardian",
            "minecraft:guardian", "minecraft:shulker", "minecraft:ghast", "minecraft:giant",
            "minecraft:vex", "minecraft:phantom", "minecraft:silverfish", "minecraft:endermite");

    /**
     * Keeps pack monsters on their prey (see {@link #prey}), sends them back toward the colony
     * when there is none, and drops chasers that died or ran out of time.
     */
    private static void keepChasing(ServerLevel sl, long t) {
        if (CHASERS.isEmpty()) return;
        Iterator<Map.Entry<UUID, Chase>> it = CHASERS.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<UUID, Chase> e = it.next();
            Entity ent = sl.m_8791_(e.getKey());
            // A chaser not found in this level keeps its entry until its time runs out, so it
            // resumes if it turns up again.
            if (ent == null) { if (e.getValue().until < t) it.remove(); continue; }
            // Expired mobs stay in the world and are simply no longer steered.
            if (!(ent instanceof Mob m) || !m.m_6084_() || e.getValue().until < t) { it.remove(); continue; }
            LivingEntity cur = m.m_5448_();
            boolean keep = cur != null && cur.m_6084_() && !isSafe(cur);
            // Passes run every 20 ticks; a chaser with a live, fair target is rechecked only every
            // fifth pass.
            if (keep && t % 100 != 0) continue;
            LivingEntity prey = prey(sl, m, e.getValue());
            if (prey != null) {
                if (prey != cur) m.m_6710_(prey);
                m.m_21563_().m_24960_(prey, 30f, 30f);
                // Re-path when idle, otherwise every 5 seconds.
                if (m.m_21573_().m_26571_() || t % 100 == 0) m.m_21573_().m_5624_(prey, 1.0);
            } else {
                // no prey: head back toward the colony
                BlockPos c = e.getValue().colony();
                // Compared squared: 36 means more than 6 blocks away. Anything closer is left
                // where it is.
                if (m.m_21573_().m_26571_() && m.m_20183_().m_123331_(c) > 36)
                    m.m_21573_().m_26519_(c.m_123341_() + 0.5, c.m_123342_(), c.m_123343_() + 0.5, 1.0);
            }
        }
    }

    /**
     * The newcomer or the player if one is within 64 blocks, otherwise the nearest colonist
     * or player within 48 blocks; only fair targets count.
     */
    @Nullable
    private static LivingEntity prey(ServerLevel sl, Mob m, Chase chase) {
        LivingEntity best = null;
        // 4096 is 64²: the newcomer or player counts only within 64 blocks, and the nearer of the
        // two wins.
        double bd = 4096;
        for (UUID id : new UUID[]{ chase.newcomer(), chase.player() }) {
            Entity cand = sl.m_8791_(id);
            if (!(cand instanceof LivingEntity le) || !fairGame(le)) continue;
            double d = le.m_20280_(m);
            if (d < bd) { bd = d; best = le; }
        }
        if (best != null) return best;
        // 48², applied on top of a box that reaches only 16 blocks up or down.
        bd = 48 * 48;
        for (LivingEntity le : sl.m_6443_(LivingEntity.class,
                m.m_20191_().m_82377_(48, 16, 48),
                x -> (x instanceof ColonistEntity c && c.isColonist() || x instanceof ServerPlayer) && fairGame(x))) {
            double d = le.m_20280_(m);
            if (d < bd) { bd = d; best = le; }
        }
        return best;
    }

    /** Dead targets, creative or spectator players and downed colonists are off limits. */
    private static boolean fairGame(LivingEntity le) {
        if (!le.m_6084_()) return false;
        if (le instanceof ServerPlayer sp) return !sp.m_7500_() && !sp.m_5833_();
        return !(le instanceof ColonistEntity c && c.isDowned());
    }

    /** Creative or spectator players and downed colonists. */
    private static boolean isSafe(LivingEntity le) {
        // Unlike fairGame, this does not look at whether the target is alive; the caller checks
        // that.
        if (le instanceof ServerPlayer sp) return sp.m_7500_() || sp.m_5833_();
        if (le instanceof ColonistEntity c) return c.isDowned();
        return false;
    }

    /** Whether the entity is a monster of an active pack. */
    public static boolean isChaser(@Nullable Entity e) {
        // Stays true after the chase time ends, until the next chasing pass drops the entry.
        return e != null && CHASERS.containsKey(e.m_20148_());
    }

    /**
     * Pack monsters drop their loot twice, and one in six also drops a bonus item.
     */
    public static void onPackDrops(LivingEntity dead, Collection<ItemEntity> drops) {
        if (!dead.getPersistentData().m_128471_(PACK_TAG)) return;
        List<ItemEntity> dup = new ArrayList<>();
        for (ItemEntity ie : drops) {
            dup.add(new ItemEntity(dead.m_9236_(), ie.m_20185_(), ie.m_20186_(), ie.m_20189_(), ie.m_32055_().m_41777_()));
        }
        drops.addAll(dup);
        RandomSource rng = dead.m_217043_();
        // Each of the six bonus items below comes from 1 in 36 pack deaths.
        if (rng.m_188503_(6) != 0) return;
        ItemStack loot = switch (rng.m_188503_(6)) {
            // Count 1 to 3; the default case gives 2 to 5.
            case 0 -> new ItemStack(Items.f_42616_, 1 + rng.m_188503_(3));
            case 1 -> new ItemStack(Items.f_42436_);
            case 2 -> new ItemStack(Items.f_42415_);
            case 3 -> EnchantmentHelper.m_220292_(rng,
                    new ItemStack(Items.f_42517_), 15, false);
            case 4 -> new ItemStack(Items.f_42656_);
            default -> new ItemStack(Items.f_42612_, 2 + rng.m_188503_(4));
        };
        drops.add(new ItemEntity(dead.m_9236_(), dead.m_20185_(), dead.m_20186_(), dead.m_20189_(), loot));
    }
}
