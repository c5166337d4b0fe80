// Stand-in for net.minecraft.world.inventory.ChestMenu: rows of nine container slots above the player's inventory.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * Minecraft's also has one- to six-row factories; only threeRows exists here.
 */
public class ChestMenu extends AbstractContainerMenu {
	private final Container container;
	private final int containerRows;

	public ChestMenu(MenuType<?> type, int id, Inventory playerInventory, Container container, int rows) {
		super(type, id);
		m_38869_(container, rows * 9);
		this.container = container;
		this.containerRows = rows;
		container.m_5856_(playerInventory.f_35978_);
		int offset = (rows - 4) * 18;
		for (int r = 0; r < rows; r++)
			for (int c = 0; c < 9; c++) m_38897_(new Slot(container, c + r * 9, 8 + c * 18, 18 + r * 18));
		for (int r = 0; r < 3; r++)
			for (int c = 0; c < 9; c++) m_38897_(new Slot(playerInventory, c + r * 9 + 9, 8 + c * 18, 103 + r * 18 + offset));
		for (int c = 0; c < 9; c++) m_38897_(new Slot(playerInventory, c, 8 + c * 18, 161 + offset));
	}

	/** threeRows: an empty chest menu (client side) */
	public static ChestMenu m_39237_(int id, Inventory inventory) {
		return new ChestMenu(MenuType.f_39957_, id, inventory, new SimpleContainer(27), 3);
	}

	/** threeRows */
	public static ChestMenu m_39237_(int id, Inventory inventory, Container container) {
		return new ChestMenu(MenuType.f_39957_, id, inventory, container, 3);
	}

	@Override
	public boolean m_6875_(Player player) {
		return container.m_6542_(player);
	}

	@Override
	public ItemStack m_7648_(Player player, int index) {
		Slot slot = f_38839_.get(index);
		if (!slot.m_6657_()) return ItemStack.f_41583_;
		ItemStack stack = slot.m_7993_();
		ItemStack copy = stack.m_41777_();
		int own = containerRows * 9;
		if (index < own ? !m_38903_(stack, own, f_38839_.size(), true) : !m_38903_(stack, 0, own, false)) return ItemStack.f_41583_;
		if (stack.m_41619_()) slot.m_269060_(ItemStack.f_41583_);
		else slot.m_6654_();
		return copy;
	}

	@Override
	public void m_6877_(Player player) {
		super.m_6877_(player);
		container.m_5785_(player);
	}

	/** getRowCount */
	public int m_39265_() {
		return containerRows;
	}
}
