// Stand-in for net.minecraftforge.eventbus.EventBus: the event bus, listeners sorted by priority then by order of registration.
package net.minecraftforge.eventbus;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.SerializedLambda;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Consumer;

import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public class EventBus implements IEventBus {
	private record Entry(Class<?> type, EventPriority priority, boolean receiveCanceled, Consumer<Event> handler) {}

	private final List<Entry> listeners = new ArrayList<>();
	private volatile Entry[] sorted = new Entry[0];

	@Override
	public void register(Object target) {
		boolean statics = target instanceof Class<?>;
		Class<?> cls = statics ? (Class<?>) target : target.getClass();
		for (Method m : cls.getMethods()) {
			SubscribeEvent sub = m.getAnnotation(SubscribeEvent.class);
			if (sub == null || Modifier.isStatic(m.getModifiers()) != statics) continue;
			Class<?>[] params = m.getParameterTypes();
			if (params.length != 1 || !Event.class.isAssignableFrom(params[0]))
				throw new IllegalArgumentException("@SubscribeEvent method " + m + " must take one Event argument");
			MethodHandle mh;
			try {
				mh = MethodHandles.publicLookup().unreflect(m);
			} catch (IllegalAccessException e) {
				throw new IllegalArgumentException("Cannot access " + m, e);
			}
			MethodHandle call = statics ? mh : mh.bindTo(target);
			add(new Entry(params[0], sub.priority(), sub.receiveCanceled(), e -> invoke(call, e)));
		}
	}

	private static void invoke(MethodHandle call, Event e) {
		try {
			call.invoke(e);
		} catch (RuntimeException | Error ex) {
			throw ex;
		} catch (Throwable t) {
			throw new RuntimeException(t);
		}
	}

	@Override
	public <T extends Event> void addListener(Listener<T> consumer) {
		addListener(EventPriority.NORMAL, false, eventTypeOf(consumer), consumer);
	}

	@Override
	public <T extends Event> void addListener(Class<T> eventType, Consumer<T> consumer) {
		addListener(EventPriority.NORMAL, false, eventType, consumer);
	}

	@Override
	@SuppressWarnings("unchecked")
	public <T extends Event> void addListener(EventPriority priority, boolean receiveCanceled, Class<T> eventType, Consumer<T> consumer) {
		add(new Entry(eventType, priority, receiveCanceled, e -> ((Consumer<Event>) consumer).accept(e)));
	}

	/** Reads the parameter type of a lambda or method reference from its serialized form. */
	@SuppressWarnings("unchecked")
	private static <T extends Event> Class<T> eventTypeOf(Listener<T> consumer) {
		try {
			Method replace = consumer.getClass().getDeclaredMethod("writeReplace");
			replace.setAccessible(true);
			SerializedLambda lambda = (SerializedLambda) replace.invoke(consumer);
			String sig = lambda.getInstantiatedMethodType();
			// Forge reads the type from the consumer's generics; here it is cut from the lambda's
			// serialized signature, so (Lnet/x/FooEvent;)V gives net.x.FooEvent, and a listener
			// without a writeReplace method ends in IllegalArgumentException.
			String name = sig.substring(sig.indexOf("(L") + 2, sig.indexOf(';')).replace('/', '.');
			ClassLoader loader = consumer.getClass().getClassLoader();
			return (Class<T>) Class.forName(name, false, loader != null ? loader : EventBus.class.getClassLoader());
		} catch (ReflectiveOperationException | RuntimeException e) {
			throw new IllegalArgumentException("Cannot tell the event type of listener " + consumer + "; use addListener(Class, Consumer)", e);
		}
	}

	private synchronized void add(Entry entry) {
		listeners.add(entry);
		List<Entry> copy = new ArrayList<>(listeners);
		copy.sort(Comparator.comparing(Entry::priority));
		sorted = copy.toArray(new Entry[0]);
	}

	@Override
	public boolean post(Event event) {
		for (Entry e : sorted) {
			if (!e.type().isInstance(event)) continue;
			if (event.isCanceled() && !e.receiveCanceled()) continue;
			e.handler().accept(event);
		}
		return event.isCanceled();
	}
}
