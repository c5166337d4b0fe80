// Stand-in for net.minecraft.nbt.IntTag: an NBT int.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public class IntTag extends NumericTag {
	private final int value;

	private IntTag(int value) {
		this.value = value;
	}

	/** valueOf */
	public static IntTag m_128679_(int value) {
		// Always allocates a new tag, unlike Minecraft, which hands out cached tags from -128 to
		// 1024.
		return new IntTag(value);
	}

	@Override
	public byte m_7060_() {
		return TAG_INT;
	}

	@Override
	public void m_6434_(DataOutput out) throws IOException {
		out.writeInt(value);
	}

	@Override
	public Number m_8103_() {
		return value;
	}

	@Override
	public String toString() {
		return value + "";
	}
}
