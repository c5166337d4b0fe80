// Stand-in for net.minecraft.world.item.DyeColor: the sixteen dye colours with id, name and text colour.
package net.minecraft.world.item;

import javax.annotation.Nullable;

import net.minecraft.util.StringRepresentable;

public enum DyeColor implements StringRepresentable {
	WHITE("white", 0xFFFFFF), ORANGE("orange", 0xFF681F), MAGENTA("magenta", 0xFF00FF), LIGHT_BLUE("light_blue", 0x9AC0CD),
	YELLOW("yellow", 0xFFFF00), LIME("lime", 0xBFFF00), PINK("pink", 0xFF69B4), GRAY("gray", 0x808080),
	LIGHT_GRAY("light_gray", 0xD3D3D3), CYAN("cyan", 0x00FFFF), PURPLE("purple", 0xA020F0), BLUE("blue", 0x0000FF),
	BROWN("brown", 0x8B4513), GREEN("green", 0x00FF00), RED("red", 0xFF0000), BLACK("black", 0x000000);

	private final String name;
	/**
	 * Only a text colour; Minecraft's also carry texture, firework and map colours.
	 */
	private final int textColor;

	DyeColor(String name, int textColor) {
		this.name = name;
		this.textColor = textColor;
	}

	/** getId */
	public int m_41060_() {
		return ordinal();
	}

	/** getName */
	public String m_41065_() {
		return name;
	}

	/** getTextColor */
	public int m_41071_() {
		return textColor;
	}

	/** byId: WHITE when out of range. */
	public static DyeColor m_41053_(int id) {
		return id >= 0 && id < values().length ? values()[id] : WHITE;
	}

	/** byName */
	@Nullable
	public static DyeColor m_41057_(String name, @Nullable DyeColor fallback) {
		for (DyeColor c : values()) if (c.name.equals(name)) return c;
		return fallback;
	}

	@Override
	public String m_7912_() {
		return name;
	}

	@Override
	public String toString() {
		return name;
	}
}
