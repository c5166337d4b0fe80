// Stand-in for net.minecraft.world.entity.MobType: the creature group enchantments look at.
package net.minecraft.world.entity;

public class MobType {
	/** UNDEFINED */
	public static final MobType f_21640_ = new MobType();
}
