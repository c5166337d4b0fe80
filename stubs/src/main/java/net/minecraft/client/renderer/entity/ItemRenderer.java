// Stand-in for net.minecraft.client.renderer.entity.ItemRenderer: picks an item's model through its overrides; drawing is inert.
package net.minecraft.client.renderer.entity;

import javax.annotation.Nullable;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ItemRenderer {
	private final ModelManager modelManager;

	public ItemRenderer(ModelManager modelManager) {
		this.modelManager = modelManager;
	}

	/** getModel: the item's model as resolved for this stack by the model's overrides. */
	public BakedModel m_174264_(ItemStack stack, @Nullable Level level, @Nullable LivingEntity entity, int seed) {
		// Looks the model up by the item's id with the inventory variant. Minecraft asks its item
		// model shaper instead and swaps in hand models for the trident and spyglass.
		BakedModel model = modelManager.m_119422_(new ModelResourceLocation(BuiltInRegistries.f_257033_.m_7981_(stack.m_41720_()), "inventory"));
		BakedModel resolved = model.m_7343_().m_173464_(model, stack, level instanceof ClientLevel c ? c : null, entity, seed);
		return resolved == null ? modelManager.m_119409_() : resolved;
	}

	/** renderStatic: inert. */
	public void m_269128_(ItemStack stack, ItemDisplayContext context, int light, int overlay, PoseStack pose, MultiBufferSource buffers, @Nullable Level level, int seed) {
	}
}
