package com.peldavik.rimcraft;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.main.Main;

/** A game started through the host's launcher, driven line by line as a player types at its console. */
public final class Console {
	public final File gameDir;
	public final Main game;
	/**
	 * Filled by the game's printer and cleared at each run, so a run returns only its own lines.
	 */
	private final List<String> out = new ArrayList<>();

	public Console() {
		// Each default console gets its own temporary directory, so tests share no world.
		this(newDir());
	}

	/** A game on the world saved under gameDir (a fresh one when there is none). */
	public Console(File gameDir) {
		this.gameDir = gameDir;
		try {
			game = Main.start(gameDir, out::add);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	private static File newDir() {
		try {
			return Files.createTempDirectory("rimcraft").toFile();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** Runs the lines and returns what the console printed for them, one string. */
	public String run(String... lines) {
		// Lines printed between runs are dropped here, not returned by the next run.
		out.clear();
		for (String l : lines) game.run(l);
		return String.join("\n", out);
	}

	/** Saves the world as quitting does. */
	public void quit() {
		try {
			game.stop();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
