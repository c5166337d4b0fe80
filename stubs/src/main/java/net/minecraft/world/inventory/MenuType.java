// Stand-in for net.minecraft.world.inventory.MenuType: makes a menu of one kind for a container id; Forge's factories also read the opening packet's bytes.
package net.minecraft.world.inventory;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.flag.FeatureFlagSet;
import net.minecraftforge.common.extensions.IForgeMenuType;
import net.minecraftforge.network.IContainerFactory;

public class MenuType<T extends AbstractContainerMenu> implements IForgeMenuType<T> {
	/** GENERIC_9x3 */
	public static final MenuType<ChestMenu> f_39957_ = register("generic_9x3", ChestMenu::m_39237_);
	private final IContainerFactory<T> factory;

	public MenuType(MenuSupplier<T> constructor, FeatureFlagSet flags) {
		this.factory = (id, inventory, data) -> constructor.m_39994_(id, inventory);
	}

	/** Forge: a menu type whose client menus read the extra data sent on opening. */
	public MenuType(IContainerFactory<T> factory) {
		this.factory = factory;
	}

	private static <T extends AbstractContainerMenu> MenuType<T> register(String name, MenuSupplier<T> constructor) {
		return Registry.m_122965_(BuiltInRegistries.f_256818_, new ResourceLocation("minecraft", name),
				new MenuType<>(constructor, FeatureFlagSet.m_246902_()));
	}

	/** Forge: create from the bytes the server sent when opening the screen. */
	@Override
	public T create(int id, Inventory inventory, FriendlyByteBuf data) {
		return factory.create(id, inventory, data);
	}

	/** MenuType.MenuSupplier */
	@FunctionalInterface
	public interface MenuSupplier<T extends AbstractContainerMenu> {
		/** create */
		T m_39994_(int id, Inventory inventory);
	}
}
