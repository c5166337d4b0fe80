/*
 * Handles a player's four kinds of exchange with a wild colonist. act checks that the colonist is
 * still wild, alive and near, turns it toward the player, pauses it and grants social experience,
 * then dispatches to speak, gift, trade or join, each of which returns a reply component. While
 * the colonist stays wild, that reply goes back in a fresh talk-screen packet. Once join has
 * cleared the wild flag, the screen is closed instead. Speech is rate-limited per player–colonist
 * pair through a shared static map that forget trims, and gifts and trades price items through the
 * same unit-worth table.
 */
package com.peldavik.rimcraft.social;

import com.peldavik.rimcraft.colony.ColonyBase;
import com.peldavik.rimcraft.dialogue.Dialogue;
import com.peldavik.rimcraft.entity.ColonistEntity;
import com.peldavik.rimcraft.entity.PlayerSkills;
import com.peldavik.rimcraft.entity.SkillEffects;
import com.peldavik.rimcraft.entity.Skills;
import com.peldavik.rimcraft.item.DrinkItem;
import com.peldavik.rimcraft.item.MealItem;
import com.peldavik.rimcraft.net.RimNetwork;
import com.peldavik.rimcraft.net.WildOpenPacket;
import com.peldavik.rimcraft.work.Storage;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.items.IItemHandler;

/**
 * Talking with a wild colonist met in the world: speaking, giving gifts,
 * trading and inviting them to join the colony.
 */
public final class WildTalk {

    /**
     * The switch expression in act has no default, so every constant here must have a case there
     * or it will not compile.
     */
    public enum Action { SPEAK, GIFT, TRADE, JOIN }

    /**
     * Keys join the player's UUID and the colonist's UUID with a slash. Values are the level game
     * time of their last answered speech. The map is static, so it is shared across all levels and
     * keeps entries until forget removes them.
     */
    private static final Map<String, Long> LAST_SPOKE = new HashMap<>();
    /**
     * Cooldown in game ticks between answered speeches for one pair; at 20 ticks per second this
     * is 20 seconds.
     */
    private static final int SPEAK_EVERY = 400;

    private WildTalk() {}

    /** Open the talk screen with their reply and their opinion of you. */
    public static void open(ServerPlayer p, ColonistEntity c, Component reply) {
        // Sends only to this player: the colonist's id and display name as a plain string, its
        // current opinion of this player, and the reply to show.
        RimNetwork.toPlayer(p, new WildOpenPacket(c.m_19879_(), c.m_7755_().getString(),
                c.thoughts.opinionOf(p.m_20148_()), reply));
    }

    public static void act(ServerPlayer p, ColonistEntity c, Action action) {
        // Silently ignores the request if the colonist has joined, is no longer alive, or is too
        // far away. The 64 is compared against a squared distance, so the reach is 8 blocks.
        if (!c.isWild() || !c.m_6084_() || c.m_20280_(p) > 64) {
            return;
        }
        c.m_21563_().m_24960_(p, 30, 30);
        c.pauseToTalk(100);
        // Experience is granted on every accepted action, even a refused join or a failed trade; a
        // trade gives 2 × PLAYER_TALK_XP.
        PlayerSkills.learn(p, Skills.Skill.SOCIAL, SkillEffects.PLAYER_TALK_XP * (action == Action.TRADE ? 2 : 1));
        Component reply = switch (action) {
            case SPEAK -> speak(p, c);
            case GIFT -> gift(p, c);
            case TRADE -> trade(p, c);
            case JOIN -> join(p, c);
        };
        // still wild: reopen the talk screen; joined: close it
        if (c.isWild()) {
            open(p, c, reply);
        } else {
            p.m_6915_();
        }
    }

    // --- speak: they answer, and each talk leaves a small thought behind -----

