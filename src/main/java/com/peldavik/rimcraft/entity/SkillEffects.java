package com.peldavik.rimcraft.entity;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.ItemTags;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TieredItem;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.tags.ITagManager;

/**
 * Skill → effect lookups. Deliberately shallow: a linear chance ramp per tuning
 * cap and analytic factors for continuous effects.
 */
public final class SkillEffects {

    private SkillEffects() {}

    // --- tuning caps ---
    public static final float WEAR_CAP = 0.60F;
    public static final float DOUBLE_CAP = 0.40F;  // double-yield chance at level 20
    public static final float TRIPLE_CAP = 0.15F;  // triple-yield chance at level 20
    public static final float FIGHT_XP_PER_HARM = 33.0F;
    public static final float PLAYER_BUILD_XP = 241.0F;
    public static final float PLAYER_TALK_XP = 736.0F;

    public static float chance(int level, float cap) {
        // Linear from 0 at level 1 or below to cap at level 20, and flat above. For example, level
        // 11 with DOUBLE_CAP gives 0.40 × 10 / 19 ≈ 0.21.
        return level <= 1 ? 0.0F : cap * Math.min(19, level - 1) / 19.0F;
    }

    public static boolean roll(RandomSource r, int level, float cap) {
        return r.m_188501_() < chance(level, cap);
    }

    /** 0, 1 or 2 extra items — the double/triple yield roll. */
    public static int extra(RandomSource r, int level) {
        // Triple is checked first and double only on a miss, so at level 20 the odds are 15%
        // triple and 0.85 × 0.40 = 34% double.
        if (roll(r, level, TRIPLE_CAP)) return 2;
        return roll(r, level, DOUBLE_CAP) ? 1 : 0;
    }

    /** Skill level of a colonist or player; 0 for any other entity. */
    public static int level(LivingEntity pawn, Skills.Skill s) {
        if (pawn instanceof ColonistEntity c) return c.skills.level(s);
        if (pawn instanceof Player p) return PlayerSkills.level(p, s);
        return 0;
    }

    /** Melee multiplier: 0.7 at 0 → 1.3 at 20. */
    public static float meleeFactor(int level) {
        // Level 10 gives exactly 1.0; levels outside 0..20 are held to the ends.
        return 0.7F + 0.03F * Math.max(0, Math.min(20, level));
    }

    /** Block chance against hits, up to 30% at level 20. */
    public static float blockChance(int level) {
        return chance(level, 0.30F);
    }

    /** Extra attack reach for players in blocks: 0 at 0 … 1.5 at 20. */
    public static double playerReach(int level) {
        // For example, level 10 gives 0.75 blocks.
        return 1.5 * Math.max(0, Math.min(20, level)) / 20.0;
    }

    public static double colonistReach(int level) {
        // Base reach of 1.45 at level 0, rising to 4.5 at level 20.
        return 1.45 + 3.05 * Math.max(0, Math.min(20, level)) / 20.0;
    }

    /** Block-placement reach bonus, up to +0.5 blocks. */
    public static double placeReach(int level) {
        // For example, level 10 gives +0.25 blocks.
        return 0.5 * Math.max(0, Math.min(20, level)) / 20.0;
    }

    /** Practice value of one crafted item by its material/durability. */
    public static float craftXp(ItemStack stack) {
        if (stack.m_41619_() || !stack.m_41763_()) return 0.0F;
        float durability = stack.m_41776_();
        double damage = 0.0;
        for (AttributeModifier mod : stack.m_41638_(EquipmentSlot.MAINHAND).get(Attributes.f_22281_))
            if (mod.m_22217_() == AttributeModifier.Operation.ADDITION) damage += mod.m_22218_();
        if (damage > 0.0) damage += 1.0; // plus the base attack damage
        float armor = 0.0F, toughness = 0.0F;
        if (stack.m_41720_() instanceof ArmorItem a) {
            armor = a.m_40404_();
            toughness = a.m_40405_();
        }
        float speed = stack.m_41720_() instanceof TieredItem t ? t.m_43314_().m_6624_() : 0.0F;
        // For example, a 100-durability item with no other stats scores 6 × 25 = 150.
        return 6.0F * (durability / 4.0F + (float) damage * 30.0F + armor * 60.0F + toughness * 60.0F + speed * 15.0F);
    }

