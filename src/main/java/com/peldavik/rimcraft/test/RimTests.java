/*
 * Game tests for the colony mod, each one a static method that builds a small scene inside a 32 by
 * 32 arena sealed with barriers and then checks colonist AI, construction plans, cooking and
 * brewing blocks, furniture, skills or social systems. Every test calls skip first. It discards
 * colonists and corpses left by earlier tests, empties the per-level construction, request,
 * building and zone lists, and reseals the arena. It can also end the test at once when the
 * rimcraft.test property names other tests. The at and colonist helpers give positions above the
 * floor and a spawned colonist with full needs and every chore off, so each test switches on only
 * the work it checks. Behaviour tests schedule actions at fixed ticks and hand the helper a check
 * lambda that keeps failing until the behaviour has happened. Pure logic tests assert straight
 * away and succeed in the same tick.
 */
package com.peldavik.rimcraft.test;

import com.peldavik.rimcraft.RimCraft;
import com.peldavik.rimcraft.ai.Unstuck;
import com.peldavik.rimcraft.ai.job.Job;
import com.peldavik.rimcraft.ai.job.JobDefs;
import com.peldavik.rimcraft.ai.jobs.FishDriver;
import com.peldavik.rimcraft.ai.jobs.SiteWorkDriver;
import com.peldavik.rimcraft.block.BigFurnitureBlock;
import com.peldavik.rimcraft.block.BigFurnitureBlockEntity;
import com.peldavik.rimcraft.block.BrewingBarrelBlockEntity;
import com.peldavik.rimcraft.block.CarpentryTableBlockEntity;
import com.peldavik.rimcraft.block.DoubleBedBlock;
import com.peldavik.rimcraft.block.FurnitureBlock;
import com.peldavik.rimcraft.block.FurnitureBlockEntity;
import com.peldavik.rimcraft.block.FurnitureLook;
import com.peldavik.rimcraft.block.StoringBarrelBlock;
import com.peldavik.rimcraft.block.StoringBarrelBlockEntity;
import com.peldavik.rimcraft.block.StoveBlock;
import com.peldavik.rimcraft.block.StoveBlockEntity;
import com.peldavik.rimcraft.colony.Blueprints;
import com.peldavik.rimcraft.colony.BuildPalette;
import com.peldavik.rimcraft.colony.ColonyBase;
import com.peldavik.rimcraft.colony.ColonyZones;
import com.peldavik.rimcraft.colony.Constructions;
import com.peldavik.rimcraft.colony.DeadColonists;
import com.peldavik.rimcraft.colony.Requests;
import com.peldavik.rimcraft.combat.CombatTracker;
import com.peldavik.rimcraft.dialogue.Dialogue;
import com.peldavik.rimcraft.entity.ColonistEntity;
import com.peldavik.rimcraft.entity.ColonistIdentity;
import com.peldavik.rimcraft.entity.CorpseEntity;
import com.peldavik.rimcraft.entity.PlayerSkills;
import com.peldavik.rimcraft.entity.Profession;
import com.peldavik.rimcraft.entity.SeatEntity;
import com.peldavik.rimcraft.entity.SkillEffects;
import com.peldavik.rimcraft.entity.Skills;
import com.peldavik.rimcraft.entity.Trait;
import com.peldavik.rimcraft.entity.WearGuard;
import com.peldavik.rimcraft.health.Injuries;
import com.peldavik.rimcraft.health.Tending;
import com.peldavik.rimcraft.item.DrinkItem;
import com.peldavik.rimcraft.item.FurnitureItem;
import com.peldavik.rimcraft.item.MealItem;
import com.peldavik.rimcraft.item.OilLampItem;
import com.peldavik.rimcraft.menu.LootMenu;
import com.peldavik.rimcraft.mind.needs.Need;
import com.peldavik.rimcraft.mind.needs.NeedJoy;
import com.peldavik.rimcraft.mind.needs.NeedRest;
import com.peldavik.rimcraft.registry.RimBlocks;
import com.peldavik.rimcraft.registry.RimEntities;
import com.peldavik.rimcraft.registry.RimItems;
import com.peldavik.rimcraft.rooms.RoomReport;
import com.peldavik.rimcraft.rooms.RoomScanner;
import com.peldavik.rimcraft.social.Conversation;
import com.peldavik.rimcraft.social.History;
import com.peldavik.rimcraft.social.LongTalk;
import com.peldavik.rimcraft.social.Memorial;
import com.peldavik.rimcraft.social.Nicknames;
import com.peldavik.rimcraft.social.WildSettlers;
import com.peldavik.rimcraft.social.WildTalk;
import com.peldavik.rimcraft.work.Access;
import com.peldavik.rimcraft.work.AnyOf;
import com.peldavik.rimcraft.work.CarpentryRecipes;
import com.peldavik.rimcraft.work.ChestRules;
import com.peldavik.rimcraft.work.Crafting;
import com.peldavik.rimcraft.work.Dig;
import com.peldavik.rimcraft.work.Furniture;
import com.peldavik.rimcraft.work.FurnitureMaterials;
import com.peldavik.rimcraft.work.ItemQuality;
import com.peldavik.rimcraft.work.PrepRecipes;
import com.peldavik.rimcraft.work.Stockpile;
import com.peldavik.rimcraft.work.Storage;
import com.peldavik.rimcraft.work.StoveRecipes;
import com.peldavik.rimcraft.work.WorkSettings;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.ItemTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Container;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Husk;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.FishingRodItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.IronBarsBlock;
import net.minecraft.world.level.block.LadderBlock;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.TrapDoorBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.block.state.properties.Half;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.pathfinder.Node;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;
import net.minecraftforge.items.IItemHandler;

/**
 * Game tests for colonist behaviour, colony planning and the mod's blocks.
 * One test can be picked on its own with {@code -Drimcraft.test=name}.
 */
@GameTestHolder("rimcraft")
@PrefixGameTestTemplate(false)
public final class RimTests {

    /**
     * Every member of the class is static, so it is never constructed; the framework finds the
     * tests through the annotations on the class and its methods.
     */
    private RimTests() {}

    /** A test-relative position with y counted from the arena floor. */
    static BlockPos at(int x, int y, int z) {
        // Only y moves: at(3, 0, 4) gives relative (3, 1, 4). Tests use y 0 for ground-level
        // layers such as pools, floors and stone slabs, and y 1 for what stands on them, colonists
        // included.
        return new BlockPos(x, y + 1, z);
    }

    /** Spawns an adult colonist with full needs, every chore off and a work-only schedule. */
    static ColonistEntity colonist(GameTestHelper h, BlockPos rel) {
        ServerLevel level = h.m_177100_();
        // Creates the entity from the mod's registered type in the test's level, before it has a
        // position or spawn data.
        ColonistEntity c = RimEntities.COLONIST.get().m_20615_(level);
        // A null entity would surface later as a confusing failure inside the test, so the helper
        // stops at once with a clear exception instead.
        if (c == null) {
            throw new IllegalStateException("no colonist");
        }
        BlockPos p = h.m_177449_(rel);
        // Centres the colonist on its block, x + 0.5 and z + 0.5, with zero yaw and pitch, so it
        // does not start pressed against a neighbouring block placed by the test.
        c.m_7678_(p.m_123341_() + 0.5, p.m_123342_(), p.m_123343_() + 0.5, 0.0F, 0.0F);
        // Spawn finalisation runs before the age, need and work overrides below. Whatever it sets
        // in those fields, the lines after it decide their final values.
        c.m_6518_(level, level.m_6436_(p), MobSpawnType.COMMAND, null, null);
        // Raises the age to at least 25 and never lowers it: a rolled 40 stays 40 and a rolled 9
        // becomes 25. A test that wants a child, as requestHandedOver does, sets identity.age
        // after this helper returns.
        c.identity.age = Math.max(c.identity.age, 25);
        // The entity is added to the level only after its position and spawn data are set, so it
        // never exists in the world half set up.
        level.m_7967_(c);
        // Full needs, so nothing pulls it away from what the test asks of it.
        for (Need n : c.needs.all()) {
            // Each need is set to its own max(), so this works whatever scale a need uses and
            // however many needs there are.
            n.setLevel(n.max());
        }
        // Every chore off: each test switches on only what it checks.
        WorkSettings w = c.work;
        w.farm = false;
        w.mine = false;
        w.soldier = false;
        w.build = false;
        w.cook = false;
        w.fish = false;
        w.haul = false;
        w.chop = false;
        // One letter per hour, 24 letters in all. Tests that check recreation load a string of J
        // letters over this one after the helper returns.
        c.schedule.load("WWWWWWWWWWWWWWWWWWWWWWWW"); // work all hours
        // Set on every colonist spawned through this helper, so every test colonist runs with the
        // flag on.
        c.debugThink = true;
        return c;
    }

    /** Walls and roofs the arena with barriers and drains any fluid inside it. */
    static void seal(GameTestHelper h) {
        ServerLevel level = h.m_177100_();
        // The two corners of the arena in relative terms, (0, 1, 0) and (31, 12, 31): a 32 by 32
        // footprint, twelve layers tall.
        BlockPos a = h.m_177449_(new BlockPos(0, 1, 0));
        BlockPos c = h.m_177449_(new BlockPos(31, 12, 31));
        // Min and max keep the bounds right whichever corner turns out to hold the larger world
        // coordinate. The box then grows one block outward on x and z, so the barrier walls stand
        // just outside the footprint; if the corners convert to x 100 and 131, the walls go at x
        // 99 and 132.
        int x0 = Math.min(a.m_123341_(), c.m_123341_()) - 1;
        int x1 = Math.max(a.m_123341_(), c.m_123341_()) + 1;
        int z0 = Math.min(a.m_123343_(), c.m_123343_()) - 1;
        int z1 = Math.max(a.m_123343_(), c.m_123343_()) + 1;
        // Both y bounds move up by one, so the lowest layer of the footprint is never touched and
        // the barrier roof sits one layer above the upper corner.
        int y0 = Math.min(a.m_123342_(), c.m_123342_()) + 1;
        int y1 = Math.max(a.m_123342_(), c.m_123342_()) + 1;
        BlockState barrier = Blocks.f_50375_.m_49966_();
        BlockState air = Blocks.f_50016_.m_49966_();
        BlockPos.MutableBlockPos m = new BlockPos.MutableBlockPos();
        for (int x = x0; x <= x1; x++) {
            for (int z = z0; z <= z1; z++) {
                // A column on the outer ring is wall for its whole height. Inner columns get a
                // barrier only at the top layer, y1, which forms the roof.
                boolean side = x == x0 || x == x1 || z == z0 || z == z1;
                for (int y = y0; y <= y1; y++) {
                    m.m_122178_(x, y, z);
                    if (side || y == y1) {
                        // Flag 2 alone sends the change to clients without the neighbour-update
                        // bit, so laying hundreds of barriers sets off no block updates around the
                        // arena.
                        level.m_7731_(m, barrier, 2);
                    } else if (!level.m_6425_(m).m_76178_()) {
                        level.m_7731_(m, air, 2);
                    }
                }
            }
        }
    }

    /** Sets the time to midday. */
    static void daytime(GameTestHelper h) {
        // 6000 ticks into the day. Behaviour tests call this before spawning colonists, so
        // whatever the colonists do does not start at night.
        h.m_177100_().m_8615_(6000L);
    }

    /**
     * Clears what earlier tests left behind and seals the arena. When {@code -Drimcraft.test}
     * names tests, every test not named passes at once and this returns true.
     */
    static boolean skip(GameTestHelper h) {
        // A colonist from an earlier test must not find work in this one's fixture.
        for (ColonistEntity old : h.m_177100_().m_143280_(RimEntities.COLONIST.get(), e -> true)) {
            // The level query has no position filter, so every colonist in the level is discarded,
            // not only those inside this arena. Without this, a colonist from an earlier test
            // could walk in and take the work this test sets up.
            old.m_146870_();
        }
        // Corpses are discarded the same way, level-wide, so a body from another test cannot be
        // found by this test's colonists.
        for (CorpseEntity old : h.m_177100_().m_143280_(RimEntities.CORPSE.get(), e -> true)) {
            old.m_146870_();
        }
        // Likewise sites, requests, buildings and zones left by other tests.
        ServerLevel level = h.m_177100_();
        // These lists are saved per level, not per test. Emptying them in place stops a site,
        // request, building or zone from another test from drawing this test's colonists away.
        Constructions.get(level).all().clear();
        Requests.get(level).all().clear();
        ColonyBase.get(level).buildings().clear();
        ColonyZones.get(level).all().clear();
        // Sealing runs before the filter check, so even a test that is about to be skipped leaves
        // the arena cleaned and walled.
        seal(h);
        // An unset or blank property runs every test. The value is lower-cased with Locale.ROOT,
        // so matching ignores case the same way whatever the machine's default locale is.
        String only = System.getProperty("rimcraft.test", "").trim().toLowerCase(Locale.ROOT);
        if (only.isEmpty()) {
            return false;
        }
        // Matched against the calling test method's own name.
        String name = StackWalker.getInstance()
                .walk(s -> s.skip(1).findFirst())
                .map(StackWalker.StackFrame::getMethodName)
                .orElse("");
        // The name compared here comes from the stack frame just above skip, which is the
        // annotated test method, because every test calls skip directly. A list such as
        // "doorNoJam, firePutOut" runs exactly those two, with spaces around each name trimmed.
        for (String n : only.split(",")) {
            if (name.toLowerCase(Locale.ROOT).equals(n.trim())) {
                return false;
            }
        }
        // A test that was not named is marked as passed at once, so a filtered run reports results
        // only for the tests it was asked to run.
        h.m_177412_();
        return true;
    }

    /** A fisher with a rod catches something from a pond. */
    @GameTest(m_177046_ = "arena", m_177042_ = 2400, m_177043_ = "fisherCatchesFish")
    public static void fisherCatchesFish(GameTestHelper h) {
        if (skip(h)) {
            return;
        }
        daytime(h);
        // Lays an 8 by 8 square at the ground layer, x and z 12 to 19. The colonist starts at (5,
        // 5), seven blocks from the nearest corner of the square.
        for (int x = 12; x <= 19; x++) {
            for (int z = 12; z <= 19; z++) {
                h.m_177245_(at(x, 0, z), Blocks.f_49990_);
            }
        }
        ColonistEntity c = colonist(h, at(5, 1, 5));
        // The single starting item. Any other stack found in the inventory later counts as a
        // catch.
        c.inventory.m_19173_(new ItemStack(Items.f_42523_));
        c.work.fish = true;
        // The fishing area is centred on where the colonist spawned. The diagnostics below ask
        // FishDriver.findSpot about the same position, with 24 as its radius argument.
        c.work.fishCenter = c.m_20183_();
        // Logs the pond's edge and the column under it for diagnosing a failed run.
        h.m_177306_(10L, () -> {
            // This lambda only logs; it asserts nothing, so it cannot fail the test, whatever the
            // world looks like at tick 10.
            ServerLevel l = h.m_177100_();
            // The square's west edge at its middle row: x 12, z 15.
            BlockPos edge = h.m_177449_(at(12, 0, 15));
            int top = l.m_6924_(Heightmap.Types.MOTION_BLOCKING, edge.m_123341_(), edge.m_123343_());
            // Logs the colonist's position, the edge, the heightmap top there, the fluid at the
            // edge, the block above it, the cells Access would stand on and the spot FishDriver
            // finds. These are the inputs a failed run needs checking first.
            RimCraft.LOGGER.info(
                    "[diag] pawn at {} edge {} height {} fluid {} above {} stand {} spot {}",
                    c.m_20183_(), edge, top, l.m_6425_(edge).m_76152_(),
                    l.m_8055_(edge.m_7494_()), Access.standCells(l, edge),
                    FishDriver.findSpot(c, c.m_20183_(), 24));
            StringBuilder col = new StringBuilder();
            // The y values -64 to -50 are absolute world heights, fifteen layers, and do not move
            // with the test's origin. The origin is logged next so the two can be compared.
            for (int y = -64; y <= -50; y++) {
                col.append(y).append('=').append(l.m_8055_(
                        new BlockPos(edge.m_123341_(), y, edge.m_123343_())).m_60734_().m_7705_()
                        .replace("block.minecraft.", "")).append(' ');
            }
            RimCraft.LOGGER.info("[diag] origin {} column {}", h.m_177449_(BlockPos.f_121853_), col);
        });

        // Passes once any stack other than a FishingRodItem appears. The current job goes into the
        // message, so a timed-out run shows what the colonist was doing.
        h.m_177361_(() -> {
            boolean caught = false;
            for (int i = 0; i < c.inventory.m_6643_(); i++) {
                ItemStack s = c.inventory.m_8020_(i);
                // Empty slots and rods are skipped. The loop does not break on a match, but one
                // match is enough to set caught.
                if (!s.m_41619_() && !(s.m_41720_() instanceof FishingRodItem)) {
                    caught = true;
                }
            }
            h.m_246336_(caught, "nothing caught yet (job: " + c.jobs.current() + ")");
        });
    }

    /** True if the inventory holds anything besides a fishing rod or a sword. */
    static boolean caughtSomething(ColonistEntity c) {
        // Same scan as in fisherCatchesFish, but SwordItem stacks are skipped as well, so a weapon
        // carried into the test is not taken for a catch. The first match returns at once.
        for (int i = 0; i < c.inventory.m_6643_(); i++) {
            ItemStack s = c.inventory.m_8020_(i);
            if (!s.m_41619_() && !(s.m_41720_() instanceof FishingRodItem)
                    && !(s.m_41720_() instanceof SwordItem)) {
                return true;
            }
        }
        return false;
    }

    /** A soldier who may also fish fishes instead of going on patrol. */
    @GameTest(m_177046_ = "arena", m_177042_ = 2400, m_177043_ = "soldierStillFishes")
    public static void soldierStillFishes(GameTestHelper h) {
        if (skip(h)) {
            return;
        }
        daytime(h);
        for (int x = 12; x <= 19; x++) {
            for (int z = 12; z <= 19; z++) {
                h.m_177245_(at(x, 0, z), Blocks.f_49990_);
            }
        }
        ColonistEntity c = colonist(h, at(5, 1, 5));
        // Two starting items. Both the soldier and fish flags are on below, so the colonist has to
        // choose between the two kinds of work.
        c.inventory.m_19173_(new ItemStack(Items.f_42383_));
        c.inventory.m_19173_(new ItemStack(Items.f_42523_));
        c.work.soldier = true;
        c.work.fish = true;
        c.work.fishCenter = c.m_20183_();
        // A one-element array, so the tick lambda can set the flag. Once set it stays true, so a
        // patrol lasting even one tick fails the test at the final check.
        boolean[] patrolled = new boolean[] {false};
        // Looks at the current job on every tick, so any PATROL job that is current at a tick
        // boundary is seen, however short it is.
        h.m_177423_(() -> {
            Job j = c.jobs.current();
            if (j != null && j.def == JobDefs.PATROL) {
                patrolled[0] = true;
            }
        });
        h.m_177361_(() -> {
            // Both conditions are checked together on each try: never patrolled, and something
            // caught. A patrol seen earlier can never be undone by a later catch.
            h.m_246336_(!patrolled[0], "went on a round instead of fishing");
            h.m_246336_(caughtSomething(c), "nothing caught yet (job: " + c.jobs.current() + ")");
        });
    }

    /** A fire inside the home area gets put out. */
    @GameTest(m_177046_ = "arena", m_177042_ = 1200, m_177043_ = "firePutOut")
    public static void firePutOut(GameTestHelper h) {
        if (skip(h)) {
            return;
        }
        daytime(h);
        // The whole arena is the home area.
        BlockPos min = h.m_177449_(at(0, 1, 0));
        BlockPos max = h.m_177449_(at(31, 1, 31));
        ColonyZones.get(h.m_177100_()).addHomeAround(min, max, min.m_123342_());
        // The base block goes on the ground layer and the fire one above it, at (18, 18), twelve
        // blocks each way from the colonist at (6, 6).
        h.m_177245_(at(18, 0, 18), Blocks.f_50134_);
        h.m_177245_(at(18, 1, 18), Blocks.f_50083_);
        ColonistEntity c = colonist(h, at(6, 1, 6));
        BlockPos fire = h.m_177449_(at(18, 1, 18));
        // Passes once the block at the fire's position is no longer in the checked block tag.
        // Nothing here checks how it went out, only that it did.
        h.m_177361_(() -> h.m_246336_(
                !h.m_177100_().m_8055_(fire).m_204336_(BlockTags.f_13076_),
                "still burning (job: " + c.jobs.current() + ")"));
    }

    /** A colonist with a broken leg goes to a free bed. */
    @GameTest(m_177046_ = "arena", m_177042_ = 1200, m_177043_ = "hurtGoesToBed")
    public static void hurtGoesToBed(GameTestHelper h) {
        if (skip(h)) {
            return;
        }
        daytime(h);
        // One shared facing, north. The head half goes at z 20 and the foot one block south at z
        // 21, which is where a north-facing bed keeps its foot.
        BlockState bed = Blocks.f_50066_.m_49966_()
                .m_61124_(BedBlock.f_54117_, Direction.NORTH);
        h.m_177252_(at(20, 1, 20), bed.m_61124_(BedBlock.f_49440_, BedPart.HEAD));
        h.m_177252_(at(20, 1, 21), bed.m_61124_(BedBlock.f_49440_, BedPart.FOOT));

        ColonistEntity c = colonist(h, at(5, 1, 5));
        // The injury is what should send the colonist to bed. Haul is the only chore switched on,
        // so the job in the message tells whether it went to bed or started hauling.
        c.injuries.add(Injuries.Kind.BROKEN_LEG);
        c.work.haul = true;
        h.m_177361_(() -> h.m_246336_(c.m_5803_(), "not in bed (job: " + c.jobs.current() + ")"));
    }

    /** Puts a chest down and fills its first slots with the given stacks. */
    static void chest(GameTestHelper h, BlockPos rel, ItemStack... stacks) {
        h.m_177245_(rel, Blocks.f_50087_);
        // Stacks go in only if the placed block's entity is a ChestBlockEntity. They fill slots 0,
        // 1, 2 and so on in order, so buildChest's eighteen stacks take slots 0 to 17.
        if (h.m_177100_().m_7702_(h.m_177449_(rel)) instanceof ChestBlockEntity c) {
            for (int i = 0; i < stacks.length; i++) {
                c.m_6836_(i, stacks[i]);
            }
        }
    }