    private static Component speak(ServerPlayer p, ColonistEntity c) {
        // The player UUID comes first so that forget can match a colonist by the key's suffix.
        String key = p.m_20148_() + "/" + c.m_20148_();
        long now = c.m_9236_().m_46467_();
        Long last = LAST_SPOKE.get(key);
        // A busy reply does not refresh the timestamp, so the window counts from the last answered
        // speech. For example, after a speech at tick 1000, a try at 1300 is turned away and one
        // at 1400 succeeds, because 400 is not less than 400.
        if (last != null && now - last < SPEAK_EVERY) {
            return line(c, "wild_busy");
        }
        LAST_SPOKE.put(key, now);
        String name = p.m_7755_().getString();
        // The deep-talk chance grows by 0.02 per social level: level 10 gives 0.5. At level 35 the
        // threshold reaches 1.0, so every answered speech would be a deep talk.
        if (c.m_217043_().m_188501_() < 0.3f + 0.02f * c.skills.level(Skills.Skill.SOCIAL)) {
            c.thoughts.gainMemory("rimcraft:deep_talk", 0, p.m_20148_(), name);
            return line(c, "wild_deep");
        }
        c.thoughts.gainMemory("rimcraft:chitchat", 0, p.m_20148_(), name);
        return line(c, "wild_chat");
    }

    // --- give: they remember who gave a gift, and how much it was worth ------

    public static Component gift(Player p, ColonistEntity c) {
        ItemStack held = p.m_21120_(InteractionHand.MAIN_HAND);
        if (held.m_41619_()) {
            return Component.m_237115_("rimcraft.wild.hold_gift");
        }
        // Takes the whole held stack off the hand, capped at the item's stack limit; the hand
        // keeps only what exceeds that limit.
        ItemStack given = held.m_41620_(Math.min(held.m_41613_(), held.m_41741_()));
        boolean favorite = given.m_150930_(c.personality.favoriteFood);
        String name = p.m_7755_().getString();
        float w = worth(given);
        // ★-stage of the thought, by worth of the gift
        int stage = w >= 600 ? 3 : w >= 150 ? 2 : w >= 30 ? 1 : w >= 4 ? 0 : -1;
        // A favourite raises the stage by one, capped at 3, and can lift a stage of −1 to 0. For
        // example, a gift worth 40 is stage 1, or stage 2 if it is the favourite food, and a
        // favourite worth 2 is still remembered.
        if (favorite) {
            stage = Math.min(3, stage + 1);
        }
        if (stage < 0) {
            // crumbs are still taken, but not remembered
            putAway(c, given);
            return line(c, "wild_gift_small");
        }
        c.thoughts.gainMemory("rimcraft:gift_from", stage, p.m_20148_(), name);
        putAway(c, given);
        return line(c, favorite ? "wild_gift_favorite" : "wild_gift");
    }

    /**
     * Stores a stack in three steps: the colonist's own inventory, then storage within 16 via
     * Storage.putNearby, then whatever is left is dropped at the colonist. Each step gets only the
     * remainder the previous step returned.
     */
    private static void putAway(ColonistEntity c, ItemStack s) {
        s = c.inventory.m_19173_(s);
        if (!s.m_41619_()) {
            s = Storage.putNearby(c, s, 16);
        }
        if (!s.m_41619_()) {
            c.m_19983_(s);
        }
    }

    /** Market value of a whole stack: unit worth times count. */
    public static float worth(ItemStack s) {
        if (s.m_41619_()) {
            return 0;
        }
        // For example, 12 units at 2 each are worth 24, which gift ranks as stage 0.
        return unitWorth(s) * s.m_41613_();
    }

