// Stand-in for net.minecraft.world.entity.ai.attributes.AttributeModifier: a named change to an attribute's value.
package net.minecraft.world.entity.ai.attributes;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;

public class AttributeModifier {
	private final UUID id;
	private final String name;
	private final double amount;
	private final Operation operation;

	public AttributeModifier(UUID id, String name, double amount, Operation operation) {
		this.id = id;
		this.name = name;
		this.amount = amount;
		this.operation = operation;
	}

	public AttributeModifier(String name, double amount, Operation operation) {
		this(UUID.randomUUID(), name, amount, operation);
	}

	/** getId */
	public UUID m_22209_() { return id; }

	/** getName */
	public String m_22214_() { return name; }

	/** getOperation */
	public Operation m_22217_() { return operation; }

	/** getAmount */
	public double m_22218_() { return amount; }

	/** save */
	public CompoundTag m_22219_() {
		CompoundTag tag = new CompoundTag();
		tag.m_128359_("Name", name);
		// Amount is stored as text here, while Minecraft writes a double tag.
		tag.m_128359_("Amount", Double.toString(amount));
		tag.m_128405_("Operation", operation.ordinal());
		tag.m_128362_("UUID", id);
		return tag;
	}

	/** load */
	public static AttributeModifier m_22212_(CompoundTag tag) {
		// An operation index out of range throws here, while Minecraft's load catches the failure
		// and returns null.
		return new AttributeModifier(tag.m_128342_("UUID"), tag.m_128461_("Name"), Double.parseDouble(tag.m_128461_("Amount")),
				Operation.values()[tag.m_128451_("Operation")]);
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof AttributeModifier m && m.id.equals(id);
	}

	@Override
	public int hashCode() {
		return id.hashCode();
	}

	/** How a modifier combines with the base value. */
	public enum Operation {
		ADDITION, MULTIPLY_BASE, MULTIPLY_TOTAL
	}
}