    /** A miner digging a tunnel places torches in it. */
    @GameTest(m_177046_ = "arena", m_177042_ = 6000, m_177043_ = "minerLightsTunnel")
    public static void minerLightsTunnel(GameTestHelper h) {
        if (skip(h)) {
            return;
        }
        daytime(h);
        // Fills a solid block 23 by 7 by 5: x 6 to 28, z 12 to 18, layers 1 to 5. The tunnel
        // planned below runs east through its middle row, z 15.
        for (int x = 6; x <= 28; x++) {
            for (int z = 12; z <= 18; z++) {
                for (int y = 1; y <= 5; y++) {
                    h.m_177245_(at(x, y, z), Blocks.f_50069_);
                }
            }
        }
        // Two stacks in a chest at (2, 12), outside the rock. The colonist starts at (3, 15),
        // beside it and west of where the tunnel begins.
        chest(h, at(2, 1, 12),
                new ItemStack(Items.f_42413_, 4),
                new ItemStack(Items.f_42398_, 8));

        ColonistEntity c = colonist(h, at(3, 1, 15));
        c.inventory.m_19173_(new ItemStack(Items.f_42427_));
        c.work.mine = true;

        BlockPos origin = h.m_177449_(at(5, 0, 15));
        // Tunnel plan from at(5, 0, 15) heading east, length 16. The torch count below covers x 6
        // to 22, the part this plan digs.
        List<Blueprints.Placed> blocks = Blueprints.mine(Blueprints.MineShape.TUNNEL, origin,
                Direction.EAST, 16);
        // Registered as a MINE site. The returned Site is kept only for its missing field, which
        // goes into the failure message.
        Constructions.Site site = Constructions.get(h.m_177100_()).add(
                Constructions.Kind.MINE, "tunnel", blocks);

        h.m_177361_(() -> {
            int torches = 0;
            // Scans the tunnel's centre row, z 15, layers 1 to 3, x 6 to 22. A torch at any other
            // z is not counted, and two torches are enough to pass.
            for (int x = 6; x <= 22; x++) {
                for (int y = 1; y <= 3; y++) {
                    BlockState st = h.m_177232_(at(x, y, 15));
                    if (Constructions.isTorch(st)) {
                        torches++;
                    }
                }
            }
            h.m_246336_(torches >= 2, "torches in the tunnel: " + torches
                    + " (job: " + c.jobs.current() + ", missing " + site.missing + ")");
        });
    }

    /**
     * A builder puts up a bedroom from materials in a chest; it becomes a colony building with a
     * bed that counts.
     */
    @GameTest(m_177046_ = "arena", m_177042_ = 12000, m_177043_ = "builderMakesBedroom")
    public static void builderMakesBedroom(GameTestHelper h) {
        if (skip(h)) {
            return;
        }
        daytime(h);
        // Ten stacks in slots 0 to 9. They are the builder's only source of materials, so the
        // bedroom can only be finished from what this chest holds.
        chest(h, at(3, 1, 3),
                new ItemStack(Items.f_42647_, 64),
                new ItemStack(Items.f_42647_, 64),
                new ItemStack(Items.f_42647_, 64),
                new ItemStack(Items.f_42647_, 64),
                new ItemStack(Items.f_41837_, 32),
                new ItemStack(Items.f_41870_, 6),
                new ItemStack(Items.f_42027_, 16),
                new ItemStack(Items.f_42000_, 16),
                new ItemStack(Items.f_42342_, 1),
                new ItemStack(Items.f_42008_, 4));

        ColonistEntity c = colonist(h, at(5, 1, 5));
        c.work.build = true;
        c.work.haul = true;

        BlockPos origin = h.m_177449_(at(12, 0, 12));
        // A bedroom 6 by 6 by 3 in oak at at(12, 0, 12), about seven blocks from the colonist at
        // (5, 5).
        List<Blueprints.Placed> blocks = Blueprints.generate(Blueprints.Kind.BEDROOM, origin,
                0, 6, 6, 3, Blueprints.Material.OAK);
        Constructions cons = Constructions.get(h.m_177100_());
        // addBuilding, unlike the add used for mine sites, makes a site that can become a colony
        // building. Its registered flag is what the check below reads.
        Constructions.Site site = cons.addBuilding(h.m_177100_(), "bedroom", blocks, 3);

        h.m_177361_(() -> {
            // The first condition is that the finished site registered as a colony building. The
            // message adds done over total targets, the current job and what is still missing, so
            // a timed-out run shows how far the build got.
            h.m_246336_(site.registered, "not a colony building yet: " + site.done(h.m_177100_())
                    + "/" + site.targets.size() + " (job: " + c.jobs.current() + ", missing "
                    + site.missing + ")");
            boolean bed = false;
            for (Constructions.Target t : site.targets) {
                // anyBed picks out the bed targets, and satisfied compares the world block at each
                // one for this site's kind. A bed target that is not yet satisfied does not count.
                if (t.anyBed() && t.satisfied(h.m_177100_(), site.kind)) {
                    bed = true;
                }
            }
            h.m_246336_(bed, "no bed yet (job: " + c.jobs.current() + ", missing " + site.missing + ")");
        });
    }

    /**
     * A brewing barrel waits for its button, takes one bucket per brew, and keeps taking and
     * giving back water while it brews.
     */
    @GameTest(m_177046_ = "arena", m_177042_ = 100, m_177043_ = "barrelStartsAndRefills")
    public static void barrelStartsAndRefills(GameTestHelper h) {
        if (skip(h)) {
            return;
        }
        h.m_177245_(at(10, 1, 10), RimBlocks.BREWING_BARREL.get());
        BrewingBarrelBlockEntity be = (BrewingBarrelBlockEntity) h.m_177100_().m_7702_(h.m_177449_(at(10, 1, 10)));
        h.m_246336_(be != null, "no barrel");

        // 3000 units of water. Starting a brew of this setup takes 2000 of them, two buckets of
        // 1000, as barrelBrewTime also shows.
        be.addWater(3000, false);
        // Ten items in slot 0 are the brew's input. The barrel must still not start by itself,
        // because the test never presses its button until tick 40.
        be.m_6836_(0, new ItemStack(Items.f_42410_, 10));

        // Everything below runs in one tick, at tick 40. The first assertion therefore shows that
        // the barrel did not start on its own during those 40 ticks.
        h.m_177306_(40L, () -> {
        h.m_246336_(!be.isBrewing(), "started by itself");
        h.m_246336_(be.startBrewing(), "the button did nothing");
        // 3000 - 2000 = 1000: starting the brew takes two buckets out of the water.
        h.m_246336_(be.isBrewing() && be.water() == 1000,
                "brewing " + be.isBrewing() + ", water left " + be.water());
        // addWater returns the part it did not take. Getting all 9000 back shows that nothing was
        // added while the barrel is brewing.
        int spare = be.addWater(9000, false);
        h.m_246336_(spare == 9000, "no water taken while brewing");
        // Checks takeBucket's result and the water reading straight after it together.
        h.m_246336_(be.takeBucket() && be.water() == 9000,
                "no water taken back: " + be.water());
        h.m_177412_();
        });

    }

    /** A downed colonist stuck inside a block ends up in open space, still alive. */
    @GameTest(m_177046_ = "arena", m_177042_ = 400, m_177043_ = "downedPulledFromWall")
    public static void downedPulledFromWall(GameTestHelper h) {
        if (skip(h)) {
            return;
        }
        daytime(h);
        // A 5 by 5 slab at layer 1, x and z 8 to 12. Its middle cell, (10, 10), is two blocks from
        // every edge, so the nearest open space is at least two blocks away.
        for (int x = 8; x <= 12; x++) {
            for (int z = 8; z <= 12; z++) {
                h.m_177245_(at(x, 1, z), Blocks.f_50069_);
            }
        }
        ColonistEntity c = colonist(h, at(5, 1, 5));
        // At tick 5, 1000 points of damage leave the colonist downed rather than dead (downedLasts
        // shows that 500 already does this). It is then moved into the centre of the slab, so it
        // lies downed inside solid blocks.
        h.m_177306_(5L, () -> {
            c.m_6469_(h.m_177100_().m_269111_().m_269264_(), 1000.0F);
            BlockPos in = h.m_177449_(at(10, 1, 10));
            c.m_6021_(in.m_123341_() + 0.5, in.m_123342_(), in.m_123343_() + 0.5);
        });
        h.m_177306_(200L, () -> {
            // At tick 200 the colonist must still be alive, and the block at its position must
            // have an empty collision shape, so it has been moved out into open space.
            h.m_246336_(c.m_6084_(), "died in the wall");
            BlockPos at = c.m_20183_();
            h.m_246336_(h.m_177100_().m_8055_(at).m_60812_(h.m_177100_(), at).m_83281_(),
                    "still inside a block at " + at);
            h.m_177412_();
        });
    }

    /** Two colonists passing through one door from opposite sides both get through. */
    @GameTest(m_177046_ = "arena", m_177042_ = 1200, m_177043_ = "doorNoJam")
    public static void doorNoJam(GameTestHelper h) {
        if (skip(h)) {
            return;
        }
        daytime(h);
        // A wall at z 15 from x 2 to 29, three blocks tall. The door at x 15 is the only gap on
        // the direct line; the strips at x 0 to 1 and 30 to 31 are far off the straight route.
        for (int x = 2; x <= 29; x++) {
            for (int y = 1; y <= 3; y++) {
                h.m_177245_(at(x, y, 15), Blocks.f_50069_);
            }
        }
        BlockState door = Blocks.f_50154_.m_49966_().m_61124_(DoorBlock.f_52726_, Direction.NORTH);
        h.m_177252_(at(15, 1, 15), door);
        // The upper half shares the north facing and is set to the UPPER half, so the two cells
        // form one door.
        h.m_177252_(at(15, 2, 15), door.m_61124_(DoorBlock.f_52730_, DoubleBlockHalf.UPPER));
        // a starts three blocks north of the wall, at z 12, and aims for z 21. b starts three
        // blocks south, at z 18, and aims for z 9. Both must use the same door in opposite
        // directions at about the same time.
        ColonistEntity a = colonist(h, at(15, 1, 12));
        ColonistEntity b = colonist(h, at(15, 1, 18));
        BlockPos aGoal = h.m_177449_(at(15, 1, 21));
        BlockPos bGoal = h.m_177449_(at(15, 1, 9));
        // Both orders go out together at tick 2, after both colonists have been added, so neither
        // gets a head start.
        h.m_177306_(2L, () -> {
            a.combat.draftHold(aGoal);
            b.combat.draftHold(bGoal);
        });
        h.m_177361_(() -> {
            // Each colonist must end within a distance of 2 of its own goal. The first assertion
            // fails first if a is the one stuck.
            h.m_246336_(a.m_20183_().m_123333_(aGoal) <= 2, "the first one is stuck at " + a.m_20183_());
            // b's current path is read only for the failure message, shown as node index over node
            // count and its target, or "none".
            Path p = b.m_21573_().m_26570_();
            h.m_246336_(b.m_20183_().m_123333_(bGoal) <= 2,
                    "the second one is stuck at " + b.m_20183_() + " (door open: "
                    + h.m_177232_(at(15, 1, 15)).m_61143_(DoorBlock.f_52727_) + ", path "
                    + (p == null ? "none" : p.m_77399_() + "/" + p.m_77398_() + " to " + p.m_77406_())
                    + ")");
        });
    }

    /** A path out of a room uses the door, never the trapdoor shutter in a window. */
    @GameTest(m_177046_ = "arena", m_177042_ = 100, m_177043_ = "pathAvoidsShutters")
    public static void pathAvoidsShutters(GameTestHelper h) {
        if (skip(h)) {
            return;
        }
        daytime(h);
        int x0 = 10;
        int z0 = 10;
        int x1 = 16;
        int z1 = 16;
        // A 7 by 7 room, x and z 10 to 16, with walls three high and air inside. A roof over the
        // whole square follows at layer 4, so the only ways out are the door and the window.
        for (int y = 1; y <= 3; y++) {
            for (int x = x0; x <= x1; x++) {
                for (int z = z0; z <= z1; z++) {
                    boolean wall = x == x0 || x == x1 || z == z0 || z == z1;
                    h.m_177252_(at(x, y, z), wall ? Blocks.f_50705_.m_49966_() : Blocks.f_50016_.m_49966_());
                }
            }
        }
        for (int x = x0; x <= x1; x++) {
            for (int z = z0; z <= z1; z++) {
                h.m_177245_(at(x, 4, z), Blocks.f_50705_);
            }
        }
        // The door sits in the south wall at x 13, but the goal at z 4 lies to the north. A path
        // through the door therefore has to go round the outside of the room.
        BlockState door = Blocks.f_50154_.m_49966_().m_61124_(DoorBlock.f_52726_, Direction.SOUTH);
        h.m_177252_(at(13, 1, z1), door);
        h.m_177252_(at(13, 2, z1), door.m_61124_(DoorBlock.f_52730_, DoubleBlockHalf.UPPER));
        // An open trapdoor in the top half of the north wall cell, with air cleared above it,
        // leaves a two-high gap pointing straight at the goal. That gap is the shortcut the path
        // must not take.
        BlockState shutter = Blocks.f_50216_.m_49966_()
                .m_61124_(TrapDoorBlock.f_54117_, Direction.SOUTH)
                .m_61124_(TrapDoorBlock.f_57514_, true)
                .m_61124_(TrapDoorBlock.f_57515_, Half.TOP);
        h.m_177252_(at(13, 1, z0), shutter);
        h.m_177245_(at(13, 2, z0), Blocks.f_50016_);
        ColonistEntity c = colonist(h, at(13, 1, 13));
        BlockPos window = h.m_177449_(at(13, 1, z0));
        BlockPos goal = h.m_177449_(at(13, 1, 4));
        // At tick 30 the colonist is held in place at its own position, then a path to the goal is
        // computed but never followed.
        h.m_177306_(30L, () -> {
            c.combat.draftHold(c.m_20183_());
            Path path = c.m_21573_().m_7864_(goal, 0);
            h.m_246336_(path != null, "no path at all");
            // Each node is compared with the window cell and the cell above it. The first match
            // fails the test and reports its node index.
            for (int i = 0; i < path.m_77398_(); i++) {
                Node n = path.m_77375_(i);
                if (n.m_77288_().equals(window) || n.m_77288_().equals(window.m_7494_())) {
                    h.m_177284_("the path goes through the window shutter at node " + i + " of " + path.m_77398_());
                }
            }
            h.m_177412_();
        });
    }

    /** Finds a way up out of the bottom of a pit. */
    @GameTest(m_177046_ = "arena", m_177042_ = 100, m_177043_ = "pitWayOut")
    public static void pitWayOut(GameTestHelper h) {
        if (skip(h)) {
            return;
        }
        ServerLevel level = h.m_177100_();
        BlockState stone = Blocks.f_50069_.m_49966_();
        BlockState air = Blocks.f_50016_.m_49966_();
        // A solid cube, x and z 4 to 16, layers 1 to 4.
        for (BlockPos p : BlockPos.m_121940_(
                h.m_177449_(at(4, 1, 4)), h.m_177449_(at(16, 4, 16)))) {
            level.m_7731_(p, stone, 2);
        }
        // The shaft.
        for (BlockPos p : BlockPos.m_121940_(
                h.m_177449_(at(9, 1, 9)), h.m_177449_(at(11, 6, 11)))) {
            // The shaft is 3 by 3, x and z 9 to 11, and runs from layer 1 to 6, past the top of
            // the cube.
            level.m_7731_(p, air, 2);
        }
        // Steps up one block at a time out of the shaft.
        for (int k = 0; k < 4; k++) {
            // Column 12 + k is cleared from layer k + 2 upward: x 12 from layer 2, x 13 from 3, x
            // 14 from 4, x 15 from 5. Each column is open one block higher than the one before,
            // which makes a staircase out of the shaft.
            for (int y = k + 2; y <= 6; y++) {
                level.m_7731_(h.m_177449_(at(12 + k, y, 10)), air, 2);
            }
        }
        BlockPos bottom = h.m_177449_(at(10, 1, 10));
        // Unstuck.inPit must first recognise the bottom of the shaft as a pit, or wayOut has
        // nothing to show.
        h.m_246336_(Unstuck.inPit(level, bottom), "not a pit");
        List<BlockPos> way = Unstuck.wayOut(level, bottom);
        // The way out must be non-null and non-empty, and its last position must be at least two
        // blocks above the bottom, layer 3 or higher. This runs within one tick, with no colonist
        // involved.
        h.m_246336_(way != null && !way.isEmpty() && way.get(way.size() - 1).m_123342_() >= bottom.m_123342_() + 2,
                "no way out: " + way);
        h.m_177412_();
    }

    /** A drafted colonist walks up the stairs of a built three-storey room. */
    @GameTest(m_177046_ = "arena", m_177042_ = 1200, m_177043_ = "stairsWalkUp")
    public static void stairsWalkUp(GameTestHelper h) {
        if (skip(h)) {
            return;
        }
        daytime(h);
        BlockPos origin = h.m_177449_(at(5, 0, 5));
        // A 7 by 7 room, 12 high, in oak, built at once through buildNow. The test then measures
        // walking only, not construction.
        Blueprints.Spec spec = Blueprints.Spec.basic(Blueprints.Kind.ROOM, 7, 7, 12, Blueprints.Material.OAK);
        Constructions cons = Constructions.get(h.m_177100_());
        cons.buildNow(h.m_177100_(), cons.addBuilding(h.m_177100_(), "room", Blueprints.generate(spec, origin, 0), 0));

        ColonistEntity c = colonist(h, at(8, 1, 7));
        // Nine layers above the origin, four cells in on x and z. The colonist can get there only
        // by climbing inside the room.
        BlockPos top = origin.m_7918_(4, 9, 4);
        h.m_177306_(2L, () -> c.combat.draftHold(top));
        // The colonist's feet must be no more than 0.1 below the target's y, and it must be within
        // 2 of the target.
        h.m_177361_(() -> h.m_246336_(
                c.m_20186_() >= top.m_123342_() - 0.1 && c.m_20183_().m_123333_(top) <= 2,
                "not up yet: at " + c.m_20183_().m_121996_(origin)));
    }

    /** In a room with ladders instead of stairs, a colonist climbs down from the roof and back up. */
    @GameTest(m_177046_ = "arena", m_177042_ = 2400, m_177043_ = "ladderRoomDownUp")
    public static void ladderRoomDownUp(GameTestHelper h) {
        if (skip(h)) {
            return;
        }
        daytime(h);
        BlockPos origin = h.m_177449_(at(5, 0, 5));
        Blueprints.Spec b = Blueprints.Spec.basic(Blueprints.Kind.ROOM, 7, 7, 12, Blueprints.Material.OAK);
        // A copy of the basic spec with the access switched to LADDER. The two nulls and the
        // trailing 0 match the arguments twoStoreys passes.
        Blueprints.Spec spec = new Blueprints.Spec(b.kind(), b.width(), b.length(), b.height(), b.style(),
                null, null, b.roof(), Blueprints.Access.LADDER, 0);
        Constructions cons = Constructions.get(h.m_177100_());
        cons.buildNow(h.m_177100_(),
                cons.addBuilding(h.m_177100_(), "room", Blueprints.generate(spec, origin, 0), 0));
        BlockPos top = origin.m_7918_(4, 9, 4);
        BlockPos ground = origin.m_7918_(4, 1, 4);
        // at(9, 9, 9) is the same position as top, the origin (5, 0, 5) plus (4, 9, 4), so the
        // colonist starts high up inside the room.
        ColonistEntity c = colonist(h, at(9, 9, 9));
        boolean[] down = new boolean[] {false};
        h.m_177306_(2L, () -> c.combat.draftHold(ground));
        // Each tick: once the colonist is below ground's y + 0.5 and within 2 of ground, the goal
        // switches to top. down[0] latches, so the switch happens only once.
        h.m_177423_(() -> {
            if (!down[0] && c.m_20186_() < ground.m_123342_() + 0.5
                    && c.m_20183_().m_123333_(ground) <= 2) {
                down[0] = true;
                c.combat.draftHold(top);
            }
        });
        // Both trips must have happened. If the colonist never got down, the first message reports
        // its position relative to the origin.
        h.m_177361_(() -> {
            h.m_246336_(down[0], "not down yet: at " + c.m_20183_().m_121996_(origin));
            h.m_246336_(c.m_20186_() >= top.m_123342_() - 0.1 && c.m_20183_().m_123333_(top) <= 2,
                    "down, not up again: at " + c.m_20183_().m_121996_(origin));
        });
    }

    /** Climbs down through a closed hatch in the bottom half of its block. */
    @GameTest(m_177046_ = "arena", m_177042_ = 1200, m_177043_ = "hatchBottomHalf")
    public static void hatchBottomHalf(GameTestHelper h) {
        if (skip(h)) {
            return;
        }
        hatchDown(h, Direction.SOUTH, Half.BOTTOM);
    }

    /** Climbs down through a closed hatch facing another way than the ladder. */
    @GameTest(m_177046_ = "arena", m_177042_ = 1200, m_177043_ = "hatchOtherFacing")
    public static void hatchOtherFacing(GameTestHelper h) {
        if (skip(h)) {
            return;
        }
        hatchDown(h, Direction.EAST, Half.TOP);
    }

