// Stand-in for net.minecraft.world.damagesource.DamageType: a kind of damage, its message id, whether armour stops it, and the damage-type tags it belongs to.
package net.minecraft.world.damagesource;

import java.util.Set;

import net.minecraft.tags.TagKey;

/**
 * Unlike Minecraft, armour bypass and tags are held in this record.
 */
public record DamageType(String msgId, float exhaustion, boolean bypassesArmor, Set<TagKey<DamageType>> tags) {
}
