// Stand-in for net.minecraft.client.renderer.entity.EntityRenderers: the registered renderer provider of each entity type.
package net.minecraft.client.renderer.entity;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;

public class EntityRenderers {
	private static final Map<EntityType<?>, EntityRendererProvider<?>> PROVIDERS = new HashMap<>();

	/** register */
	public static <T extends Entity> void m_174036_(EntityType<? extends T> type, EntityRendererProvider<T> provider) {
		PROVIDERS.put(type, provider);
	}

	/** createEntityRenderers: one renderer per registered entity type. */
	public static Map<EntityType<?>, EntityRenderer<?>> m_174049_(EntityRendererProvider.Context context) {
		// Mutable here; the game returns an immutable map.
		Map<EntityType<?>, EntityRenderer<?>> out = new HashMap<>();
		PROVIDERS.forEach((type, provider) -> out.put(type, provider.m_174009_(context)));
		return out;
	}
}
