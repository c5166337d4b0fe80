// Stand-in for com.mojang.blaze3d.platform.Window: the game window's size and GUI scale; headless, so there is no native handle.
package com.mojang.blaze3d.platform;

public final class Window {
	private final int width;
	private final int height;
	private final int guiScale;

	public Window(int width, int height, int guiScale) {
		this.width = width;
		this.height = height;
		this.guiScale = guiScale;
	}

	/** getWindow: the native handle; 0 as no native window exists. */
	public long m_85439_() {
		return 0L;
	}

	/** getWidth */
	public int m_85441_() {
		return width;
	}

	/** getHeight */
	public int m_85442_() {
		return height;
	}

	/** getGuiScaledWidth */
	public int m_85445_() {
		return width / guiScale;
	}

	/** getGuiScaledHeight */
	public int m_85446_() {
		return height / guiScale;
	}
}