    /** Plain mineable stone — the targets of the stone-finding chance. */
    public static boolean plainStone(BlockState state) {
        return state.m_204336_(BlockTags.f_13061_) || state.m_204336_(BlockTags.f_13062_);
    }

    /** Stone-finding odds for a given mining level: 0.1% at 1 → 1.25% at 20. */
    public static float stoneFind(int level) {
        // Levels below 1 are treated as 1, and levels above 20 as 20.
        int l = Math.max(1, Math.min(20, level));
        // Level 1 gives 0.001 and level 20 gives 0.001 + 0.0115 = 0.0125.
        return 0.001F + 0.0115F * (l - 1) / 19.0F;
    }

    /** Weighted mineral table entry. */
    private record Find(Item item, float weight, int min, int max) {}

    /**
     * The weights are relative and sum to 95, so the first entry comes up about 32% of the time.
     */
    private static final List<Find> OVERWORLD = List.of(
            new Find(Items.f_42413_, 30, 1, 2),
            new Find(Items.f_151051_, 20, 1, 2),
            new Find(Items.f_151050_, 16, 1, 1),
            new Find(Items.f_42451_, 10, 2, 4),
            new Find(Items.f_42534_, 6, 2, 4),
            new Find(Items.f_151053_, 6, 1, 1),
            new Find(Items.f_151049_, 4, 1, 2),
            new Find(Items.f_42616_, 1.5F, 1, 1),
            new Find(Items.f_42415_, 1.5F, 1, 1));
    /**
     * The weights sum to 80.5, so the last entry comes up about 0.6% of the time.
     */
    private static final List<Find> NETHER = List.of(
            new Find(Items.f_42692_, 40, 1, 2),
            new Find(Items.f_42587_, 40, 2, 5),
            new Find(Items.f_42419_, 0.5F, 1, 1));

    public static ItemStack randomMineral(RandomSource r, boolean nether) {
        // Copied because List.of lists are immutable, and modded entries are added below.
        List<Find> table = new ArrayList<>(nether ? NETHER : OVERWORLD);
        if (!nether) {
            // Modded ores flow in too (raw_materials/gems), diluted at weight 1.
            for (String tag : new String[]{"raw_materials", "gems"}) {
                TagKey<Item> key = ItemTags.create(new ResourceLocation("forge", tag));
                ITagManager<Item> tags = ForgeRegistries.ITEMS.tags();
                // Without a tag manager that tag is skipped.
                if (tags == null) continue;
                for (Item it : tags.getTag(key))
                    if (table.stream().noneMatch(f -> f.item() == it)) table.add(new Find(it, 1, 1, 1));
            }
        }
        float total = 0;
        for (Find f : table) total += f.weight();
        // Weighted pick: weights are subtracted until x drops to 0 or below. The count is drawn
        // from min..max inclusive.
        float x = r.m_188501_() * total;
        for (Find f : table) {
            if ((x -= f.weight()) <= 0)
                return new ItemStack(f.item(), f.min() + r.m_188503_(f.max() - f.min() + 1));
        }
        // Only reached if float rounding leaves x just above 0 after the last entry.
        return new ItemStack(Items.f_42413_);
    }

    /** Drops a job's haul at the worksite. */
    public static void drop(ServerLevel level, BlockPos pos, List<ItemStack> stacks) {
        // Empty stacks are skipped.
        for (ItemStack s : stacks)
            if (!s.m_41619_()) Block.m_49840_(level, pos, s);
    }
}
