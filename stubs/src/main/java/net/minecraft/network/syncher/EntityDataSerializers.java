// Stand-in for net.minecraft.network.syncher.EntityDataSerializers: the value types of synched entity fields.
package net.minecraft.network.syncher;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.network.chat.Component;

/**
 * Each serializer here only carries a name for toString, while vanilla's also write, read and copy
 * the values they name.
 */
public final class EntityDataSerializers {
	private EntityDataSerializers() {}

	/** INT */
	public static final EntityDataSerializer<Integer> f_135028_ = new EntityDataSerializer<>("int");
	/** FLOAT */
	public static final EntityDataSerializer<Float> f_135029_ = new EntityDataSerializer<>("float");
	/** STRING */
	public static final EntityDataSerializer<String> f_135030_ = new EntityDataSerializer<>("string");
	/** COMPONENT */
	public static final EntityDataSerializer<Component> f_135031_ = new EntityDataSerializer<>("component");
	/** BOOLEAN */
	public static final EntityDataSerializer<Boolean> f_135035_ = new EntityDataSerializer<>("boolean");
	/** OPTIONAL_UUID */
	public static final EntityDataSerializer<Optional<UUID>> f_135041_ = new EntityDataSerializer<>("optional_uuid");
}
