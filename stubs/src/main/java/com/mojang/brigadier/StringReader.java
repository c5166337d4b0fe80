// Stand-in for com.mojang.brigadier.StringReader: a cursor over command input with typed reads.
package com.mojang.brigadier;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class StringReader {
	private final String string;
	private int cursor;

	public StringReader(String string) {
		this.string = string;
	}

	public String getString() {
		return string;
	}

	public int getCursor() {
		return cursor;
	}

	public void setCursor(int cursor) {
		this.cursor = cursor;
	}

	public boolean canRead() {
		return cursor < string.length();
	}

	public char peek() {
		return string.charAt(cursor);
	}

	public void skip() {
		cursor++;
	}

	public String getRemaining() {
		return string.substring(cursor);
	}

	public static boolean isAllowedInUnquotedString(char c) {
		return c >= '0' && c <= '9' || c >= 'A' && c <= 'Z' || c >= 'a' && c <= 'z'
				|| c == '_' || c == '-' || c == '.' || c == '+';
	}

	public String readUnquotedString() {
		int start = cursor;
		while (canRead() && isAllowedInUnquotedString(peek())) skip();
		return string.substring(start, cursor);
	}

	public int readInt() throws CommandSyntaxException {
		String n = readNumber();
		if (n.isEmpty()) throw error("Expected integer");
		try {
			return Integer.parseInt(n);
		} catch (NumberFormatException e) {
			cursor -= n.length();
			throw error("Invalid integer '" + n + "'");
		}
	}

	public float readFloat() throws CommandSyntaxException {
		String n = readNumber();
		if (n.isEmpty()) throw error("Expected float");
		try {
			return Float.parseFloat(n);
		} catch (NumberFormatException e) {
			cursor -= n.length();
			throw error("Invalid float '" + n + "'");
		}
	}

	private String readNumber() {
		int start = cursor;
		while (canRead() && (peek() >= '0' && peek() <= '9' || peek() == '.' || peek() == '-')) skip();
		return string.substring(start, cursor);
	}

	/** A syntax error at the current position. */
	public CommandSyntaxException error(String message) {
		return new CommandSyntaxException(message, string, cursor);
	}
}
