package com.peldavik.rimcraft.menu;

import com.peldavik.rimcraft.entity.ColonistEntity;
import com.peldavik.rimcraft.net.ColonistStatusPacket;
import com.peldavik.rimcraft.net.RimNetwork;
import com.peldavik.rimcraft.registry.RimMenus;

import javax.annotation.Nullable;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.network.NetworkHooks;

/**
 * Inventory di un colono: 6 slot equipaggiamento
 * (elmo/torso/gambe/piedi/mano/offhand) + N slot bag + l'inventario del giocatore.
 * <p>
 * {@link #pawn} può essere {@code null} solo lato client.
 */
public class ColonistMenu extends AbstractContainerMenu {

	/** equipment slots prima del bag: indici 0..5 = elm, corp, gam, pie, man, off. */
	public static final int EQUIP_SLOTS = 6;

	/** colonne del bag. */
	public static final int BAG_COLUMNS = 4;

	/** y dell'inventario giocatore. */
	public static final int PLAYER_INV_Y = 110;

	/**
	 * pawnSlots = 6 + bagSize, and the player inventory starts at index pawnSlots. With a bag of
	 * 8: pawn slots 0..13, main inventory 14..40, hotbar 41..49.
	 */
	public final int pawnSlots, bagSize;

	private static final EquipmentSlot[] EQUIP = {
			EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS,
			EquipmentSlot.FEET, EquipmentSlot.MAINHAND, EquipmentSlot.OFFHAND };

	/** sfondi per gli slot equipaggiamento vuoti. */
	private static final ResourceLocation[] EMPTY_ICONS = {
			InventoryMenu.f_39693_, InventoryMenu.f_39694_,
			InventoryMenu.f_39695_, InventoryMenu.f_39696_,
			null, InventoryMenu.f_39697_ }; // null = nessuno sfondo

	/** null lato client se il pawn non è caricato. */
	@Nullable
	public final ColonistEntity pawn;
	/**
	 * The entity id is kept even when pawn is null on the client.
	 */
	public final int entityId;
	private final boolean remote;
	private final Player viewer;

	private int syncTimer;

	/** costruttore server (apertura GUI sul colono vivo). */
	public ColonistMenu(int id, Inventory playerInv, ColonistEntity pawn, boolean remote) {
		// On the server, the equipment slots write straight through to the pawn and the bag is the
		// pawn's own inventory.
		this(id, playerInv, pawn, pawn.m_19879_(), remote,
				new EquipmentContainer(pawn), pawn.inventory);
	}

	/** costruttore client (container vuoti, riempiti dai packet di sync). */
	public static ColonistMenu client(int id, Inventory playerInv, FriendlyByteBuf buf) {
		// Read order must match the writes in open: entity id, remote flag, bag size.
		int entityId = buf.m_130242_();
		boolean remote = buf.readBoolean();
		int bag = buf.m_130242_();
		var level = playerInv.f_35978_.m_9236_();
		// pawn is null when the entity is not loaded on the client or is not a colonist.
		ColonistEntity pawn = level.m_6815_(entityId) instanceof ColonistEntity c ? c : null;
		return new ColonistMenu(id, playerInv, pawn, entityId, remote,
				new SimpleContainer(EQUIP_SLOTS), new SimpleContainer(bag));
	}

	private ColonistMenu(int id, Inventory playerInv, @Nullable ColonistEntity pawn,
			int entityId, boolean remote, Container equipment, Container inventory) {
		super(RimMenus.COLONIST.get(), id);
		this.pawn = pawn;
		this.entityId = entityId;
		this.remote = remote;
		this.viewer = playerInv.f_35978_;
		// The client sizes its bag from the buffer, so both sides build the same number of slots.
		this.bagSize = inventory.m_6643_();
		this.pawnSlots = EQUIP_SLOTS + bagSize;
		// armor slots a sinistra, mani al centro
		for (int i = 0; i < 4; i++)
			m_38897_(new EquipSlot(equipment, i, 8, 18 + i * 18));
		m_38897_(new EquipSlot(equipment, 4, 80, 54));
		m_38897_(new EquipSlot(equipment, 5, 80, 72));
		// The bag is laid out in 4 columns. For example, i=5 goes to x=118, y=36.
		for (int i = 0; i < bagSize; i++)
			m_38897_(new Slot(inventory, i, 100 + i % BAG_COLUMNS * 18,
					18 + i / BAG_COLUMNS * 18));
		// inventario giocatore (stessa struttura di vanilla, spostato più in basso)
		for (int row = 0; row < 3; ++row)
			for (int col = 0; col < 9; ++col)
				m_38897_(new Slot(playerInv, 9 + col + row * 9, 8 + col * 18, PLAYER_INV_Y + row * 18));
		for (int col = 0; col < 9; ++col)
			m_38897_(new Slot(playerInv, col, 8 + col * 18, PLAYER_INV_Y + 58));
	}

	/** apre la GUI del colono sul player (server only) e invia lo stato del colono. */
	public static void open(ServerPlayer player, ColonistEntity pawn, boolean remote) {
		NetworkHooks.openScreen(player,
				new SimpleMenuProvider((id, inv, p) ->
						new ColonistMenu(id, inv, pawn, remote), pawn.m_7755_()),
				buf -> {
					// Written in the order the client constructor reads.
					buf.m_130130_(pawn.m_19879_());
					buf.writeBoolean(remote);
					buf.m_130130_(pawn.inventory.m_6643_());
				});
		// The status is sent once on opening; after that, the tick method resends it every 20
		// ticks.
		RimNetwork.toPlayer(player, ColonistStatusPacket.of(pawn, player));
	}

