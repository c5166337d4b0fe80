package com.peldavik.rimcraft.work;

import com.peldavik.rimcraft.combat.Gear;
import com.peldavik.rimcraft.entity.ColonistEntity;
import com.peldavik.rimcraft.entity.SkillEffects;
import com.peldavik.rimcraft.entity.Skills;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Tool choice, break time and block breaking for colonists.
 */
public final class Dig {

    private Dig() {}

    /** Equip the kind of tool that mines this block. */
    public static void takeTool(ColonistEntity pawn, BlockState st) {
        // The first matching tag wins, in pickaxe, shovel, axe, hoe order. With no match, the held
        // item stays.
        Gear.ToolKind kind =
            st.m_204336_(BlockTags.f_144282_) ? Gear.ToolKind.PICKAXE :
            st.m_204336_(BlockTags.f_144283_) ? Gear.ToolKind.SHOVEL :
            st.m_204336_(BlockTags.f_144280_) ? Gear.ToolKind.AXE :
            st.m_204336_(BlockTags.f_144281_) ? Gear.ToolKind.HOE : null;
        if (kind != null) Gear.equipTool(pawn, kind);
    }

    /**
     * Ticks to break a block with the held tool. Negative hardness is unbreakable.
     * Efficiency adds to the tool's speed; work speed and skill shorten the time only
     * when the block can be harvested, and harvestable blocks break faster.
     */
    public static int breakTicks(ColonistEntity pawn, BlockPos p, float skillFactor) {
        BlockState st = pawn.m_9236_().m_8055_(p);
        ItemStack tool = pawn.m_21205_();
        float hardness = st.m_60800_(pawn.m_9236_(), p);
        if (hardness < 0.0F) return Integer.MAX_VALUE;
        float speed = Math.max(1.0F, tool.m_41691_(st));
        int eff = EnchantmentHelper.m_44843_(Enchantments.f_44984_, tool);
        // Efficiency only helps a tool that already beats bare hands; speed 6 with level 2 becomes
        // 11.
        if (speed > 1.0F && eff > 0) speed += (eff * eff) + 1;
        boolean harvest = !st.m_60834_() || tool.m_41735_(st);
        float bonus = harvest ? pawn.workSpeed() * skillFactor : 1.0F;
        // Harvestable blocks take 30 ticks per hardness point and others take 100, divided by tool
        // speed and bonus. Hardness is floored at 0.05 and the result at 4 ticks. For hardness 1.5
        // at speed 6 with bonus 1: 30 × 1.5 / 6 = 7.5, which rounds to 8.
        return Math.max(4, Math.round((harvest ? 30.0F : 100.0F) * Math.max(0.05F, hardness) / speed / bonus));
    }

    /**
     * Break the block: drops only when the tool can harvest it, mining-skill bonus
     * finds, and tool wear that skill may spare. Level event 2001 shows the break
     * effect to clients.
     */
    public static void breakBlock(ColonistEntity pawn, BlockPos p) {
        if (!(pawn.m_9236_() instanceof ServerLevel sl)) return;
        BlockState st = sl.m_8055_(p);
        if (st.m_60795_()) return;
        ItemStack tool = pawn.m_21205_();
        boolean harvest = !st.m_60834_() || tool.m_41735_(st);
        // Drops are worked out before the block is replaced, while its state and block entity
        // still exist.
        java.util.List<ItemStack> drops = harvest ?
            new java.util.ArrayList<>(Block.m_49874_(st, sl, p, sl.m_7702_(p), pawn, tool)) : java.util.List.of();

        // Shovels, bare hands and anything else train construction.
        Skills.Skill skill = Gear.toolKind(tool) == Gear.ToolKind.PICKAXE ? Skills.Skill.MINING :
            Gear.toolKind(tool) == Gear.ToolKind.AXE ? Skills.Skill.CHOPPING :
            Gear.toolKind(tool) == Gear.ToolKind.HOE ? Skills.Skill.FARMING : Skills.Skill.CONSTRUCTION;
        int level = pawn.skills.level(skill);
        // Only a harvesting pickaxe earns bonus finds. miningBonus returns a new list, so drops
        // can take it in directly.
        if (harvest && Gear.toolKind(tool) == Gear.ToolKind.PICKAXE)
            drops.addAll(miningBonus(pawn.m_217043_(), level, st, drops, sl.m_46472_() == Level.f_46429_));

        sl.m_46796_(2001, p, Block.m_49956_(st));
        // Flag 3 updates neighbours and sends the change to clients.
        sl.m_7731_(p, net.minecraft.world.level.block.Blocks.f_50016_.m_49966_(), 3);
        // Only damageable tools on blocks with positive hardness wear, and a successful skill roll
        // spares the wear.
        if (!tool.m_41619_() && tool.m_41763_() && st.m_60800_(sl, p) > 0.0F
                && !SkillEffects.roll(pawn.m_217043_(), level, 0.6F)) {
            tool.m_41622_(1, pawn, e -> e.m_21166_(net.minecraft.world.entity.EquipmentSlot.MAINHAND));
        }
        for (ItemStack d : drops) {
            // Whatever the inventory cannot hold is dropped at the colonist.
            ItemStack rest = pawn.inventory.m_19173_(d);
            if (!rest.m_41619_()) pawn.m_19983_(rest);
        }
        pawn.inventory.m_6596_();
    }

    /**
     * Mining-skill bonus drops: extra copies of an ore's drops, or now and then a
     * mineral found in plain stone.
     */
    public static java.util.List<ItemStack> miningBonus(RandomSource r, int level, BlockState st,
                                                        java.util.List<ItemStack> drops, boolean nether) {
        java.util.List<ItemStack> out = new java.util.ArrayList<>();
        if (st.m_204336_(net.minecraftforge.common.Tags.Blocks.ORES)) {
            int more = SkillEffects.extra(r, level);
            // Each extra round copies every non-empty drop once.
            for (int i = 0; i < more; i++) for (ItemStack d : drops) if (!d.m_41619_()) out.add(d.m_41777_());
        } else if (SkillEffects.plainStone(st) && r.m_188501_() < SkillEffects.stoneFind(level)) {
            ItemStack found = SkillEffects.randomMineral(r, nether);
            // A stone find is always at least one item, and skill can add more.
            int times = 1 + SkillEffects.extra(r, level);
            for (int i = 0; i < times; i++) out.add(found.m_41777_());
        }
        return out;
    }
}
