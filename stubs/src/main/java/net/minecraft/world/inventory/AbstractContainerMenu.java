// Stand-in for net.minecraft.world.inventory.AbstractContainerMenu: slots over containers, synced ints, the carried stack and slot clicks.
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import it.unimi.dsi.fastutil.ints.IntArrayList;
import net.minecraft.core.NonNullList;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;

public abstract class AbstractContainerMenu {
	/** slots */
	public final NonNullList<Slot> f_38839_ = NonNullList.m_122779_();
	/** containerId */
	public final int f_38840_;
	@Nullable
	private final MenuType<?> menuType;
	private final List<ContainerData> data = new ArrayList<>();
	private final IntArrayList lastData = new IntArrayList();
	private final List<ItemStack> remoteSlots = new ArrayList<>();
	private ItemStack carried = ItemStack.f_41583_;
	private ItemStack remoteCarried = ItemStack.f_41583_;
	private int stateId;
	@Nullable
	private ContainerSynchronizer synchronizer;

	protected AbstractContainerMenu(@Nullable MenuType<?> menuType, int containerId) {
		this.menuType = menuType;
		this.f_38840_ = containerId;
	}

	/** getType */
	public MenuType<?> m_6772_() {
		if (menuType == null) throw new UnsupportedOperationException("Unable to construct this menu by type");
		return menuType;
	}

	/** checkContainerSize */
	protected static void m_38869_(Container container, int min) {
		if (container.m_6643_() < min) throw new IllegalArgumentException("Container size " + container.m_6643_() + " is smaller than expected " + min);
	}

	/** checkContainerDataCount */
	protected static void m_38886_(ContainerData data, int min) {
		if (data.m_6499_() < min) throw new IllegalArgumentException("Container data count " + data.m_6499_() + " is smaller than expected " + min);
	}

	/** addSlot */
	protected Slot m_38897_(Slot slot) {
		slot.f_40219_ = f_38839_.size();
		f_38839_.add(slot);
		remoteSlots.add(ItemStack.f_41583_);
		return slot;
	}

	/** addDataSlots */
	protected void m_38884_(ContainerData values) {
		data.add(values);
		for (int i = 0; i < values.m_6499_(); i++) lastData.add(0);
	}

	/** getSlot */
	public Slot m_38853_(int index) {
		return f_38839_.get(index);
	}

	/** setSynchronizer: the server side names where changes go, and sends everything once. */
	public void m_150416_(ContainerSynchronizer synchronizer) {
		this.synchronizer = synchronizer;
		m_150429_();
	}

	/** sendAllDataToRemote */
	public void m_150429_() {
		List<ItemStack> items = new ArrayList<>();
		for (int i = 0; i < f_38839_.size(); i++) {
			ItemStack s = f_38839_.get(i).m_7993_().m_41777_();
			remoteSlots.set(i, s);
			items.add(s.m_41777_());
		}
		remoteCarried = carried.m_41777_();
		int[] values = new int[lastData.size()];
		for (int i = 0; i < values.length; i++) lastData.set(i, values[i] = dataValue(i));
		if (synchronizer != null) synchronizer.m_142589_(this, items, carried.m_41777_(), values);
	}

	/** broadcastChanges: sends the slots, carried stack and data that changed since last time. */
	public void m_38946_() {
		for (int i = 0; i < f_38839_.size(); i++) {
			ItemStack now = f_38839_.get(i).m_7993_();
			if (!ItemStack.m_41728_(remoteSlots.get(i), now)) {
				remoteSlots.set(i, now.m_41777_());
				if (synchronizer != null) synchronizer.m_142074_(this, i, now.m_41777_());
			}
		}
		if (!ItemStack.m_41728_(remoteCarried, carried)) {
			remoteCarried = carried.m_41777_();
			if (synchronizer != null) synchronizer.m_142529_(this, carried.m_41777_());
		}
		for (int i = 0; i < lastData.size(); i++) {
			int value = dataValue(i);
			if (lastData.getInt(i) != value) {
				lastData.set(i, value);
				if (synchronizer != null) synchronizer.m_142145_(this, i, value);
			}
		}
	}

	private int dataValue(int flat) {
		for (ContainerData d : data) {
			if (flat < d.m_6499_()) return d.m_6413_(flat);
			flat -= d.m_6499_();
		}
		return 0;
	}

	/** setData: a synced value arrives (client side). */
	public void m_7511_(int id, int value) {
		for (ContainerData d : data) {
			if (id < d.m_6499_()) {
				d.m_8050_(id, value);
				return;
			}
			id -= d.m_6499_();
		}
	}

