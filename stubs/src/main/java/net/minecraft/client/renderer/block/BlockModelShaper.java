// Stand-in for net.minecraft.client.renderer.block.BlockModelShaper: block state to model id, and the baked model of each state.
package net.minecraft.client.renderer.block;

import java.util.Map;
import java.util.StringJoiner;

import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

/**
 * Each lookup asks the model manager directly, unlike Minecraft, which caches every state's model
 * and rebuilds that cache on reload.
 */
public class BlockModelShaper {
	private final ModelManager modelManager;

	public BlockModelShaper(ModelManager modelManager) {
		this.modelManager = modelManager;
	}

	/** getBlockModel */
	public BakedModel m_110893_(BlockState state) {
		return modelManager.m_119422_(m_110895_(state));
	}

	/** stateToModelLocation: the block's id with "name=value,..." as variant. */
	public static ModelResourceLocation m_110895_(BlockState state) {
		StringJoiner variant = new StringJoiner(",");
		for (Map.Entry<Property<?>, Comparable<?>> e : state.m_61148_().entrySet()) {
			variant.add(e.getKey().m_61708_() + "=" + valueName(e.getKey(), e.getValue()));
		}
		return new ModelResourceLocation(BuiltInRegistries.f_256975_.m_7981_(state.m_60734_()), variant.toString());
	}

	@SuppressWarnings("unchecked")
	private static <T extends Comparable<T>> String valueName(Property<T> property, Comparable<?> value) {
		return property.m_6940_((T) value);
	}
}
