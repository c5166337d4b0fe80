// Stand-in for net.minecraft.world.item.crafting.CraftingBookCategory: the recipe book tab of a crafting recipe.
package net.minecraft.world.item.crafting;

import net.minecraft.util.StringRepresentable;

public enum CraftingBookCategory implements StringRepresentable {
	BUILDING("building"), REDSTONE("redstone"), EQUIPMENT("equipment"), MISC("misc");

	private final String name;

	CraftingBookCategory(String name) {
		this.name = name;
	}

	@Override
	public String m_7912_() {
		return name;
	}

	/** The category named in a recipe's JSON, MISC when absent or unknown. */
	static CraftingBookCategory fromJson(com.google.gson.JsonObject json) {
		String name = json.has("category") ? json.get("category").getAsString() : "misc";
		for (CraftingBookCategory c : values()) if (c.name.equals(name)) return c;
		return MISC;
	}
}
