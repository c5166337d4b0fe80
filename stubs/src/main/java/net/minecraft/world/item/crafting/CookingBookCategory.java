// Stand-in for net.minecraft.world.item.crafting.CookingBookCategory: the recipe book tab of a cooking recipe.
package net.minecraft.world.item.crafting;

import net.minecraft.util.StringRepresentable;

public enum CookingBookCategory implements StringRepresentable {
	FOOD("food"), BLOCKS("blocks"), MISC("misc");

	private final String name;

	CookingBookCategory(String name) {
		this.name = name;
	}

	@Override
	public String m_7912_() {
		return name;
	}
}
