// Stand-in for com.mojang.brigadier.tree.CommandNode: a literal or argument node of the command tree.
package com.mojang.brigadier.tree;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class CommandNode<S> {
	private final String name;
	@Nullable
	private final ArgumentType<?> type;
	private final Predicate<S> requirement;
	@Nullable
	private Command<S> command;
	private final Map<String, CommandNode<S>> children = new LinkedHashMap<>();

	/** A literal node when type is null (the root has the empty name). */
	public CommandNode(String name, @Nullable ArgumentType<?> type, Predicate<S> requirement, @Nullable Command<S> command) {
		this.name = name;
		this.type = type;
		this.requirement = requirement;
		this.command = command;
	}

	public String getName() {
		return name;
	}

	public boolean isLiteral() {
		return type == null;
	}

	@Nullable
	public Command<S> getCommand() {
		return command;
	}

	public Predicate<S> getRequirement() {
		return requirement;
	}

	public boolean canUse(S source) {
		return requirement.test(source);
	}

	public Collection<CommandNode<S>> getChildren() {
		return children.values();
	}

	@Nullable
	public CommandNode<S> getChild(String name) {
		return children.get(name);
	}

	/** Adds a child; a child of the same name is merged (its command replaced, its children added). */
	public void addChild(CommandNode<S> node) {
		CommandNode<S> old = children.get(node.name);
		if (old == null) {
			children.put(node.name, node);
			return;
		}
		if (node.command != null) old.command = node.command;
		for (CommandNode<S> c : node.getChildren()) old.addChild(c);
	}

	/** Reads this node's part of the input: the argument value, or the literal name itself. */
	public Object parse(StringReader reader) throws CommandSyntaxException {
		if (type != null) return type.parse(reader);
		int start = reader.getCursor();
		String rest = reader.getRemaining();
		if (rest.startsWith(name) && (rest.length() == name.length() || rest.charAt(name.length()) == ' ')) {
			reader.setCursor(start + name.length());
			return name;
		}
		throw reader.error("Unknown or incomplete command");
	}
}
