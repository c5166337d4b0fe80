// Stand-in for net.minecraft.client.renderer.item.ItemProperties: per-item model properties (models are not drawn here).
package net.minecraft.client.renderer.item;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

public class ItemProperties {
	public static ClampedItemPropertyFunction register(Item item, ResourceLocation name, ClampedItemPropertyFunction function) {
		return function;
	}
}
