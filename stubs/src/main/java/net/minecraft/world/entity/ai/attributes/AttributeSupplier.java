// Stand-in for net.minecraft.world.entity.ai.attributes.AttributeSupplier: the attributes a kind of living entity has, with base values.
package net.minecraft.world.entity.ai.attributes;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.annotation.Nullable;

public class AttributeSupplier {
	private final Map<Attribute, Double> values;

	AttributeSupplier(Map<Attribute, Double> values) {
		this.values = Map.copyOf(values);
	}

	java.util.Set<Attribute> attributes() { return values.keySet(); }

	/** getBaseValue */
	public double m_22245_(Attribute attribute) {
		Double v = values.get(attribute);
		if (v == null) throw new IllegalArgumentException("Can't find attribute " + attribute.m_22087_());
		return v;
	}

	/** createInstance */
	@Nullable
	public AttributeInstance m_22250_(Attribute attribute) {
		Double v = values.get(attribute);
		if (v == null) return null;
		// Unlike Minecraft's createInstance, no change callback is given to the new instance.
		AttributeInstance inst = new AttributeInstance(attribute);
		inst.m_22100_(v);
		return inst;
	}

	/** Collects attributes and base values. */
	public static class Builder {
		private final Map<Attribute, Double> values = new LinkedHashMap<>();

		public Builder() {}

		public Builder(AttributeSupplier from) {
			values.putAll(from.values);
		}

		/** add(attribute): at its default value */
		public Builder m_22266_(Attribute attribute) {
			values.put(attribute, attribute.m_22082_());
			return this;
		}

		/** add(attribute, value) */
		public Builder m_22268_(Attribute attribute, double value) {
			values.put(attribute, value);
			return this;
		}

		/** build */
		public AttributeSupplier m_22265_() {
			// Minecraft's Builder forbids adding attributes after build; this one allows it.
			return new AttributeSupplier(values);
		}

		public AttributeSupplier build() { return m_22265_(); }
	}
}