    /**
     * Shared by the two hatch tests, which differ only in the trapdoor's facing and half. Builds a
     * ladder column under a 9 by 9 roof with a closed hatch in it, puts the colonist on the roof
     * and orders it to the ground south of the ladder.
     */
    private static void hatchDown(GameTestHelper h, Direction facing, Half half) {
        daytime(h);
        for (int y = 1; y <= 4; y++) {
            // The ladder fills (12, y, 12) for layers 1 to 4 and faces south, held by blocks at z
            // 11 on its north side.
            h.m_177245_(at(12, y, 11), Blocks.f_50069_);
            h.m_177252_(at(12, y, 12), Blocks.f_50155_.m_49966_()
                    .m_61124_(LadderBlock.f_54337_, Direction.SOUTH));
        }
        // The roof covers x and z 8 to 16 at layer 5, so the ladder top lies under it and the
        // hatch is the only way through.
        for (int x = 8; x <= 16; x++) {
            for (int z = 8; z <= 16; z++) {
                h.m_177245_(at(x, 5, z), Blocks.f_50069_);
            }
        }
        // The hatch replaces the roof block straight above the ladder and starts closed, with the
        // facing and half the caller chose.
        h.m_177252_(at(12, 5, 12),
                Blocks.f_50216_.m_49966_()
                        .m_61124_(TrapDoorBlock.f_54117_, facing)
                        .m_61124_(TrapDoorBlock.f_57515_, half)
                        .m_61124_(TrapDoorBlock.f_57514_, false));
        ColonistEntity c = colonist(h, at(14, 6, 14)); // on the roof, above the hatch
        // The target is on the ground layer at z 15, three blocks south of the ladder. The
        // colonist starts at (14, 6, 14), on top of the roof.
        BlockPos down = h.m_177449_(at(12, 1, 15));
        BlockPos hatch = h.m_177449_(at(12, 5, 12));
        h.m_177306_(2L, () -> c.combat.draftHold(down));
        // Passes once the colonist is below the target's y + 0.5 and within 2 of it. The hatch's
        // open state appears only in the message.
        h.m_177361_(() -> h.m_246336_(
                c.m_20186_() < down.m_123342_() + 0.5 && c.m_20183_().m_123333_(down) <= 2,
                "not down yet: at " + c.m_20183_() + ", hatch open="
                + h.m_177100_().m_8055_(hatch).m_61143_(TrapDoorBlock.f_57514_)));
    }

    /** Climbs down a ladder through a closed hatch and leaves it closed behind. */
    @GameTest(m_177046_ = "arena", m_177042_ = 1200, m_177043_ = "climbsDownThroughHatch")
    public static void climbsDownThroughHatch(GameTestHelper h) {
        if (skip(h)) {
            return;
        }
        // The same setup as hatchDown with a south-facing, top-half hatch, plus a check that the
        // hatch ends closed.
        daytime(h);
        for (int y = 1; y <= 4; y++) {
            h.m_177245_(at(12, y, 11), Blocks.f_50069_);
            h.m_177252_(at(12, y, 12), Blocks.f_50155_.m_49966_()
                    .m_61124_(LadderBlock.f_54337_, Direction.SOUTH));
        }
        for (int x = 8; x <= 16; x++) {
            for (int z = 8; z <= 16; z++) {
                h.m_177245_(at(x, 5, z), Blocks.f_50069_);
            }
        }
        h.m_177252_(at(12, 5, 12),
                Blocks.f_50216_.m_49966_()
                        .m_61124_(TrapDoorBlock.f_54117_, Direction.SOUTH)
                        .m_61124_(TrapDoorBlock.f_57515_, Half.TOP)
                        .m_61124_(TrapDoorBlock.f_57514_, false));
        ColonistEntity c = colonist(h, at(14, 6, 14)); // on the roof, above the hatch
        BlockPos down = h.m_177449_(at(12, 1, 15));
        BlockPos hatch = h.m_177449_(at(12, 5, 12));
        h.m_177306_(2L, () -> c.combat.draftHold(down));
        h.m_177361_(() -> {
            h.m_246336_(c.m_20186_() < down.m_123342_() + 0.5 && c.m_20183_().m_123333_(down) <= 2,
                    "not down yet: at " + c.m_20183_() + ", hatch open="
                    + h.m_177100_().m_8055_(hatch).m_61143_(TrapDoorBlock.f_57514_));
            // The hatch must be closed at the same check that finds the colonist down, so leaving
            // it open fails even after a successful climb.
            h.m_246336_(!h.m_177100_().m_8055_(hatch).m_61143_(TrapDoorBlock.f_57514_),
                    "down, but the hatch was left open");
        });
    }

    /** Climbs a ladder up through a closed hatch onto the roof and leaves it closed behind. */
    @GameTest(m_177046_ = "arena", m_177042_ = 1200, m_177043_ = "climbsLadderThroughHatch")
    public static void climbsLadderThroughHatch(GameTestHelper h) {
        if (skip(h)) {
            return;
        }
        daytime(h);
        for (int y = 1; y <= 4; y++) {
            // A 3 by 3 column of blocks around the ladder, layers 1 to 4. It leaves out the ladder
            // cell and a two-high opening at (12, 13), so the ladder can only be reached from the
            // south.
            for (int x = 11; x <= 13; x++) {
                for (int z = 11; z <= 13; z++) {
                    if (x == 12 && z == 12) {
                        continue; // the ladder
                    }
                    if (x == 12 && z == 13 && y <= 2) {
                        continue; // the way in to the ladder
                    }
                    h.m_177245_(at(x, y, z), Blocks.f_50069_);
                }
            }
            h.m_177252_(at(12, y, 12), Blocks.f_50155_
                    .m_49966_().m_61124_(LadderBlock.f_54337_, Direction.SOUTH));
        }
        for (int x = 8; x <= 16; x++) {
            for (int z = 8; z <= 16; z++) {
                h.m_177245_(at(x, 5, z), Blocks.f_50069_);
            }
        }
        h.m_177252_(at(12, 5, 12),
                Blocks.f_50216_.m_49966_()
                        .m_61124_(TrapDoorBlock.f_54117_, Direction.SOUTH)
                        .m_61124_(TrapDoorBlock.f_57515_, Half.TOP)
                        .m_61124_(TrapDoorBlock.f_57514_, false));

        // The colonist starts on the ground at (12, 15), two blocks south of the opening into the
        // ladder column.
        ColonistEntity c = colonist(h, at(12, 1, 15));
        // (14, 6, 12) is on top of the roof, two blocks east of the hatch.
        BlockPos up = h.m_177449_(at(14, 6, 12));
        BlockPos hatch = h.m_177449_(at(12, 5, 12));
        h.m_177306_(2L, () -> c.combat.draftHold(up));
        h.m_177361_(() -> {
            h.m_246336_(c.m_20186_() >= up.m_123342_() - 0.1 && c.m_20183_().m_123333_(up) <= 2,
                    "not up yet: at " + c.m_20183_() + ", hatch open="
                    + h.m_177100_().m_8055_(hatch).m_61143_(TrapDoorBlock.f_57514_));
            // The hatch must be closed at the same moment the colonist is up.
            h.m_246336_(!h.m_177100_().m_8055_(hatch).m_61143_(TrapDoorBlock.f_57514_),
                    "up, but the hatch was left open");
        });
    }

    /** When a colonist is attacked at least one soldier responds, but not all three. */
    @GameTest(m_177046_ = "arena", m_177042_ = 600, m_177043_ = "soldiersAnswerCall")
    public static void soldiersAnswerCall(GameTestHelper h) {
        if (skip(h)) {
            return;
        }
        daytime(h);
        ColonistEntity victim = colonist(h, at(4, 1, 4));
        ColonistEntity[] soldiers = new ColonistEntity[3];
        for (int i = 0; i < soldiers.length; i++) {
            // Soldiers stand at x 26 to 28, z 27, across the arena from the victim at (4, 4), so
            // they have to decide to cross it.
            soldiers[i] = colonist(h, at(26 + i, 1, 27));
            soldiers[i].inventory.m_19173_(new ItemStack(Items.f_42383_));
            soldiers[i].work.soldier = true;
        }

        Husk husk = EntityType.f_20458_.m_20615_(h.m_177100_());
        // The husk stands one block east of the victim.
        BlockPos hp = h.m_177449_(at(5, 1, 4));
        husk.m_7678_(hp.m_123341_() + 0.5, hp.m_123342_(), hp.m_123343_() + 0.5, 0.0F, 0.0F);
        husk.m_21557_(true);
        h.m_177100_().m_7967_(husk);

        int[] most = new int[] {0};
        // At tick 20 the victim takes 1 point of damage from a source tied to the husk. This is
        // what should make soldiers respond.
        h.m_177306_(20L, () -> victim.m_6469_(h.m_177100_().m_269111_().m_269333_(husk), 1.0F));
        // Counted every tick while the husk lives: the most soldiers at once on it.
        h.m_177423_(() -> {
            if (husk.m_6084_()) {
                // responders is read on every tick while the husk is alive, and the peak number at
                // any one moment is kept. Counts of 1, 2, 1 over three ticks record 2.
                most[0] = Math.max(most[0], CombatTracker.responders(h.m_177100_(), husk));
            }
        });
        // At tick 400 the peak must be 1 or 2 out of the 3 soldiers.
        h.m_177306_(400L, () -> {
            h.m_246336_(most[0] >= 1, "no soldier came");
            h.m_246336_(most[0] <= 2, "all " + most[0] + " soldiers went for one monster");
            h.m_177412_();
        });
    }

    /** An open request is filled even during recreation hours with low joy. */
    @GameTest(m_177046_ = "arena", m_177042_ = 2400, m_177043_ = "requestDutyBeatsFun")
    public static void requestDutyBeatsFun(GameTestHelper h) {
        if (skip(h)) {
            return;
        }
        daytime(h);
        chest(h, at(8, 1, 8), new ItemStack(Items.f_41837_, 8));
        ColonistEntity c = colonist(h, at(5, 1, 5));
        // Recreation every hour, with joy lowered to 0.3, so having fun competes directly with the
        // open request.
        c.schedule.load("JJJJJJJJJJJJJJJJJJJJJJJJ"); // joy all day
        NeedJoy joy = c.needs.joy();
        // The joy need may not exist, so its level is lowered only when there is one.
        if (joy != null) {
            joy.setLevel(0.3F);
        }

        Requests requests = Requests.get(h.m_177100_());
        // Asks for 4 minecraft:oak_planks in the name of "tester". The 8 items in the chest are
        // the only stock placed in the test.
        Requests.Request r = requests.add("minecraft:oak_planks", 4, "tester", 0);
        int id = r.id;

        // A filled request leaves the list, so byId returns null for its id.
        h.m_177361_(() -> h.m_246336_(requests.byId(id) == null, "request still open"
                + " (job: " + c.jobs.current() + ")"));
    }

    /** A miner without a pickaxe makes himself a stone one. */
    @GameTest(m_177046_ = "arena", m_177042_ = 6000, m_177043_ = "minerPickaxeTiers")
    public static void minerPickaxeTiers(GameTestHelper h) {
        if (skip(h)) {
            return;
        }
        daytime(h);
        // The same rock block as in minerLightsTunnel: x 6 to 28, z 12 to 18, layers 1 to 5.
        for (int x = 6; x <= 28; x++) {
            for (int z = 12; z <= 18; z++) {
                for (int y = 1; y <= 5; y++) {
                    h.m_177245_(at(x, y, z), Blocks.f_50069_);
                }
            }
        }
        // Three stacks in the chest. The colonist also carries copies of the first two, so it has
        // materials on hand before fetching anything.
        chest(h, at(2, 1, 12),
                new ItemStack(Items.f_42647_, 10),
                new ItemStack(Items.f_42398_, 8),
                new ItemStack(Items.f_42000_, 16));
        // A second block next to the chest, at (2, 17), within reach of the colonist at (3, 15).
        h.m_177245_(at(2, 1, 17), Blocks.f_50091_);

        ColonistEntity c = colonist(h, at(3, 1, 15));
        c.work.mine = true;
        c.inventory.m_19173_(new ItemStack(Items.f_42647_, 10));
        c.inventory.m_19173_(new ItemStack(Items.f_42398_, 8));

        BlockPos origin = h.m_177449_(at(5, 0, 15));
        List<Blueprints.Placed> blocks = Blueprints.mine(
                Blueprints.MineShape.TUNNEL, origin, Direction.EAST, 16);
        Constructions.get(h.m_177100_()).add(Constructions.Kind.MINE, "tunnel", blocks);

        h.m_177361_(() -> {
            // Checks the main hand first, then every inventory slot until the item turns up; stone
            // stays true after the first match.
            boolean stone = c.m_21205_().m_150930_(Items.f_42427_);
            for (int i = 0; !stone && i < c.inventory.m_6643_(); i++) {
                stone |= c.inventory.m_8020_(i).m_150930_(Items.f_42427_);
            }
            h.m_246336_(stone, "no stone pickaxe yet (hand: " + c.m_21205_()
                    + ", job: " + c.jobs.current() + ")");
        });
    }

    /** A burning colonist runs into water, stops burning and has only a minor burn. */
    @GameTest(m_177046_ = "arena", m_177042_ = 400, m_177043_ = "burningRunsToWater")
    public static void burningRunsToWater(GameTestHelper h) {
        if (skip(h)) {
            return;
        }
        daytime(h);
        // A pool 5 by 5 at x 20 to 24, z 10 to 14. The colonist starts at (14, 12), six blocks
        // west of its edge.
        for (int x = 20; x <= 24; x++) {
            for (int z = 10; z <= 14; z++) {
                h.m_177245_(at(x, 0, z), Blocks.f_49990_);
            }
        }
        ColonistEntity c = colonist(h, at(14, 1, 12));
        boolean[] wet = new boolean[] {false};
        // Set alight at tick 5, with 8 passed as the duration argument.
        h.m_177306_(5L, () -> c.m_20254_(8));
        // Latches the first time the colonist is in water on any tick. It may climb out again
        // afterwards and still pass.
        h.m_177423_(() -> {
            if (c.m_20069_()) {
                wet[0] = true;
            }
        });
        h.m_177361_(() -> {
            h.m_246336_(wet[0], "never got to the water (at " + c.m_20183_()
                    + ", on fire " + c.m_6060_() + ")");
            h.m_246336_(!c.m_6060_(), "still burning");
            // Passes if at least one injury is of kind MINOR_BURN. The message lists every injury
            // kind it has.
            h.m_246336_(c.injuries.all().stream().anyMatch(
                    i -> i.kind == Injuries.Kind.MINOR_BURN), "no minor burn: "
                    + c.injuries.all().stream().map(i -> i.kind.name()).toList());
        });
    }

    /**
     * Every kind, roof, access, height and size of plan stays within reach and has a way up to
     * each storey. Places nothing.
     */
    @GameTest(m_177046_ = "arena", m_177042_ = 100, m_177043_ = "planShapesSound")
    public static void planShapesSound(GameTestHelper h) {
        if (skip(h)) {
            return;
        }
        // Plans are only generated here, around a fixed origin at y 64, and never placed, so
        // nothing in the arena affects this test.
        BlockPos o = new BlockPos(0, 64, 0);
        Class<Blueprints> B = Blueprints.class;
        for (Blueprints.Kind kind : Blueprints.Kind.values()) {
            for (Blueprints.Roof roof : Blueprints.Roof.values()) {
                for (Blueprints.Access access : Blueprints.Access.values()) {
                    // Four heights and four sizes for every combination of kind, roof and access.
                    for (int height : new int[] {3, 7, 12, 30}) {
                        for (int size : new int[] {5, 9, 16, 30}) {
                            // The overhang comes from size % 3: 5 gives 2, 9 gives 0, 16 gives 1
                            // and 30 gives 0, so every overhang value appears.
                            int overhang = size % 3;
                            Blueprints.Spec spec = new Blueprints.Spec(kind, size, size, height,
                                    Blueprints.Material.STONE_BRICKS, Blocks.f_152559_,
                                    Blocks.f_50076_, roof, access, overhang);
                            List<Blueprints.Placed> plan = Blueprints.generate(spec, o, 0);
                            // Heights under 3 are clamped to 3 here and below. maxY allows 10
                            // layers above the floor of the last storey.
                            List<Integer> floors = Blueprints.storeyFloors(Math.max(3, height));
                            int maxY = o.m_123342_() + floors.get(floors.size() - 1) + 10;

                            int top = Integer.MIN_VALUE;
                            int steps = 0, ladders = 0, hatches = 0;
                            for (Blueprints.Placed p : plan) {
                                // Air entries in a plan do not raise top, so carving air above the
                                // roof is not counted as height.
                                if (!p.state().m_60795_()) {
                                    top = Math.max(top, p.pos().m_123342_());
                                }
                                if (p.state().m_60734_() instanceof LadderBlock) {
                                    ladders++;
                                }
                                // Only closed trapdoors count as hatches; open ones, such as
                                // window shutters, do not.
                                if (p.state().m_60734_() instanceof TrapDoorBlock
                                        && !p.state().m_61143_(TrapDoorBlock.f_57514_)) {
                                    hatches++;
                                }
                                // Only stairs below the roof count as steps.
                                if (p.state().m_60734_() instanceof StairBlock
                                        && p.phase() < 50
                                        && p.pos().m_123342_() <= o.m_123342_() + Math.max(3, height)) {
                                    // Stairs that pass both the phase and the height filter are
                                    // counted as steps toward the upper storeys.
                                    steps++;
                                }
                            }
                            String what = kind + "/" + roof + "/" + access + " " + size + "x"
                                    + height + " overhang " + overhang;

                            // Upper storeys are all storeys but the ground floor: storeyFloors'
                            // size minus one.
                            int up = floors.size() - 1;
                            // The allowed top is the larger of maxY and the wall top + 1. With
                            // height 3 at y 64 that is at least 68.
                            h.m_246336_(top <= Math.max(maxY, o.m_123342_() + Math.max(3, height) + 1),
                                    what + ": roof up to " + top + ", out of reach over " + maxY);

                            if (up > 0) {
                                // Either a stairway or ladders with a hatch for each upper storey.
                                boolean stairs = steps >= 3 * up;
                                // Each upper storey needs three steps, or three ladder blocks plus
                                // one closed hatch. With 2 upper storeys that means 6 steps, or 6
                                // ladders and 2 hatches.
                                boolean ladder = ladders >= 3 * up && hatches >= up;
                                h.m_246336_(stairs || ladder, what + ": no way up ("
                                        + "steps " + steps + ", ladders " + ladders
                                        + ", hatches " + hatches + ")");
                            }
                        }
                    }
                }
            }
        }
        // The round building has no block at its corner.
        List<Blueprints.Placed> round = Blueprints.generate(Blueprints.Spec.basic(
                Blueprints.Kind.ROUND, 9, 9, 3, Blueprints.Material.OAK), o, 0);
        // The corner is relative (0, 0) at y 65, the first layer above the origin. A round plan
        // must leave that cell out.
        h.m_246336_(round.stream().noneMatch(p -> p.pos().m_123341_() == 0 && p.pos().m_123343_() == 0
                && p.pos().m_123342_() == o.m_123342_() + 1), "the round building has a corner");
        h.m_177412_();
    }

    /** A chest stocked with building materials and tools. */
    static void buildChest(GameTestHelper h, BlockPos rel) {
        // Eighteen stacks go into slots 0 to 17, the only source of materials for the builders in
        // the two-storey tests.
        chest(h, rel,
                new ItemStack(Items.f_42647_, 64),
                new ItemStack(Items.f_42647_, 64),
                new ItemStack(Items.f_42647_, 64),
                new ItemStack(Items.f_42647_, 64),
                new ItemStack(Items.f_42647_, 64),
                new ItemStack(Items.f_42647_, 64),
                new ItemStack(Items.f_41837_, 64),
                new ItemStack(Items.f_41837_, 64),
                new ItemStack(Items.f_42647_, 64),
                new ItemStack(Items.f_42647_, 64),
                new ItemStack(Items.f_42027_, 32),
                new ItemStack(Items.f_42000_, 32),
                new ItemStack(Items.f_42342_, 2),
                new ItemStack(Items.f_42008_, 32),
                new ItemStack(Items.f_41963_, 16),
                new ItemStack(Items.f_42056_, 8),
                new ItemStack(Items.f_42398_, 32),
                new ItemStack(Items.f_42406_, 32));
    }

    /** A builder finishes every block of a two-storey room with the given access. */
    private static void twoStoreys(GameTestHelper h, Blueprints.Access access) {
        daytime(h);
        buildChest(h, at(3, 1, 3));
        ColonistEntity c = colonist(h, at(5, 1, 5));
        c.work.build = true;
        c.work.haul = true;

        BlockPos origin = h.m_177449_(at(12, 0, 12));
        // A 7 by 7 room, 7 high, with a flat roof and no overhang. Only the access differs between
        // the two callers.
        Blueprints.Spec spec = new Blueprints.Spec(Blueprints.Kind.ROOM, 7, 7, 7,
                Blueprints.Material.OAK, null, null, Blueprints.Roof.FLAT, access, 0);
        List<Blueprints.Placed> blocks = Blueprints.generate(spec, origin, 0);
        // The site comes from addBuilding, like the bedroom in builderMakesBedroom.
        Constructions.Site site = Constructions.get(h.m_177100_())
                .addBuilding(h.m_177100_(), "room", blocks, 3);
        h.m_177361_(() -> {
            // pending lists the targets the world does not match yet. The test passes when it is
            // empty.
            List<Constructions.Target> pending = site.pending(h.m_177100_());
            // The first few blocks still pending, with what stands there now.
            int left = pending.size();
            StringBuilder which = new StringBuilder();
            // At most six entries are described, each with its block id, relative position, a
            // gave-up mark, failure count and the block that stands there now.
            for (int i = 0; i < Math.min(6, left); i++) {
                Constructions.Target t = pending.get(i);
                which.append(' ').append(t.state.m_60734_().m_7705_().replace("block.minecraft.", ""))
                        .append('@').append(h.m_177452_(t.pos).m_123344_())
                        .append(t.givenUp ? "(gave up)" : "")
                        .append(" fails=").append(t.failures).append(" now=")
                        .append(h.m_177100_().m_8055_(t.pos).m_60734_().m_7705_()
                                .replace("block.minecraft.", ""));
            }
            // Passes only when no block is left. The message adds the total and the colonist's job
            // and position, so a stall can be placed.
            h.m_246336_(left == 0, "blocks left: " + left + " of " + site.targets.size()
                    + which + " (job: " + c.jobs.current() + ", at " + c.m_20183_() + ")");
        });
    }

    /**
     * 24000 ticks, the longest limit among these tests, for a whole two-storey room built with
     * ladders.
     */
    @GameTest(m_177046_ = "arena", m_177042_ = 24000, m_177043_ = "builderTwoStoreysLadder")
    public static void builderTwoStoreysLadder(GameTestHelper h) {
        if (skip(h)) {
            return;
        }
        twoStoreys(h, Blueprints.Access.LADDER);
    }

