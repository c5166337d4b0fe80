// Stand-in for net.minecraftforge.common.ForgeHooks: the burn time of a fuel (the item's own, else the vanilla fuel table).
package net.minecraftforge.common;

import javax.annotation.Nullable;

import net.minecraft.tags.ItemTags;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.RecipeType;

public class ForgeHooks {
	public static int getBurnTime(ItemStack stack, @Nullable RecipeType<?> recipeType) {
		if (stack.m_41619_()) return 0;
		int own = stack.m_41720_().getBurnTime(stack, recipeType);
		// Forge also posts a burn-time event and reads the full vanilla fuel map; this stub does
		// neither.
		return own >= 0 ? own : vanillaBurnTime(stack);
	}

	private static int vanillaBurnTime(ItemStack s) {
		if (s.m_150930_(Items.f_42448_)) return 20000;
		if (s.m_150930_(Items.f_42200_)) return 16000;
		if (s.m_204117_(ItemTags.f_13160_)) return 1600;
		if (s.m_204117_(ItemTags.f_13182_) || s.m_204117_(ItemTags.f_13168_)) return 300;
		if (s.m_150930_(Items.f_42398_) || s.m_204117_(ItemTags.f_13180_) || s.m_204117_(ItemTags.f_13167_)) return 100;
		return 0;
	}
}
