// Stand-in for net.minecraftforge.eventbus.api.IEventBus: registers handlers and posts events to them.
package net.minecraftforge.eventbus.api;

import java.io.Serializable;
import java.util.function.Consumer;

public interface IEventBus {
	/** A listener the compiler makes serializable, so that its event type can be read back. */
	interface Listener<T> extends Consumer<T>, Serializable {}

	/** A class: its static @SubscribeEvent methods; any other object: its instance ones. */
	void register(Object target);

	<T extends Event> void addListener(Listener<T> consumer);

	<T extends Event> void addListener(Class<T> eventType, Consumer<T> consumer);

	<T extends Event> void addListener(EventPriority priority, boolean receiveCanceled, Class<T> eventType, Consumer<T> consumer);

	/** Posts to every matching listener in priority order; true when the event ended canceled. */
	boolean post(Event event);
}
