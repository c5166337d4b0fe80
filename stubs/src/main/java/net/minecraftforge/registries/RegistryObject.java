// Stand-in for net.minecraftforge.registries.RegistryObject: a named registry entry, looked up once it is registered.
package net.minecraftforge.registries;

import java.util.function.Supplier;

import javax.annotation.Nullable;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public final class RegistryObject<T> implements Supplier<T> {
	private final ResourceLocation name;
	private final Registry<? super T> registry;
	@Nullable
	private T value;

	RegistryObject(ResourceLocation name, Registry<? super T> registry) {
		this.name = name;
		this.registry = registry;
	}

	public static <T, U extends T> RegistryObject<U> create(ResourceLocation name, IForgeRegistry<T> registry) {
		// Casts to ForgeRegistry, so other IForgeRegistry types throw ClassCastException, unlike
		// Forge.
		return new RegistryObject<>(name, ((ForgeRegistry<T>) registry).vanilla());
	}

	public static <T, U extends T> RegistryObject<U> create(ResourceLocation name, Registry<T> registry) {
		return new RegistryObject<>(name, registry);
	}

	public static <T, U extends T> RegistryObject<U> create(ResourceLocation name, ResourceKey<? extends Registry<T>> registryKey) {
		return new RegistryObject<>(name, ForgeRegistries.byKey(registryKey));
	}

	@Nullable
	@SuppressWarnings("unchecked")
	private T lookup() {
		// Keeps the first value found for good; Forge refreshes it when registries change.
		if (value == null) value = (T) registry.m_7745_(name);
		return value;
	}

	@Override
	public T get() {
		T v = lookup();
		if (v == null) throw new NullPointerException("Registry Object not present: " + name);
		return v;
	}

	public boolean isPresent() {
		return lookup() != null;
	}

	public ResourceLocation getId() {
		return name;
	}

	@SuppressWarnings("unchecked")
	public ResourceKey<T> getKey() {
		return ResourceKey.m_135785_((ResourceKey<? extends Registry<T>>) registry.m_123023_(), name);
	}
}
