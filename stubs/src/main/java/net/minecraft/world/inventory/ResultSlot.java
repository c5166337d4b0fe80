// Stand-in for net.minecraft.world.inventory.ResultSlot: the crafting output; taking it uses up the grid (leaving remainders) and fires ItemCraftedEvent.
package net.minecraft.world.inventory;

import net.minecraft.core.NonNullList;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;

public class ResultSlot extends Slot {
	private final CraftingContainer craftSlots;
	private final Player player;
	private int removeCount;

	public ResultSlot(Player player, CraftingContainer craftSlots, Container result, int slot, int x, int y) {
		super(result, slot, x, y);
		this.player = player;
		this.craftSlots = craftSlots;
	}

	@Override
	public boolean m_5857_(ItemStack stack) {
		return false;
	}

	@Override
	public ItemStack m_6201_(int amount) {
		if (m_6657_()) removeCount += Math.min(amount, m_7993_().m_41613_());
		return super.m_6201_(amount);
	}

	@Override
	protected void m_7169_(ItemStack stack, int amount) {
		removeCount += amount;
		m_5845_(stack);
	}

	/** checkTakeAchievements: the crafted stack is announced once per take. */
	protected void m_5845_(ItemStack stack) {
		if (removeCount > 0) {
			stack.m_41678_(player.m_9236_(), player, removeCount);
			MinecraftForge.EVENT_BUS.post(new PlayerEvent.ItemCraftedEvent(player, stack, craftSlots));
		}
		removeCount = 0;
	}

	@Override
	public void m_142406_(Player who, ItemStack stack) {
		// Unlike Minecraft, this stub does not award the used recipe to the player after a take,
		// and it sets no crafting player while the remainders are worked out.
		m_5845_(stack);
		NonNullList<ItemStack> remaining = who.m_9236_().m_7465_().m_44069_(RecipeType.f_44107_, craftSlots, who.m_9236_());
		for (int i = 0; i < remaining.size(); i++) {
			ItemStack here = craftSlots.m_8020_(i);
			ItemStack rest = remaining.get(i);
			if (!here.m_41619_()) {
				craftSlots.m_7407_(i, 1);
				here = craftSlots.m_8020_(i);
			}
			if (rest.m_41619_()) continue;
			if (here.m_41619_()) craftSlots.m_6836_(i, rest);
			else if (ItemStack.m_150942_(here, rest)) {
				rest.m_41769_(here.m_41613_());
				craftSlots.m_6836_(i, rest);
			} else if (!who.m_150109_().m_36054_(rest)) who.m_36176_(rest, false);
		}
	}
}
