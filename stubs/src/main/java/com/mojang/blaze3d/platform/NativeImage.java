// Stand-in for com.mojang.blaze3d.platform.NativeImage: an image's RGBA pixels in memory.
package com.mojang.blaze3d.platform;

public final class NativeImage {
	private final int width;
	private final int height;
	private final int[] pixels;

	public NativeImage(int width, int height) {
		this.width = width;
		this.height = height;
		this.pixels = new int[width * height];
	}

	/** getWidth */
	public int m_84982_() {
		return width;
	}

	/** getHeight */
	public int m_85084_() {
		return height;
	}

	/** getPixelRGBA */
	public int m_84985_(int x, int y) {
		return pixels[y * width + x];
	}
}
