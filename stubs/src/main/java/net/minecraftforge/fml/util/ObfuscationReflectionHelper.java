// Stand-in for net.minecraftforge.fml.util.ObfuscationReflectionHelper: finds a (private) field by its SRG name and opens it.
package net.minecraftforge.fml.util;

import java.lang.reflect.Field;

public class ObfuscationReflectionHelper {
	public static Field findField(Class<?> clazz, String fieldName) {
		// Unlike Forge, which looks only in the given class, superclasses are searched too.
		for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(fieldName);
				f.setAccessible(true);
				return f;
			} catch (NoSuchFieldException ignored) {
			}
		}
		throw new UnableToFindFieldException(new NoSuchFieldException(clazz.getName() + "." + fieldName));
	}

	public static class UnableToFindFieldException extends RuntimeException {
		public UnableToFindFieldException(Exception cause) {
			super(cause);
		}
	}
}