	/** setRemoteSlot: what the client is known to show in a slot. */
	public void m_150404_(int slot, ItemStack stack) {
		remoteSlots.set(slot, stack.m_41777_());
	}

	/** setItem: a slot's contents arrive (client side). */
	public void m_182406_(int slot, int stateId, ItemStack stack) {
		m_38853_(slot).m_5852_(stack);
		this.stateId = stateId;
	}

	/** initializeContents: all slots and the carried stack arrive (client side). */
	public void m_182410_(int stateId, List<ItemStack> items, ItemStack carried) {
		for (int i = 0; i < items.size() && i < f_38839_.size(); i++) m_38853_(i).m_5852_(items.get(i));
		this.carried = carried;
		this.stateId = stateId;
	}

	/** incrementStateId */
	public int m_182425_() {
		stateId = stateId + 1 & 32767;
		return stateId;
	}

	/** getStateId */
	public int m_182424_() {
		return stateId;
	}

	/** getCarried */
	public ItemStack m_142621_() {
		return carried;
	}

	/** setCarried */
	public void m_142503_(ItemStack stack) {
		this.carried = stack;
	}

	/** clickMenuButton */
	public boolean m_6366_(Player player, int id) {
		return false;
	}

	/** quickMoveStack: a shift-click on the slot; returns what moved, EMPTY when done. */
	public abstract ItemStack m_7648_(Player player, int index);

	/** stillValid */
	public abstract boolean m_6875_(Player player);

	/** slotsChanged */
	public void m_6199_(Container container) {
		m_38946_();
	}

	/** canTakeItemForPickAll */
	public boolean m_5882_(ItemStack carried, Slot slot) {
		return true;
	}

	/** removed: the carried stack goes back to the player. */
	public void m_6877_(Player player) {
		if (!carried.m_41619_()) {
			giveBack(player, carried);
			carried = ItemStack.f_41583_;
		}
	}

	/** clearContainer: every stack of the container goes back to the player. */
	protected void m_150411_(Player player, Container container) {
		for (int i = 0; i < container.m_6643_(); i++) giveBack(player, container.m_8016_(i));
	}

	private static void giveBack(Player player, ItemStack stack) {
		if (!stack.m_41619_() && !player.m_150109_().m_36054_(stack)) player.m_36176_(stack, false);
	}

	/** moveItemStackTo: merges into matching stacks of the range, then into the first empty slot that takes it. */
	protected boolean m_38903_(ItemStack stack, int start, int end, boolean reverse) {
		boolean moved = false;
		if (stack.m_41753_()) {
			for (int k = 0; k < end - start && !stack.m_41619_(); k++) {
				Slot slot = f_38839_.get(reverse ? end - 1 - k : start + k);
				ItemStack here = slot.m_7993_();
				if (here.m_41619_() || !ItemStack.m_150942_(stack, here)) continue;
				int max = slot.m_5866_(here);
				int move = Math.min(stack.m_41613_(), max - here.m_41613_());
				if (move > 0) {
					stack.m_41774_(move);
					here.m_41769_(move);
					slot.m_6654_();
					moved = true;
				}
			}
		}
		for (int k = 0; k < end - start && !stack.m_41619_(); k++) {
			Slot slot = f_38839_.get(reverse ? end - 1 - k : start + k);
			if (!slot.m_7993_().m_41619_() || !slot.m_5857_(stack)) continue;
			slot.m_269060_(stack.m_41620_(Math.min(stack.m_41613_(), slot.m_5866_(stack))));
			slot.m_6654_();
			moved = true;
			break;
		}
		return moved;
	}

