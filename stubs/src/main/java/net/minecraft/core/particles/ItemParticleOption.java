// Stand-in for net.minecraft.core.particles.ItemParticleOption: item-crumb particles of a stack (inert).
package net.minecraft.core.particles;

import net.minecraft.world.item.ItemStack;

public class ItemParticleOption implements ParticleOptions {
	public ItemParticleOption(ParticleType<ItemParticleOption> type, ItemStack stack) {
	}
}
