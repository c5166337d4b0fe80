// Stand-in for net.minecraft.world.entity.ai.attributes.AttributeInstance: one attribute of an entity: base value plus modifiers.
package net.minecraft.world.entity.ai.attributes;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.HashSet;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;

public class AttributeInstance {
	private final Attribute attribute;
	private final Map<UUID, AttributeModifier> modifiers = new LinkedHashMap<>();
	private final Set<UUID> permanent = new HashSet<>();
	private double baseValue;

	/**
	 * Minecraft's AttributeInstance also takes a callback that it runs on every change and caches
	 * its value; this stub reports no changes and recomputes the value on each read.
	 */
	public AttributeInstance(Attribute attribute) {
		this.attribute = attribute;
		this.baseValue = attribute.m_22082_();
	}

	/** getAttribute */
	public Attribute m_22099_() { return attribute; }

	/** getBaseValue */
	public double m_22115_() { return baseValue; }

	/** setBaseValue */
	public void m_22100_(double value) { this.baseValue = value; }

	/** getModifier */
	@Nullable
	public AttributeModifier m_22111_(UUID id) { return modifiers.get(id); }

	/** addTransientModifier */
	public void m_22118_(AttributeModifier modifier) {
		if (modifiers.putIfAbsent(modifier.m_22209_(), modifier) != null)
			throw new IllegalArgumentException("Modifier is already applied on this attribute!");
	}

	/** addPermanentModifier */
	public void m_22125_(AttributeModifier modifier) {
		m_22118_(modifier);
		permanent.add(modifier.m_22209_());
	}

	/** removeModifier(AttributeModifier) */
	public void m_22130_(AttributeModifier modifier) { m_22120_(modifier.m_22209_()); }

	/** removeModifier(UUID) */
	public void m_22120_(UUID id) {
		modifiers.remove(id);
		permanent.remove(id);
	}

	/** getValue: base plus additions, scaled by the base and total multipliers. */
	public double m_22135_() {
		double base = baseValue;
		Collection<AttributeModifier> all = modifiers.values();
		for (AttributeModifier m : all) if (m.m_22217_() == AttributeModifier.Operation.ADDITION) base += m.m_22218_();
		double value = base;
		for (AttributeModifier m : all) if (m.m_22217_() == AttributeModifier.Operation.MULTIPLY_BASE) value += base * m.m_22218_();
		for (AttributeModifier m : all) if (m.m_22217_() == AttributeModifier.Operation.MULTIPLY_TOTAL) value *= 1.0 + m.m_22218_();
		return attribute.m_6740_(value);
	}

	/** save: the base value and the permanent modifiers. */
	CompoundTag save(String name) {
		CompoundTag tag = new CompoundTag();
		tag.m_128359_("Name", name);
		// Base is stored as a text string here, while Minecraft writes it as a double tag.
		tag.m_128359_("Base", Double.toString(baseValue));
		ListTag list = new ListTag();
		for (UUID id : permanent) list.add(modifiers.get(id).m_22219_());
		tag.m_128365_("Modifiers", list);
		return tag;
	}

	/** load: the base value and the permanent modifiers. */
	void load(CompoundTag tag) {
		baseValue = Double.parseDouble(tag.m_128461_("Base"));
		List<UUID> old = List.copyOf(permanent);
		for (UUID id : old) m_22120_(id);
		ListTag list = tag.m_128437_("Modifiers", 10);
		for (int i = 0; i < list.size(); i++) {
			AttributeModifier m = AttributeModifier.m_22212_(list.m_128728_(i));
			m_22120_(m.m_22209_());
			m_22125_(m);
		}
	}
}
