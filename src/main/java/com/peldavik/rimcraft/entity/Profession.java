/*
 * Lists the professions a player can choose, each pairing a main and a secondary skill that
 * PlayerSkills.rollSkills biases the panel toward, plus an icon item. DRIFTER carries no skills
 * and so rolls unbiased; a chosen profession is stored by name() and read back through byName.
 */
package com.peldavik.rimcraft.entity;

import com.peldavik.rimcraft.registry.RimItems;

import java.util.function.Supplier;

import javax.annotation.Nullable;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;

/**
 * The profession a player can pick for a new character. Each profession biases
 * the rolled skill panel; {@link #DRIFTER} has no bias and rolls fully randomly.
 */
public enum Profession {
    LUMBERJACK(Skills.Skill.CHOPPING, Skills.Skill.CONSTRUCTION, () -> Items.f_42386_),
    DOCTOR(Skills.Skill.MEDICINE, Skills.Skill.SOCIAL, () -> RimItems.BANDAGE.get()),
    SMITH(Skills.Skill.CRAFTING, Skills.Skill.MINING, () -> Items.f_42146_),
    SOLDIER(Skills.Skill.FIGHTING, Skills.Skill.SHOOTING, () -> Items.f_42383_),
    HUNTER(Skills.Skill.SHOOTING, Skills.Skill.ANIMALS, () -> Items.f_42411_),
    MERCHANT(Skills.Skill.SOCIAL, Skills.Skill.CRAFTING, () -> Items.f_42616_),
    FISHER(Skills.Skill.FISHING, Skills.Skill.COOKING, () -> Items.f_42523_),
    COOK(Skills.Skill.COOKING, Skills.Skill.FARMING, () -> Items.f_42406_),
    MINER(Skills.Skill.MINING, Skills.Skill.CONSTRUCTION, () -> Items.f_42385_),
    FARMER(Skills.Skill.FARMING, Skills.Skill.ANIMALS, () -> Items.f_42387_),
    HERDER(Skills.Skill.ANIMALS, Skills.Skill.FARMING, () -> Items.f_42655_),
    BUILDER(Skills.Skill.CONSTRUCTION, Skills.Skill.CHOPPING, () -> Items.f_41995_),
    DRIFTER(null, null, () -> Items.f_42522_);

    /**
     * Null only for DRIFTER; rollSkills checks this field, not the constant, to decide whether to
     * bias.
     */
    @Nullable
    public final Skills.Skill main;
    @Nullable
    public final Skills.Skill second;
    /**
     * Held as a supplier so registry items such as the bandage are fetched only when the icon is
     * asked for, not when the enum loads.
     */
    public final Supplier<Item> icon;

    Profession(@Nullable Skills.Skill main, @Nullable Skills.Skill second, Supplier<Item> icon) {
        this.main = main;
        this.second = second;
        this.icon = icon;
    }

    public String langKey() {
        return "rimcraft.profession." + name().toLowerCase();
    }

    @Nullable
    public static Profession byName(String name) {
        // Exact, case-sensitive match on the constant name; anything else yields null.
        for (Profession p : values()) if (p.name().equals(name)) return p;
        return null;
    }
}
