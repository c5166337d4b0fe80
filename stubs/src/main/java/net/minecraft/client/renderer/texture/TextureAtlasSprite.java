// Stand-in for net.minecraft.client.renderer.texture.TextureAtlasSprite: a sprite's place in its atlas, mapping 0..16 offsets to atlas u/v and back.
package net.minecraft.client.renderer.texture;

public class TextureAtlasSprite {
	private final SpriteContents contents;
	private final float u0;
	private final float u1;
	private final float v0;
	private final float v1;

	public TextureAtlasSprite(SpriteContents contents, int atlasWidth, int atlasHeight, int x, int y) {
		this.contents = contents;
		int w = contents.getOriginalImage().m_84982_();
		int h = contents.getOriginalImage().m_85084_();
		this.u0 = (float) x / atlasWidth;
		this.u1 = (float) (x + w) / atlasWidth;
		this.v0 = (float) y / atlasHeight;
		this.v1 = (float) (y + h) / atlasHeight;
	}

	/** contents */
	public SpriteContents m_245424_() {
		return contents;
	}

	/** getU: atlas u of an offset 0..16 across the sprite */
	public float m_118367_(double offset) {
		return u0 + (u1 - u0) * (float) offset / 16f;
	}

	/** getV */
	public float m_118393_(double offset) {
		return v0 + (v1 - v0) * (float) offset / 16f;
	}

	/** getUOffset: the inverse of getU */
	public float m_174727_(float u) {
		return (u - u0) / (u1 - u0) * 16f;
	}

	/** getVOffset */
	public float m_174741_(float v) {
		return (v - v0) / (v1 - v0) * 16f;
	}
}
