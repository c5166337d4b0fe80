package com.peldavik.rimcraft.item;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * An oil lamp made of a metal. The metal's ingot id rides in the block entity tag
 * ({@link #METAL}); a lamp without one is iron.
 */
public class OilLampItem extends BlockItem {
    /**
     * Written only through setMetal.
     */
    private static final String METAL = "metal";

    public OilLampItem(Block block, Item.Properties props) {
        super(block, props);
    }

    /** The lamp's metal: the ingot id it was made of (iron until told otherwise). */
    public static String metalOf(ItemStack stack) {
        var tag = stack.m_41737_("BlockEntityTag");
        // A stack without the key reads as iron.
        return tag != null && tag.m_128441_(METAL) ? tag.m_128461_(METAL)
                : "minecraft:iron_ingot";
    }

    public static ItemStack setMetal(ItemStack stack, String ingotId) {
        // Mutates and returns the same stack, creating BlockEntityTag when absent.
        stack.m_41698_("BlockEntityTag").m_128359_(METAL, ingotId);
        return stack;
    }

    /** The lamp of a given ingot (an unregistered ingot falls back to iron). */
    public static ItemStack of(Item lamp, Item ingot) {
        var id = ForgeRegistries.ITEMS.getKey(ingot);
        return setMetal(new ItemStack(lamp), id == null ? "minecraft:iron_ingot" : id.toString());
    }

    /** The ingot a lamp's metal names, iron when the id has gone missing. */
    public static net.minecraft.world.item.Item ingot(String ingotId) {
        var item = ForgeRegistries.ITEMS.getValue(net.minecraft.resources.ResourceLocation.m_135820_(ingotId));
        // A lookup that ends at air counts as not found, so a lamp never names air as its metal.
        return item == null || item == net.minecraft.world.item.Items.f_41852_
                ? net.minecraft.world.item.Items.f_42416_ : item;
    }

    /**
     * What a metal is called: its own lang entry {@code rimcraft.metal.<namespace>.<path>} where one
     * exists, otherwise the ingot's name with the word for ingot stripped ("Steel Ingot" -> "Steel",
     * "Lingote de hierro" -> "hierro").
     */
    public static net.minecraft.network.chat.Component metalName(net.minecraft.world.item.Item ingot) {
        var id = ForgeRegistries.ITEMS.getKey(ingot);
        // The key is empty only when the ingot has no registry id; then the name fallback is used.
        var own = id == null ? "" : "rimcraft.metal." + id.m_135827_() + "." + id.m_135815_();
        if (!own.isEmpty() && net.minecraft.locale.Language.m_128107_().m_6722_(own))
            return net.minecraft.network.chat.Component.m_237115_(own);
        var name = new ItemStack(ingot).m_41786_().getString()
                .replaceAll("(?i)\\s*\\bingot\\b\\s*|^\\s*lingote( de)?\\s*", " ").trim();
        return net.minecraft.network.chat.Component.m_237113_(name);
    }

    @Override
    public net.minecraft.network.chat.Component m_7626_(ItemStack stack) {
        return net.minecraft.network.chat.Component.m_237110_("block.rimcraft.oil_lamp.of",
                metalName(ingot(metalOf(stack))));
    }
}
