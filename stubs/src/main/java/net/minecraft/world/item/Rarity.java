// Stand-in for net.minecraft.world.item.Rarity: how rare an item is (its name colour in tooltips).
package net.minecraft.world.item;

public enum Rarity {
	COMMON, UNCOMMON, RARE, EPIC
}
