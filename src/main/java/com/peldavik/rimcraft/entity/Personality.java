/*
 * Holds a colonist's rolled personality and saves it to and loads it from NBT. randomize rolls
 * traits first, then color, food and topics, because the topic bias and the courage and industry
 * scores read the traits already chosen. load restores saved values and marks the personality as
 * rolled; rollMissingTopics then fills in topics for saved data that lacks them. addTrait lets
 * traits be added later under the same four-trait, no-conflict rule as the roll.
 */
package com.peldavik.rimcraft.entity;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * A colonist's personality: courage and industry, a favorite color and
 * favorite food, liked and disliked small-talk topics, and two to four
 * traits that don't conflict with each other.
 *
 * Saved with the colonist so it stays the same across reloads.
 */
public class Personality {
    /**
     * Candidate favorite foods; randomize picks one uniformly by index, so each entry has a 1 in
     * 20 chance.
     */
    public static final List<Item> FOODS = List.of(
            Items.f_42406_, Items.f_42580_, Items.f_42486_, Items.f_42582_,
            Items.f_42659_, Items.f_42698_, Items.f_42530_, Items.f_42531_,
            Items.f_42674_, Items.f_42687_, Items.f_42572_, Items.f_42410_,
            Items.f_42619_, Items.f_42780_, Items.f_42575_, Items.f_42400_,
            Items.f_42734_, Items.f_42699_, Items.f_151079_, Items.f_42787_);

    public final Set<Trait> traits = EnumSet.noneOf(Trait.class);
    public float courage = 0.5f;
    public float industry = 0.5f;
    public DyeColor favoriteColor = DyeColor.WHITE;
    public Item favoriteFood = Items.f_42406_;
    /**
     * Stays false until randomize runs or load finds saved data, so callers can tell a default
     * personality from a rolled or loaded one.
     */
    private boolean rolled;

    public void randomize(RandomSource r) {
        // Must come before rollTopics, which biases its pool by the traits held.
        rollTraits(r);
        // The bound 16 yields ids 0 to 15, one for each dye color.
        favoriteColor = DyeColor.m_41053_(r.m_188503_(16));
        favoriteFood = FOODS.get(r.m_188503_(FOODS.size()));
        rollTopics(r);
        rolled = true;
    }

    /** Small-talk topics: each colonist likes two and dislikes one, with
     *  some bias from traits. */
    public static final List<String> TOPICS = List.of(
            "weather", "food", "work", "rumor", "joke", "home", "dreams", "animals");

    public final List<String> likedTopics = new ArrayList<>();
    public String dislikedTopic = "";

    public void rollTopics(RandomSource r) {
        likedTopics.clear();
        // Extra copies added by traits raise a topic's weight; for example, CHATTY makes the pool
        // nine entries long with "rumor" twice, so each draw picks it with a chance of 2 in 9
        // instead of 1 in 8.
        List<String> pool = new ArrayList<>(TOPICS);
        // traits color the roll a little
        if (has(Trait.ANIMAL_LOVER)) pool.add("animals");
        if (has(Trait.NATURE_LOVER)) pool.add("weather");
        if (has(Trait.HARD_WORKER)) pool.add("work");
        if (has(Trait.BIG_EATER)) pool.add("food");
        if (has(Trait.CHATTY)) pool.add("rumor");
        if (has(Trait.CHEERFUL)) pool.add("joke");
        // Repeated draws are rejected, so this ends with two distinct topics; the pool always
        // holds all eight base topics.
        while (likedTopics.size() < 2) {
            String t = pool.get(r.m_188503_(pool.size()));
            if (!likedTopics.contains(t)) likedTopics.add(t);
        }
        String dislike;
        // LAZY and GLOOMY force a dislike only when that topic wasn't liked; otherwise a uniform
        // draw from the base topics skips liked ones, and with only two liked out of eight it soon
        // ends.
        if (has(Trait.LAZY) && !likedTopics.contains("work")) dislike = "work";
        else if (has(Trait.GLOOMY) && !likedTopics.contains("joke")) dislike = "joke";
        else do { dislike = TOPICS.get(r.m_188503_(TOPICS.size())); }
             while (likedTopics.contains(dislike));
        dislikedTopic = dislike;
    }

    public boolean likesTopic(String topic) { return likedTopics.contains(topic); }
    public boolean dislikesTopic(String topic) { return dislikedTopic.equals(topic); }

