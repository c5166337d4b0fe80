// Stand-in for net.minecraft.world.entity.TamableAnimal: an animal a player can tame; it remembers its owner.
package net.minecraft.world.entity;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.level.Level;

/**
 * Minecraft's TamableAnimal also saves a Sitting flag; this stub writes only Owner.
 */
public abstract class TamableAnimal extends Animal {
	@Nullable private UUID owner;

	protected TamableAnimal(EntityType<? extends TamableAnimal> type, Level level) {
		super(type, level);
	}

	/** isTame */
	public boolean m_21824_() { return owner != null; }

	@Override
	protected void m_7380_(CompoundTag tag) {
		super.m_7380_(tag);
		if (owner != null) tag.m_128362_("Owner", owner);
	}

	@Override
	protected void m_7378_(CompoundTag tag) {
		super.m_7378_(tag);
		owner = tag.m_128403_("Owner") ? tag.m_128342_("Owner") : null;
	}
}
