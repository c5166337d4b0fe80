package com.peldavik.rimcraft.client;

import com.peldavik.rimcraft.block.FurnitureBlock;
import com.peldavik.rimcraft.block.OilLampBlockEntity;
import com.peldavik.rimcraft.entity.ColonistEntity;
import com.peldavik.rimcraft.item.DrinkItem;
import com.peldavik.rimcraft.item.FurnitureItem;
import com.peldavik.rimcraft.item.OilLampItem;
import com.peldavik.rimcraft.registry.RimBlocks;
import com.peldavik.rimcraft.registry.RimEntities;
import com.peldavik.rimcraft.registry.RimItems;
import com.peldavik.rimcraft.registry.RimMenus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.gui.screens.inventory.ContainerScreen;
import net.minecraft.client.renderer.entity.NoopRenderer;
import net.minecraft.client.renderer.item.ItemProperties;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.RegisterColorHandlersEvent;
import net.minecraftforge.client.model.data.ModelData;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;

/** Client-only wiring — kept off the common entry point so dedicated servers never
 *  load it (menu constructors and renderers must not exist server-side). */
@Mod.EventBusSubscriber(modid = "rimcraft", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class ClientEvents {
    private ClientEvents() {}

    @SubscribeEvent
    public static void registerRenderers(EntityRenderersEvent.RegisterRenderers e) {
        e.registerEntityRenderer(RimEntities.COLONIST.get(), ColonistRenderer::new);
        // The seat entity has nothing of its own to draw.
        e.registerEntityRenderer(RimEntities.SEAT.get(), NoopRenderer::new);
        e.registerEntityRenderer(RimEntities.CORPSE.get(), CorpseRenderer::new);
    }

    @SubscribeEvent
    public static void itemColors(RegisterColorHandlersEvent.Item e) {
        // Throwing stone: the base layer (layer 0) is tinted a flat grey.
        e.register((stack, layer) -> layer == 0
                ? 0x8E8E8E : 0xFFFFFF, RimItems.THROWING_STONE.get());
        // Drinks: only the liquid layer is tinted.
        e.register((stack, layer) -> layer == 1
                ? drinkColor(stack) : 0xFFFFFF,
                RimItems.JUICE.get(), RimItems.CIDER.get(), RimItems.BEER.get());
        // Jam: only the filling layer is tinted, after the jar's base item.
        e.register((stack, layer) -> layer == 1
                ? jamColor(stack) : 0xFFFFFF, RimItems.JAM.get());
        // Oil lamp: the body (layer 0) takes its metal's colour.
        e.register((stack, layer) -> layer == 0
                ? metalColor(OilLampItem.metalOf(stack)) : 0xFFFFFF, RimItems.OIL_LAMP.get());
    }

    @SubscribeEvent
    public static void blockColors(RegisterColorHandlersEvent.Block e) {
        // A placed oil lamp tints its body from the metal stored in its block entity.
        e.register((state, level, pos, tint) -> {
            if (tint == 0 && level != null && pos != null) {
                BlockEntity be = level.m_7702_(pos);
                return be instanceof OilLampBlockEntity lamp ? metalColor(lamp.metal()) : 0xFFFFFF;
            }
            return 0xFFFFFF;
        }, RimBlocks.OIL_LAMP.get());
    }

    /** Jam jars tint with their base fruit's median colour, darkened a touch
     *  toward a deep red so it reads as preserve. */
    public static int jamColor(ItemStack stack) {
        Item base = DrinkItem.baseItem(stack);
        if (base == null) return 0xB0303A;
        int c = BASE_COLORS.computeIfAbsent(base, ClientEvents::medianColor);
        return mix(c, 0x401018, 0.25f);
    }

    /** A lamp's body tint: the median colour of its metal's ingot, lifted
     *  slightly toward white. */
    public static int metalColor(String metal) {
        Item ingot = OilLampItem.ingot(metal);
        return mix(BASE_COLORS.computeIfAbsent(ingot, ClientEvents::medianColor),
                0xFFFFFF, 0.15f);
    }

    /** Base-item median colours, shared by drink, preserve and lamp tints. */
    private static final Map<Item, Integer> BASE_COLORS = new ConcurrentHashMap<>();

    /** A drink's liquid colour: its base item's median colour, blended toward
     *  amber for beer and toward a lighter orange for cider. Drinks without a
     *  base use their item's own colour. */
    public static int drinkColor(ItemStack stack) {
        Item base = DrinkItem.baseItem(stack);
        if (base == null) {
            return stack.m_41720_() instanceof DrinkItem drink
                    ? drink.color : 0xE8A040;
        }
        int color = BASE_COLORS.computeIfAbsent(base, ClientEvents::medianColor);
        Item drink = stack.m_41720_();
        if (drink == RimItems.BEER.get()) color = mix(color, 0xD8A838, 0.45f);
        else if (drink == RimItems.CIDER.get()) color = mix(color, 0xD08A30, 0.30f);
        return color;
    }

    private static int mix(int a, int b, float t) {
        int r = Math.round(((a >> 16) & 0xFF) * (1 - t) + ((b >> 16) & 0xFF) * t);
        int g = Math.round(((a >> 8) & 0xFF) * (1 - t) + ((b >> 8) & 0xFF) * t);
        int bl = Math.round((a & 0xFF) * (1 - t) + (b & 0xFF) * t);
        return (r << 16) | (g << 8) | bl;
    }

    /** The median opaque pixel colour of an item's baked particle texture —
     *  robust to pixel art's few outliers. */
    private static int medianColor(Item item) {
        try {
            var mc = Minecraft.m_91087_();
            var model = mc.m_91291_().m_174264_(
                    new ItemStack(item), null, null, 0);
            var backing = model.getParticleIcon(ModelData.EMPTY).m_245424_().getOriginalImage();
            List<Integer> rs = new ArrayList<>();
            List<Integer> gs = new ArrayList<>();
            List<Integer> bs = new ArrayList<>();
            for (int y = 0; y < backing.m_85084_(); y++) {
                for (int x = 0; x < backing.m_84982_(); x++) {
                    // Pixels are stored as ABGR.
                    int abgr = backing.m_84985_(x, y);
                    if (((abgr >>> 24) & 0xFF) < 128) continue;
                    rs.add(abgr & 0xFF);
                    gs.add((abgr >> 8) & 0xFF);
                    bs.add((abgr >> 16) & 0xFF);
                }
            }
            if (rs.isEmpty()) return 0xE8A040;
            Collections.sort(rs);
            Collections.sort(gs);
            Collections.sort(bs);
            int mid = rs.size() / 2;
            return (rs.get(mid) << 16) | (gs.get(mid) << 8) | bs.get(mid);
        } catch (RuntimeException e) {
            return 0xE8A040;
        }
    }

    @SubscribeEvent
    public static void clientSetup(FMLClientSetupEvent e) {
        e.enqueueWork(() -> {
            MenuScreens.m_96206_(RimMenus.COLONIST.get(),
                    (menu, inv, title) -> new ColonistScreen(menu, inv, title));
            MenuScreens.m_96206_(RimMenus.STOVE.get(),
                    (menu, inv, title) -> new StoveScreen(menu, inv, title));
            MenuScreens.m_96206_(RimMenus.BARREL.get(),
                    (menu, inv, title) -> new BarrelScreen(menu, inv, title));
            MenuScreens.m_96206_(RimMenus.CARPENTRY.get(),
                    (menu, inv, title) -> new CarpentryScreen(menu, inv, title));
            MenuScreens.m_96206_(RimMenus.STORAGE.get(),
                    (menu, inv, title) -> new StorageScreen(menu, inv, title));
            MenuScreens.m_96206_(RimMenus.LOOT.get(),
                    (menu, inv, title) -> new ContainerScreen(menu, inv, title));
            // One "wood" model-property per furniture item: the wood's ordinal,
            // scaled into 0..1 so the item model can pick its variant.
            float last = Math.max(1, FurnitureBlock.Wood.values().length - 1);
            for (var reg : List.of(RimItems.CHAIR, RimItems.STOOL,
                    RimItems.ARMCHAIR, RimItems.BENCH, RimItems.TABLE, RimItems.END_TABLE)) {
                ItemProperties.register(reg.get(),
                        new ResourceLocation("rimcraft", "wood"),
                        (stack, level, holder, seed) ->
                                FurnitureItem.woodOf(stack).ordinal() / last);
            }
            // Colonists selected on the held colony tablet glow.
            ColonistEntity.clientGlow = ClientPackets::selectedByTablet;
        });
    }
}
