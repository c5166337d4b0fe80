// Stand-in for net.minecraftforge.client.loading.ClientModLoader: the client's part of loading a mod: colour handlers, entity renderers and the (inert) model bake, fired on the mod bus, then the renderers built.
package net.minecraftforge.client.loading;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.ModelEvent;
import net.minecraftforge.client.event.RegisterColorHandlersEvent;
import net.minecraftforge.eventbus.api.IEventBus;

public final class ClientModLoader {
	private ClientModLoader() {
	}

	/** After client setup: block and item colours, entity renderers, then the models baked and handed to ModifyBakingResult; the renderers are then built, as on a resource reload. */
	public static void load(IEventBus modBus) {
		Minecraft mc = Minecraft.m_91087_();
		modBus.post(new RegisterColorHandlersEvent.Block(mc.getBlockColors()));
		modBus.post(new RegisterColorHandlersEvent.Item(mc.getItemColors()));
		modBus.post(new EntityRenderersEvent.RegisterRenderers());
		ModelManager models = mc.m_91304_();
		modBus.post(new ModelEvent.ModifyBakingResult(models.bake()));
		modBus.post(new ModelEvent.BakingCompleted());
		mc.m_91290_().reload(models, mc.f_91062_);
	}
}
