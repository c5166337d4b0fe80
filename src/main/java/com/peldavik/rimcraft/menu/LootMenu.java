package com.peldavik.rimcraft.menu;

import com.peldavik.rimcraft.registry.RimMenus;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

/**
 * Loot GUI: structurally a 9×rows vanilla chest whose own slots only allow taking items out.
 */
public class LootMenu extends ChestMenu {

	public LootMenu(int id, Inventory playerInv, Container box, int rows) {
		super(RimMenus.LOOT.get(), id, playerInv, box, rows);
	}

	/** client-side constructor. */
	public static LootMenu client(int id, Inventory playerInv, FriendlyByteBuf buf) {
		// The row count from the buffer is clamped to 1..6, and the placeholder holds rows*9
		// slots.
		int rows = Math.max(1, Math.min(6, buf.m_130242_()));
		return new LootMenu(id, playerInv, new SimpleContainer(rows * 9), rows);
	}

	/** rows = stacks/9 rounded up, clamped to 1..6. */
	public static int rowsFor(int stacks) {
		// For example, 0 stacks gives 1 row, 10 stacks gives 2, and 60 stacks gives 6.
		return Math.max(1, Math.min(6, (stacks + 8) / 9));
	}

	/** only the player inventory slots accept items; the loot slots are take-only. */
	@Override
	protected Slot m_38897_(Slot slot) {
		// Every slot not backed by the player Inventory is replaced by one on the same container,
		// index and position that rejects insertion.
		if (!(slot.f_40218_ instanceof Inventory)) {
			return super.m_38897_(new Slot(slot.f_40218_, slot.m_150661_(), slot.f_40220_, slot.f_40221_) {
				@Override public boolean m_5857_(ItemStack stack) { return false; }
			});
		}
		return super.m_38897_(slot);
	}
}