    /** Market value of one unit of this item. */
    private static float unitWorth(ItemStack s) {
        // The first matching rule wins, so order matters. Food is priced before the tag and
        // durability rules below, and the flat 8 for items passing m_41763_ only reaches items
        // that matched nothing earlier.
        if (s.m_150930_(Items.f_42415_) || s.m_150930_(Items.f_42419_)) {
            return 30f;
        }
        if (s.m_150930_(Items.f_42616_)) {
            return 20f;
        }
        if (s.m_150930_(Items.f_42417_)) {
            return 8f;
        }
        if (s.m_150930_(Items.f_42416_)) {
            return 6f;
        }
        if (s.m_150930_(Items.f_151052_) || s.m_150930_(Items.f_42534_) || s.m_150930_(Items.f_42451_)) {
            return 2f;
        }
        if (s.m_204117_(ItemTags.f_13160_)) {
            return 1.5f;
        }
        if (s.m_41720_() instanceof MealItem m) {
            // Price rises by 5 per tier step: the first tier is 10 and the third is 20.
            return 10 + 5f * m.tier.ordinal();
        }
        if (s.m_41720_() instanceof DrinkItem) {
            return 6f;
        }
        FoodProperties fp = s.getFoodProperties(null);
        if (fp != null) {
            // Other food is priced at 0.6 per point of nutrition, never below 1; a nutrition of 8
            // gives 4.8.
            return Math.max(1f, fp.m_38744_() * 0.6f);
        }
        if (s.m_204117_(ItemTags.f_13182_) || s.m_204117_(ItemTags.f_13167_)) {
            return 1f;
        }
        if (s.m_204117_(ItemTags.f_13168_)) {
            return 0.25f;
        }
        if (s.m_41763_()) {
            return 8f;
        }
        if (s.m_150930_(Items.f_42594_) || s.m_150930_(Items.f_42329_) || s.m_150930_(Items.f_41830_)
                || s.m_150930_(Items.f_41832_)) {
            return 0.1f;
        }
        // Anything unlisted is worth 1 per unit.
        return 1f;
    }

    // --- trade: match what you hold against what they have --------------------

    private static Component trade(ServerPlayer p, ColonistEntity c) {
        ItemStack held = p.m_21120_(InteractionHand.MAIN_HAND);
        if (held.m_41619_()) {
            return Component.m_237115_("rimcraft.wild.hold_trade");
        }
        float offer = worth(held);
        // closest match in worth, giving back at most 25% more than offered
        boolean[] keep = Storage.keepMask(c);
        ItemStack bestStack = ItemStack.f_41583_;
        Runnable take = null;
        float bestGap = Float.MAX_VALUE;
        // what they carry first, then the containers near their home
        for (int i = 0; i < c.inventory.m_6643_(); i++) {
            ItemStack s = c.inventory.m_8020_(i);
            // Items of the same kind as the offer are skipped, so a stack is never traded for part
            // of itself.
            if (s.m_41619_() || keep[i] || ItemStack.m_41656_(s, held)) {
                continue;
            }
            float unit = unitWorth(s);
            // Count is as many units as the offer covers, at least 1 and at most the stack size.
            // For example, an offer of 24 against a unit worth 5 gives floor(4.8) = 4 units worth
            // 20, a gap of 4.
            int n = Math.min(s.m_41613_(), Math.max(1, (int) Math.floor(offer / unit)));
            float gap = Math.abs(offer - unit * n);
            // Because n is at least 1, a single unit dearer than the offer can still win if it is
            // within 125%; an offer of 24 accepts a unit worth 30 with a gap of 6. The strict
            // comparison means ties keep the earlier candidate, so carried goods beat container
            // goods.
            if (unit * n <= offer * 1.25f && gap < bestGap) {
                bestGap = gap;
                // Only a copy is kept here; removal is deferred into take so nothing changes until
                // the best candidate is known.
                bestStack = s.m_255036_(n);
                // Copied into fresh locals because the lambda can capture only effectively final
                // values.
                int slot = i;
                int count = n;
                take = () -> c.inventory.m_8020_(slot).m_41774_(count);
            }
        }
        // Without a home position, only what the colonist carries is considered.
        if (c.homePos != null) {
            for (BlockPos cp : c.surroundings.containers()) {
                // Skips containers more than 10 blocks from home; 100 is a squared distance.
                if (cp.m_123331_(c.homePos) > 100) {
                    continue;
                }
                IItemHandler h = Storage.handler(c, cp);
                if (h == null) {
                    continue;
                }
                for (int i = 0; i < h.getSlots(); i++) {
                    ItemStack s = h.getStackInSlot(i);
                    if (s.m_41619_() || ItemStack.m_41656_(s, held)) {
                        continue;
                    }
                    float unit = unitWorth(s);
                    int n = Math.min(s.m_41613_(), Math.max(1, (int) Math.floor(offer / unit)));
                    float gap = Math.abs(offer - unit * n);
                    if (unit * n <= offer * 1.25f && gap < bestGap) {
                        bestGap = gap;
                        bestStack = s.m_255036_(n);
                        int slot = i;
                        int count = n;
                        // Passing false makes this a real extraction rather than a simulation.
                        take = () -> h.extractItem(slot, count, false);
                    }
                }
            }
        }
        if (bestStack.m_41619_() || take == null) {
            return line(c, "wild_trade_no");
        }
        take.run();
        // Marks the inventory changed even when the goods came from a container.
        c.inventory.m_6596_();
        // The whole held stack is paid regardless of how closely the goods match its worth.
        ItemStack paid = held.m_41620_(held.m_41613_());
        putAway(c, paid);
        // The copy is taken before insertion because adding to the player's inventory can shrink
        // bestStack; the message reports got.
        ItemStack got = bestStack.m_41777_();
        if (!p.m_150109_().m_36054_(bestStack)) {
            // Whatever the player's inventory could not take is dropped by the player.
            p.m_36176_(bestStack, false);
        }
        // a trade is a fair deal and leaves no thought behind
        return Component.m_237110_("rimcraft.wild.traded",
                paid.m_41613_(), paid.m_41786_(), got.m_41613_(), got.m_41786_())
                .m_130940_(ChatFormatting.DARK_GREEN);
    }

