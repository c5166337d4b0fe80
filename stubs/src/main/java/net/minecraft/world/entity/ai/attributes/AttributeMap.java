// Stand-in for net.minecraft.world.entity.ai.attributes.AttributeMap: an entity's attribute instances.
package net.minecraft.world.entity.ai.attributes;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;

public class AttributeMap {
	private final Map<Attribute, AttributeInstance> instances = new HashMap<>();
	private final AttributeSupplier supplier;

	public AttributeMap(AttributeSupplier supplier) {
		this.supplier = supplier;
	}

	/** getInstance: null when the entity lacks the attribute. */
	@Nullable
	public AttributeInstance m_22146_(Attribute attribute) {
		// Minecraft's AttributeMap hands each new instance a callback to track changed attributes;
		// this stub tracks none.
		return instances.computeIfAbsent(attribute, supplier::m_22250_);
	}

	/** getValue */
	public double m_22181_(Attribute attribute) {
		AttributeInstance inst = m_22146_(attribute);
		return inst != null ? inst.m_22135_() : supplier.m_22245_(attribute);
	}

	/** getBaseValue */
	public double m_22185_(Attribute attribute) {
		AttributeInstance inst = m_22146_(attribute);
		return inst != null ? inst.m_22115_() : supplier.m_22245_(attribute);
	}

	/** save */
	public ListTag m_22180_() {
		ListTag list = new ListTag();
		for (AttributeInstance inst : instances.values()) {
			if (inst != null) list.add(inst.save(inst.m_22099_().m_22087_()));
		}
		return list;
	}

	/** load */
	public void m_22168_(ListTag list) {
		for (int i = 0; i < list.size(); i++) {
			CompoundTag tag = list.m_128728_(i);
			String name = tag.m_128461_("Name");
			for (Attribute a : supplier.attributes()) {
				if (a.m_22087_().equals(name)) {
					AttributeInstance inst = m_22146_(a);
					if (inst != null) inst.load(tag);
				}
			}
		}
	}
}