	@Override
	public boolean m_6875_(Player player) {
		// Without a pawn (client) the menu stays valid; the server decides when to close.
		if (pawn == null) return true;
		// Squared distances are compared: 16384 when remote, 64 otherwise.
		double range = remote ? 128 : 8;
		return this.pawn.m_6084_() && pawn.m_9236_() == player.m_9236_()
				&& this.pawn.m_20280_(player) <= range * range;
	}

	@Override
	public void m_38946_() {
		super.m_38946_();
		// sync dello stato ogni 20 tick
		if (pawn != null && viewer instanceof ServerPlayer sp && ++syncTimer >= 20) {
			syncTimer = 0;
			RimNetwork.toPlayer(sp, ColonistStatusPacket.of(pawn, sp));
		}
	}

	@Override
	public ItemStack m_7648_(Player player, int index) {
		Slot slot = this.f_38839_.get(index);
		if (!slot.m_6657_()) return ItemStack.f_41583_;
		ItemStack stack = slot.m_7993_();
		ItemStack copy = stack.m_41777_();
		int end = this.f_38839_.size();
		// Items from the pawn go to the player inventory, filled from its end.
		if (index < pawnSlots) {
			if (!this.m_38903_(stack, pawnSlots, end, true))
				return ItemStack.f_41583_;
		} else {
			// player inv → armor slot libero, poi il bag
			boolean moved = false;
			// Armor slots 0..3 are tried first, only when empty and accepting the stack. Hand
			// slots 4 and 5 are never filled this way.
			for (int i = 0; i < 4 && !moved; i++)
				if (this.f_38839_.get(i).m_5857_(stack) && !this.f_38839_.get(i).m_6657_())
					moved = this.m_38903_(stack, i, i + 1, false);
			if (!moved && !this.m_38903_(stack, EQUIP_SLOTS, pawnSlots, false))
				return ItemStack.f_41583_;
		}
		if (stack.m_41619_()) slot.m_269060_(ItemStack.f_41583_); else slot.m_6654_();
		return copy;
	}

	/**
	 * Slot equipaggiamento: solo equipaggiamento adatto nelle slot armor,
	 * sfondi per gli slot vuoti.
	 */
	private class EquipSlot extends Slot {
		private final int equipIndex;

		EquipSlot(Container c, int index, int x, int y) {
			super(c, index, x, y);
			this.equipIndex = index;
			// The main hand has a null icon, so it gets no background.
			if (EMPTY_ICONS[index] != null) // sfondo vanilla dell'armor slot vuoto
				setBackground(InventoryMenu.f_39692_, EMPTY_ICONS[index]);
		}

		@Override public boolean m_5857_(ItemStack stack) {
			EquipmentSlot slot = EQUIP[equipIndex];
			// Hand slots accept any item.
			if (slot.m_20743_() != EquipmentSlot.Type.ARMOR) return true;
			// On the client without a pawn, the viewer is used for the equip check.
			return pawn == null ? stack.canEquip(slot, viewer) : stack.canEquip(slot, pawn);
		}

		@Override public int m_6641_() {
			EquipmentSlot slot = EQUIP[equipIndex];
			// max 1 nelle armor slot
			return slot.m_20743_() == EquipmentSlot.Type.ARMOR ? 1 : super.m_6641_();
		}
	}

	/**
	 * Container sugli equipment-slot del pawn.
	 */
	private static class EquipmentContainer implements Container {
		/**
		 * This container has no storage of its own: every read and write goes to the pawn's
		 * equipment, and m_6596_ does nothing.
		 */
		private final ColonistEntity pawn;

		EquipmentContainer(ColonistEntity pawn) {
			this.pawn = pawn;
		}

		@Override public int m_6643_() { return EQUIP_SLOTS; }
		@Override public boolean m_7983_() {
			for (EquipmentSlot s : EQUIP)
				if (!pawn.m_6844_(s).m_41619_()) return false;
			return true;
		}
		@Override public ItemStack m_8020_(int i) { return pawn.m_6844_(EQUIP[i]); }
		@Override public ItemStack m_7407_(int i, int count) {
			ItemStack s = pawn.m_6844_(EQUIP[i]);
			if (s.m_41619_()) return ItemStack.f_41583_;
			ItemStack taken = s.m_41620_(count);
			// After the split, an emptied stack is replaced with the empty constant.
			pawn.m_8061_(EQUIP[i], s.m_41619_() ? ItemStack.f_41583_ : s);
			return taken;
		}
		@Override public ItemStack m_8016_(int i) {
			ItemStack s = pawn.m_6844_(EQUIP[i]);
			pawn.m_8061_(EQUIP[i], ItemStack.f_41583_);
			return s;
		}
		@Override public void m_6836_(int i, ItemStack stack) {
			pawn.m_8061_(EQUIP[i], stack);
		}
		@Override public void m_6596_() {}
		@Override public boolean m_6542_(Player player) { return pawn.m_6084_(); }
		@Override public void m_6211_() {
			for (EquipmentSlot s : EQUIP)
				pawn.m_8061_(s, ItemStack.f_41583_);
		}
	}
}
