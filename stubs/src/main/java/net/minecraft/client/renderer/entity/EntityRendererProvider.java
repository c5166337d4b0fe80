// Stand-in for net.minecraft.client.renderer.entity.EntityRendererProvider: makes an entity type's renderer from the shared context.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.gui.Font;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.world.entity.Entity;

@FunctionalInterface
public interface EntityRendererProvider<T extends Entity> {
	/** create */
	EntityRenderer<T> m_174009_(Context context);

	class Context {
		final EntityRenderDispatcher dispatcher;
		final Font font;
		private final ModelManager modelManager;

		public Context(EntityRenderDispatcher dispatcher, ModelManager modelManager, Font font) {
			this.dispatcher = dispatcher;
			this.modelManager = modelManager;
			this.font = font;
		}

		/** bakeLayer: model geometry is inert, so each layer bakes to a bare part. */
		public ModelPart m_174023_(ModelLayerLocation layer) {
			return new ModelPart();
		}

		/** getModelManager */
		public ModelManager m_266367_() {
			return modelManager;
		}
	}
}
