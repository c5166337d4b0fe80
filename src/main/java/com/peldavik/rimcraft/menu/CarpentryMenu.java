/*
 * Combines a table container (nine input slots plus a take-only output), a 3×3 crafting grid with
 * its result slot, and the player's inventory in one screen, with the table's settings synced
 * through data values. Client button ids are decoded by range into table actions or settings; the
 * crafting result is recomputed on the server whenever the grid changes and sent to the client
 * directly. On close the table is told the player stopped using it and the grid's items go back to
 * the player.
 */
package com.peldavik.rimcraft.menu;

import com.peldavik.rimcraft.block.CarpentryTableBlockEntity;
import com.peldavik.rimcraft.registry.RimMenus;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.ResultContainer;
import net.minecraft.world.inventory.ResultSlot;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.inventory.TransientCraftingContainer;
import net.minecraft.world.item.ItemStack;

/**
 * Slot: 0-8 table; 9 OUTPUT; 10 CRAFT RESULT;
 * 11-19 crafting 3×3; 20-46 player inv; 47-55 hotbar.
 */
public class CarpentryMenu extends AbstractContainerMenu {
	public static final int W = 340, H = 222;
	public static final int PANEL_H = 132;
	public static final int GRID_X = 14, GRID_Y = 30, RESULT_X = 124, RESULT_Y = 48;
	public static final int IN_X = 176, IN_Y = 104, OUT_X = 306, OUT_Y = 62;
	public static final int INV_X = 89, INV_Y = 140;
	// client→server button ids
	public static final int PREPARE = 20, CHESTS = 21;
	public static final int WOOL = 100; // +0..16
	/**
	 * Button ids are decoded by range with the base subtracted, e.g. 200007 calls setMaterial(7)
	 * and 1042 calls setPiece(42); each range spans 100,000 ids and none overlap.
	 */
	public static final int PIECE = 1000;
	public static final int MATERIAL = 200000;
	public static final int METAL = 300000;

	/**
	 * Menu slot indices, fixed by the order in which the constructor adds slots.
	 */
	public static final int RESULT_SLOT = 10, GRID_FIRST = 11, INV_FIRST = 20;

	private final Container table;
	private final ContainerData data;
	private final ContainerLevelAccess access;
	private final Player player;

	/**
	 * The grid is created with this menu as its owner, which makes grid changes call m_6199_ to
	 * recompute the result.
	 */
	private final TransientCraftingContainer grid = new TransientCraftingContainer(this, 3, 3);
	private final ResultContainer result = new ResultContainer();

	public CarpentryMenu(int id, Inventory inv, Container table, ContainerData data, ContainerLevelAccess access) {
		super(com.peldavik.rimcraft.registry.RimMenus.CARPENTRY.get(), id);
		m_38869_(table, CarpentryTableBlockEntity.SLOTS);
		m_38886_(data, CarpentryTableBlockEntity.DATA_COUNT);
		this.table = table;
		this.data = data;
		this.access = access;
		this.player = inv.f_35978_;
		// Paired with the m_5785_ call in m_6877_ when the menu closes.
		table.m_5856_(inv.f_35978_);

		for (int i = 0; i < 9; ++i) this.m_38897_(new Slot(table, 0 + i, IN_X + i * 18, IN_Y)); // 0-8: table
		this.m_38897_(new Slot(table, 9, OUT_X, OUT_Y) { // OUTPUT: only take out
			@Override public boolean m_5857_(ItemStack stack) { return false; }
		});
		this.m_38897_(new ResultSlot(inv.f_35978_, grid, result, 0, RESULT_X, RESULT_Y));
		for (int r = 0; r < 3; ++r)
			for (int c = 0; c < 3; ++c)
				this.m_38897_(new Slot(grid, c + r * 3, GRID_X + c * 18, GRID_Y + r * 18));
		for (int r = 0; r < 3; ++r)
			for (int c = 0; c < 9; ++c)
				this.m_38897_(new Slot(inv, c + r * 9 + 9, INV_X + c * 18, INV_Y + r * 18));
		for (int c = 0; c < 9; ++c)
			this.m_38897_(new Slot(inv, c, INV_X + c * 18, INV_Y + 58));

		this.m_38884_(data);
	}

	public static CarpentryMenu client(int id, Inventory inv, FriendlyByteBuf buf) {
		// The buffer is not read; table contents and data reach these empty containers through
		// menu sync.
		return new CarpentryMenu(id, inv, new SimpleContainer(CarpentryTableBlockEntity.SLOTS), new SimpleContainerData(CarpentryTableBlockEntity.DATA_COUNT), ContainerLevelAccess.f_39287_);
	}

	public Container container() {
		return table;
	}

	/**
	 * The short cast keeps the low 16 bits as a signed value, so 65535 reads as -1 and 32768 as
	 * -32768.
	 */
	public int piece() {
		return (short) data.m_6413_(0);
	}

	public int material() {
		return (short) data.m_6413_(1);
	}

	public int wool() {
		return data.m_6413_(9);
	} // 0..16

	public int metal() {
		return data.m_6413_(10);
	}