    public void rollTraits(RandomSource r) {
        traits.clear();
        // nextInt(3) gives 0 to 2, so the target is 2 to 4 traits.
        int want = 2 + r.m_188503_(3);               // 2..4 traits
        List<Trait> pool = new ArrayList<>(List.of(Trait.values()));
        // Traits are drawn without replacement and dropped on conflict, so the loop can end below
        // the target once the pool is empty.
        while (traits.size() < want && !pool.isEmpty()) {
            Trait t = pool.remove(r.m_188503_(pool.size()));
            if (traits.stream().noneMatch(t::conflictsWith)) traits.add(t);
        }
        // BRAVE is tested before TIMID. Without either, a Gaussian draw scaled by 0.08 around 0.5
        // is clamped, e.g. a draw of 2.5 gives 0.7 and -3 gives 0.3.
        courage = has(Trait.BRAVE) ? 0.85f : has(Trait.TIMID) ? 0.15f
                : Mth.m_14036_(0.5f + (float) r.m_188583_() * 0.08f, 0.3f, 0.7f);
        industry = has(Trait.HARD_WORKER) ? 0.85f : has(Trait.LAZY) ? 0.15f
                : Mth.m_14036_(0.5f + (float) r.m_188583_() * 0.08f, 0.3f, 0.7f);
    }

    public boolean rolled() { return rolled; }

    /** Adds a trait unless the colonist already has four or it conflicts with
     *  one they have. Returns whether it was added. */
    public boolean addTrait(Trait t) {
        // The cap of four matches the largest roll in rollTraits.
        if (traits.size() >= 4 || traits.stream().anyMatch(t::conflictsWith)) return false;
        traits.add(t);
        if (t == Trait.BRAVE) courage = 0.85f;
        if (t == Trait.HARD_WORKER) industry = 0.85f;
        return true;
    }

    public boolean has(Trait t) { return traits.contains(t); }
    public boolean isBrave() { return has(Trait.BRAVE); }
    public boolean isTimid() { return has(Trait.TIMID); }
    /**
     * Health fraction at which the colonist flees: brave 0.15, timid 0.55, else 0.3.
     */
    public float fleeHealth() { return isBrave() ? 0.15f : isTimid() ? 0.55f : 0.3f; }

    public boolean isFavoriteFood(ItemStack s) {
        return !s.m_41619_() && s.m_150930_(favoriteFood);
    }

    public CompoundTag save() {
        CompoundTag t = new CompoundTag();
        t.m_128350_("courage", courage);
        t.m_128350_("industry", industry);
        t.m_128359_("color", favoriteColor.m_41065_());
        ResourceLocation food = ForgeRegistries.ITEMS.getKey(favoriteFood);
        // The key is written only when the registry knows the item.
        if (food != null) t.m_128359_("food", food.toString());
        ListTag list = new ListTag();
        for (Trait tr : traits) list.add(StringTag.m_129297_(tr.name()));
        t.m_128365_("traits", list);
        ListTag likes = new ListTag();
        for (String s : likedTopics) likes.add(net.minecraft.nbt.StringTag.m_129297_(s));
        t.m_128365_("likes", likes);
        t.m_128359_("dislikes", dislikedTopic);
        return t;
    }

    /** Rolls the topics if no liked or disliked topic was loaded. */
    public void rollMissingTopics(RandomSource r) {
        // Topics can be empty after load when the save had none or all of them were unknown names,
        // which load discards.
        if (likedTopics.isEmpty() || dislikedTopic.isEmpty()) rollTopics(r);
    }

    /** @return false when there was no saved data or it had no traits */
    public boolean load(CompoundTag t) {
        // Without courage there is no saved personality; returning here leaves every field,
        // including rolled, untouched.
        if (!t.m_128441_("courage")) return false;
        courage = t.m_128457_("courage");
        industry = t.m_128457_("industry");
        favoriteColor = DyeColor.m_41057_(t.m_128461_("color"), DyeColor.WHITE);
        Item food = ForgeRegistries.ITEMS.getValue(ResourceLocation.m_135820_(t.m_128461_("food")));
        // Unknown items and air fall back to the default favorite food.
        favoriteFood = food != null && food != Items.f_41852_ ? food : Items.f_42406_;
        rolled = true;
        traits.clear();
        for (net.minecraft.nbt.Tag tag : t.m_128437_("traits", 8)) {
            // Names that match no Trait constant are skipped instead of failing the load.
            try { traits.add(Trait.valueOf(tag.m_7916_())); } catch (IllegalArgumentException ignored) {}
        }
        likedTopics.clear();
        for (net.minecraft.nbt.Tag tag : t.m_128437_("likes", 8)) {
            if (TOPICS.contains(tag.m_7916_())) likedTopics.add(tag.m_7916_());
        }
        dislikedTopic = TOPICS.contains(t.m_128461_("dislikes")) ? t.m_128461_("dislikes") : "";
        // True whenever the traits key exists, even if every name in it was skipped.
        return t.m_128441_("traits");
    }
}
