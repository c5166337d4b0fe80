package com.peldavik.rimcraft.item;

import com.peldavik.rimcraft.entity.ColonistEntity;
import com.peldavik.rimcraft.registry.RimItems;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import javax.annotation.Nullable;

import net.minecraft.advancements.CriteriaTriggers;
import net.minecraft.locale.Language;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.stats.Stats;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemUtils;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.Level;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * A brewed drink — beer, juice, cider. Drunk over {@link #DRINK_TICKS} ticks; drinking applies
 * the drink's effects, plus extra effects for the fruit it was brewed with, gives a colonist
 * the drink's thought, and leaves a glass bottle behind.
 * <p>
 * The fruit is stored as an NBT item id under {@code rimcraft_fruit}; a drink without it is a
 * plain brew.
 */
public class DrinkItem extends Item {

    public static final int DRINK_TICKS = 56; // 2.8 seconds
    private final String thought;
    private final Supplier<List<MobEffectInstance>> effects;
    public final int color; // the drink's tint

    public DrinkItem(Properties props, String thought, int color,
                     Supplier<List<MobEffectInstance>> effects) {
        super(props);
        this.thought = thought;
        this.color = color;
        this.effects = effects;
    }

    /** Applies the drink to anyone (server side only): its effects, the fruit's effects and,
     *  for a colonist, the drink's thought. */
    public void applyTo(LivingEntity who, ItemStack stack) {
        // Effects and thoughts are applied on the server only.
        if (who.m_9236_().f_46443_) return;
        String fruit = fruitOf(stack);
        // Copied so fruit effects can be appended without changing the supplier's list.
        List<MobEffectInstance> list = new ArrayList<>(effects.get());
        if (!fruit.isEmpty()) list.addAll(fruitEffects(fruit));
        // Each effect is given as a fresh instance, so the shared templates are never handed to an
        // entity.
        for (MobEffectInstance e : list) who.m_7292_(new MobEffectInstance(e));
        if (who instanceof ColonistEntity c) c.thoughts.gainMemory(thought, 0, null, null);
    }

    /** The drink's NBT fruit id, or empty for a plain brew. */
    public static String fruitOf(ItemStack stack) {
        // A missing tag or missing key both mean a plain brew and give "".
        return stack.m_41782_() && stack.m_41783_().m_128441_(FRUIT_TAG)
                ? stack.m_41783_().m_128461_(FRUIT_TAG) : "";
    }

    /** The extra effects a fruit adds to the drink. */
    public static List<MobEffectInstance> fruitEffects(String fruitId) {
        return switch (fruitId) {
            case "minecraft:sweet_berries" -> List.of(
                new MobEffectInstance(MobEffects.f_19598_, 1200, 0));        // 1min haste
            case "minecraft:glow_berries" -> List.of(
                new MobEffectInstance(MobEffects.f_19611_, 2400, 0));        // 2min night vision
            case "minecraft:melon_slice" -> List.of(
                new MobEffectInstance(MobEffects.f_19603_, 1200, 0),         // 1min jump boost
                new MobEffectInstance(MobEffects.f_19605_, 100, 0));         // 5s regeneration
            case "minecraft:wheat" -> List.of(
                new MobEffectInstance(MobEffects.f_19618_, 20, 0));          // 1s saturation
            // Any fruit id not listed above, including unknown ones, gets this.
            default -> List.of(
                new MobEffectInstance(MobEffects.f_19605_, 200, 0));         // 10s regeneration
        };
    }

    @Override
    public ItemStack m_5922_(ItemStack stack, Level level, LivingEntity who) {
        applyTo(who, stack);
        // The advancement trigger and use statistic apply only to server players.
        if (who instanceof ServerPlayer sp) {
            CriteriaTriggers.f_10592_.m_23682_(sp, stack);
            sp.m_36246_(Stats.f_12982_.m_12902_(this));
        }
        // swallow: drink -> glass bottle, like the bowl (creative keeps its stock)
        if (who instanceof Player p && p.m_150110_().f_35937_) return stack;
        stack.m_41774_(1);
        // The last drink turns into the bottle itself.
        if (stack.m_41619_()) return new ItemStack(Items.f_42590_);
        // Only players get a bottle while drinks remain; it is dropped when the inventory cannot
        // take it. Other entities get none.
        if (who instanceof Player p1
                && !p1.m_150109_().m_36054_(new ItemStack(Items.f_42590_))) {
            p1.m_36176_(new ItemStack(Items.f_42590_), false);
        }
        return stack;
    }

    // ── The fruit dimension ──────────────────────────────────────────────────────────────────

    /** NBT key holding the item id of the fruit the drink was brewed with. */
    public static final String FRUIT_TAG = "rimcraft_fruit";

    /** Tags the drink with a fruit id; an empty id leaves it unchanged. */
    public static ItemStack withFruit(ItemStack drink, String fruitId) {
        if (!fruitId.isEmpty()) drink.m_41784_().m_128359_(FRUIT_TAG, fruitId);
        return drink;
    }

    /** The fruit item of a fruited drink. Null for plain drinks and fruits the registry
     *  doesn't know. */
    @Nullable
    public static Item baseItem(ItemStack stack) {
        String id = fruitOf(stack);
        if (id.isEmpty()) {
            return null;
        }
        Item it = ForgeRegistries.ITEMS.getValue(ResourceLocation.m_135820_(id));
        // Both a null lookup and Items.f_41852_ count as no fruit, so the drink keeps its plain
        // name.
        return it == null || it == Items.f_41852_ ? null : it;
    }

    /** A fruited drink is named after its style and fruit, e.g. "item.rimcraft.cider_of". */
    @Override
    public Component m_7626_(ItemStack stack) {
        Item base = baseItem(stack);
        if (base == null) return super.m_7626_(stack);
        Component baseName = baseName(base);
        // Any drink that is neither beer nor juice is named as cider.
        String style = this == RimItems.BEER.get() ? "beer"
            : this == RimItems.JUICE.get() ? "juice" : "cider";
        return Component.m_237110_("item.rimcraft." + style + "_of", baseName);
    }

    /** The drink-specific name of a base item if a translation exists for it, otherwise the
     *  item's own name. */
    public static Component baseName(Item base) {
        ResourceLocation id = ForgeRegistries.ITEMS.getKey(base);
        // For minecraft:glow_berries the key is "rimcraft.drink_base.minecraft.glow_berries";
        // without a translation the item's own name is used.
        String shortKey = id == null ? "" : "rimcraft.drink_base." + id.m_135827_() + "." + id.m_135815_();
        return !shortKey.isEmpty() && Language.m_128107_().m_6722_(shortKey)
                ? Component.m_237115_(shortKey) : new ItemStack(base).m_41786_();
    }

    @Override public int m_8105_(ItemStack stack) { return DRINK_TICKS; }
    @Override public UseAnim m_6164_(ItemStack stack) { return UseAnim.DRINK; }
    @Override public SoundEvent m_6023_() { return SoundEvents.f_11911_; } // the generic DRINK sound

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        // Starts the drinking use; the effects come when it finishes.
        return ItemUtils.m_150959_(level, player, hand);
    }
}
