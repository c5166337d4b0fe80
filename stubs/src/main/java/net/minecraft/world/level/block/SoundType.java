// Stand-in for net.minecraft.world.level.block.SoundType: a block's sounds, volume and pitch.
package net.minecraft.world.level.block;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;

/**
 * Only a place sound is kept, named from the type; the game's sound types also hold break, step,
 * hit and fall sounds.
 */
public class SoundType {
	/** WOOD */
	public static final SoundType f_56736_ = new SoundType("wood");
	/** LANTERN */
	public static final SoundType f_56762_ = new SoundType("lantern");
	public static final SoundType STONE = new SoundType("stone");
	public static final SoundType GRASS = new SoundType("grass");
	public static final SoundType GRAVEL = new SoundType("gravel");
	public static final SoundType SAND = new SoundType("sand");
	public static final SoundType WOOL = new SoundType("wool");
	public static final SoundType GLASS = new SoundType("glass");
	public static final SoundType SNOW = new SoundType("snow");
	public static final SoundType METAL = new SoundType("metal");

	private final SoundEvent placeSound;

	private SoundType(String name) {
		placeSound = SoundEvent.m_262824_(new ResourceLocation("block." + name + ".place"));
	}

	/** getVolume */
	public float m_56773_() {
		return 1.0F;
	}

	/** getPitch */
	public float m_56774_() {
		return 1.0F;
	}

	/** getPlaceSound */
	public SoundEvent m_56777_() {
		return placeSound;
	}
}
