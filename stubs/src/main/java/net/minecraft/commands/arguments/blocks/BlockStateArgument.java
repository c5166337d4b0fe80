// Stand-in for net.minecraft.commands.arguments.blocks.BlockStateArgument: a block argument, "id" or "id[property=value,...]".
package net.minecraft.commands.arguments.blocks;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.arguments.ResourceLocationArgument;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

/**
 * Parses straight to a BlockState, unlike the real argument, which yields a BlockInput and also
 * reads block tags and trailing NBT.
 */
public class BlockStateArgument implements ArgumentType<BlockState> {
	public static BlockStateArgument block() {
		return new BlockStateArgument();
	}

	public static BlockState getBlock(CommandContext<CommandSourceStack> context, String name) {
		return context.getArgument(name, BlockState.class);
	}

	@Override
	public BlockState parse(StringReader reader) throws CommandSyntaxException {
		int start = reader.getCursor();
		ResourceLocation id = ResourceLocationArgument.id().parse(reader);
		if (!BuiltInRegistries.f_256975_.m_7804_(id)) {
			reader.setCursor(start);
			throw reader.error("Unknown block type '" + id + "'");
		}
		Block block = BuiltInRegistries.f_256975_.m_7745_(id);
		BlockState state = block.m_49966_();
		if (!reader.canRead() || reader.peek() != '[') return state;
		reader.skip();
		while (reader.canRead() && reader.peek() != ']') {
			String key = reader.readUnquotedString();
			Property<?> property = block.m_49965_().m_61081_(key);
			if (property == null) throw reader.error("Block " + id + " does not have property '" + key + "'");
			if (!reader.canRead() || reader.peek() != '=') throw reader.error("Expected value for property '" + key + "'");
			reader.skip();
			String value = reader.readUnquotedString();
			// A property given twice just takes the later value, whereas the real parser rejects
			// the repeat.
			BlockState next = with(state, property, value);
			if (next == null) throw reader.error("Block " + id + " does not accept '" + value + "' for " + key + " property");
			state = next;
			if (reader.canRead() && reader.peek() == ',') reader.skip();
		}
		if (!reader.canRead()) throw reader.error("Expected closing ] for block state properties");
		reader.skip();
		return state;
	}

	private static <T extends Comparable<T>> BlockState with(BlockState state, Property<T> property, String value) {
		return property.m_6215_(value).map(v -> state.m_61124_(property, v)).orElse(null);
	}
}
