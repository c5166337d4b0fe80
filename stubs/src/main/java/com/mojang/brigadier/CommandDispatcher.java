// Stand-in for com.mojang.brigadier.CommandDispatcher: the command tree; parses input against it and runs the command.
package com.mojang.brigadier;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;

public class CommandDispatcher<S> {
	private final CommandNode<S> root = new CommandNode<>("", null, s -> true, null);

	public CommandNode<S> register(LiteralArgumentBuilder<S> command) {
		CommandNode<S> node = command.build();
		root.addChild(node);
		// Returns the node in the tree after merging, where Brigadier returns the newly built
		// node.
		return root.getChild(node.getName());
	}

	/** Parses the input (no leading slash) for the source and runs the matched command. */
	public int execute(String input, S source) throws CommandSyntaxException {
		StringReader reader = new StringReader(input);
		CommandSyntaxException[] failure = {null};
		Match<S> match = find(root, reader, source, new HashMap<>(), failure);
		if (match == null) {
			throw failure[0] != null ? failure[0] : reader.error("Unknown or incomplete command");
		}
		// Runs the matched command once; unlike Brigadier, there are no redirects, forks or result
		// consumer.
		return match.command.run(new CommandContext<>(source, input, match.arguments));
	}

	private record Match<S>(Command<S> command, Map<String, Object> arguments) {}

	/** Depth-first: literals before arguments, backtracking; keeps the furthest failure. */
	@Nullable
	private Match<S> find(CommandNode<S> node, StringReader reader, S source, Map<String, Object> args,
			CommandSyntaxException[] failure) {
		List<CommandNode<S>> children = new ArrayList<>(node.getChildren());
		children.sort((a, b) -> Boolean.compare(b.isLiteral(), a.isLiteral()));
		int start = reader.getCursor();
		for (CommandNode<S> child : children) {
			if (!child.canUse(source)) continue;
			reader.setCursor(start);
			Object value;
			try {
				value = child.parse(reader);
				if (reader.canRead() && reader.peek() != ' ') {
					throw reader.error("Expected whitespace to end one argument, but found trailing data");
				}
			} catch (CommandSyntaxException e) {
				note(failure, e, !child.isLiteral());
				continue;
			}
			Map<String, Object> next = new HashMap<>(args);
			if (!child.isLiteral()) next.put(child.getName(), value);
			if (!reader.canRead()) {
				if (child.getCommand() != null) return new Match<>(child.getCommand(), next);
				note(failure, reader.error("Unknown or incomplete command"), false);
				continue;
			}
			reader.skip();
			Match<S> found = find(child, reader, source, next, failure);
			if (found != null) return found;
		}
		reader.setCursor(start);
		note(failure, reader.error("Incorrect argument for command"), false);
		return null;
	}

	private static void note(CommandSyntaxException[] failure, CommandSyntaxException e, boolean strong) {
		CommandSyntaxException old = failure[0];
		if (old == null || e.getCursor() > old.getCursor() || strong && e.getCursor() == old.getCursor()) failure[0] = e;
	}
}
