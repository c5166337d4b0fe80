package com.peldavik.rimcraft.work;

import com.peldavik.rimcraft.entity.ColonistEntity;
import com.peldavik.rimcraft.entity.PlayerSkills;
import com.peldavik.rimcraft.entity.Skills;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.ItemAttributeModifierEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Applies {@link ItemQuality}'s effects: quality scales an item's additive attribute
 * modifiers and a tool's break speed, quality changes how fast gear wears, and gear
 * without a quality gets a roll when it turns up in a player's inventory or on a colonist.
 */
@Mod.EventBusSubscriber(modid = "rimcraft", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class QualityEvents {

    private QualityEvents() {}

    private static final Map<String, UUID> IDS = new HashMap<>();

    private static UUID id(Attribute a,
                           EquipmentSlot slot) {
        // The id comes from the attribute and slot names, so it is the same on every stack and
        // across restarts. It is cached per key.
        return IDS.computeIfAbsent(a.m_22087_() + "/" + slot.m_20751_(),
                k -> UUID.nameUUIDFromBytes(("rimcraft quality " + k).getBytes()));
    }

    @SubscribeEvent
    public static void onModifiers(ItemAttributeModifierEvent event) {
        ItemStack s = event.getItemStack();
        float bonus = ItemQuality.bonus(s);
        if (bonus == 0f) return; // no quality effect
        EquipmentSlot slot = event.getSlotType();
        // Sum per attribute so each attribute gets a single modifier with one id.
        Map<Attribute, Double> add = new HashMap<>();
        for (Map.Entry<Attribute, AttributeModifier> entry
                : event.getOriginalModifiers().entries()) {
            AttributeModifier modifier = entry.getValue();
            // Only additive modifiers are scaled; the multiplying ones pass through unchanged.
            if (modifier.m_22217_() != AttributeModifier.Operation.ADDITION) continue;
            Attribute a = entry.getKey();
            if (a == Attributes.f_22281_ || a == Attributes.f_22284_
                    || a == Attributes.f_22285_ || a == Attributes.f_22278_) {
                // A direct scale. For example, +6 with bonus 0.25 adds 1.5.
                add.merge(a, modifier.m_22218_() * bonus, Double::sum);
            } else if (a == Attributes.f_22283_) {
                // The modifier is an offset from a base of 4.0; scale a fifth of the
                // bonus off the resulting value.
                double speed = 4.0 + modifier.m_22218_();
                // For example, a modifier of -2.4 gives a speed of 1.6, and with bonus 0.5 adds
                // 1.6 × 0.2 × 0.5 = 0.16.
                add.merge(a, speed * 0.2 * bonus, Double::sum);
            }
        }
        // Each scaled attribute gets a single extra ADDITION modifier alongside the originals.
        add.forEach((a, value) -> event.addModifier(a,
                new AttributeModifier(id(a, slot), "rimcraft quality", value,
                        AttributeModifier.Operation.ADDITION)));
    }

    /** A tool's break speed scales with its quality, on blocks it is effective against. */
    @SubscribeEvent
    public static void onBreakSpeed(PlayerEvent.BreakSpeed event) {
        ItemStack tool = event.getEntity().m_21205_();
        float bonus = ItemQuality.bonus(tool);
        // Quality only matters where the tool beats bare speed (above 1.0).
        if (bonus == 0f || tool.m_41691_(event.getState()) <= 1.0f) return;
        // The multiplier is floored at 0.3. For example, bonus 0.5 gives ×1.5, while bonus -0.8
        // gives 0.3 rather than 0.2.
        event.setNewSpeed(event.getNewSpeed() * Math.max(0.3f, 1 + bonus));
    }

    // ---- Wear ----

    /** Last seen stack and damage per equipment slot; weak keys forget removed entities. */
    private record Seen(ItemStack stack, int damage) {}
    private static final Map<LivingEntity, Seen[]> SEEN = new WeakHashMap<>();

    @SubscribeEvent(priority = EventPriority.LOW)
    public static void onLivingTick(LivingEvent.LivingTickEvent event) {
        LivingEntity entity = event.getEntity();
        // Wear is handled server-side only, and only for players and colonists.
        if (entity.m_9236_().f_46443_ || !(entity instanceof Player
                || entity instanceof ColonistEntity)) return;
        Seen[] seen = SEEN.computeIfAbsent(entity, k -> new Seen[EquipmentSlot.values().length]);
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            ItemStack s = entity.m_6844_(slot);
            Seen before = seen[slot.ordinal()];
            // Wear counts only when the very same stack object lost durability. A swapped-in stack
            // just sets a new baseline, and repairs are not counted.
            if (before != null && before.stack() == s && !s.m_41619_()
                    && s.m_41763_() && s.m_41773_() > before.damage()) {
                wear(entity, slot, s, s.m_41773_() - before.damage());
            }
            // The baseline is taken after wear() ran, so its refunds or extra damage are not
            // counted again next tick.
            seen[slot.ordinal()] = s.m_41619_() ? null : new Seen(s, s.m_41773_());
        }
    }

    /** Positive quality randomly refunds some of the new damage; negative quality adds extra damage. */
    private static void wear(LivingEntity entity, EquipmentSlot slot,
                             ItemStack s, int worn) {
        float bonus = ItemQuality.bonus(s);
        if (bonus == 0f) return;
        RandomSource random = entity.m_217043_();
        if (bonus > 0f) {
            int back = 0;
            for (int i = 0; i < worn; i++) {
                // Each point is refunded with probability bonus/(1+bonus). For example, bonus 0.5
                // refunds about a third.
                if (random.m_188501_() < bonus / (1 + bonus)) back++;
            }
            // Damage never goes below zero.
            if (back > 0) s.m_41721_(Math.max(0, s.m_41773_() - back));
        } else {
            float perPoint = 1 / (1 + bonus) - 1; // -0.5 → 1.0, -0.6 → 1.5
            int more = 0;
            for (int i = 0; i < worn; i++) {
                // Adds the whole part of perPoint every time, plus one more with the chance of the
                // fractional part. For example, at 1.5, each point adds 1 and then another half
                // the time.
                more += (int) perPoint + (random.m_188501_() < perPoint - (int) perPoint ? 1 : 0);
            }
            // The extra damage goes through the stack's damage call, which is given the slot for
            // its break callback.
            if (more > 0) s.m_41622_(more, entity, e -> e.m_21166_(slot));
        }
    }

    // ---- Acquisition: gear without a quality takes a roll ----

    /** Items each player has recently crafted; cleared every 200 ticks. */
    private static final Map<UUID, List<Item>> MADE
            = new HashMap<>();

    /** Crafted gear rolls its quality from the crafter's Crafting skill. */
    @SubscribeEvent
    public static void onCrafted(PlayerEvent.ItemCraftedEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer sp)) return;
        ItemStack s = event.getCrafting();
        if (!ItemQuality.applies(s)) return;
        // A stack that already has a quality keeps it.
        if (!ItemQuality.has(s)) ItemQuality.set(s, ItemQuality.roll(
                sp.m_217043_(), PlayerSkills.level(sp, Skills.Skill.CRAFTING)), sp.m_217043_());
        // Recorded so a quality-less stack of this item seen on a later tick gets a crafting roll
        // instead of a found roll.
        MADE.computeIfAbsent(sp.m_20148_(), k -> new ArrayList<>()).add(s.m_41720_());
    }

    /** Every 10 ticks, rolls quality for inventory gear that has none: recently crafted items
     * use the Crafting skill, everything else gets a found roll. */
    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END
                || !(event.player instanceof ServerPlayer sp)) return;
        // Inventories are scanned only every 10th tick.
        if (sp.f_19797_ % 10 != 0) return;
        List<Item> made = MADE.get(sp.m_20148_());
        Inventory inv = sp.m_150109_();
        for (int i = 0; i < inv.m_6643_(); i++) {
            ItemStack s = inv.m_8020_(i);
            if (!ItemQuality.applies(s) || ItemQuality.has(s)) continue;
            // remove(Object) drops a single entry, so each recorded craft credits at most one
            // stack.
            if (made != null && made.remove(s.m_41720_())) {
                ItemQuality.set(s, ItemQuality.roll(sp.m_217043_(),
                        PlayerSkills.level(sp, Skills.Skill.CRAFTING)), sp.m_217043_());
            } else {
                ItemQuality.set(s, ItemQuality.rollFound(sp.m_217043_()), sp.m_217043_());
            }
        }
        // Unclaimed craft records expire within 200 ticks, so a later found item of that kind gets
        // a found roll.
        if (made != null && sp.f_19797_ % 200 == 0) made.clear();
    }

    /** Gives a found roll to a colonist's equipment and inventory items that have no quality yet. */
    public static void tagFound(ColonistEntity c) {
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            ItemStack s = c.m_6844_(slot);
            if (ItemQuality.applies(s) && !ItemQuality.has(s)) {
                ItemQuality.set(s, ItemQuality.rollFound(c.m_217043_()), c.m_217043_());
            }
        }
        for (int i = 0; i < c.inventory.m_6643_(); i++) {
            ItemStack s = c.inventory.m_8020_(i);
            if (ItemQuality.applies(s) && !ItemQuality.has(s)) {
                ItemQuality.set(s, ItemQuality.rollFound(c.m_217043_()), c.m_217043_());
            }
        }
    }

    /** Gear crafted by a colonist rolls its quality from the colonist's Crafting skill. */
    public static void tagMade(ColonistEntity c, ItemStack s) {
        if (ItemQuality.applies(s) && !ItemQuality.has(s)) {
            ItemQuality.set(s, ItemQuality.roll(c.m_217043_(),
                    c.skills.level(Skills.Skill.CRAFTING)), c.m_217043_());
        }
    }
}
