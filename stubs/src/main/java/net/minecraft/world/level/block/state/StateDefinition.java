// Stand-in for net.minecraft.world.level.block.state.StateDefinition: every state of an owner, one per combination of property values.
package net.minecraft.world.level.block.state;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.world.level.block.state.properties.Property;

/**
 * Creates every state, indexed mixed-radix with the last property varying fastest; with shifts a
 * state by (new − old value index) × stride. Properties keep insertion order, where the game sorts
 * them by name.
 */
public class StateDefinition<O, S> {
	private final O owner;
	private final List<Property<?>> properties;
	private final Map<String, Property<?>> byName = new LinkedHashMap<>();
	private final int[] strides;
	private final List<S> states;

	private StateDefinition(O owner, List<Property<?>> properties, Factory<O, S> factory) {
		this.owner = owner;
		this.properties = List.copyOf(properties);
		for (Property<?> p : properties) byName.put(p.m_61708_(), p);
		strides = new int[properties.size()];
		int count = 1;
		for (int i = properties.size() - 1; i >= 0; i--) {
			strides[i] = count;
			count *= properties.get(i).m_6908_().size();
		}
		List<S> all = new ArrayList<>(count);
		for (int i = 0; i < count; i++) all.add(factory.create(owner, this, i));
		states = Collections.unmodifiableList(all);
	}

	/** any: the first state. */
	public S m_61090_() {
		return states.get(0);
	}

	/** getPossibleStates */
	public List<S> m_61056_() {
		return states;
	}

	/** getProperties */
	public Collection<Property<?>> m_61092_() {
		return properties;
	}

	/** getProperty by name */
	@Nullable
	public Property<?> m_61081_(String name) {
		return byName.get(name);
	}

	int indexOf(Property<?> property) {
		return properties.indexOf(property);
	}

	Comparable<?> value(int state, int prop) {
		List<?> values = properties.get(prop).m_6908_();
		return (Comparable<?>) values.get(state / strides[prop] % values.size());
	}

	S with(int state, int prop, Object value) {
		List<?> values = properties.get(prop).m_6908_();
		int to = values.indexOf(value);
		if (to < 0) throw new IllegalArgumentException("Cannot set property " + properties.get(prop) + " to " + value + " on " + owner);
		int from = state / strides[prop] % values.size();
		return states.get(state + (to - from) * strides[prop]);
	}

	/** Makes one state of a definition. */
	public interface Factory<O, S> {
		S create(O owner, StateDefinition<O, S> definition, int index);
	}

	public static class Builder<O, S> {
		private final O owner;
		private final List<Property<?>> properties = new ArrayList<>();

		public Builder(O owner) {
			this.owner = owner;
		}

		/** add */
		public Builder<O, S> m_61104_(Property<?>... props) {
			// Only repeated names are refused; the game also rejects bad names and single-valued
			// properties.
			for (Property<?> p : props) {
				for (Property<?> q : properties)
					if (q.m_61708_().equals(p.m_61708_())) throw new IllegalArgumentException(owner + " has property " + p + " twice");
				properties.add(p);
			}
			return this;
		}

		/** create */
		public StateDefinition<O, S> m_61101_(Factory<O, S> factory) {
			return new StateDefinition<>(owner, properties, factory);
		}
	}
}
