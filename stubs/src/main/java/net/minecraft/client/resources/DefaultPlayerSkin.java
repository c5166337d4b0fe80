// Stand-in for net.minecraft.client.resources.DefaultPlayerSkin: the default skin (wide Steve or slim Alex) picked by a UUID's hash.
package net.minecraft.client.resources;

import java.util.UUID;

import net.minecraft.resources.ResourceLocation;

public class DefaultPlayerSkin {
	private static final ResourceLocation STEVE = new ResourceLocation("textures/entity/player/wide/steve.png");
	private static final ResourceLocation ALEX = new ResourceLocation("textures/entity/player/slim/alex.png");

	private static boolean slim(UUID id) {
		return (id.hashCode() & 1) == 1;
	}

	/** getDefaultSkin */
	public static ResourceLocation m_118627_(UUID id) {
		return slim(id) ? ALEX : STEVE;
	}

	/** getSkinModelName */
	public static String m_118629_(UUID id) {
		return slim(id) ? "slim" : "default";
	}
}
