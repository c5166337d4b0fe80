// Stand-in for net.minecraftforge.event.ItemAttributeModifierEvent: an item stack's attribute modifiers for a slot, which listeners may add to.
package net.minecraftforge.event;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Multimap;
import net.minecraftforge.eventbus.api.Event;

public class ItemAttributeModifierEvent extends Event {
	private final ItemStack stack;
	private final EquipmentSlot slotType;
	private final Multimap<Attribute, AttributeModifier> originalModifiers;
	private Multimap<Attribute, AttributeModifier> modifiableModifiers;

	public ItemAttributeModifierEvent(ItemStack stack, EquipmentSlot slotType, Multimap<Attribute, AttributeModifier> modifiers) {
		this.stack = stack;
		this.slotType = slotType;
		this.originalModifiers = modifiers;
	}

	public ItemStack getItemStack() {
		return stack;
	}

	public EquipmentSlot getSlotType() {
		return slotType;
	}

	/** The item's own modifiers, before any listener changed them (a copy). */
	public Multimap<Attribute, AttributeModifier> getOriginalModifiers() {
		return new Multimap<>(originalModifiers);
	}

	/** The modifiers after the listeners' changes. */
	public Multimap<Attribute, AttributeModifier> getModifiers() {
		return modifiableModifiers != null ? modifiableModifiers : originalModifiers;
	}

	public boolean addModifier(Attribute attribute, AttributeModifier modifier) {
		if (modifiableModifiers == null) modifiableModifiers = new Multimap<>(originalModifiers);
		return modifiableModifiers.put(attribute, modifier);
	}
}