	/** clicked: a click on a slot (-999 outside the window) with the carried stack. */
	public void m_150399_(int slotId, int button, ClickType type, Player player) {
		// Clone clicks and drag (quick-craft) clicks do nothing here, unlike the game.
		if (type == ClickType.PICKUP && slotId == -999) {
			if (!carried.m_41619_()) player.m_36176_(button == 0 ? carried : carried.m_41620_(1), true);
			if (button == 0) carried = ItemStack.f_41583_;
		} else if (slotId < 0 || slotId >= f_38839_.size()) {
			return;
		} else if (type == ClickType.PICKUP) {
			pickup(f_38839_.get(slotId), button, player);
		} else if (type == ClickType.QUICK_MOVE) {
			Slot slot = f_38839_.get(slotId);
			if (!slot.m_8010_(player)) return;
			ItemStack moved = m_7648_(player, slotId);
			while (!moved.m_41619_() && ItemStack.m_41656_(slot.m_7993_(), moved)) moved = m_7648_(player, slotId);
		} else if (type == ClickType.SWAP) {
			swap(f_38839_.get(slotId), button, player);
		} else if (type == ClickType.THROW && carried.m_41619_()) {
			Slot slot = f_38839_.get(slotId);
			ItemStack taken = slot.m_150647_(button == 0 ? 1 : slot.m_7993_().m_41613_(), Integer.MAX_VALUE, player);
			if (!taken.m_41619_()) player.m_36176_(taken, true);
		} else if (type == ClickType.PICKUP_ALL && !carried.m_41619_()) {
			// The game makes two passes, taking from partly filled stacks before full ones, and
			// walks backwards for the right button. Here a single forward pass ignores the button.
			for (Slot slot : f_38839_) {
				if (carried.m_41613_() >= carried.m_41741_()) break;
				ItemStack here = slot.m_7993_();
				if (here.m_41619_() || !ItemStack.m_150942_(here, carried) || !m_5882_(carried, slot)) continue;
				carried.m_41769_(slot.m_150647_(here.m_41613_(), carried.m_41741_() - carried.m_41613_(), player).m_41613_());
			}
		}
	}

	private void pickup(Slot slot, int button, Player player) {
		// The game first lets the slot or the carried item take over the click, as bundles do.
		// This stub skips that step.
		ItemStack here = slot.m_7993_();
		if (here.m_41619_()) {
			if (!carried.m_41619_()) carried = slot.m_150656_(carried, button == 0 ? carried.m_41613_() : 1);
		} else if (slot.m_8010_(player)) {
			if (carried.m_41619_()) {
				carried = slot.m_150647_(here.m_41613_(), button == 0 ? here.m_41613_() : (here.m_41613_() + 1) / 2, player);
			} else if (slot.m_5857_(carried)) {
				if (ItemStack.m_150942_(here, carried)) {
					carried = slot.m_150656_(carried, button == 0 ? carried.m_41613_() : 1);
				} else if (carried.m_41613_() <= slot.m_5866_(carried)) {
					ItemStack was = here;
					slot.m_269060_(carried);
					carried = was;
				}
			} else if (ItemStack.m_150942_(here, carried)) {
				ItemStack taken = slot.m_150647_(here.m_41613_(), carried.m_41741_() - carried.m_41613_(), player);
				carried.m_41769_(taken.m_41613_());
			}
		}
		slot.m_6654_();
	}

	private void swap(Slot slot, int hotbar, Player player) {
		Inventory inventory = player.m_150109_();
		ItemStack inHand = inventory.m_8020_(hotbar);
		ItemStack here = slot.m_7993_();
		if (inHand.m_41619_() && here.m_41619_()) return;
		if (inHand.m_41619_()) {
			if (!slot.m_8010_(player)) return;
			inventory.m_6836_(hotbar, here);
			slot.m_269060_(ItemStack.f_41583_);
			slot.m_142406_(player, here);
		} else if (here.m_41619_()) {
			if (!slot.m_5857_(inHand)) return;
			int max = slot.m_5866_(inHand);
			if (inHand.m_41613_() > max) slot.m_269060_(inHand.m_41620_(max));
			else {
				inventory.m_6836_(hotbar, ItemStack.f_41583_);
				slot.m_269060_(inHand);
			}
		} else if (slot.m_8010_(player) && slot.m_5857_(inHand) && inHand.m_41613_() <= slot.m_5866_(inHand)) {
			inventory.m_6836_(hotbar, here);
			slot.m_269060_(inHand);
			slot.m_142406_(player, here);
		}
	}

	/** getRedstoneSignalFromBlockEntity */
	public static int m_38918_(@Nullable BlockEntity be) {
		return be instanceof Container c ? m_38938_(c) : 0;
	}

	/** getRedstoneSignalFromContainer: 0 when empty, 1..15 by fullness. */
	public static int m_38938_(@Nullable Container container) {
		if (container == null || container.m_6643_() == 0) return 0;
		float full = 0.0F;
		boolean any = false;
		for (int i = 0; i < container.m_6643_(); i++) {
			ItemStack s = container.m_8020_(i);
			if (s.m_41619_()) continue;
			full += (float) s.m_41613_() / Math.min(container.m_6893_(), s.m_41741_());
			any = true;
		}
		return any ? 1 + (int) (full / container.m_6643_() * 14.0F) : 0;
	}
}
