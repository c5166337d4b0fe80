// Stand-in for net.minecraft.network.syncher.SynchedEntityData: an entity's synched field values by accessor id; a change notifies the entity.
package net.minecraft.network.syncher;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import net.minecraft.world.entity.Entity;

public class SynchedEntityData {
	/** The last id defined by each class; subclasses continue from their nearest superclass. */
	private static final Map<Class<?>, Integer> LAST_ID = new HashMap<>();
	private static final int MAX_ID = 254;
	private final Entity entity;
	private final Map<Integer, Object> values = new HashMap<>();

	public SynchedEntityData(Entity entity) {
		this.entity = entity;
	}

	/** defineId: the next free id for the class. */
	public static <T> EntityDataAccessor<T> m_135353_(Class<? extends Entity> type, EntityDataSerializer<T> serializer) {
		synchronized (LAST_ID) {
			int id;
			if (LAST_ID.containsKey(type)) {
				id = LAST_ID.get(type) + 1;
			} else {
				int last = -1;
				for (Class<?> c = type.getSuperclass(); c != null; c = c.getSuperclass()) {
					if (LAST_ID.containsKey(c)) {
						last = LAST_ID.get(c);
						break;
					}
				}
				id = last + 1;
			}
			if (id > MAX_ID) throw new IllegalArgumentException("Data value id is too big with " + id + "! (Max is " + MAX_ID + ")");
			LAST_ID.put(type, id);
			return new EntityDataAccessor<>(id, serializer);
		}
	}

	/** define: the field's starting value. */
	public <T> void m_135372_(EntityDataAccessor<T> key, T value) {
		if (values.containsKey(key.m_135015_())) throw new IllegalArgumentException("Duplicate id value for " + key.m_135015_() + "!");
		values.put(key.m_135015_(), value);
	}

	/** get */
	@SuppressWarnings("unchecked")
	public <T> T m_135370_(EntityDataAccessor<T> key) {
		if (!values.containsKey(key.m_135015_())) throw new IllegalArgumentException("Unknown data value id " + key.m_135015_() + " on " + entity);
		return (T) values.get(key.m_135015_());
	}

	/** set: a new value notifies the entity (onSyncedDataUpdated). */
	public <T> void m_135381_(EntityDataAccessor<T> key, T value) {
		Object old = m_135370_(key);
		if (Objects.equals(old, value)) return;
		values.put(key.m_135015_(), value);
		entity.m_7350_(key);
	}
}
