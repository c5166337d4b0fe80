// Stand-in for net.minecraft.nbt.Tag: an NBT value with its type id, binary form and text form.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public interface Tag {
	int TAG_END = 0;
	int TAG_BYTE = 1;
	int TAG_SHORT = 2;
	int TAG_INT = 3;
	int TAG_LONG = 4;
	int TAG_FLOAT = 5;
	int TAG_STRING = 8;
	int TAG_LIST = 9;
	int TAG_COMPOUND = 10;
	int TAG_INT_ARRAY = 11;
	int TAG_LONG_ARRAY = 12;
	/** Any numeric type, for contains(key, type). */
	int TAG_ANY_NUMERIC = 99;

	/** getId */
	byte m_7060_();

	/** write: the payload in NBT's binary form. */
	void m_6434_(DataOutput out) throws IOException;

	/** copy: a deep copy (immutable tags return themselves). */
	Tag m_6426_();

	/** getAsString: the plain value of strings and numbers, the text form of others. */
	default String m_7916_() {
		return toString();
	}
}