	public boolean usesChests() {
		return data.m_6413_(2) == 1;
	}

	public int chests() {
		return data.m_6413_(3);
	}

	/**
	 * Five counts sit at data indices 4–8; any other i yields 0 instead of reading neighbouring
	 * values such as wool at 9.
	 */
	public int have(int i) {
		return i >= 0 && i < 5 ? data.m_6413_(4 + i) : 0;
	}

	@Override
	public boolean m_6366_(Player player, int id) {
		// The client's table is a plain SimpleContainer, so every button is rejected there.
		if (!(table instanceof CarpentryTableBlockEntity be)) return false;
		if (id == PREPARE) {
			boolean ok = be.prepare();
			if (ok) player.m_9236_().m_5594_(null, be.m_58899_(), SoundEvents.f_12635_, SoundSource.BLOCKS, 0.8F, 0.9F);
			return ok;
		}
		if (id == CHESTS) {
			be.toggleChests();
			return true;
		}
		// Inclusive upper bound: ids 100 to 116 give wool values 0 to 16.
		if (id >= WOOL && id <= WOOL + 16) {
			be.setWool(id - WOOL);
			return true;
		}
		if (id >= METAL && id < METAL + 100_000) {
			be.setMetal(id - METAL);
			return true;
		}
		if (id >= MATERIAL && id < MATERIAL + 100_000) {
			be.setMaterial(id - MATERIAL);
			return true;
		}
		if (id >= PIECE && id < PIECE + 100_000) {
			be.setPiece(id - PIECE);
			return true;
		}
		return false;
	}

	@Override
	public void m_6199_(net.minecraft.world.Container container) {
		// Only grid changes matter; edits to the table or player slots leave the result alone.
		if (container != grid) return;
		access.m_39292_((level, pos) -> {
			// Recipe matching runs only on a server level with a server player; the client learns
			// the result from the packet below.
			if (level.f_46443_ || !(player instanceof ServerPlayer sp)) return;
			ItemStack out = ItemStack.f_41583_;
			java.util.Optional<net.minecraft.world.item.crafting.CraftingRecipe> opt =
					level.m_7465_().m_44015_(net.minecraft.world.item.crafting.RecipeType.f_44107_, grid, level);
			// The result stays empty when no recipe matches, result.m_40135_ rejects the recipe
			// for this player, or the crafted item is not enabled in the level.
			if (opt.isPresent() && result.m_40135_(level, sp, opt.get())) {
				ItemStack made = opt.get().m_5874_(grid, level.m_9598_());
				if (made.m_246617_(level.m_246046_())) out = made;
			}
			result.m_6836_(0, out);
			// Records the value as already sent, then pushes it directly with the menu's current
			// state id.
			m_150404_(RESULT_SLOT, out);
			sp.f_8906_.m_9829_(new net.minecraft.network.protocol.game.ClientboundContainerSetSlotPacket(f_38840_, m_182425_(), RESULT_SLOT, out));
		});
	}

	@Override
	public boolean m_5882_(ItemStack carried, Slot slot) {
		// Gathering items by double-click never pulls from the crafting result slot.
		return slot.f_40218_ != result && super.m_5882_(carried, slot);
	}

	@Override
	public boolean m_6875_(Player player) {
		return table.m_6542_(player);
	}

	@Override
	public void m_6877_(Player player) {
		super.m_6877_(player);
		table.m_5785_(player);
		// The grid exists only in this menu, so its items are handed back to the player on close
		// rather than lost.
		access.m_39292_((level, pos) -> this.m_150411_(player, grid));
	}

	@Override
	public ItemStack m_7648_(Player player, int index) {
		Slot slot = this.f_38839_.get(index);
		if (!slot.m_6657_())
			return ItemStack.f_41583_;
		ItemStack stack = slot.m_7993_();
		ItemStack copy = stack.m_41777_();
		if (index == RESULT_SLOT) {
			// For the result, the item's crafted hook runs first, then the stack moves into the
			// player slots from the last backward, and m_40234_ gets the new and old stacks.
			access.m_39292_((level, pos) -> stack.m_41720_().m_7836_(stack, level, player));
			if (!this.m_38903_(stack, INV_FIRST, this.f_38839_.size(), true)) return ItemStack.f_41583_;
			slot.m_40234_(stack, copy);
		} else if (index < INV_FIRST) { // grid + table → player inv, prima hotbar poi main
			if (!this.m_38903_(stack, INV_FIRST, this.f_38839_.size(), true)) return ItemStack.f_41583_;
		} else { // player inv → table
			// Player stacks go only to the nine table inputs, never into the grid or the output.
			if (!this.m_38903_(stack, 0, 9, false)) return ItemStack.f_41583_;
		}
		if (stack.m_41619_()) slot.m_269060_(ItemStack.f_41583_); else slot.m_6654_();
		// An unchanged count means nothing moved, which ends the quick move.
		if (stack.m_41613_() == copy.m_41613_()) return ItemStack.f_41583_;
		slot.m_142406_(player, stack);
		if (index == RESULT_SLOT) player.m_36176_(stack, false); // overflow → al player
		return copy;
	}
}
