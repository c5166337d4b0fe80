// Stand-in for net.minecraft.world.inventory.InventoryMenu: the player's own menu (2x2 crafting, armour, inventory, offhand) and the empty-slot icons.
package net.minecraft.world.inventory;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.RecipeType;

public class InventoryMenu extends AbstractContainerMenu {
	/** BLOCK_ATLAS */
	public static final ResourceLocation f_39692_ = new ResourceLocation("textures/atlas/blocks.png");
	/** EMPTY_ARMOR_SLOT_HELMET */
	public static final ResourceLocation f_39693_ = new ResourceLocation("item/empty_armor_slot_helmet");
	/** EMPTY_ARMOR_SLOT_CHESTPLATE */
	public static final ResourceLocation f_39694_ = new ResourceLocation("item/empty_armor_slot_chestplate");
	/** EMPTY_ARMOR_SLOT_LEGGINGS */
	public static final ResourceLocation f_39695_ = new ResourceLocation("item/empty_armor_slot_leggings");
	/** EMPTY_ARMOR_SLOT_BOOTS */
	public static final ResourceLocation f_39696_ = new ResourceLocation("item/empty_armor_slot_boots");
	/** EMPTY_ARMOR_SLOT_SHIELD */
	public static final ResourceLocation f_39697_ = new ResourceLocation("item/empty_armor_slot_shield");
	private static final EquipmentSlot[] ARMOR = {EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET};
	private final TransientCraftingContainer craftSlots = new TransientCraftingContainer(this, 2, 2);
	private final ResultContainer resultSlots = new ResultContainer();
	private final Player owner;

	/**
	 * The active flag is ignored here, while Minecraft keeps it in a public field.
	 */
	public InventoryMenu(Inventory inventory, boolean active, Player owner) {
		super(null, 0);
		this.owner = owner;
		m_38897_(new ResultSlot(owner, craftSlots, resultSlots, 0, 154, 28));
		for (int r = 0; r < 2; r++)
			for (int c = 0; c < 2; c++) m_38897_(new Slot(craftSlots, c + r * 2, 98 + c * 18, 18 + r * 18));
		for (int i = 0; i < 4; i++) {
			EquipmentSlot slot = ARMOR[i];
			// Unlike Minecraft, these armour slots let a piece with Curse of Binding be taken out
			// outside creative mode, and they show no empty-slot icon.
			m_38897_(new Slot(inventory, 39 - i, 8, 8 + i * 18) {
				@Override
				public int m_6641_() {
					return 1;
				}

				@Override
				public boolean m_5857_(ItemStack stack) {
					return stack.canEquip(slot, owner);
				}
			});
		}
		for (int r = 0; r < 3; r++)
			for (int c = 0; c < 9; c++) m_38897_(new Slot(inventory, c + (r + 1) * 9, 8 + c * 18, 84 + r * 18));
		for (int c = 0; c < 9; c++) m_38897_(new Slot(inventory, c, 8 + c * 18, 142));
		m_38897_(new Slot(inventory, 40, 77, 62));
	}

	@Override
	public void m_6199_(Container container) {
		if (container != craftSlots || owner.m_9236_().f_46443_) return;
		ItemStack out = owner.m_9236_().m_7465_().m_44015_(RecipeType.f_44107_, craftSlots, owner.m_9236_())
				.filter(r -> !(owner instanceof ServerPlayer sp) || resultSlots.m_40135_(owner.m_9236_(), sp, r))
				.map((CraftingRecipe r) -> r.m_5874_(craftSlots, owner.m_9236_().m_9598_())).orElse(ItemStack.f_41583_);
		resultSlots.m_6836_(0, out);
		m_38946_();
	}

	@Override
	public void m_6877_(Player player) {
		super.m_6877_(player);
		resultSlots.m_6211_();
		if (!player.m_9236_().f_46443_) m_150411_(player, craftSlots);
	}

	@Override
	public boolean m_6875_(Player player) {
		return true;
	}

	@Override
	public boolean m_5882_(ItemStack stack, Slot slot) {
		return slot.f_40218_ != resultSlots && super.m_5882_(stack, slot);
	}

	@Override
	public ItemStack m_7648_(Player player, int index) {
		Slot slot = f_38839_.get(index);
		if (!slot.m_6657_()) return ItemStack.f_41583_;
		ItemStack stack = slot.m_7993_();
		ItemStack copy = stack.m_41777_();
		// Minecraft first sends armour from the inventory to its empty armour slot and a shield to
		// an empty offhand slot, while this stub moves stacks by slot ranges only.
		boolean moved = index < 9 || index == 45 ? m_38903_(stack, 9, 45, index == 0)
				: index < 36 ? m_38903_(stack, 36, 45, false) : m_38903_(stack, 9, 36, false);
		if (!moved) return ItemStack.f_41583_;
		if (index == 0) slot.m_40234_(stack, copy);
		if (stack.m_41619_()) slot.m_269060_(ItemStack.f_41583_);
		else slot.m_6654_();
		if (stack.m_41613_() == copy.m_41613_()) return ItemStack.f_41583_;
		slot.m_142406_(player, stack);
		return copy;
	}
}