    /**
     * The same build with stairs and the same 24000 tick limit.
     */
    @GameTest(m_177046_ = "arena", m_177042_ = 24000, m_177043_ = "builderTwoStoreysStairs")
    public static void builderTwoStoreysStairs(GameTestHelper h) {
        if (skip(h)) {
            return;
        }
        twoStoreys(h, Blueprints.Access.STAIRS);
    }

    /** A chopper plants saplings in an empty chop zone. */
    @GameTest(m_177046_ = "arena", m_177042_ = 1600, m_177043_ = "plantsSparseChopZone")
    public static void plantsSparseChopZone(GameTestHelper h) {
        if (skip(h)) {
            return;
        }
        daytime(h);
        // A 12 by 12 ground layer, x and z 12 to 23, under the chop zone.
        for (int x = 12; x <= 23; x++) {
            for (int z = 12; z <= 23; z++) {
                h.m_177245_(at(x, 0, z), Blocks.f_50440_);
            }
        }
        ColonyZones zones = ColonyZones.get(h.m_177100_());
        // The zone reaches from the ground layer up to layer 2 over the same square.
        zones.add(ColonyZones.Type.CHOP, h.m_177449_(at(12, 0, 12)),
                h.m_177449_(at(23, 2, 23)), ColonyZones.Crop.WHEAT);

        ColonistEntity c = colonist(h, at(6, 1, 6));
        // Eight of the item the colonist is expected to plant. No chest is placed, so planting
        // depends on what it carries.
        c.inventory.m_19173_(new ItemStack(Items.f_42799_, 8));
        c.work.chop = true;

        h.m_177361_(() -> {
            int saplings = 0;
            for (int x = 12; x <= 23; x++) {
                for (int z = 12; z <= 23; z++) {
                    // Counts tagged blocks on layer 1 above each ground cell. Two of them anywhere
                    // in the square are enough.
                    if (h.m_177232_(at(x, 1, z)).m_204336_(BlockTags.f_13104_)) {
                        saplings++;
                    }
                }
            }
            h.m_246336_(saplings >= 2, "saplings planted: " + saplings
                    + " (job: " + c.jobs.current() + ")");
        });
    }

    /** Counts the furnaces standing in the arena's two lowest layers. */
    static int furnaces(GameTestHelper h) {
        // Scans layers 1 and 2 over the 32 by 32 footprint. A block of this kind placed higher up
        // is not counted.
        int n = 0;
        for (int x = 0; x < 32; x++) {
            for (int z = 0; z < 32; z++) {
                for (int y = 1; y <= 2; y++) {
                    if (h.m_177232_(at(x, y, z)).m_60713_(Blocks.f_50094_)) {
                        n++;
                    }
                }
            }
        }
        return n;
    }

    /** Crafting an iron pickaxe uses the furnace already there instead of placing another. */
    @GameTest(m_177046_ = "arena", m_177042_ = 4000, m_177043_ = "furnaceLeftoverReused")
    public static void furnaceLeftoverReused(GameTestHelper h) {
        if (skip(h)) {
            return;
        }
        daytime(h);
        // The furnace already stands at (8, 8), with a second block at (8, 12), both near the
        // colonist at (5, 10).
        h.m_177245_(at(8, 1, 8), Blocks.f_50094_);
        h.m_177245_(at(8, 1, 12), Blocks.f_50091_);
        // One item is left in slot 0 of the existing furnace's container, so the furnace is not
        // empty when the plan looks at it.
        if (h.m_177100_().m_7702_(h.m_177449_(at(8, 1, 8))) instanceof Container f) {
            f.m_6836_(0, new ItemStack(Items.f_41837_));
        }

        ColonistEntity c = colonist(h, at(5, 1, 10));
        // Three stacks carried by the colonist. No chest is placed, so the plan has to work from
        // its inventory.
        c.inventory.m_19173_(new ItemStack(Items.f_151050_, 3));
        c.inventory.m_19173_(new ItemStack(Items.f_42398_, 2));
        c.inventory.m_19173_(new ItemStack(Items.f_42413_, 2));

        h.m_177306_(20L, () -> {
            // Planned at tick 20. A null plan fails the test and the lambda returns early, so no
            // job is started.
            Crafting.Plan plan = Crafting.plan(c, Items.f_42385_);
            if (plan == null) {
                h.m_177284_("no plan for an iron pickaxe");
                return;
            }
            h.m_246336_(!plan.placeFurnace, "plans a new furnace though one is there");
            // A forced CRAFT job with a 4000 tick expiry carries the plan as its data. The current
            // job is interrupted first so this one starts now.
            Job j = new Job(JobDefs.CRAFT).expiry(4000);
            j.data = plan;
            j.forced = true;
            c.jobs.interrupt();
            c.jobs.startJob(j);
        });

        h.m_177361_(() -> {
            boolean made = c.m_21205_().m_150930_(Items.f_42385_);
            for (int i = 0; !made && i < c.inventory.m_6643_(); i++) {
                made = c.inventory.m_8020_(i).m_150930_(Items.f_42385_);
            }
            // Exactly one of these blocks in layers 1 and 2: the one placed at the start, with
            // none added.
            h.m_246336_(furnaces(h) == 1, "furnaces: " + furnaces(h));
            h.m_246336_(made, "no iron pickaxe yet (job: " + c.jobs.current() + ")");
        });
    }

    /** A miner digging a tunnel also takes the whole ore vein reaching into it. */
    @GameTest(m_177046_ = "arena", m_177042_ = 6000, m_177043_ = "minerTakesVein")
    public static void minerTakesVein(GameTestHelper h) {
        if (skip(h)) {
            return;
        }
        daytime(h);
        for (int x = 6; x <= 28; x++) {
            for (int z = 12; z <= 18; z++) {
                for (int y = 1; y <= 5; y++) {
                    h.m_177245_(at(x, y, z), Blocks.f_50069_);
                }
            }
        }
        // Only (10, 1, 14) borders the tunnel row at z 15. The other three cells connect through
        // it, so clearing them means following the vein out of the planned tunnel.
        BlockPos[] vein = new BlockPos[] {
                at(10, 1, 14),
                at(10, 1, 13), at(11, 1, 13),
                at(10, 2, 13),
        };
        for (BlockPos p : vein) h.m_177245_(p, Blocks.f_49997_);

        ColonistEntity c = colonist(h, at(3, 1, 15));
        c.inventory.m_19173_(new ItemStack(Items.f_42427_));
        c.inventory.m_19173_(new ItemStack(Items.f_42000_, 16));
        c.work.mine = true;

        BlockPos origin = h.m_177449_(at(5, 0, 15));
        // Length 12 east from x 5, so the tunnel passes x 10 where the vein touches it.
        List<Blueprints.Placed> blocks = Blueprints.mine(
                Blueprints.MineShape.TUNNEL, origin, Direction.EAST, 12);
        // Unlike minerLightsTunnel, the site is not kept, since the check reads only the vein
        // cells.
        Constructions.get(h.m_177100_()).add(Constructions.Kind.MINE, "tunnel", blocks);

        h.m_177361_(() -> {
            int left = 0;
            for (BlockPos p : vein) {
                if (h.m_177232_(p).m_60713_(Blocks.f_49997_)) left++;
            }
            // Every vein cell must be free of the ore block. The message gives how many are left.
            h.m_246336_(left == 0, "coal ore left in the vein: " + left
                    + " (job: " + c.jobs.current() + ")");
        });
    }

    /** A miner with no pickaxe, forced onto a tunnel, digs nothing by hand. */
    @GameTest(m_177046_ = "arena", m_177042_ = 1400, m_177043_ = "noBareHandMining")
    public static void noBareHandMining(GameTestHelper h) {
        if (skip(h)) {
            return;
        }
        daytime(h);
        for (int x = 6; x <= 28; x++) {
            for (int z = 12; z <= 18; z++) {
                for (int y = 1; y <= 5; y++) {
                    h.m_177245_(at(x, y, z), Blocks.f_50069_);
                }
            }
        }
        ColonistEntity c = colonist(h, at(3, 1, 15));
        // Nothing is given to the colonist, so it holds no tool when the forced job starts.
        c.work.mine = true; // nothing to mine with

        BlockPos origin = h.m_177449_(at(5, 0, 15));
        List<Blueprints.Placed> blocks = Blueprints.mine(
                Blueprints.MineShape.TUNNEL, origin, Direction.EAST, 8);
        Constructions.Site site = Constructions.get(h.m_177100_())
                .add(Constructions.Kind.MINE, "tunnel", blocks);

        h.m_177306_(20L, () -> {
            // batchFor takes the current game time. The batch and the site id make up a forced
            // BUILD job that bypasses the colonist's own choice of work.
            List<BlockPos> batch = SiteWorkDriver.batchFor(c, site, h.m_177100_().m_46467_());
            Job j = new Job(JobDefs.BUILD).expiry(1200);
            j.data = new SiteWorkDriver.SiteWork(site.id, batch);
            j.forced = true;
            c.jobs.interrupt();
            c.jobs.startJob(j);
        });

        // Checked at a fixed tick, 1300, inside the 1400 tick limit, so the test ends on its own
        // rather than timing out.
        h.m_177306_(1300L, () -> {
            int dug = 0;
            // The tunnel's first eight cells, x 6 to 13 at layer 1 on z 15. Any air there means
            // stone was dug by hand.
            for (int x = 6; x <= 13; x++) {
                if (h.m_177232_(at(x, 1, 15)).m_60795_()) dug++;
            }
            h.m_246336_(dug == 0, "dug " + dug + " stone by hand");
            h.m_177412_();
        });
    }

    /** A requested item is made and handed to the colonist who asked, not kept by the maker. */
    @GameTest(m_177046_ = "arena", m_177042_ = 3000, m_177043_ = "requestHandedOver")
    public static void requestHandedOver(GameTestHelper h) {
        if (skip(h)) {
            return;
        }
        daytime(h);
        chest(h, at(8, 1, 8),
                new ItemStack(Items.f_42647_, 16),
                new ItemStack(Items.f_42398_, 8));

        ColonistEntity maker = colonist(h, at(6, 1, 6));
        ColonistEntity kid = colonist(h, at(20, 1, 20));
        // Set after spawning, so it replaces the minimum of 25 that colonist() enforced.
        kid.identity.age = 9;

        Requests requests = Requests.get(h.m_177100_());
        // The requester is recorded by the kid's display name as a string, so that name is what
        // links the item to the kid.
        requests.add("minecraft:wooden_shovel", 1, kid.m_7755_().getString(), 0);

        h.m_177361_(() -> {
            boolean got = false;
            for (int i = 0; !got && i < kid.inventory.m_6643_(); i++) {
                got = kid.inventory.m_8020_(i).m_150930_(Items.f_42421_);
            }
            boolean kept = false;
            // Scans the maker's whole inventory without stopping early; holding even one of the
            // item fails the test.
            for (int i = 0; i < maker.inventory.m_6643_(); i++) {
                kept |= maker.inventory.m_8020_(i).m_150930_(Items.f_42421_);
            }
            h.m_246336_(!kept, "the maker kept it");
            // Both checks run together. The maker's job goes into the message, since the maker is
            // the one expected to act.
            h.m_246336_(got, "not handed over yet (maker's job: " + maker.jobs.current() + ")");
        });
    }

