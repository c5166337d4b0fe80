/*
 * Registers the menu types behind the mod's container screens, each built with Forge's menu-type
 * factory around a menu class's client-side constructor.
 */
package com.peldavik.rimcraft.registry;

import com.peldavik.rimcraft.menu.BarrelMenu;
import com.peldavik.rimcraft.menu.CarpentryMenu;
import com.peldavik.rimcraft.menu.ColonistMenu;
import com.peldavik.rimcraft.menu.LootMenu;
import com.peldavik.rimcraft.menu.StorageMenu;
import com.peldavik.rimcraft.menu.StoveMenu;

import net.minecraft.world.inventory.MenuType;
import net.minecraftforge.common.extensions.IForgeMenuType;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/** Menu types for the mod's screens. */
public final class RimMenus {

    private RimMenus() {}

    /**
     * These menu types exist only once MENUS is registered on the mod event bus.
     */
    public static final DeferredRegister<MenuType<?>> MENUS =
            DeferredRegister.create(ForgeRegistries.MENU_TYPES, "rimcraft");

    /**
     * The factory passed to IForgeMenuType.create also receives the buffer the server sends when
     * it opens the screen, so each client constructor must read that data in the same order the
     * server writes it.
     */
    public static final RegistryObject<MenuType<ColonistMenu>> COLONIST = MENUS.register("colonist",
            () -> IForgeMenuType.create(ColonistMenu::client));

    /**
     * Registry names need not match the field names: BARREL is rimcraft:brewing_barrel, and LOOT
     * below is rimcraft:body_things.
     */
    public static final RegistryObject<MenuType<BarrelMenu>> BARREL = MENUS.register("brewing_barrel",
            () -> IForgeMenuType.create(BarrelMenu::client));
    public static final RegistryObject<MenuType<StoveMenu>> STOVE = MENUS.register("fuel_stove",
            () -> IForgeMenuType.create(StoveMenu::client));
    public static final RegistryObject<MenuType<CarpentryMenu>> CARPENTRY = MENUS.register("carpentry_table",
            () -> IForgeMenuType.create(CarpentryMenu::client));
    public static final RegistryObject<MenuType<StorageMenu>> STORAGE = MENUS.register("storage_furniture",
            () -> IForgeMenuType.create(StorageMenu::client));
    public static final RegistryObject<MenuType<LootMenu>> LOOT = MENUS.register("body_things",
            () -> IForgeMenuType.create(LootMenu::client));
}
