// Stand-in for net.minecraftforge.registries.GameData: fires RegisterEvent on the mod bus for each game registry, blocks and items first.
package net.minecraftforge.registries;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

public final class GameData {
	private GameData() {}

	/**
	 * Posts each event once to one bus; Forge sends it to every mod's bus.
	 */
	public static void postRegisterEvents() {
		List<Registry<?>> order = new ArrayList<>(List.of(BuiltInRegistries.f_256975_, BuiltInRegistries.f_257033_));
		for (Field f : BuiltInRegistries.class.getFields()) {
			if (!Modifier.isStatic(f.getModifiers()) || !Registry.class.isAssignableFrom(f.getType())) continue;
			try {
				Registry<?> r = (Registry<?>) f.get(null);
				if (!order.contains(r)) order.add(r);
			} catch (IllegalAccessException e) {
				throw new IllegalStateException(e);
			}
		}
		for (Registry<?> r : order)
			FMLJavaModLoadingContext.get().getModEventBus().post(new RegisterEvent(r.m_123023_()));
	}
}
