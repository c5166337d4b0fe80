// Stand-in for com.mojang.brigadier.exceptions.CommandSyntaxException: a command that could not be parsed or run.
package com.mojang.brigadier.exceptions;

import javax.annotation.Nullable;

public class CommandSyntaxException extends Exception {
	private final String message;
	@Nullable
	private final String input;
	private final int cursor;

	public CommandSyntaxException(String message) {
		this(message, null, -1);
	}

	public CommandSyntaxException(String message, @Nullable String input, int cursor) {
		// No stack trace is ever recorded here, unlike Brigadier, which records one by default.
		super(message, null, false, false);
		this.message = message;
		this.input = input;
		this.cursor = cursor;
	}

	/** The input up to the failing position, marked, e.g. "...imcraft spawnmany x<--[HERE]"; null without input. */
	@Nullable
	public String getContext() {
		if (input == null || cursor < 0) return null;
		int at = Math.min(cursor, input.length());
		return (at > 10 ? "..." : "") + input.substring(Math.max(0, at - 10), at) + "<--[HERE]";
	}

	public int getCursor() {
		return cursor;
	}

	@Override
	public String getMessage() {
		String context = getContext();
		return context == null ? message : message + " at position " + cursor + ": " + context;
	}
}
