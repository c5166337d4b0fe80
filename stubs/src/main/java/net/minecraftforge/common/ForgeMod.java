// Stand-in for net.minecraftforge.common.ForgeMod: Forge's own attributes (the reach of players), in a registry of Forge's attributes.
package net.minecraftforge.common;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.RangedAttribute;
import net.minecraftforge.registries.RegistryObject;

public class ForgeMod {
	private static final Registry<Attribute> ATTRIBUTES = new Registry<>(ResourceKey.m_135788_(new ResourceLocation("attribute")));

	public static final RegistryObject<Attribute> ENTITY_REACH = attribute("entity_reach", 3.0);
	public static final RegistryObject<Attribute> BLOCK_REACH = attribute("block_reach", 4.5);

	private static RegistryObject<Attribute> attribute(String name, double base) {
		ResourceLocation id = new ResourceLocation("forge", name);
		// Forge also makes these attributes syncable and registers them in the game's attribute
		// registry; not here.
		Registry.m_122965_(ATTRIBUTES, id, new RangedAttribute("forge." + name, base, 0.0, 1024.0));
		return RegistryObject.create(id, ATTRIBUTES);
	}
}