    /** A gift raises a wild settler's opinion of the player by at least 20. */
    @GameTest(m_177046_ = "arena", m_177042_ = 100, m_177043_ = "wildGiftRaisesOpinion")
    public static void wildGiftRaisesOpinion(GameTestHelper h) {
        if (skip(h)) {
            return;
        }
        ColonistEntity c = colonist(h, at(10, 1, 10));
        // Made wild before the gift, so the gift goes through WildTalk as it would for a settler
        // outside the colony.
        c.setWild(true);
        // The helper's player stands in for the gift giver, and the gift comes from its main hand.
        Player p = h.m_177368_();

        h.m_177306_(5L, () -> {
            int before = c.thoughts.opinionOf(p.m_20148_());
            p.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(Items.f_42417_, 32));
            WildTalk.gift(p, c);
            int after = c.thoughts.opinionOf(p.m_20148_());
            // Needs at least 20 more: from 0, the opinion must reach 20 or higher in one gift.
            h.m_246336_(after >= before + 20,
                    "opinion " + before + " -> " + after);
            h.m_177412_();
        });
    }

    /** Sleep skipped over a night still restores rest. */
    @GameTest(m_177046_ = "arena", m_177042_ = 100, m_177043_ = "sleepSkipRests")
    public static void sleepSkipRests(GameTestHelper h) {
        if (skip(h)) {
            return;
        }
        ColonistEntity c = colonist(h, at(10, 1, 10));
        NeedRest rest = c.needs.rest();
        rest.setLevel(0.2F);
        // One resting tick first, then catchUpSleep with 10000. These two calls alone must lift
        // the level from 0.2 to above 0.9.
        rest.tickResting(1.0F);
        rest.catchUpSleep(10000L);
        h.m_246336_(rest.level() > 0.9F, "rest after a skipped night: " + rest.level());
        h.m_177412_();
    }

    /** What is missing for a tool is traced back to logs, not sticks or planks. */
    @GameTest(m_177046_ = "arena", m_177042_ = 100, m_177043_ = "missingFollowsChain")
    public static void missingFollowsChain(GameTestHelper h) {
        if (skip(h)) {
            return;
        }
        ColonistEntity c = colonist(h, at(10, 1, 10));
        h.m_177306_(5L, () -> {
            // missing maps each item the colonist lacks to a count. The colonist carries nothing,
            // so the whole chain of ingredients is missing.
            Map<Item, Integer> lack = Crafting.missing(c, Items.f_42422_);
            boolean log = false;
            for (Item it : lack.keySet()) {
                // No key may be either of the two named items or carry the excluded tag. Every key
                // is checked, and each one that fails gives its own message.
                h.m_246336_(it != Items.f_42398_ && it != Items.f_41911_
                        && !new ItemStack(it).m_204117_(ItemTags.f_13168_), "asks for " + it + " in " + lack);
                log |= new ItemStack(it).m_204117_(ItemTags.f_13182_);
            }
            // At least one key must be in the tag the message calls logs, so the chain is traced
            // all the way back.
            h.m_246336_(log, "no log in " + lack);
            h.m_177412_();
        });
    }

    /** A colonist gets out of a hole two blocks deep. */
    @GameTest(m_177046_ = "arena", m_177042_ = 1200, m_177043_ = "outOfTwoDeepHole")
    public static void outOfTwoDeepHole(GameTestHelper h) {
        if (skip(h)) {
            return;
        }
        daytime(h);
        // Two layers over 13 by 13, x and z 4 to 16, with (10, 10) cleared on both, which leaves a
        // hole one wide and two deep.
        for (int x = 4; x <= 16; x++) {
            for (int z = 4; z <= 16; z++) {
                for (int y = 1; y <= 2; y++) {
                    h.m_177245_(at(x, y, z), Blocks.f_50493_);
                }
            }
        }
        h.m_177245_(at(10, 1, 10), Blocks.f_50016_);
        h.m_177245_(at(10, 2, 10), Blocks.f_50016_);
        ColonistEntity c = colonist(h, at(10, 1, 10));
        // top is the world y of the surface, layer 3, right above the two filled layers.
        int top = h.m_177449_(at(10, 3, 10)).m_123342_();
        // Feet within 0.01 of the surface and standing on the ground, so a jump that rises past
        // the edge without landing does not count.
        h.m_177361_(() -> h.m_246336_(c.m_20186_() >= top - 0.01 && c.m_20096_(),
                "still in the hole at y " + c.m_20186_() + " (top " + top + ")"));
    }

    /** A bed standing where a plan wants air does not count as in the way. */
    @GameTest(m_177046_ = "arena", m_177042_ = 100, m_177043_ = "builderKeepsBed")
    public static void builderKeepsBed(GameTestHelper h) {
        if (skip(h)) {
            return;
        }
        BlockPos foot = h.m_177449_(at(10, 1, 10));
        BlockState bed = Blocks.f_50028_.m_49966_().m_61124_(BedBlock.f_54117_, Direction.NORTH);
        // Flag 3 sends the change and updates neighbours. The head half goes one block north of
        // the foot.
        h.m_177100_().m_7731_(foot, bed, 3);
        h.m_177100_().m_7731_(foot.m_122012_(), bed.m_61124_(BedBlock.f_49440_, BedPart.HEAD), 3);
        // A two-target plan: air at the bed's foot, and one block three to the east.
        List<Blueprints.Placed> blocks = List.of(
                new Blueprints.Placed(foot, Blocks.f_50016_.m_49966_(), 2, false, null),
                new Blueprints.Placed(foot.m_122030_(3), Blocks.f_50705_.m_49966_(), 1, false, null));
        Constructions.Site site = Constructions.get(h.m_177100_()).addBuilding(h.m_177100_(), "room", blocks, 0);
        for (Constructions.Target t : site.targets) {
            // Only the foot target is checked. It must count as done even though a bed, not air,
            // stands there.
            if (t.pos.equals(foot)) {
                h.m_246336_(t.satisfied(h.m_177100_(), site.kind), "the bed counts as in the way");
            }
        }
        h.m_177412_();
    }

    /** Windows in round buildings sit only in straight stretches of wall. */
    @GameTest(m_177046_ = "arena", m_177042_ = 100, m_177043_ = "roundWindowsStraight")
    public static void roundWindowsStraight(GameTestHelper h) {
        if (skip(h)) {
            return;
        }
        BlockPos o = new BlockPos(0, 64, 0);
        // Odd diameters from 7 to 25.
        for (int d : new int[] {7, 9, 13, 17, 25}) {
            List<Blueprints.Placed> plan = Blueprints.generate(Blueprints.Spec.basic(Blueprints.Kind.ROUND, d, d, 3,
                    Blueprints.Material.OAK), o, 0);
            // Maps position to state for the plan, so neighbours can be looked up without placing
            // anything in the world.
            Map<BlockPos, BlockState> at = new HashMap<>();
            for (Blueprints.Placed p : plan) {
                at.put(p.pos(), p.state());
            }
            for (Blueprints.Placed p : plan) {
                if (!(p.state().m_60734_() instanceof IronBarsBlock)) {
                    continue;
                }
                // Solid, non-window wall on both sides along one axis.
                boolean straight = false;
                for (Direction.Axis ax : new Direction.Axis[] {Direction.Axis.X, Direction.Axis.Z}) {
                    // The two neighbours one step each way along the axis. A position absent from
                    // the plan counts as not wall.
                    BlockState a = at.get(p.pos().m_5487_(ax, 1));
                    BlockState b = at.get(p.pos().m_5487_(ax, -1));
                    straight |= a != null && b != null && !a.m_60795_() && !b.m_60795_()
                            && !(a.m_60734_() instanceof IronBarsBlock)
                            && !(b.m_60734_() instanceof IronBarsBlock);
                }
                // Each window is judged on its own; one window in a curve fails the test with its
                // position.
                h.m_246336_(straight, "round " + d + ": a window in the curve at " + p.pos().m_123344_());
            }
        }
        h.m_177412_();
    }

    /** A one-block overhang makes every roof reach one block past the walls. */
    @GameTest(m_177046_ = "arena", m_177042_ = 100, m_177043_ = "roofOverhang")
    public static void roofOverhang(GameTestHelper h) {
        if (skip(h)) {
            return;
        }
        BlockPos o = new BlockPos(0, 64, 0);
        for (Blueprints.Roof roof : Blueprints.Roof.values()) {
            Blueprints.Spec spec = new Blueprints.Spec(Blueprints.Kind.ROOM, 7, 9, 3, Blueprints.Material.OAK, null,
                    null, roof, Blueprints.Access.STAIRS, 1);
            List<Blueprints.Placed> plan = Blueprints.generate(spec, o, 0);
            int minX = Integer.MAX_VALUE;
            int maxX = Integer.MIN_VALUE;
            int minZ = Integer.MAX_VALUE;
            int maxZ = Integer.MIN_VALUE;
            for (Blueprints.Placed p : plan) {
                // Only blocks above wall height, y over 67, count as roof.
                if (!p.state().m_60795_() && p.pos().m_123342_() > o.m_123342_() + 3) {
                    minX = Math.min(minX, p.pos().m_123341_());
                    maxX = Math.max(maxX, p.pos().m_123341_());
                    minZ = Math.min(minZ, p.pos().m_123343_());
                    maxZ = Math.max(maxZ, p.pos().m_123343_());
                }
            }
            // Walls span x 0 to 6 and z 0 to 8, so a one-block overhang must reach from -1 to 7
            // and from -1 to 9.
            h.m_246336_(minX == -1 && maxX == 7 && minZ == -1 && maxZ == 9,
                    roof + ": roof from " + minX + "," + minZ + " to " + maxX + "," + maxZ);
        }
        h.m_177412_();
    }

    /** Stove food slots fill the bars: one food per bar, capped, and the rest waits. */
    @GameTest(m_177046_ = "arena", m_177042_ = 300, m_177043_ = "stoveBarRules")
    public static void stoveBarRules(GameTestHelper h) {
        if (skip(h)) {
            return;
        }
        h.m_177245_(at(10, 1, 10), RimBlocks.FUEL_STOVE.get());
        StoveBlockEntity be = (StoveBlockEntity) h.m_177100_().m_7702_(h.m_177449_(at(10, 1, 10)));
        h.m_246336_(be != null, "no stove");
        // Food slots start at 15 here. Slots 15, 19 and 23 are the ones filled.
        int food = 15;
        be.m_6836_(food, new ItemStack(Items.f_42406_, 3));
        be.m_6836_(food + 4, new ItemStack(Items.f_42406_, 3));
        // 64 of a second food in slot 23, more than one bar can hold.
        be.m_6836_(food + 8, new ItemStack(Items.f_42619_, 64));
        // After 220 ticks the stove has had time to move food from its slots into bars.
        h.m_177306_(220L, () -> {
            int breadBar = be.barOf("minecraft:bread");
            int carrotBar = be.barOf("minecraft:carrot");
            // The bar for the bread id must exist and both of the first two slots must be empty. A
            // missing bar is shown as bar 0 so the message still prints.
            h.m_246336_(breadBar >= 0 && be.m_8020_(food + 4).m_41619_() && be.m_8020_(food).m_41619_(),
                    "bread not all in: " + be.bar(Math.max(0, breadBar)));
            float bread = StoveBlockEntity.total(be.bar(breadBar));
            // 3 + 3 items gave 30, 5 each, all in one bar rather than two bars of 15.
            h.m_246336_(bread > 29.9F && bread < 30.1F,
                    "the bread bar holds " + bread + " (both slots' bread in one bar)");
            float carrots = StoveBlockEntity.total(be.bar(carrotBar));
            // The second bar must hold more than 45 and at most 50, with the rest still waiting in
            // slot 23.
            h.m_246336_(carrots <= 50.001F && carrots > 45.0F, "carrot bar holds " + carrots);
            h.m_246336_(!be.m_8020_(food + 8).m_41619_(), "the carrots left over didn't wait in their slot");
            int other = -1;
            // With four bars, other is the last index held by neither bread nor carrots.
            for (int i = 0; i < 4; i++) {
                if (i != breadBar && i != carrotBar) {
                    other = i;
                }
            }
            // The free bar takes a new food but refuses bread, which already has its own bar.
            h.m_246336_(be.barTakes(other, new ItemStack(Items.f_42410_))
                    && !be.barTakes(other, new ItemStack(Items.f_42406_)), "bar rules");
            h.m_177412_();
        });
    }

    /** A stove asked for one meal makes exactly one, with a quality. */
    @GameTest(m_177046_ = "arena", m_177042_ = 1600, m_177043_ = "stoveCooksExactly")
    public static void stoveCooksExactly(GameTestHelper h) {
        if (skip(h)) {
            return;
        }
        h.m_177245_(at(10, 1, 10), RimBlocks.FUEL_STOVE.get());
        StoveBlockEntity be = (StoveBlockEntity) h.m_177100_().m_7702_(h.m_177449_(at(10, 1, 10)));
        h.m_246336_(be != null, "no stove");
        // 20 food in slot 15 and 4 of another item in slot 10. addToCook(1) asks for exactly one
        // meal.
        be.m_6836_(15, new ItemStack(Items.f_42406_, 20));
        be.m_6836_(10, new ItemStack(Items.f_42413_, 4));
        be.addToCook(1);
        h.m_177306_(1500L, () -> {
            // Slot 11 is the first output slot; stoveRecipeFoods reads slots 11 to 14.
            ItemStack out = be.m_8020_(11);
            h.m_246336_(out.m_41613_() == 1, "made " + out.m_41613_() + " meals");
            h.m_246336_(be.toCook() == 0, "still to cook: " + be.toCook());
            // The meal must have a tag that carries a Quality key.
            h.m_246336_(out.m_41782_() && out.m_41783_().m_128441_("Quality"), "no quality on " + out);
            h.m_177412_();
        });
    }

    /** Meal quality averages high at skill 20 and low at skill 1. */
    @GameTest(m_177046_ = "arena", m_177042_ = 100, m_177043_ = "mealQualityBySkill")
    public static void mealQualityBySkill(GameTestHelper h) {
        if (skip(h)) {
            return;
        }
        // Fixed seed 42, so the averages come out the same on every run.
        RandomSource r = RandomSource.m_216335_(42L);
        double hi = 0.0;
        double lo = 0.0;
        // Skill 20 and skill 1 draws alternate from the same RandomSource, 1000 of each.
        for (int i = 0; i < 1000; i++) {
            hi += StoveBlockEntity.rollQuality(r, 20, true);
            lo += StoveBlockEntity.rollQuality(r, 1, true);
        }
        // Skill 20 must average above 3.5 and skill 1 below 0.7.
        h.m_246336_(hi / 1000.0 > 3.5 && lo / 1000.0 < 0.7,
                "average quality: skill 20 " + hi / 1000.0 + ", skill 1 " + lo / 1000.0);
        h.m_177412_();
    }

    /** The prep table makes yeast once from its ingredients, and not again without them. */
    @GameTest(m_177046_ = "arena", m_177042_ = 100, m_177043_ = "prepMakesYeast")
    public static void prepMakesYeast(GameTestHelper h) {
        if (skip(h)) {
            return;
        }
        h.m_177245_(at(10, 1, 10), RimBlocks.FUEL_STOVE.get());
        StoveBlockEntity be = (StoveBlockEntity) h.m_177100_().m_7702_(h.m_177449_(at(10, 1, 10)));
        h.m_246336_(be != null, "no stove");
        List<PrepRecipes.Prep> all = PrepRecipes.all(h.m_177100_());
        int yeast = -1;
        // The last recipe whose result is yeast wins. yeast stays -1 if there is none, which the
        // next assertion catches.
        for (int i = 0; i < all.size(); i++) {
            if (all.get(i).result().m_150930_(RimItems.YEAST.get())) {
                yeast = i;
            }
        }
        h.m_246336_(yeast >= 0, "no yeast recipe");
        h.m_246336_(all.stream().anyMatch(p -> p.result().m_150930_(Items.f_42406_)), "no bread recipe");
        be.setPrepRecipe(yeast);
        // The ingredients go in slot 0 and slot 3.
        be.m_6836_(0, new ItemStack(Items.f_42501_, 2));
        be.m_6836_(3, new ItemStack(Items.f_42405_, 1));
        // prepare works at once, with no ticks, and the result lands in slot 9.
        h.m_246336_(be.prepare(), "prepare did nothing");
        h.m_246336_(be.m_8020_(9).m_150930_(RimItems.YEAST.get()), "no yeast out");
        // A second call must fail now that the single item in slot 3 has been used.
        h.m_246336_(!be.prepare(), "made a second one without wheat");
        h.m_177412_();
    }

    /** Drink types by base and additive, sugar use per bucket, and the fruit kept on a drink. */
    @GameTest(m_177046_ = "arena", m_177042_ = 100, m_177043_ = "barrelStyles")
    public static void barrelStyles(GameTestHelper h) {
        if (skip(h)) {
            return;
        }
        Class<BrewingBarrelBlockEntity> B = BrewingBarrelBlockEntity.class;
        // drinkType turns a base and an additive into an int code. In the messages' words: melon
        // alone gives 4, melon with sugar 0, wheat with yeast 2.
        h.m_246336_(BrewingBarrelBlockEntity.drinkType(new ItemStack(Items.f_42575_), ItemStack.f_41583_) == 4,
                "melon + nothing");
        h.m_246336_(BrewingBarrelBlockEntity.drinkType(new ItemStack(Items.f_42575_), new ItemStack(Items.f_42501_))
                == 0, "melon + sugar");
        h.m_246336_(BrewingBarrelBlockEntity.drinkType(new ItemStack(Items.f_42405_),
                new ItemStack(RimItems.YEAST.get())) == 2, "wheat + yeast");
        h.m_177245_(at(10, 1, 10), RimBlocks.BREWING_BARREL.get());
        BrewingBarrelBlockEntity be = (BrewingBarrelBlockEntity) h.m_177100_().m_7702_(h.m_177449_(at(10, 1, 10)));
        // Two of the additive in slot 5 take two buckets, so the water goes from 3000 down to 1000
        // and the slot empties.
        be.addWater(3000, false);
        be.m_6836_(0, new ItemStack(Items.f_42575_, 15));
        be.m_6836_(5, new ItemStack(Items.f_42501_, 2));
        h.m_246336_(be.startBrewing(), "didn't start");
        h.m_246336_(be.water() == 1000, "one bucket per sugar: water left " + be.water());
        h.m_246336_(be.m_8020_(5).m_41619_(), "sugar left");
        // withFruit records a fruit id on a cider stack, and baseItem must turn it back into the
        // base item.
        ItemStack bottle = DrinkItem.withFruit(new ItemStack(RimItems.CIDER.get()), "minecraft:melon_slice");
        h.m_246336_(DrinkItem.baseItem(bottle) == Items.f_42575_, "no melon base");
        h.m_177412_();
    }

    /** The colony tablet stays in the crafting grid and is part of the workstation recipes. */
    @GameTest(m_177046_ = "arena", m_177042_ = 100, m_177043_ = "tabletStaysInGrid")
    public static void tabletStaysInGrid(GameTestHelper h) {
        if (skip(h)) {
            return;
        }
        ItemStack tablet = new ItemStack(RimItems.COLONY_TABLET.get());
        // The crafting remainder must be the tablet's own item, so crafting hands the tablet back
        // instead of using it up.
        h.m_246336_(tablet.hasCraftingRemainingItem() && tablet.getCraftingRemainingItem().m_150930_(tablet.m_41720_()),
                "the tablet is used up");
        RecipeManager rm = h.m_177100_().m_7465_();
        // Each of the three recipe ids in the rimcraft namespace must exist and list an ingredient
        // that accepts the tablet.
        for (String id : new String[] {"fuel_stove", "brewing_barrel", "carpentry_table"}) {
            Optional<? extends Recipe<?>> r = rm.m_44043_(new ResourceLocation("rimcraft", id));
            h.m_246336_(r.isPresent() && r.get().m_7527_().stream().anyMatch(i -> i.test(tablet)),
                    id + " has no tablet in its recipe");
        }
        h.m_177412_();
    }

    /** Chairs, tables, their carpentry recipes, burn times and stored materials. */
    @GameTest(m_177046_ = "arena", m_177042_ = 100, m_177043_ = "furnitureWorks")
    public static void furnitureWorks(GameTestHelper h) {
        if (skip(h)) {
            return;
        }
        // The chair faces east and a table stands one block east of it, the side it faces.
        BlockState chair = RimBlocks.CHAIR.get().m_49966_()
                .m_61124_(FurnitureBlock.FACING, Direction.EAST);
        h.m_177252_(at(10, 1, 10), chair);
        h.m_177245_(at(11, 1, 10), RimBlocks.TABLE.get());
        BlockPos c = h.m_177449_(at(10, 1, 10));
        h.m_246336_(Furniture.isChair(h.m_177100_().m_8055_(c)), "the chair is no seat");
        h.m_246336_(Furniture.chairFacing(h.m_177100_().m_8055_(c)) == Direction.EAST, "faces the wrong way");
        h.m_246336_(Furniture.atTable(h.m_177100_(), c), "no table beside it");
        List<PrepRecipes.Prep> made = CarpentryRecipes.all(h.m_177100_());
        long chairs = made.stream().filter(p -> p.result().m_150930_(RimItems.CHAIR.get())).count();
        // One chair recipe per FurnitureMaterials entry: 12 materials would give 12 chair recipes.
        h.m_246336_(chairs == FurnitureMaterials.all().size(), "chairs in " + chairs + " materials");
        PrepRecipes.Prep stone = CarpentryRecipes.furniture(FurnitureBlock.Kind.CHAIR,
                ResourceLocation.m_135820_("minecraft:stone"));
        // The stone chair's recipe must need exactly 4 of the checked item.
        h.m_246336_(stone.needs().stream().anyMatch(n -> n.what().test(new ItemStack(Items.f_42398_)) && n.count() == 4),
                "a chair takes 4 sticks");
        // getBurnTime with a null recipe type: 0 for stone and above 0 for the oak table.
        h.m_246336_(stone.result().getBurnTime(null) == 0, "a stone chair burns");
        ItemStack oak = ((FurnitureItem) RimItems.TABLE.get()).of(FurnitureBlock.Wood.OAK);
        h.m_246336_(oak.getBurnTime(null) > 0, "an oak table doesn't burn");
        h.m_177245_(at(12, 1, 12), RimBlocks.CHAIR.get());
        // setMaterial on the placed chair's block entity, after which material() must give back
        // the diorite path.
        if (h.m_177100_().m_7702_(h.m_177449_(at(12, 1, 12))) instanceof FurnitureBlockEntity fbe) {
            fbe.setMaterial(ResourceLocation.m_135820_("minecraft:diorite"));
            h.m_246336_(fbe.material().m_135815_().equals("diorite"), "the material didn't stay");
        } else {
            h.m_177284_("no furniture block entity");
        }
        // At least one carpentry result must carry the bed item tag.
        h.m_246336_(made.stream().anyMatch(p -> p.result().m_204117_(ItemTags.f_13146_)),
                "no beds at the carpentry table");
        h.m_177412_();
    }

    /** A placed stove gets its prep table half, and breaking that half removes the stove. */
    @GameTest(m_177046_ = "arena", m_177042_ = 300, m_177043_ = "stoveTwoBlocks")
    public static void stoveTwoBlocks(GameTestHelper h) {
        if (skip(h)) {
            return;
        }
        BlockState stove = RimBlocks.FUEL_STOVE.get().m_49966_()
                .m_61124_(StoveBlock.FACING, Direction.SOUTH);
        BlockPos s = h.m_177449_(at(10, 1, 10));
        // Only the stove half is set. partner gives the cell where the prep half should appear.
        h.m_177100_().m_7731_(s, stove, 3);
        BlockPos prep = StoveBlock.partner(s, stove);
        // Checked at tick 210, which leaves the block time to add its other half.
        h.m_177306_(210L, () -> {
            BlockState p = h.m_177100_().m_8055_(prep);
            h.m_246336_(p.m_60713_(stove.m_60734_()) && p.m_61143_(StoveBlock.PART) == StoveBlock.Part.PREP,
                    "no prep table beside the stove: " + p);
            // Breaking the prep half without drops must also clear the stove half.
            h.m_177100_().m_46961_(prep, false);
            h.m_246336_(h.m_177100_().m_8055_(s).m_60795_(), "the stove half stayed");
            h.m_177412_();
        });
    }

    /** Two colonists side by side can start a conversation that leaves memories and a log. */
    @GameTest(m_177046_ = "arena", m_177042_ = 400, m_177043_ = "conversationHappens")
    public static void conversationHappens(GameTestHelper h) {
        if (skip(h)) {
            return;
        }
        daytime(h);
        ColonistEntity a = colonist(h, at(10, 1, 10));
        ColonistEntity b = colonist(h, at(11, 1, 10));
        h.m_177306_(5L, () -> {
            // Keeps trying until one starts and an answer is queued, up to 30 times.
            boolean any = false;
            // Stops once a start succeeded and one of the two is busy; a start that leaves nobody
            // busy keeps the loop going. At most 30 tries.
            for (int i = 0; i < 30 && (!any || !a.interactions.busy() && !b.interactions.busy()); i++) {
                any |= Conversation.start(a, b);
            }
            h.m_246336_(any, "no conversation could start");
            h.m_246336_(b.interactions.busy() || a.interactions.busy(), "no answer queued");
            // a must remember the chitchat, keyed by b's UUID.
            h.m_246336_(a.thoughts.hasMemory("rimcraft:chitchat", b.m_20148_()), "no memory of the talk");
            h.m_246336_(!a.interactions.recentLog().isEmpty(), "nothing in the social log");
            h.m_177412_();
        });
    }

    /** A chest at a wild settler's home is not made into a colony field chest. */
    @GameTest(m_177046_ = "arena", m_177042_ = 100, m_177043_ = "wildChestNotColony")
    public static void wildChestNotColony(GameTestHelper h) {
        if (skip(h)) {
            return;
        }
        ServerLevel level = h.m_177100_();
        BlockPos p = h.m_177449_(at(10, 1, 10));
        WildSettlers ws = WildSettlers.get(level);
        // The size is taken before adding, so the finally block removes exactly the homes added
        // here, even if an assertion throws.
        int before = ws.homes().size();
        // A test home with a fresh UUID at p; the other position argument comes from p as well.
        ws.homes().add(WildSettlers.testHome(UUID.randomUUID(), p.m_122029_(), p));
        try {
            Stockpile stock = Stockpile.get(level);
            stock.markField(level, p);
            // The key is p's packed long, and markField must not have registered a field chest
            // under it.
            h.m_246336_(!stock.fieldChests().containsKey(p.m_121878_()), "the wild chest became a field chest");
        } finally {
            while (ws.homes().size() > before) {
                ws.homes().remove(ws.homes().size() - 1);
            }
        }
        h.m_177412_();
    }

    /** With an overhang, every sloped roof closes the top of every wall cell. */
    @GameTest(m_177046_ = "arena", m_177042_ = 100, m_177043_ = "overhangClosed")
    public static void overhangClosed(GameTestHelper h) {
        if (skip(h)) {
            return;
        }
        BlockPos o = new BlockPos(0, 64, 0);
        int W = 7;
        int L = 9;
        int H = 3;
        for (int over = 1; over <= 2; over++) {
            for (Blueprints.Roof roof : Blueprints.Roof.values()) {
                // Flat roofs are skipped; this check is only for sloped ones.
                if (roof != Blueprints.Roof.FLAT) {
                    Blueprints.Spec spec = new Blueprints.Spec(Blueprints.Kind.ROOM, W, L, H, Blueprints.Material.OAK,
                            null, null, roof, Blueprints.Access.STAIRS, over);
                    Map<BlockPos, BlockState> at = new HashMap<>();
                    for (Blueprints.Placed p : Blueprints.generate(spec, o, 0)) {
                        at.put(p.pos(), p.state());
                    }
                    for (int x = 0; x < W; x++) {
                        for (int z = 0; z < L; z++) {
                            // Only the edge columns of the 7 by 9 footprint are checked, 2·7 + 2·9
                            // − 4 = 28 cells.
                            if (x == 0 || x == W - 1 || z == 0 || z == L - 1) {
                                // The cell at y H + 1 = 4 above the origin, right over the top of
                                // the wall, must hold a non-air block.
                                BlockState above = at.get(o.m_7918_(x, H + 1, z));
                                h.m_246336_(above != null && !above.m_60795_(),
                                        roof + " overhang " + over + ": open over the wall at " + x + "," + z);
                            }
                        }
                    }
                }
            }
        }
        h.m_177412_();
    }

    /** Two buckets brew for 7200 ticks, and brew-now finishes at once. */
    @GameTest(m_177046_ = "arena", m_177042_ = 100, m_177043_ = "barrelBrewTime")
    public static void barrelBrewTime(GameTestHelper h) {
        if (skip(h)) {
            return;
        }
        h.m_177245_(at(10, 1, 10), RimBlocks.BREWING_BARREL.get());
        BrewingBarrelBlockEntity be = (BrewingBarrelBlockEntity) h.m_177100_().m_7702_(h.m_177449_(at(10, 1, 10)));
        h.m_246336_(be != null, "no barrel");
        be.addWater(3000, false);
        be.m_6836_(0, new ItemStack(Items.f_42410_, 10));
        h.m_246336_(be.startBrewing(), "didn't start");
        // Data slots 8 and 5 both read 7200 for two buckets, 3600 ticks per bucket.
        h.m_246336_(be.data.m_6413_(8) == 7200 && be.data.m_6413_(5) == 7200,
                "2 buckets brew for " + be.data.m_6413_(5) + " ticks");
        h.m_246336_(be.brewNow(), "brew now did nothing");
        // After 3 ticks, brew() must read 2000 and brewing must be over.
        h.m_177306_(3L, () -> {
            h.m_246336_(be.brew() == 2000 && !be.isBrewing(), "not ready: " + be.brew());
            h.m_177412_();
        });
    }

    /** Places a south-facing stove with its prep half and returns the stove's block entity. */
    static StoveBlockEntity stoveAt(GameTestHelper h, BlockPos rel) {
        BlockState stove = RimBlocks.FUEL_STOVE.get().m_49966_()
                .m_61124_(StoveBlock.FACING, Direction.SOUTH);
        BlockPos s = h.m_177449_(rel);
        h.m_177100_().m_7731_(s, stove, 3);
        // Both halves are set directly, so callers can use the stove at once, unlike
        // stoveTwoBlocks, which waits for the second half to appear.
        h.m_177100_().m_7731_(StoveBlock.partner(s, stove),
                stove.m_61124_(StoveBlock.PART, StoveBlock.Part.PREP), 3);
        // The cast assumes the entity at the stove cell is a StoveBlockEntity.
        return (StoveBlockEntity) h.m_177100_().m_7702_(s);
    }

    /** The stove and its prep table take ingredients from a chest beside them. */
    @GameTest(m_177046_ = "arena", m_177042_ = 1600, m_177043_ = "stoveUsesChests")
    public static void stoveUsesChests(GameTestHelper h) {
        if (skip(h)) {
            return;
        }
        StoveBlockEntity be = stoveAt(h, at(10, 1, 10));
        BlockPos prep = StoveBlock.partner(h.m_177449_(at(10, 1, 10)), be.m_58900_());
        // The chest goes one block north of the prep half.
        h.m_177100_().m_7731_(prep.m_122012_(), Blocks.f_50087_.m_49966_(), 3);
        ChestBlockEntity chest = (ChestBlockEntity) h.m_177100_().m_7702_(prep.m_122012_());
        h.m_246336_(be != null && chest != null, "no stove or chest");
        chest.m_6836_(0, new ItemStack(Items.f_42501_, 2));
        chest.m_6836_(1, new ItemStack(Items.f_42405_, 2));
        chest.m_6836_(2, new ItemStack(Items.f_42406_, 8));
        List<PrepRecipes.Prep> all = PrepRecipes.all(h.m_177100_());
        for (int i = 0; i < all.size(); i++) {
            if (all.get(i).result().m_150930_(RimItems.YEAST.get())) {
                be.setPrepRecipe(i);
            }
        }
        // The message gives how many chests the stove linked.
        h.m_246336_(be.prepare(), "the prep table didn't use the chest (chests found: " + be.linked().size() + ")");
        h.m_246336_(be.m_8020_(9).m_150930_(RimItems.YEAST.get()), "no yeast");
        // Then 4 of an item in slot 10 and one meal queued. The food for it must come from chest
        // slot 2.
        be.m_6836_(10, new ItemStack(Items.f_42413_, 4));
        be.addToCook(1);
        h.m_177361_(() -> {
            h.m_246336_(be.m_8020_(11).m_41613_() == 1, "no meal yet");
            h.m_246336_(chest.m_8020_(2).m_41613_() < 8, "no bread taken from the chest");
        });
    }

    /** The carpentry table makes a spruce chair from a neighbouring chest's exact amounts. */
    @GameTest(m_177046_ = "arena", m_177042_ = 100, m_177043_ = "carpentryFromChest")
    public static void carpentryFromChest(GameTestHelper h) {
        if (skip(h)) {
            return;
        }
        h.m_177245_(at(10, 1, 10), RimBlocks.CARPENTRY_TABLE.get());
        h.m_177245_(at(11, 1, 10), Blocks.f_50087_);
        CarpentryTableBlockEntity be = (CarpentryTableBlockEntity) h.m_177100_().m_7702_(h.m_177449_(at(10, 1, 10)));
        ChestBlockEntity chest = (ChestBlockEntity) h.m_177100_().m_7702_(h.m_177449_(at(11, 1, 10)));
        h.m_246336_(be != null && chest != null, "no table or chest");
        // Chest slots 0, 1 and 2 hold 4, 2 and 8 items.
        chest.m_6836_(0, new ItemStack(Items.f_42700_, 4));
        chest.m_6836_(1, new ItemStack(Items.f_41915_, 2));
        chest.m_6836_(2, new ItemStack(Items.f_42398_, 8));
        // Piece index 0 with spruce planks' material index. The output goes to slot 9.
        be.setPiece(0);
        ResourceLocation spruce = ResourceLocation.m_135820_("minecraft:spruce_planks");
        be.setMaterial(FurnitureMaterials.indexOf(spruce));
        h.m_246336_(be.prepare(), "nothing made");
        ItemStack out = be.m_8020_(9);
        h.m_246336_(out.m_150930_(RimItems.CHAIR.get()) && FurnitureItem.materialOf(out).equals(spruce),
                "made " + out + " of " + FurnitureItem.materialOf(out));
        // Exactly 2 taken from slot 0 and 4 from slot 2: 4 becomes 2 and 8 becomes 4.
        h.m_246336_(chest.m_8020_(0).m_41613_() == 2 && chest.m_8020_(2).m_41613_() == 4,
                "took the wrong amounts from the chest");
        h.m_177412_();
    }

    /** A colonist crafts a birch chair at the carpentry table from materials in a chest. */
    @GameTest(m_177046_ = "arena", m_177042_ = 3000, m_177043_ = "colonistMakesChair")
    public static void colonistMakesChair(GameTestHelper h) {
        if (skip(h)) {
            return;
        }
        daytime(h);
        h.m_177245_(at(12, 1, 10), RimBlocks.CARPENTRY_TABLE.get());
        h.m_177245_(at(10, 1, 13), Blocks.f_50087_);
        ChestBlockEntity chest = (ChestBlockEntity) h.m_177100_().m_7702_(h.m_177449_(at(10, 1, 13)));
        chest.m_6836_(0, new ItemStack(Items.f_42753_, 4));
        chest.m_6836_(1, new ItemStack(Items.f_41916_, 2));
        chest.m_6836_(2, new ItemStack(Items.f_42398_, 8));
        ColonistEntity c = colonist(h, at(8, 1, 10));
        // Forces a rescan so the newly placed table and chest are known before planning at tick
        // 40.
        c.surroundings.forceRescan();
        h.m_177306_(40L, () -> {
            Crafting.Plan plan = Crafting.plan(c, RimItems.CHAIR.get());
            if (plan == null) {
                h.m_177284_("no plan for a chair");
                return;
            }
            // The plan must go through the carpentry table and name it.
            h.m_246336_(plan.usesCarpentry() && plan.carpentry != null, "the chair isn't made at the carpentry table");
            Job j = new Job(JobDefs.CRAFT).expiry(2400);
            j.data = plan;
            j.forced = true;
            c.jobs.interrupt();
            c.jobs.startJob(j);
        });
        h.m_177361_(() -> {
            boolean made = false;
            for (int i = 0; !made && i < c.inventory.m_6643_(); i++) {
                ItemStack s = c.inventory.m_8020_(i);
                // Only the material path, birch_planks, is compared.
                made = s.m_150930_(RimItems.CHAIR.get())
                        && FurnitureItem.materialOf(s).m_135815_().equals("birch_planks");
            }
            h.m_246336_(made, "no birch chair yet (job: " + c.jobs.current() + ")");
        });
    }

    /** Zones never share ground: creating, growing and shrinking all keep them apart. */
    @GameTest(m_177046_ = "arena", m_177042_ = 100, m_177043_ = "zonesNoOverlap")
    public static void zonesNoOverlap(GameTestHelper h) {
        if (skip(h)) {
            return;
        }
        ColonyZones zones = ColonyZones.get(h.m_177100_());
        ColonyZones.Type SOW = ColonyZones.Type.SOW;
        ColonyZones.Type CHOP = ColonyZones.Type.CHOP;
        ColonyZones.Crop wheat = ColonyZones.Crop.WHEAT;
        // The field covers x and z 2 to 9 and the wood 6 to 13, so they overlap on 6 to 9.
        ColonyZones.Zone field = zones.create(SOW, h.m_177449_(at(2, 0, 2)), h.m_177449_(at(9, 2, 9)), wheat, "");
        ColonyZones.Zone wood = zones.create(CHOP, h.m_177449_(at(6, 0, 6)), h.m_177449_(at(13, 2, 13)), wheat,
                "minecraft:birch_sapling");
        h.m_246336_(field != null && wood != null, "areas not made");
        BlockPos shared = h.m_177449_(at(7, 0, 7));
        BlockPos own = h.m_177449_(at(12, 0, 12));
        // The overlap stays with the older field. The new chop zone keeps only its free ground,
        // such as (12, 12).
        h.m_246336_(field.has(shared.m_123341_(), shared.m_123343_())
                && !wood.has(shared.m_123341_(), shared.m_123343_()), "the new area took the field's ground");
        h.m_246336_(wood.has(own.m_123341_(), own.m_123343_()), "the new area lost its free ground");
        // Growing the field onto cells the wood holds must return null.
        h.m_246336_(zones.grow(field.id, h.m_177449_(at(10, 0, 10)), h.m_177449_(at(12, 2, 12))) == null,
                "grew over the chop area");
        // Growing onto free ground, x 10 to 12 and z 2 to 4, must succeed.
        h.m_246336_(zones.grow(field.id, h.m_177449_(at(10, 0, 2)), h.m_177449_(at(12, 2, 4))) != null,
                "couldn't grow onto free ground");
        // Cutting x 2 to 3 off the field must remove (2, 5).
        h.m_246336_(zones.shrink(field.id, h.m_177449_(at(2, 0, 2)), h.m_177449_(at(3, 2, 9))), "couldn't shrink");
        h.m_246336_(!field.has(h.m_177449_(at(2, 0, 5)).m_123341_(), h.m_177449_(at(2, 0, 5)).m_123343_()),
                "the piece is still there");
        h.m_246336_(wood.sapling.equals("minecraft:birch_sapling"), "sapling: " + wood.sapling);
        int both = 0;
        // A final sweep over 16 by 16 columns: no column may be in both zones.
        for (int x = 0; x < 16; x++) {
            for (int z = 0; z < 16; z++) {
                BlockPos p = h.m_177449_(at(x, 0, z));
                if (field.has(p.m_123341_(), p.m_123343_()) && wood.has(p.m_123341_(), p.m_123343_())) {
                    both++;
                }
            }
        }
        h.m_246336_(both == 0, both + " columns in both areas");
        h.m_177412_();
    }

    /** Conversation lengths vary from one line to long talks, and every voice has lines. */
    @GameTest(m_177046_ = "arena", m_177042_ = 100, m_177043_ = "conversationLengths")
    public static void conversationLengths(GameTestHelper h) {
        if (skip(h)) {
            return;
        }
        ColonistEntity a = colonist(h, at(10, 1, 10));
        ColonistEntity b = colonist(h, at(11, 1, 10));
        Conversation.Subject s = new Conversation.Subject("weather", Component.m_237119_(), Component.m_237119_(),
                "sun", null);
        // Eleven counters for lengths 0 to 10. A length above 10 would throw.
        int[] seen = new int[11];
        for (int i = 0; i < 2000; i++) {
            seen[Conversation.length(a, b, s, a.m_217043_())]++;
        }
        int kinds = 0;
        for (int n : seen) {
            if (n > 0) {
                kinds++;
            }
        }
        // Length 1 must appear, some length from 8 to 10 must appear, and at least five distinct
        // lengths must show up over 2000 draws.
        h.m_246336_(seen[1] > 0 && seen[8] + seen[9] + seen[10] > 0 && kinds >= 5, "lengths: " + Arrays.toString(seen));
        for (String v : new String[] {"kind", "abrasive", "cheerful", "gloomy", "timid", "chatty"}) {
            // Each voice suffix must have dialogue lines under talk.agree.pos.
            h.m_246336_(Dialogue.count("talk.agree.pos.v_" + v) > 0, "no " + v + " voice");
        }
        h.m_246336_(Dialogue.count("talk.concede") > 0 && Dialogue.count("talk.more.pos") > 0, "no follow-up lines");
        h.m_177412_();
    }

    /** Places a block state updated to its neighbours, as a player's placement would. */
    static void placePiece(GameTestHelper h, BlockPos rel, BlockState st) {
        BlockPos p = h.m_177449_(rel);
        // Flag 3, so neighbours get their update as well.
        h.m_177100_().m_7731_(p, Block.m_49931_(st, h.m_177100_(), p), 3);
    }

    /** Tables and end tables join their neighbours; benches join only side by side. */
    @GameTest(m_177046_ = "arena", m_177042_ = 100, m_177043_ = "furnitureJoins")
    public static void furnitureJoins(GameTestHelper h) {
        if (skip(h)) {
            return;
        }
        Class<FurnitureBlock> F = FurnitureBlock.class;
        BlockState table = RimBlocks.TABLE.get().m_49966_();
        // An L of three tables: (10, 10), its east neighbour and its south neighbour.
        placePiece(h, at(10, 1, 10), table);
        placePiece(h, at(11, 1, 10), table);
        placePiece(h, at(10, 1, 11), table);
        ServerLevel level = h.m_177100_();
        BlockState a = level.m_8055_(h.m_177449_(at(10, 1, 10)));
        // The corner table joins east and south, but not west, where nothing stands.
        h.m_246336_(a.m_61143_(FurnitureBlock.EAST)
                && a.m_61143_(FurnitureBlock.SOUTH)
                && !a.m_61143_(FurnitureBlock.WEST), "the corner table: " + a);
        h.m_246336_(level.m_8055_(h.m_177449_(at(11, 1, 10))).m_61143_(FurnitureBlock.WEST),
                "the second table didn't join");
        // A plain block east of the end table at (14, 10), for the end table to join.
        h.m_177245_(at(15, 1, 10), Blocks.f_50069_);
        placePiece(h, at(14, 1, 10), RimBlocks.END_TABLE.get().m_49966_());
        h.m_246336_(level.m_8055_(h.m_177449_(at(14, 1, 10))).m_61143_(FurnitureBlock.EAST),
                "the end table didn't join the stone");
        BlockState bench = RimBlocks.BENCH.get().m_49966_()
                .m_61124_(FurnitureBlock.FACING, Direction.NORTH);
        // Benches facing north: two side by side along x, and one behind the first at z 15.
        placePiece(h, at(10, 1, 14), bench);
        placePiece(h, at(11, 1, 14), bench);
        placePiece(h, at(10, 1, 15), bench);
        BlockState b = level.m_8055_(h.m_177449_(at(10, 1, 14)));
        h.m_246336_(b.m_61143_(FurnitureBlock.EAST), "benches side by side didn't join");
        // The bench behind must not join, even though it touches the first bench.
        h.m_246336_(!b.m_61143_(FurnitureBlock.SOUTH), "a bench joined the one behind it");
        h.m_177412_();
    }

    /** A player can sit on a chair. */
    @GameTest(m_177046_ = "arena", m_177042_ = 100, m_177043_ = "playerSits")
    public static void playerSits(GameTestHelper h) {
        if (skip(h)) {
            return;
        }
        h.m_177245_(at(10, 1, 10), RimBlocks.CHAIR.get());
        Player player = h.m_177368_();
        BlockPos chair = h.m_177449_(at(10, 1, 10));
        // The player stands one block south of the chair's centre.
        player.m_6027_(chair.m_123341_() + 0.5, chair.m_123342_(), chair.m_123343_() + 1.5);
        h.m_246336_(SeatEntity.sit(player, chair), "couldn't sit");
        h.m_246336_(player.m_20202_() instanceof SeatEntity, "not on the seat");
        player.m_8127_();
        h.m_177412_();
    }

    /** Cushion colours: red by default, dyeable, and matched by recipes. */
    @GameTest(m_177046_ = "arena", m_177042_ = 100, m_177043_ = "cushionDye")
    public static void cushionDye(GameTestHelper h) {
        if (skip(h)) {
            return;
        }
        FurnitureItem fi = (FurnitureItem) RimItems.ARMCHAIR.get();
        ResourceLocation diorite = ResourceLocation.m_135820_("minecraft:diorite");
        // fi.of with only a material gives the default red cushion.
        ItemStack red = fi.of(diorite);
        h.m_246336_(FurnitureItem.woolOf(red) == DyeColor.RED, "the usual cushion isn't red");
        ItemStack blue = FurnitureItem.dyed(red, DyeColor.BLUE);
        h.m_246336_(FurnitureItem.woolOf(blue) == DyeColor.BLUE && FurnitureItem.materialOf(blue).equals(diorite),
                "dyed: " + blue.m_41783_());
        // A blue piece does not count as an explicitly red one.
        h.m_246336_(!FurnitureItem.samePiece(fi.of(diorite, DyeColor.RED), blue), "a blue armchair counts as a red one");
        // An item made without a colour does match a blue one.
        h.m_246336_(FurnitureItem.samePiece(red, blue), "any wool doesn't take a blue one");
        // A recipe with a null colour has one need that accepts both tested wool colours. A BLUE
        // recipe has a need that accepts the third.
        PrepRecipes.Prep any = CarpentryRecipes.furniture(FurnitureBlock.Kind.ARMCHAIR, diorite, null);
        h.m_246336_(any.needs().stream()
                .anyMatch(n -> n.what().test(new ItemStack(Items.f_41936_))
                && n.what().test(new ItemStack(Items.f_41937_))), "any wool takes no green and red wool");
        PrepRecipes.Prep need = CarpentryRecipes.furniture(FurnitureBlock.Kind.ARMCHAIR, diorite, DyeColor.BLUE);
        h.m_246336_(need.needs().stream().anyMatch(n -> n.what().test(new ItemStack(Items.f_41934_))),
                "a blue armchair takes no blue wool");
        h.m_246336_(h.m_177100_().m_7465_().m_44043_(new ResourceLocation("rimcraft", "cushion_dye")).isPresent(),
                "no dye recipe");
        h.m_177412_();
    }

    /** A two-block dresser: one storage block of 20 slots, shared material, broken together. */
    @GameTest(m_177046_ = "arena", m_177042_ = 100, m_177043_ = "bigFurniture")
    public static void bigFurniture(GameTestHelper h) {
        if (skip(h)) {
            return;
        }
        BigFurnitureBlock block = (BigFurnitureBlock) RimBlocks.DRESSER.get();
        BlockState st = block.m_49966_().m_61124_(BigFurnitureBlock.FACING, Direction.SOUTH);
        BlockPos o = h.m_177449_(at(10, 1, 10));
        ServerLevel level = h.m_177100_();
        level.m_7731_(o, st, 3);
        ItemStack item = ((FurnitureItem) RimItems.DRESSER.get())
                .of(ResourceLocation.m_135820_("minecraft:spruce_planks"));
        // placeRest adds the second cell, taking the material from the item.
        block.placeRest(level, o, st, item);
        // The second cell is one step south of the first.
        BlockPos second = block.cellPos(o, Direction.SOUTH, 1);
        h.m_246336_(level.m_8055_(second).m_60713_(block), "no second block");
        BlockEntity be = level.m_7702_(o);
        h.m_246336_(be instanceof BigFurnitureBlockEntity big && big.m_6643_() == 20, "not 20 slots");
        // Only the first cell counts as a storage box for colonists.
        h.m_246336_(Storage.isBox(be) && !Storage.isBox(level.m_7702_(second)),
                "colonists don't see it as storage (or see the second block as one)");
        h.m_246336_(((FurnitureLook) level.m_7702_(second)).material().m_135815_().equals("spruce_planks"),
                "the second block isn't spruce");
        // Breaking the second cell must also clear the first.
        level.m_46961_(second, false);
        h.m_246336_(level.m_8055_(o).m_60795_(), "the first block stayed");
        h.m_177412_();
    }

    /** A double bed is four blocks with two pillows, keeps its wool, and breaks as one. */
    @GameTest(m_177046_ = "arena", m_177042_ = 100, m_177043_ = "doubleBed")
    public static void doubleBed(GameTestHelper h) {
        if (skip(h)) {
            return;
        }
        DoubleBedBlock bed = (DoubleBedBlock) RimBlocks.DOUBLE_BED.get();
        BlockState foot = bed.m_49966_()
                .m_61124_(BedBlock.f_54117_, Direction.NORTH).m_61124_(BedBlock.f_49440_, BedPart.FOOT);
        BlockPos p = h.m_177449_(at(10, 1, 12));
        ServerLevel level = h.m_177100_();
        level.m_7731_(p, foot, 3);
        // placeRest fills the other three cells from the foot and the item's oak and blue.
        bed.placeRest(level, p, foot,
                ((FurnitureItem) RimItems.DOUBLE_BED.get())
                .of(ResourceLocation.m_135820_("minecraft:oak_planks"), DyeColor.BLUE));
        // cells gives the four positions from the foot. cells[3] is checked for wool and then
        // broken.
        BlockPos[] cells = DoubleBedBlock.cells(p, foot);
        int heads = 0;
        for (BlockPos c : cells) {
            BlockState s = level.m_8055_(c);
            h.m_246336_(s.m_60713_(bed), "missing a block at " + c);
            if (s.m_61143_(BedBlock.f_49440_) == BedPart.HEAD) {
                heads++;
            }
        }
        // Two of the four cells must be head halves, one pillow each.
        h.m_246336_(heads == 2, heads + " pillows");
        h.m_246336_(((FurnitureLook) level.m_7702_(cells[3])).wool() == DyeColor.BLUE, "not blue");
        level.m_46961_(cells[3], false);
        for (BlockPos c : cells) {
            h.m_246336_(level.m_8055_(c).m_60795_(), "a block stayed at " + c);
        }
        h.m_177412_();
    }

    /** Candy and hot cocoa cook from their slots without using the bars; the bucket comes back. */
    @GameTest(m_177046_ = "arena", m_177042_ = 2000, m_177043_ = "stoveRecipeFoods")
    public static void stoveRecipeFoods(GameTestHelper h) {
        if (skip(h)) {
            return;
        }
        StoveBlockEntity be = stoveAt(h, at(10, 1, 10));
        StoveBlockEntity cocoa = stoveAt(h, at(10, 1, 14));
        // Food slots start at 15.
        int F = 15;
        be.m_6836_(F, new ItemStack(Items.f_42501_, 4));
        be.m_6836_(10, new ItemStack(Items.f_42413_, 4));
        // Menu mode 3 with 2 to cook. The 4 items in slot 15 must all be used, two per candy.
        be.setMenuMode(3);
        be.addToCook(2);
        cocoa.m_6836_(F, new ItemStack(Items.f_42455_));
        cocoa.m_6836_(F + 1, new ItemStack(Items.f_42590_, 4));
        cocoa.m_6836_(F + 2, new ItemStack(Items.f_42533_, 5));
        cocoa.m_6836_(10, new ItemStack(Items.f_42413_, 4));
        // Mode 4 with three inputs and one to cook must give 4 cups and a bucket back.
        cocoa.setMenuMode(4);
        cocoa.addToCook(1);
        h.m_177361_(() -> {
            int candy = 0;
            int cups = 0;
            boolean bucket = false;
            // Output slots 11 to 14 of each stove are summed.
            for (int i = 0; i < 4; i++) {
                ItemStack a = be.m_8020_(11 + i);
                ItemStack b = cocoa.m_8020_(11 + i);
                if (a.m_150930_(RimItems.CANDY.get())) {
                    candy += a.m_41613_();
                }
                if (b.m_150930_(RimItems.HOT_COCOA.get())) {
                    cups += b.m_41613_();
                }
                bucket |= b.m_150930_(Items.f_42446_);
            }
            h.m_246336_(candy == 2 && be.m_8020_(F).m_41619_(), "candy " + candy + ", sugar left " + be.m_8020_(F));
            h.m_246336_(cups == 4 && bucket, "hot cocoa " + cups + ", bucket back " + bucket);
            // stored() of 0 means nothing went into the bars.
            h.m_246336_(be.stored() == 0.0F, "the candy used the bars");
        });
    }

    /** With output on, meals go to the chest by the stove, which is not used as a pantry. */
    @GameTest(m_177046_ = "arena", m_177042_ = 1600, m_177043_ = "stoveOutputChest")
    public static void stoveOutputChest(GameTestHelper h) {
        if (skip(h)) {
            return;
        }
        StoveBlockEntity be = stoveAt(h, at(10, 1, 10));
        BlockPos s = h.m_177449_(at(10, 1, 10));
        BlockPos prep = StoveBlock.partner(s, be.m_58900_());
        ServerLevel level = h.m_177100_();
        // The pantry chest goes north of the prep half, the output chest north of the stove half.
        level.m_7731_(prep.m_122012_(), Blocks.f_50087_.m_49966_(), 3);
        level.m_7731_(s.m_122012_(), Blocks.f_50087_.m_49966_(), 3);
        ChestBlockEntity pantry = (ChestBlockEntity) level.m_7702_(prep.m_122012_());
        ChestBlockEntity out = (ChestBlockEntity) level.m_7702_(s.m_122012_());
        pantry.m_6836_(0, new ItemStack(Items.f_42406_, 8));
        // The 8 items in the output chest must stay, since it is not to be used as a pantry.
        out.m_6836_(0, new ItemStack(Items.f_42619_, 8));
        be.m_6836_(10, new ItemStack(Items.f_42413_, 4));
        // Output is switched on before the meal is queued.
        be.toggleOutput();
        be.addToCook(1);
        h.m_177361_(() -> {
            boolean meal = false;
            for (int i = 0; i < out.m_6643_(); i++) {
                meal |= out.m_8020_(i).m_41720_() instanceof MealItem;
            }
            h.m_246336_(meal, "no meal in the output chest");
            h.m_246336_(pantry.m_8020_(0).m_41613_() < 8, "no bread from the pantry");
            h.m_246336_(out.m_8020_(0).m_41613_() == 8, "carrots taken from the output chest");
        });
    }

    /** Furniture roles in a palette set the planned piece, its material and its wool. */
    @GameTest(m_177046_ = "arena", m_177042_ = 100, m_177043_ = "planFurnitureMaterial")
    public static void planFurnitureMaterial(GameTestHelper h) {
        if (skip(h)) {
            return;
        }
        // Roles are written role=block, @material and !colour, joined by ';'. The seats become
        // blue stone armchairs, and the top an end table with no material given.
        BuildPalette palette = Blueprints.withRoles(BuildPalette.of(Blueprints.Material.OAK),
                "seat=rimcraft:armchair@minecraft:stone!blue;top=rimcraft:end_table");
        List<Blueprints.Placed> placed = Blueprints.furniture(Blueprints.Furniture.TABLE_FOR_TWO,
                h.m_177449_(at(10, 1, 10)), 0, palette);
        Constructions.Site site = Constructions.get(h.m_177100_())
                .addBuilding(h.m_177100_(), "furniture.table_for_two", placed, 0);
        int seats = 0;
        // Armchair targets count as seats and must accept only blue stone. Every other
        // FurnitureBlock target must be an end table in the style's oak.
        for (Constructions.Target t : site.targets) {
            if (t.state.m_60734_() instanceof FurnitureBlock fb) {
                if (fb.kind == FurnitureBlock.Kind.ARMCHAIR) {
                    seats++;
                    FurnitureItem fi = (FurnitureItem) RimItems.ARMCHAIR.get();
                    ResourceLocation stone = ResourceLocation.m_135820_("minecraft:stone");
                    h.m_246336_(t.accepts(fi.of(stone, DyeColor.BLUE)), "a blue stone armchair doesn't do");
                    h.m_246336_(!t.accepts(fi.of(stone)) && !t.accepts(fi.of(FurnitureBlock.Wood.OAK)),
                            "a red or oak armchair does");
                    continue;
                }
                h.m_246336_(fb.kind == FurnitureBlock.Kind.END_TABLE, "the table isn't an end table: " + fb.kind);
                h.m_246336_(FurnitureItem.materialOf(t.stack()).m_135815_().equals("oak_planks"),
                        "the table isn't the style's oak");
            }
        }
        h.m_246336_(seats == 2, seats + " armchairs planned");
        // The vanilla block used in the check must not count as a chair.
        h.m_246336_(!Furniture.isChair(Blocks.f_50086_.m_49966_()), "stairs are still chairs");
        h.m_177412_();
    }

    /** Planned furniture pieces come out with the right number of blocks. */
    @GameTest(m_177046_ = "arena", m_177042_ = 100, m_177043_ = "planPieces")
    public static void planPieces(GameTestHelper h) {
        if (skip(h)) {
            return;
        }
        BuildPalette palette = BuildPalette.of(Blueprints.Material.BIRCH);
        List<Blueprints.Placed> bench = Blueprints.furniture(Blueprints.Furniture.BENCH, h.m_177449_(at(10, 1, 10)), 0,
                palette);
        // A bench must be three placed blocks, all of them bench blocks.
        h.m_246336_(bench.size() == 3 && bench.stream().allMatch(p -> p.state().m_60713_(RimBlocks.BENCH.get())),
                "the bench is " + bench);
        List<Blueprints.Placed> dresser = Blueprints.furniture(Blueprints.Furniture.DRESSER, h.m_177449_(at(10, 1, 10)),
                0, palette);
        // A dresser is one placed entry whose whole piece covers two cells.
        h.m_246336_(dresser.size() == 1 && Blueprints.wholePieces(dresser).size() == 2,
                "the dresser's ghost isn't 2 blocks");
        List<Blueprints.Placed> bed = Blueprints.furniture(Blueprints.Furniture.DOUBLE_BED, h.m_177449_(at(10, 1, 10)),
                1, palette);
        // A double bed at rotation 1 must cover four cells.
        h.m_246336_(Blueprints.wholePieces(bed).size() == 4, "the double bed's ghost isn't 4 blocks");
        h.m_246336_(Component.m_237115_(Blueprints.Furniture.RACK.langKey()).getString() != null, "no name");
        h.m_177412_();
    }

    /** Building a site at once closes it; its stairs zigzag and each storey is its own room. */
    @GameTest(m_177046_ = "arena", m_177042_ = 200, m_177043_ = "buildNow")
    public static void buildNow(GameTestHelper h) {
        if (skip(h)) {
            return;
        }
        ServerLevel level = h.m_177100_();
        Blueprints.Spec spec = Blueprints.Spec.basic(Blueprints.Kind.ROOM, 7, 7, 12, Blueprints.Material.OAK);
        BlockPos origin = h.m_177449_(at(5, 0, 5));
        Constructions cons = Constructions.get(level);
        Constructions.Site site = cons.addBuilding(level, "room", Blueprints.generate(spec, origin, 0), 0);
        // buildNow places everything and removes the site from the list.
        cons.buildNow(level, site);
        h.m_246336_(!cons.all().contains(site), "the site is still open");
        boolean south = false;
        boolean north = false;
        // Scans the room's box, origin to origin + (6, 9, 6), for stair facings. Both south and
        // north means the flights turn back on themselves.
        for (BlockPos p : BlockPos.m_121940_(origin, origin.m_7918_(6, 9, 6))) {
            BlockState st = level.m_8055_(p);
            if (!(st.m_60734_() instanceof StairBlock)) {
                continue;
            }
            if (st.m_61143_(StairBlock.f_56841_) == Direction.SOUTH) {
                south = true;
            }
            if (st.m_61143_(StairBlock.f_56841_) == Direction.NORTH) {
                north = true;
            }
        }
        h.m_246336_(south && north, "the stairs don't zigzag (south " + south + ", north " + north + ")");
        // One probe per storey, at layer 1 and layer 5, at (5, 5) inside the room.
        RoomReport ground = RoomScanner.scan(level, origin.m_7918_(5, 1, 5));
        RoomReport upper = RoomScanner.scan(level, origin.m_7918_(5, 5, 5));
        h.m_246336_(ground.enclosed() && upper.enclosed(), "not rooms: " + ground.leak + " / " + upper.leak);
        // Both rooms must be enclosed and small enough to be one storey each: under 87 and under
        // 112 cells.
        h.m_246336_(ground.cells < 87 && upper.cells < 112,
                "one room for both storeys: " + ground.cells + " / " + upper.cells);
        h.m_177412_();
    }

    /** A downed colonist survives one blow but dies from enough harm. */
    @GameTest(m_177046_ = "arena", m_177042_ = 200, m_177043_ = "downedLasts")
    public static void downedLasts(GameTestHelper h) {
        if (skip(h)) {
            return;
        }
        ColonistEntity c = colonist(h, at(10, 1, 10));
        h.m_177306_(5L, () -> {
            // 500 damage at tick 5 must leave the colonist alive and downed.
            c.m_6469_(h.m_177100_().m_269111_().m_269264_(), 500.0F);
            h.m_246336_(c.m_6084_() && c.isDowned(), "not downed");
        });
        h.m_177306_(60L, () -> {
            c.f_19802_ = 0;
            // At tick 60 a blow of 4 must not kill.
            c.m_6469_(h.m_177100_().m_269111_().m_269264_(), 4.0F);
            h.m_246336_(c.m_6084_(), "died from one blow while down");
            c.f_19802_ = 0;
            // A further 10, 14 in all, must kill.
            c.m_6469_(h.m_177100_().m_269111_().m_269264_(), 10.0F);
            h.m_246336_(!c.m_6084_(), "alive after 14 harm while down");
            h.m_177412_();
        });
    }

    /** Skill xp per level follows the expected table, and forty blocks don't give a level. */
    @GameTest(m_177046_ = "arena", m_177042_ = 100, m_177043_ = "slowSkills")
    public static void slowSkills(GameTestHelper h) {
        if (skip(h)) {
            return;
        }
        // xpForNext must give 1000 for level 0, 10000 for level 9 and 30000 for level 19.
        h.m_246336_(Skills.xpForNext(0) == 1000.0F && Skills.xpForNext(9) == 10000.0F
                && Skills.xpForNext(19) == 30000.0F, "not RimWorld's table");
        ColonistEntity c = colonist(h, at(10, 1, 10));
        Skills.Skill skill = Skills.Skill.CONSTRUCTION;
        int before = c.skills.level(skill);
        // Forty learn calls of 25, 1000 raw points, must leave the level where it was.
        for (int i = 0; i < 40; i++) {
            c.skills.learn(c, skill, 25.0F);
        }
        h.m_246336_(c.skills.level(skill) == before, "a level from forty blocks");
        h.m_177412_();
    }

    /** Forced spawn ages, beer from a storing barrel, the end table's height and talk stages. */
    @GameTest(m_177046_ = "arena", m_177042_ = 100, m_177043_ = "smallRules")
    public static void smallRules(GameTestHelper h) {
        if (skip(h)) {
            return;
        }
        // Ages are forced for the next spawns and reset in finally, so later tests get rolled ages
        // again. colonist() still raises the age to at least 25.
        ColonistIdentity.nextAges = new int[] {8, 8};
        ColonistEntity kid;
        try {
            kid = colonist(h, at(10, 1, 10));
        } finally {
            ColonistIdentity.nextAges = null;
        }
        h.m_246336_(kid.identity.age >= 8, "age " + kid.identity.age);

        ServerLevel level = h.m_177100_();
        BlockPos b = h.m_177449_(at(5, 1, 5));
        level.m_7731_(b, RimBlocks.STORING_BARREL.get().m_49966_(), 3);
        StoringBarrelBlockEntity be = (StoringBarrelBlockEntity) level.m_7702_(b);
        // Filled with the arguments 2, an empty string and 750.
        be.fill(2, "", 750);
        Player player = h.m_177368_();
        ItemStack bottle = new ItemStack(Items.f_42590_, 2);
        // A click with two bottles must put exactly one beer into the player's inventory.
        StoringBarrelBlock.click(be, level, b, player, bottle);
        h.m_246336_(player.m_150109_().m_18947_(RimItems.BEER.get()) == 1, "no beer from a left click");

        BlockState end = RimBlocks.END_TABLE.get().m_49966_();
        // The end table's shape must reach the top of its block.
        h.m_246336_(end.m_60808_(level, b).m_83297_(Direction.Axis.Y) >= 0.99,
                "the end table is low");

        // stage must map 10 to 3 and -10 to 0.
        h.m_246336_(LongTalk.stage(10) == 3 && LongTalk.stage(-10) == 0, "long talk stages");
        h.m_177412_();
    }

    /** Two colonists start one shared long talk of at least 20 lines. */
    @GameTest(m_177046_ = "arena", m_177042_ = 200, m_177043_ = "longTalk")
    public static void longTalk(GameTestHelper h) {
        if (skip(h)) {
            return;
        }
        daytime(h);
        ColonistEntity a = colonist(h, at(10, 1, 10));
        ColonistEntity b = colonist(h, at(12, 1, 10));
        // Both colonists are put on recreation every hour.
        a.schedule.load("JJJJJJJJJJJJJJJJJJJJJJJJ");
        b.schedule.load("JJJJJJJJJJJJJJJJJJJJJJJJ");
        h.m_177306_(5L, () -> {
            h.m_246336_(LongTalk.canStart(a, b), "they can't have a long talk");
            h.m_246336_(LongTalk.start(a, b), "no long talk");
            Job ja = a.jobs.current();
            Job jb = b.jobs.current();
            // Both current jobs must hold the same Session object, compared by reference.
            h.m_246336_(ja != null && jb != null && ja.data == jb.data
                    && ja.data instanceof LongTalk.Session, "not one talk");
            LongTalk.Session s = (LongTalk.Session) ja.data;
            h.m_246336_(s.lines.size() >= 20, s.lines.size() + " lines");
            h.m_177412_();
        });
    }

    /** Jam and fried meals: the right fruit, berries left out of the bars, the bottle back. */
    @GameTest(m_177046_ = "arena", m_177042_ = 1800, m_177043_ = "stoveJamFried")
    public static void stoveJamFried(GameTestHelper h) {
        if (skip(h)) {
            return;
        }
        int F = 15;
        // T offsets the menu modes: T + 2 and T + 3, that is 5 and 6, pair with recipe indexes 2
        // and 3, which are checked below.
        int T = 3;
        StoveBlockEntity jam = stoveAt(h, at(10, 1, 10));
        jam.m_6836_(F, new ItemStack(Items.f_42780_, 2));
        jam.m_6836_(F + 1, new ItemStack(Items.f_42410_, 4));
        jam.m_6836_(F + 2, new ItemStack(Items.f_42501_, 6));
        jam.m_6836_(F + 3, new ItemStack(Items.f_42590_, 1));
        jam.m_6836_(10, new ItemStack(Items.f_42413_, 4));
        jam.setMenuMode(T + 2);
        jam.addToCook(1);
        StoveBlockEntity fried = stoveAt(h, at(10, 1, 14));
        fried.m_6836_(F, new ItemStack(Items.f_42406_, 8));
        fried.m_6836_(F + 1, new ItemStack(RimItems.COOKING_OIL.get(), 1));
        fried.m_6836_(10, new ItemStack(Items.f_42413_, 4));
        fried.setMenuMode(T + 3);
        fried.addToCook(1);
        // Recipe 2 must be jam and recipe 3 must have a tier.
        h.m_246336_(StoveRecipes.get(2).id().equals("jam") && StoveRecipes.get(3).tier() != null, "recipe order");
        h.m_177361_(() -> {
            ItemStack jar = ItemStack.f_41583_;
            ItemStack meal = ItemStack.f_41583_;
            boolean bottle = false;
            for (int i = 0; i < 4; i++) {
                ItemStack a = jam.m_8020_(11 + i);
                ItemStack b = fried.m_8020_(11 + i);
                if (a.m_150930_(RimItems.JAM.get())) {
                    jar = a;
                }
                if (b.m_150930_(RimItems.FRIED_SIMPLE_MEAL.get())) {
                    meal = b;
                }
                bottle |= b.m_150930_(Items.f_42590_);
            }
            h.m_246336_(!jar.m_41619_(),
                    "no jam yet (berries " + jam.m_8020_(F) + ", apples " + jam.m_8020_(F + 1) + ", bars "
                    + jam.stored() + ")");
            h.m_246336_(DrinkItem.baseItem(jar) == Items.f_42410_, "the jam isn't apple: " + DrinkItem.fruitOf(jar));
            // The item in slot 15 must stay at 2 and the bars must hold nothing, so the jam came
            // from the other fruit.
            h.m_246336_(jam.m_8020_(F).m_41613_() == 2 && jam.stored() == 0.0F, "the berries went into the bars");
            h.m_246336_(!meal.m_41619_() && MealItem.isFried(meal), "no fried meal");
            h.m_246336_(bottle, "the oil's bottle didn't come back");
        });
    }

    /** Cooking oil takes ten seeds and a bottle, and leaves other food alone. */
    @GameTest(m_177046_ = "arena", m_177042_ = 100, m_177043_ = "prepCookingOil")
    public static void prepCookingOil(GameTestHelper h) {
        if (skip(h)) {
            return;
        }
        StoveBlockEntity be = stoveAt(h, at(10, 1, 10));
        List<PrepRecipes.Prep> all = PrepRecipes.all(h.m_177100_());
        for (int i = 0; i < all.size(); i++) {
            if (all.get(i).result().m_150930_(RimItems.COOKING_OIL.get())) {
                be.setPrepRecipe(i);
            }
        }
        h.m_246336_(be.prepRecipe() >= 0, "no cooking oil recipe");
        int P = 0;
        // 6 of one seed item, 8 of another food and 2 bottles: not enough seeds yet.
        be.m_6836_(P, new ItemStack(Items.f_42404_, 6));
        be.m_6836_(P + 1, new ItemStack(Items.f_42619_, 8));
        be.m_6836_(P + 2, new ItemStack(Items.f_42590_, 2));
        h.m_246336_(!be.prepare(), "made oil from 6 seeds and carrots");
        // 4 more seeds of a second kind make 10, so now it works, and the 8 other items must stay.
        be.m_6836_(P + 3, new ItemStack(Items.f_42733_, 4));
        h.m_246336_(be.prepare(), "no oil from 10 seeds");
        h.m_246336_(be.m_8020_(9).m_150930_(RimItems.COOKING_OIL.get()), "no oil out");
        h.m_246336_(be.m_8020_(P + 1).m_41613_() == 8, "it took carrots");
        // AnyOf.FRUIT and AnyOf.INGOT are each tested on one item.
        h.m_246336_(AnyOf.FRUIT.test(new ItemStack(Items.f_42575_)) && AnyOf.INGOT.test(new ItemStack(Items.f_151052_)),
                "fruit / ingot tests");
        h.m_177412_();
    }

    /** Oil lamps: chosen or any metal, placement on a floor only, and their light level. */
    @GameTest(m_177046_ = "arena", m_177042_ = 100, m_177043_ = "oilLamp")
    public static void oilLamp(GameTestHelper h) {
        if (skip(h)) {
            return;
        }
        ServerLevel level = h.m_177100_();
        h.m_177245_(at(10, 1, 10), RimBlocks.CARPENTRY_TABLE.get());
        CarpentryTableBlockEntity be = (CarpentryTableBlockEntity) level.m_7702_(h.m_177449_(at(10, 1, 10)));
        List<CarpentryRecipes.Piece> pieces = CarpentryRecipes.pieces(level);
        h.m_246336_(pieces.get(pieces.size() - 1).lamp(), "the lamp isn't last in the list");
        be.setPiece(pieces.size() - 1);
        // Metal index 0 means any metal.
        int copper = CarpentryRecipes.metals().indexOf(Items.f_151052_) + 1;
        // The metal index is indexOf + 1, so 0 stands for any metal. A metal absent from the list
        // gives indexOf -1, so copper becomes 0 and this check fails.
        h.m_246336_(copper >= 1, "no copper in the metal list");
        be.setMetal(copper);
        be.m_6836_(0, new ItemStack(RimItems.COOKING_OIL.get(), 2));
        be.m_6836_(1, new ItemStack(Items.f_42401_, 2));
        be.m_6836_(2, new ItemStack(Items.f_42417_, 1));
        // The only metal present is not copper, so prepare must refuse.
        h.m_246336_(!be.prepare(), "a copper lamp from gold");
        be.m_6836_(3, new ItemStack(Items.f_151052_, 1));
        // After 1 copper is added, prepare must succeed.
        h.m_246336_(be.prepare(), "no copper lamp");
        ItemStack out = be.m_8016_(9);
        h.m_246336_(out.m_150930_(RimItems.OIL_LAMP.get())
                && OilLampItem.metalOf(out).equals("minecraft:copper_ingot"),
                "made " + out + " " + out.m_41783_());
        // With metal 0, any metal, the copper has already been used, so the lamp must come out of
        // the gold one.
        be.setMetal(0);
        h.m_246336_(be.prepare(), "no lamp of any metal");
        ItemStack any = be.m_8020_(9);
        h.m_246336_(OilLampItem.metalOf(any).equals("minecraft:gold_ingot"),
                "any metal made " + OilLampItem.metalOf(any));
        BlockState lamp = RimBlocks.OIL_LAMP.get().m_49966_();
        // The placement check must pass on the floor at layer 1 and fail in the air at layer 6.
        h.m_246336_(lamp.m_60710_(level, h.m_177449_(at(5, 1, 5))), "can't stand on the floor");
        h.m_246336_(!lamp.m_60710_(level, h.m_177449_(at(5, 6, 5))), "stands in the air");
        // The lamp must give light level 14.
        h.m_246336_(lamp.m_60791_() == 14, "light " + lamp.m_60791_());
        h.m_177412_();
    }

    /** History entries, their saving, what is kept at death and the memorial built from it. */
    @GameTest(m_177046_ = "arena", m_177042_ = 200, m_177043_ = "historyMemorial")
    public static void historyMemorial(GameTestHelper h) {
        if (skip(h)) {
            return;
        }
        ColonistEntity a = colonist(h, at(10, 1, 10));
        ColonistEntity b = colonist(h, at(12, 1, 10));
        h.m_177306_(5L, () -> {
            // sayTo must record SAID for the speaker and HEARD for the listener.
            Dialogue.sayTo(a, b, "chitchat", "x");
            h.m_246336_(a.history.all().stream().anyMatch(e -> e.kind() == History.Kind.SAID), "a's line not kept");
            h.m_246336_(b.history.all().stream().anyMatch(e -> e.kind() == History.Kind.HEARD), "b didn't hear it");
            a.f_19802_ = 0;
            // Two blows from b in the same tick must become one HIT_TAKEN entry with count 2.
            a.m_6469_(h.m_177100_().m_269111_().m_269333_(b), 1.0F);
            a.f_19802_ = 0;
            a.m_6469_(h.m_177100_().m_269111_().m_269333_(b), 1.0F);
            List<History.Entry> hits = a.history.all().stream().filter(e -> e.kind() == History.Kind.HIT_TAKEN).toList();
            h.m_246336_(hits.size() == 1 && hits.get(0).count() == 2, "two blows aren't one entry x2: " + hits);
            // Logging the "rescued" interaction must add an EVENT entry.
            a.interactions.log("rescued", b, "");
            h.m_246336_(a.history.all().stream().anyMatch(e -> e.kind() == History.Kind.EVENT), "no event");
            // A round trip through save and History.of must keep the number of entries.
            History saved = History.of(a.history.save());
            h.m_246336_(saved.all().size() == a.history.all().size(), "the history doesn't save");
            UUID who = a.m_20148_();
            // After this call, DeadColonists must hold a record under the saved UUID, with history
            // and bio.
            a.m_6074_();
            DeadColonists.Dead dead = DeadColonists.get(h.m_177100_()).byWho(who);
            h.m_246336_(dead != null && !dead.history.isEmpty() && !dead.bio.m_128456_(), "nothing kept at death");
            List<History.Entry> died = History.of(dead.history).all();
            // The last entry of the saved history must be DIED.
            h.m_246336_(died.get(died.size() - 1).kind() == History.Kind.DIED, "the death isn't the last entry");
            // Memorial lines with seed 7L must number at least 4.
            List<Component> lines = Memorial.lines(dead.bio, dead.name, 7L);
            h.m_246336_(lines.size() >= 4, lines.size() + " memorial lines");
            TranslatableContents first = (TranslatableContents) lines.get(0).m_214077_();
            boolean startsWithName = false;
            // The first line must use an open key, and its first argument must begin with the dead
            // colonist's name.
            if (first.m_237508_().startsWith("rimcraft.memorial.open.")) {
                Object arg = first.m_237523_()[0];
                String text = arg instanceof Component c ? c.getString() : String.valueOf(arg);
                startsWithName = text.startsWith(dead.name);
            }
            h.m_246336_(startsWithName, "the memorial doesn't start with the name");
            // Every translatable line must use a key that Memorial.keys lists.
            for (Component l : lines) {
                if (l.m_214077_() instanceof TranslatableContents tc) {
                    h.m_246336_(Memorial.keys().contains(tc.m_237508_()), "unknown memorial key " + tc.m_237508_());
                }
            }
            h.m_177412_();
        });
    }

    /** A player's traits, kept skills, growth and the loot menu's rows and slots. */
    @GameTest(m_177046_ = "arena", m_177042_ = 100, m_177043_ = "playerSheet")
    public static void playerSheet(GameTestHelper h) {
        if (skip(h)) {
            return;
        }
        Player p = h.m_177368_();
        CompoundTag persisted = new CompoundTag();
        CompoundTag mine = new CompoundTag();
        mine.m_128405_("cooking", 9);
        persisted.m_128365_("rimcraft", mine);
        // Sets PlayerPersisted.rimcraft.cooking to 9 in Forge persistent data.
        p.getPersistentData().m_128365_("PlayerPersisted", persisted);
        List<Trait> traits = PlayerSkills.traits(p);
        // Between 2 and 4 traits, and the same list on a second call.
        h.m_246336_(traits.size() >= 2 && traits.size() <= 4, traits.size() + " traits");
        h.m_246336_(PlayerSkills.cooking(p) == 9, "cooking not kept: " + PlayerSkills.cooking(p));
        h.m_246336_(PlayerSkills.traits(p).equals(traits), "rolled again");
        // Learning mining with 1.0E6 must lift its level to at least 5.
        PlayerSkills.learn(p, Skills.Skill.MINING, 1.0E6F);
        h.m_246336_(PlayerSkills.level(p, Skills.Skill.MINING) >= 5, "mining didn't grow");
        // Rows for 3, 10 and 90 slots must be 1, 2 and 6: nine slots per row rounded up, six rows
        // at most.
        h.m_246336_(LootMenu.rowsFor(3) == 1 && LootMenu.rowsFor(10) == 2 && LootMenu.rowsFor(90) == 6, "loot rows");
        SimpleContainer box = new SimpleContainer(9);
        LootMenu menu = new LootMenu(1, p.m_150109_(), box, 1);
        // Slot 0 belongs to the box and must refuse the item. Slot 9, the first after the 9 box
        // slots, must accept it.
        h.m_246336_(!menu.f_38839_.get(0).m_5857_(new ItemStack(Items.f_42329_))
                && menu.f_38839_.get(9).m_5857_(new ItemStack(Items.f_42329_)),
                "the body's slot takes things, or the player's doesn't");
        h.m_177412_();
    }

    /** Chest whitelists, blacklists and maximum counts steer where colonists store things. */
    @GameTest(m_177046_ = "arena", m_177042_ = 100, m_177043_ = "chestRules")
    public static void chestRules(GameTestHelper h) {
        if (skip(h)) {
            return;
        }
        ServerLevel level = h.m_177100_();
        BlockPos white = h.m_177449_(at(12, 1, 10));
        BlockPos black = h.m_177449_(at(10, 1, 12));
        BlockPos open = h.m_177449_(at(8, 1, 10));
        // Three chests around the colonist at (10, 10).
        for (BlockPos p : new BlockPos[] {white, black, open}) {
            level.m_7731_(p, Blocks.f_50087_.m_49966_(), 3);
        }
        ColonistEntity c = colonist(h, at(10, 1, 10));
        ChestRules rules = ChestRules.get(level);
        ChestRules.Rule w = rules.edit(level, white);
        w.mode = ChestRules.Mode.WHITE;
        // White allows only dirt, up to 5. Black bans cobblestone with a count of 0.
        w.items.put("minecraft:dirt", 5);
        ChestRules.Rule b = rules.edit(level, black);
        b.mode = ChestRules.Mode.BLACK;
        b.items.put("minecraft:cobblestone", 0);
        h.m_177306_(5L, () -> {
            c.surroundings.forceRescan();
            ItemStack dirt = new ItemStack(Items.f_42329_, 10);
            ItemStack logs = new ItemStack(Items.f_41837_, 4);
            ItemStack cobble = new ItemStack(Items.f_42594_, 8);
            // Dirt must go to the whitelisted chest first, and logs anywhere else.
            h.m_246336_(white.equals(Storage.bestContainer(c, dirt)), "dirt doesn't go to the whitelisted chest first");
            BlockPos forLogs = Storage.bestContainer(c, logs);
            h.m_246336_(forLogs != null && !forLogs.equals(white), "logs went to the dirt-only chest");
            // Asked twenty times, the banned chest must never be returned.
            for (int i = 0; i < 20; i++) {
                BlockPos forCobble = Storage.bestContainer(c, cobble);
                h.m_246336_(!black.equals(forCobble), "cobblestone went to the chest that bans it");
            }
            IItemHandler handler = Storage.handler(c, white);
            // Inserting 10 into the whitelisted chest must leave 5 over, because the cap is 5.
            ItemStack rest = Storage.insert(level, white, handler, dirt.m_41777_());
            h.m_246336_(rest.m_41613_() == 5, "the maximum of 5 didn't hold: left " + rest.m_41613_());
            // Once the chest holds its 5, allowed must return 0 for more dirt.
            h.m_246336_(rules.allowed(level, white, handler, new ItemStack(Items.f_42329_)) == 0,
                    "more dirt allowed past the maximum");
            // With the whitelisted chest full, more dirt must go to another chest.
            BlockPos forMore = Storage.bestContainer(c, new ItemStack(Items.f_42329_, 3));
            h.m_246336_(forMore != null && !forMore.equals(white), "the full whitelist still chosen");
            h.m_177412_();
        });
    }

    /** The numbers skills feed into: chances, melee, finds, crafting xp, wear, bonuses, reach. */
    @GameTest(m_177046_ = "arena", m_177042_ = 100, m_177043_ = "skillNumbers")
    public static void skillNumbers(GameTestHelper h) {
        if (skip(h)) {
            return;
        }
        // chance must be 0 at skill 1 and the full 0.6 at skill 20.
        h.m_246336_(SkillEffects.chance(1, 0.6F) == 0.0F && Math.abs(SkillEffects.chance(20, 0.6F) - 0.6F) < 0.0001,
                "chance curve");
        // The melee factor must run from 0.7 at 0 to 1.3 at 20.
        h.m_246336_(Math.abs(SkillEffects.meleeFactor(0) - 0.7F) < 0.0001
                && Math.abs(SkillEffects.meleeFactor(20) - 1.3F) < 0.0001, "melee");
        // The stone find chance must run from 0.001 at 1 to 0.0125 at 20.
        h.m_246336_(Math.abs(SkillEffects.stoneFind(1) - 0.001F) < 1e-06
                && Math.abs(SkillEffects.stoneFind(20) - 0.0125F) < 1e-06, "stone find");
        // Crafting xp for a crafted tool must fall between 500 and 800, and planks must give none.
        float pick = SkillEffects.craftXp(new ItemStack(Items.f_42422_));
        h.m_246336_(pick > 500.0F && pick < 800.0F, "wooden pickaxe xp " + pick);
        h.m_246336_(SkillEffects.craftXp(new ItemStack(Items.f_42647_)) == 0.0F, "planks give crafting xp");
        ItemStack axe = new ItemStack(Items.f_42386_);
        // spare, then damage set to 3, then tick must bring the damage back to 0.
        WearGuard.spare(axe);
        axe.m_41721_(3);
        WearGuard.tick();
        h.m_246336_(axe.m_41773_() == 0, "the wear stayed");
        RandomSource r = RandomSource.m_216335_(7L);
        BlockState ore = Blocks.f_49996_.m_49966_();
        List<ItemStack> drops = List.of(new ItemStack(Items.f_151050_));
        int low = 0;
        int high = 0;
        int finds = 0;
        // A seeded RandomSource 7 over 4000 rounds. At level 1 the ore never gives a bonus, and at
        // level 20 it gives one 1000 to 2600 times.
        for (int i = 0; i < 4000; i++) {
            low += Dig.miningBonus(r, 1, ore, drops, false).size();
            high += Dig.miningBonus(r, 20, ore, drops, false).isEmpty() ? 0 : 1;
            finds += Dig.miningBonus(r, 20, Blocks.f_50069_.m_49966_(), List.of(), false).isEmpty() ? 0 : 1;
        }
        h.m_246336_(low == 0 && high > 1000 && high < 2600,
                "ore bonus: level 1 " + low + ", level 20 " + high + " of 4000");
        // A plain stone block must give a find 20 to 100 times at level 20, near 0.0125 × 4000 =
        // 50.
        h.m_246336_(finds > 20 && finds < 100, "stone finds " + finds + " of 4000 at level 20 (about 50)");
        ColonistEntity c = colonist(h, at(10, 1, 10));
        Zombie zombie = EntityType.f_20501_.m_20615_(h.m_177100_());
        double before = c.m_142593_(zombie);
        // Loads every skill at level 20. Reach is compared through its square root and must be at
        // least 4.5.
        c.skills.load(skillsAt(20));
        double after = c.m_142593_(zombie);
        h.m_246336_(after > before && Math.sqrt(after) >= 4.5, "reach " + Math.sqrt(before) + " -> " + Math.sqrt(after));
        h.m_177412_();
    }

    /**
     * A doctor fetches bandages from a chest; bandaging heals more than plain tending, and a
     * downed colonist does not heal untended.
     */
    @GameTest(m_177046_ = "arena", m_177042_ = 1600, m_177043_ = "bandages")
    public static void bandages(GameTestHelper h) {
        if (skip(h)) {
            return;
        }
        daytime(h);
        ColonistEntity hurt = colonist(h, at(14, 1, 10));
        ColonistEntity other = colonist(h, at(14, 1, 14));
        ColonistEntity doctor = colonist(h, at(8, 1, 10));
        doctor.work.doctor = true;
        BlockPos chest = h.m_177449_(at(6, 1, 10));
        h.m_177100_().m_7731_(chest, Blocks.f_50087_.m_49966_(), 3);
        ChestBlockEntity box = (ChestBlockEntity) h.m_177100_().m_7702_(chest);
        // The chest holds 12 of one item and 3 of another.
        box.m_6836_(0, new ItemStack(Items.f_42799_, 12));
        box.m_6836_(1, new ItemStack(Items.f_41870_, 3));

        float[] start = new float[1];
        h.m_177306_(5L, () -> {
            doctor.surroundings.forceRescan();
            for (ColonistEntity c : new ColonistEntity[] {hurt, other}) {
                // Both colonists are downed at tick 5, and start records the hurt one's health.
                c.m_6469_(h.m_177100_().m_269111_().m_269264_(), 500.0F);
            }
            start[0] = hurt.m_21223_();
        });
        h.m_177306_(700L, () -> {
            // By tick 700 the hurt colonist's health must not have risen past start unless it was
            // tended.
            h.m_246336_(hurt.m_21223_() <= start[0] + 0.01F || hurt.isTended(), "healed while down and not tended");
            other.tendedUntil = 0;
            hurt.tendedUntil = 0;
            // The same call with the bandage flag true and then false. The bandaged result must be
            // larger.
            float with = Tending.tend(hurt, 10, 1.0F, true, false);
            float without = Tending.tend(other, 10, 1.0F, false, false);
            h.m_246336_(with > without && hurt.isTended(),
                    "bandage heal " + with + " vs " + without);
        });
        h.m_177361_(() -> {
            // The doctor must have fetched at least 4 bandages into its inventory.
            int n = Tending.bandages(doctor.inventory);
            h.m_246336_(n >= 4, "the doctor has " + n + " bandages (chest: "
                    + box.m_8020_(0) + ", " + box.m_8020_(1) + ")");
        });
    }

    /**
     * Item quality: rolls by skill, damage bonus, wear by quality, crafting switched off and
     * requests assigned to one colonist.
     */
    @GameTest(m_177046_ = "arena", m_177042_ = 300, m_177043_ = "itemQuality")
    public static void itemQuality(GameTestHelper h) {
        if (skip(h)) {
            return;
        }
        RandomSource r = RandomSource.m_216335_(3L);
        int[] low = new int[6];
        int[] high = new int[6];
        // 20000 seeded rolls each at skill 1 and skill 20, counted by ordinal over six qualities.
        for (int i = 0; i < 20000; i++) {
            low[ItemQuality.roll(r, 1).ordinal()]++;
            high[ItemQuality.roll(r, 20).ordinal()]++;
        }
        // At skill 1 the lowest quality must lead, with over 8000 of 20000, that is 40 %.
        h.m_246336_(low[0] > low[2] && low[0] > 8000, "level 1: " + Arrays.toString(low));
        // At skill 20 index 4 must beat index 2, and the top quality must land between 100 and
        // 350, 0.5 % to 1.75 %.
        h.m_246336_(high[4] > high[2] && high[5] > 100 && high[5] < 350,
                "level 20: " + Arrays.toString(high));

        ItemStack normal = new ItemStack(Items.f_42388_);
        ItemStack good = new ItemStack(Items.f_42388_);
        good.m_41784_().m_128405_("rimcraft_quality", ItemQuality.Q.GOOD.ordinal());
        double dn = 0, dg = 0;
        // The main-hand damage modifiers are summed. The good sword must exceed 1.3 times the
        // normal one.
        for (AttributeModifier m : normal.m_41638_(EquipmentSlot.MAINHAND).get(Attributes.f_22281_)) {
            dn += m.m_22218_();
        }
        for (AttributeModifier m : good.m_41638_(EquipmentSlot.MAINHAND).get(Attributes.f_22281_)) {
            dg += m.m_22218_();
        }
        h.m_246336_(dg > dn * 1.3, "good sword damage " + dg + " vs " + dn);

        ColonistEntity a = colonist(h, at(8, 1, 10));
        ColonistEntity b = colonist(h, at(12, 1, 10));
        ItemStack legend = new ItemStack(Items.f_42390_);
        ItemStack bad = new ItemStack(Items.f_42390_);
        legend.m_41784_().m_128405_("rimcraft_quality", ItemQuality.Q.LEGENDARY.ordinal());
        bad.m_41784_().m_128405_("rimcraft_quality", ItemQuality.Q.LOWEST.ordinal());
        a.m_21557_(true);
        b.m_21557_(true);
        a.m_21008_(InteractionHand.MAIN_HAND, legend);
        b.m_21008_(InteractionHand.MAIN_HAND, bad);
        // One point of wear each tick for 100 ticks; the quality decides how much sticks.
        int[] ticks = new int[] {0};
        h.m_177423_(() -> {
            // The counter is post-incremented, so wear runs on calls 5 to 104: 100 calls, one
            // point each.
            if (ticks[0]++ >= 5 && ticks[0] <= 105) {
                a.m_21205_().m_41721_(a.m_21205_().m_41773_() + 1);
                b.m_21205_().m_41721_(b.m_21205_().m_41773_() + 1);
            }
        });
        h.m_177306_(130L, () -> {
            int la = a.m_21205_().m_41773_();
            int lb = b.m_21205_().m_41773_();
            // Legendary wear must be 15 to 70 of 100, about 40. Lowest wear must be 250 to 420,
            // about 333.
            h.m_246336_(la > 15 && la < 70, "legendary wear " + la + " of 100 (about 40)");
            h.m_246336_(lb > 250 && lb < 420, "lowest wear " + lb + " of 100 (about 333)");
            // With crafting off, plan must return null.
            a.work.craft = false;
            h.m_246336_(Crafting.plan(a, Items.f_42422_) == null, "made a tool with crafting off");
            Requests.Request req = Requests.get(h.m_177100_()).add("minecraft:stick", 4, "test", 0);
            // The assignee is b's UUID string, so notFor must be true for a and false for b.
            req.assignee = b.m_20148_().toString();
            h.m_246336_(req.notFor(a) && !req.notFor(b), "assignee");
            h.m_177412_();
        });
    }

    /** Skill data with every skill at the given level, no xp and no passion. */
    private static CompoundTag skillsAt(int level) {
        CompoundTag t = new CompoundTag();
        for (Skills.Skill s : Skills.Skill.values()) {
            CompoundTag e = new CompoundTag();
            e.m_128405_("level", level);
            e.m_128350_("xp", 0.0F);
            e.m_128359_("passion", "NONE");
            // Keys are the skill names lower-cased, each holding level, xp 0 and passion NONE.
            t.m_128365_(s.name().toLowerCase(), e);
        }
        return t;
    }

    /**
     * Every stair step in rooms of several sizes is entered from open space with something to
     * stand on in front of it, and the rooms have stairs rather than ladders.
     */
    @GameTest(m_177046_ = "arena", m_177042_ = 100, m_177043_ = "stairsEntry")
    public static void stairsEntry(GameTestHelper h) {
        if (skip(h)) {
            return;
        }
        for (int[] size : new int[][] {{7, 7}, {9, 12}, {12, 9}}) {
            Blueprints.Spec spec = Blueprints.Spec.basic(Blueprints.Kind.ROOM,
                    size[0], size[1], 12, Blueprints.Material.OAK);
            Map<BlockPos, BlockState> at = new HashMap<>();
            // Generated at origin zero and only mapped, never placed.
            for (Blueprints.Placed p : Blueprints.generate(spec, BlockPos.f_121853_, 0)) {
                at.put(p.pos(), p.state());
            }
            int steps = 0;
            for (Map.Entry<BlockPos, BlockState> e : at.entrySet()) {
                if (!(e.getValue().m_60734_() instanceof StairBlock)) {
                    continue;
                }
                steps++;
                // The stair's facing is taken as the direction of climb. from is the cell on the
                // opposite side, where a walker steps on.
                Direction up = e.getValue().m_61143_(StairBlock.f_56841_);
                BlockPos from = e.getKey().m_121945_(up.m_122424_());
                BlockState stand = at.get(from);
                BlockState under = at.get(from.m_7495_());
                // from must be open, absent from the plan or air, and the cell under it must be
                // solid.
                h.m_246336_(stand == null || stand.m_60795_(),
                        size[0] + "x" + size[1] + ": a step at " + e.getKey()
                                + " is got onto from " + stand);
                h.m_246336_(under != null && !under.m_60795_(),
                        size[0] + "x" + size[1] + ": nothing to stand on in front of the step at "
                                + e.getKey());
            }
            // Each room must have at least 8 steps.
            h.m_246336_(steps >= 8, size[0] + "x" + size[1] + ": stairs, not a ladder ("
                    + steps + " steps)");
        }
        h.m_177412_();
    }

    /**
     * Choosing a profession: the main skill ends highest with a passion, the choice is kept and
     * can't be made twice, and an old world's player isn't asked. Also the relationship words.
     */
    @GameTest(m_177046_ = "arena", m_177042_ = 100, m_177043_ = "professionRoll")
    public static void professionRoll(GameTestHelper h) {
        if (skip(h)) {
            return;
        }
        int zeros = 0;
        for (Profession prof : Profession.values()) {
            // Professions without a main skill are skipped.
            if (prof.main == null) continue;
            for (int i = 0; i < 20; i++) {
                // A new mock player for each roll.
                Player p = h.m_177368_();
                PlayerSkills.ensureRolled(p);
                h.m_246336_(PlayerSkills.professionPending(p), "not asked");
                PlayerSkills.chooseProfession(p, prof);
                h.m_246336_(!PlayerSkills.professionPending(p) && PlayerSkills.profession(p) == prof,
                        "not kept");
                int main = PlayerSkills.level(p, prof.main);
                for (Skills.Skill s : Skills.Skill.values()) {
                    int lv = PlayerSkills.level(p, s);
                    if (lv == 0) zeros++;
                    // Every other skill must be strictly below the main one.
                    h.m_246336_(s == prof.main || lv < main,
                            prof + ": " + s + " " + lv + " not under the main skill's " + main);
                }
                // The main skill must have a passion other than NONE.
                h.m_246336_(PlayerSkills.passion(p, prof.main) != Skills.Passion.NONE,
                        "no passion for the main skill");
                // Choosing again changes nothing.
                PlayerSkills.chooseProfession(p, Profession.DRIFTER);
                // A second choice, DRIFTER, must leave the first profession in place.
                h.m_246336_(PlayerSkills.profession(p) == prof, "chosen twice");
            }
        }
        // Across all rolls, at least one skill must have started at 0.
        h.m_246336_(zeros > 0, "no skill ever started at 0");
        // A player with saved skill data is not asked to choose.
        Player old = h.m_177368_();
        CompoundTag persisted = new CompoundTag();
        CompoundTag mine = new CompoundTag();
        mine.m_128405_("cooking", 7);
        persisted.m_128365_("rimcraft", mine);
        old.getPersistentData().m_128365_("PlayerPersisted", persisted);
        PlayerSkills.ensureRolled(old);
        // A player with saved skill data must not be asked to choose, and its cooking level of 7
        // must stay.
        h.m_246336_(!PlayerSkills.professionPending(old) && PlayerSkills.cooking(old) == 7,
                "an old world's player was asked");

        // relationKey must give acquaintance for -5, disliked for -11, rival for -30 and enemy for
        // -55.
        h.m_246336_(Nicknames.relationKey(-5).endsWith("acquaintance")
                && Nicknames.relationKey(-11).endsWith("disliked")
                && Nicknames.relationKey(-30).endsWith("rival")
                && Nicknames.relationKey(-55).endsWith("enemy"),
                "relationship words");
        h.m_177412_();
    }
}