    // --- join: only once their opinion of you is high enough -----------------

    /** Opinion an offer must win before they will come home with you. */
    public static final int JOIN_OPINION = 60;

    private static Component join(ServerPlayer p, ColonistEntity c) {
        int op = c.thoughts.opinionOf(p.m_20148_());
        // An opinion of exactly 60 is enough. A refusal shows both the current opinion and the
        // threshold.
        if (op < JOIN_OPINION) {
            return Component.m_237110_("rimcraft.wild.join_no", op, JOIN_OPINION)
                    .m_130940_(ChatFormatting.GRAY);
        }
        // Clearing the wild flag here is what makes act close the screen instead of reopening it.
        c.setWild(false);
        c.work.haul = true;                       // hauling on
        c.work.chopCenter = null;                 // no fixed chopping spot
        // home: the colony base point if there is one, else where the player stands
        BlockPos home = p.m_9236_() instanceof ServerLevel sl
                ? ColonyBase.point(sl) : null;
        // Falls back to an immutable copy of the player's block position.
        c.homePos = home != null ? home : p.m_20183_().m_7949_();
        // no longer counted among the wild settlers
        if (p.m_9236_() instanceof ServerLevel sl) {
            WildSettlers.get(sl).left(c.m_20148_());
        }
        Dialogue.say(c, "joined_colony");
        Component msg = Component.m_237110_("rimcraft.wild.joined", c.m_7755_())
                .m_130940_(ChatFormatting.GREEN);
        // Announces the join to every player in the joining player's level, not only the one who
        // asked.
        for (ServerPlayer pl : p.m_284548_().m_6907_()) {
            pl.m_213846_(msg);
        }
        return msg;
    }

    /** A dialogue line the colonist says aloud. */
    private static Component line(ColonistEntity c, String category) {
        Component said = Dialogue.line(c, category);
        // Shows the line above the colonist with a duration argument of 80, and returns the same
        // component as the reply.
        c.say(said, 80);
        return said;
    }

    /**
     * Removes this colonist's cooldown entries for all players by matching the slash-and-UUID
     * suffix of each key.
     */
    public static void forget(UUID pawn) {
        LAST_SPOKE.keySet().removeIf(k -> k.endsWith("/" + pawn));
    }
}
