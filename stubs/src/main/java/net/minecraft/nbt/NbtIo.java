// Stand-in for net.minecraft.nbt.NbtIo: reads and writes gzipped NBT files in the binary NBT format.
package net.minecraft.nbt;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Reads and writes a gzipped stream with one unnamed root compound, with the same 512-level depth
 * limit the game uses. Unlike the game, it does not handle every NBT type.
 */
public final class NbtIo {
	private static final int MAX_DEPTH = 512;

	private NbtIo() {}

	/** readCompressed */
	public static CompoundTag m_128937_(File file) throws IOException {
		try (DataInputStream in = new DataInputStream(new BufferedInputStream(new GZIPInputStream(new FileInputStream(file))))) {
			if (in.readByte() != Tag.TAG_COMPOUND) throw new IOException("Root tag must be a named compound tag");
			in.readUTF();
			return (CompoundTag) read(Tag.TAG_COMPOUND, in, 0);
		}
	}

	/** writeCompressed */
	public static void m_128944_(CompoundTag tag, File file) throws IOException {
		try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new GZIPOutputStream(new FileOutputStream(file))))) {
			out.writeByte(Tag.TAG_COMPOUND);
			out.writeUTF("");
			tag.m_6434_(out);
		}
	}

	private static Tag read(int type, DataInput in, int depth) throws IOException {
		if (depth > MAX_DEPTH) throw new IOException("NBT nested too deeply");
		switch (type) {
			case Tag.TAG_BYTE: return ByteTag.m_128266_(in.readByte());
			case Tag.TAG_SHORT: return ShortTag.m_129258_(in.readShort());
			case Tag.TAG_INT: return IntTag.m_128679_(in.readInt());
			case Tag.TAG_LONG: return LongTag.m_128882_(in.readLong());
			case Tag.TAG_FLOAT: return FloatTag.m_128566_(in.readFloat());
			case Tag.TAG_STRING: return StringTag.m_129297_(in.readUTF());
			case Tag.TAG_INT_ARRAY: {
				int[] a = new int[in.readInt()];
				for (int i = 0; i < a.length; i++) a[i] = in.readInt();
				return new IntArrayTag(a);
			}
			case Tag.TAG_LONG_ARRAY: {
				long[] a = new long[in.readInt()];
				for (int i = 0; i < a.length; i++) a[i] = in.readLong();
				return new LongArrayTag(a);
			}
			case Tag.TAG_LIST: {
				int elementType = in.readByte();
				int n = in.readInt();
				ListTag list = new ListTag();
				for (int i = 0; i < n; i++) list.add(read(elementType, in, depth + 1));
				return list;
			}
			case Tag.TAG_COMPOUND: {
				CompoundTag c = new CompoundTag();
				for (int t = in.readByte(); t != Tag.TAG_END; t = in.readByte()) {
					String key = in.readUTF();
					c.m_128365_(key, read(t, in, depth + 1));
				}
				return c;
			}
			// Double and byte-array tags end up here and fail with an IOException, whereas the
			// game reads every NBT tag type.
			default: throw new IOException("Unsupported NBT tag type " + type);
		}
	}
}
