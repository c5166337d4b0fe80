// Stand-in for net.minecraft.commands.arguments.item.ItemArgument: an item argument by its id.
package net.minecraft.commands.arguments.item;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.arguments.ResourceLocationArgument;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

/**
 * Yields a bare Item rather than the real ItemInput, and reads no trailing NBT.
 */
public class ItemArgument implements ArgumentType<Item> {
	public static ItemArgument item() {
		return new ItemArgument();
	}

	public static Item getItem(CommandContext<CommandSourceStack> context, String name) {
		return context.getArgument(name, Item.class);
	}

	@Override
	public Item parse(StringReader reader) throws CommandSyntaxException {
		int start = reader.getCursor();
		ResourceLocation id = ResourceLocationArgument.id().parse(reader);
		if (BuiltInRegistries.f_257033_.m_7804_(id)) return BuiltInRegistries.f_257033_.m_7745_(id);
		reader.setCursor(start);
		throw reader.error("Unknown item '" + id + "'");
	}
}
