// Stand-in for net.minecraft.world.item.ArmorItem: a piece of armour worn in one slot, adding armour and toughness.
package net.minecraft.world.item;

import java.util.UUID;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;

/**
 * Unlike Minecraft's ArmorItem, which takes an armour material, this stub takes defence and
 * toughness directly, adds no knockback resistance, and cannot be put on by using it in hand.
 */
public class ArmorItem extends Item {
	private final Type type;
	private final int defense;
	private final float toughness;

	public ArmorItem(Type type, int defense, float toughness, Properties properties) {
		super(properties);
		this.type = type;
		this.defense = defense;
		this.toughness = toughness;
	}

	@Override
	protected EquipmentSlot equipmentSlot() {
		return type.slot;
	}

	/** getDefense */
	public int m_40404_() {
		return defense;
	}

	/** getToughness */
	public float m_40405_() {
		return toughness;
	}

	@Override
	public Multimap<Attribute, AttributeModifier> m_7167_(EquipmentSlot slot) {
		Multimap<Attribute, AttributeModifier> out = new Multimap<>();
		if (slot == type.slot) {
			// Modifier ids come from the type's name, not from Minecraft's fixed per-type ids.
			UUID id = UUID.nameUUIDFromBytes(("armor " + type).getBytes());
			out.put(Attributes.f_22284_, new AttributeModifier(id, "Armor modifier", defense, AttributeModifier.Operation.ADDITION));
			out.put(Attributes.f_22285_, new AttributeModifier(id, "Armor toughness", toughness, AttributeModifier.Operation.ADDITION));
		}
		return out;
	}

	/** ArmorItem.Type: the four armour pieces. */
	public enum Type {
		HELMET(EquipmentSlot.HEAD), CHESTPLATE(EquipmentSlot.CHEST), LEGGINGS(EquipmentSlot.LEGS), BOOTS(EquipmentSlot.FEET);

		private final EquipmentSlot slot;

		Type(EquipmentSlot slot) {
			this.slot = slot;
		}
	}
}
