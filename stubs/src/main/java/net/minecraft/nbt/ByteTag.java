// Stand-in for net.minecraft.nbt.ByteTag: an NBT byte.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

/**
 * valueOf makes a new tag on each call, whereas the game hands out cached byte tags.
 */
public class ByteTag extends NumericTag {
	private final byte value;

	private ByteTag(byte value) {
		this.value = value;
	}

	/** valueOf */
	public static ByteTag m_128266_(byte value) {
		return new ByteTag(value);
	}

	@Override
	public byte m_7060_() {
		return TAG_BYTE;
	}

	@Override
	public void m_6434_(DataOutput out) throws IOException {
		out.writeByte(value);
	}

	@Override
	public Number m_8103_() {
		return value;
	}

	@Override
	public String toString() {
		return value + "b";
	}
}
