// Stand-in for net.minecraft.network.FriendlyByteBuf: Minecraft's typed reads and writes over a netty byte buffer.
package net.minecraft.network;

import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.IntFunction;

import io.netty.buffer.ByteBuf;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;

/**
 * Wraps a netty ByteBuf instead of being one, as the game's class is, so only the methods listed
 * here exist. Bad lengths and oversized strings or arrays throw IllegalStateException on read and
 * IllegalArgumentException on write. The game throws netty's DecoderException and EncoderException
 * in those cases. readUtf also checks the declared length against the bytes left before reading,
 * where the game's read would fail later with an index error.
 */
public class FriendlyByteBuf {
	private static final int MAX_STRING_LENGTH = 32767;
	private final ByteBuf source;

	public FriendlyByteBuf(ByteBuf source) {
		this.source = source;
	}

	public int readableBytes() {
		return source.readableBytes();
	}

	public FriendlyByteBuf writeBoolean(boolean v) {
		source.writeBoolean(v);
		return this;
	}

	public boolean readBoolean() {
		return source.readBoolean();
	}

	public FriendlyByteBuf writeByte(int v) {
		source.writeByte(v);
		return this;
	}

	public byte readByte() {
		return source.readByte();
	}

	public FriendlyByteBuf writeInt(int v) {
		source.writeInt(v);
		return this;
	}

	public int readInt() {
		return source.readInt();
	}

	public FriendlyByteBuf writeLong(long v) {
		source.writeLong(v);
		return this;
	}

	public long readLong() {
		return source.readLong();
	}

	public FriendlyByteBuf writeFloat(float v) {
		source.writeFloat(v);
		return this;
	}

	public float readFloat() {
		return source.readFloat();
	}

	/** writeVarInt: 7 bits per byte, high bit set while more follow. */
	public FriendlyByteBuf m_130130_(int v) {
		while ((v & ~0x7F) != 0) {
			source.writeByte(v & 0x7F | 0x80);
			v >>>= 7;
		}
		source.writeByte(v);
		return this;
	}

	public FriendlyByteBuf writeVarInt(int v) {
		return m_130130_(v);
	}

	/** readVarInt */
	public int m_130242_() {
		int v = 0;
		for (int shift = 0; ; shift += 7) {
			if (shift >= 35) throw new IllegalStateException("VarInt too big");
			byte b = source.readByte();
			v |= (b & 0x7F) << shift;
			if ((b & 0x80) == 0) return v;
		}
	}

	public int readVarInt() {
		return m_130242_();
	}

	/** writeVarLong */
	public FriendlyByteBuf m_130103_(long v) {
		while ((v & ~0x7FL) != 0) {
			source.writeByte((int) (v & 0x7F) | 0x80);
			v >>>= 7;
		}
		source.writeByte((int) v);
		return this;
	}

	/** readVarLong */
	public long m_130258_() {
		long v = 0;
		for (int shift = 0; ; shift += 7) {
			if (shift >= 70) throw new IllegalStateException("VarLong too big");
			byte b = source.readByte();
			v |= (long) (b & 0x7F) << shift;
			if ((b & 0x80) == 0) return v;
		}
	}

	/** writeUtf */
	public FriendlyByteBuf m_130070_(String s) {
		return m_130072_(s, MAX_STRING_LENGTH);
	}

	/** writeUtf: fails when the string is longer than max. */
	public FriendlyByteBuf m_130072_(String s, int max) {
		if (s.length() > max) throw new IllegalArgumentException("String too big (was " + s.length() + " characters, max " + max + ")");
		byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
		m_130130_(bytes.length);
		source.writeBytes(bytes);
		return this;
	}

	public FriendlyByteBuf writeUtf(String s) {
		return m_130070_(s);
	}

	public FriendlyByteBuf writeUtf(String s, int max) {
		return m_130072_(s, max);
	}

	/** readUtf */
	public String m_130277_() {
		return m_130136_(MAX_STRING_LENGTH);
	}

	/** readUtf: fails when the string is longer than max. */
	public String m_130136_(int max) {
		int n = m_130242_();
		if (n < 0 || n > max * 3 || n > source.readableBytes()) throw new IllegalStateException("Bad string length " + n);
		byte[] bytes = new byte[n];
		source.readBytes(bytes);
		String s = new String(bytes, StandardCharsets.UTF_8);
		if (s.length() > max) throw new IllegalStateException("String too big (was " + s.length() + " characters, max " + max + ")");
		return s;
	}

	public String readUtf() {
		return m_130277_();
	}

	public String readUtf(int max) {
		return m_130136_(max);
	}

	/** writeByteArray */
	public FriendlyByteBuf m_130087_(byte[] a) {
		m_130130_(a.length);
		source.writeBytes(a);
		return this;
	}

	/** readByteArray */
	public byte[] m_130052_() {
		int n = m_130242_();
		if (n < 0 || n > source.readableBytes()) throw new IllegalStateException("Bad byte array length " + n);
		byte[] a = new byte[n];
		source.readBytes(a);
		return a;
	}

	/** writeVarIntArray */
	public FriendlyByteBuf m_130089_(int[] a) {
		m_130130_(a.length);
		for (int i : a) m_130130_(i);
		return this;
	}

	public FriendlyByteBuf writeVarIntArray(int[] a) {
		return m_130089_(a);
	}

	/** readVarIntArray: fails above max entries. */
	public int[] m_130116_(int max) {
		int n = m_130242_();
		if (n < 0 || n > max) throw new IllegalStateException("VarIntArray with size " + n + " is bigger than allowed " + max);
		int[] a = new int[n];
		for (int i = 0; i < n; i++) a[i] = m_130242_();
		return a;
	}

	public int[] readVarIntArray(int max) {
		return m_130116_(max);
	}

	public FriendlyByteBuf writeLongArray(long[] a) {
		m_130130_(a.length);
		for (long l : a) source.writeLong(l);
		return this;
	}

	public long[] readLongArray() {
		int n = m_130242_();
		if (n < 0 || n > source.readableBytes() / 8) throw new IllegalStateException("Bad long array length " + n);
		long[] a = new long[n];
		for (int i = 0; i < n; i++) a[i] = source.readLong();
		return a;
	}

	/** writeBlockPos */
	public FriendlyByteBuf m_130064_(BlockPos pos) {
		source.writeLong(pos.m_121878_());
		return this;
	}

	public FriendlyByteBuf writeBlockPos(BlockPos pos) {
		return m_130064_(pos);
	}

	/** readBlockPos */
	public BlockPos m_130135_() {
		return BlockPos.m_122022_(source.readLong());
	}

	public BlockPos readBlockPos() {
		return m_130135_();
	}

	/** writeUUID */
	public FriendlyByteBuf m_130077_(UUID id) {
		source.writeLong(id.getMostSignificantBits());
		source.writeLong(id.getLeastSignificantBits());
		return this;
	}

	/** readUUID */
	public UUID m_130259_() {
		return new UUID(source.readLong(), source.readLong());
	}

	/** writeEnum: by ordinal. */
	public FriendlyByteBuf m_130068_(Enum<?> v) {
		return m_130130_(v.ordinal());
	}

	public FriendlyByteBuf writeEnum(Enum<?> v) {
		return m_130068_(v);
	}

	/** readEnum */
	public <T extends Enum<T>> T m_130066_(Class<T> type) {
		return type.getEnumConstants()[m_130242_()];
	}

	public <T extends Enum<T>> T readEnum(Class<T> type) {
		return m_130066_(type);
	}

	/** writeComponent: as its JSON text. */
	public FriendlyByteBuf m_130083_(Component c) {
		// Because the stub Serializer drops style and writes non-translation contents as plain
		// text, a component written here and read back can differ from the one sent.
		return m_130072_(Component.Serializer.m_130703_(c), 262144);
	}

	/** readComponent */
	public Component m_130238_() {
		return Component.Serializer.m_130701_(m_130136_(262144));
	}

	/** writeCollection: the size, then each element. */
	public <T> void m_236828_(Collection<T> c, BiConsumer<FriendlyByteBuf, T> writer) {
		m_130130_(c.size());
		for (T t : c) writer.accept(this, t);
	}

	public <T> void writeCollection(Collection<T> c, BiConsumer<FriendlyByteBuf, T> writer) {
		m_236828_(c, writer);
	}

	/** readCollection */
	public <T, C extends Collection<T>> C m_236838_(IntFunction<C> factory, Function<FriendlyByteBuf, T> reader) {
		int n = m_130242_();
		C c = factory.apply(n);
		for (int i = 0; i < n; i++) c.add(reader.apply(this));
		return c;
	}

	/** readList */
	public <T> List<T> m_236845_(Function<FriendlyByteBuf, T> reader) {
		return m_236838_(java.util.ArrayList::new, reader);
	}

	public <T> List<T> readList(Function<FriendlyByteBuf, T> reader) {
		return m_236845_(reader);
	}

	/** writeMap: the size, then each key and value. */
	public <K, V> void m_236831_(Map<K, V> map, BiConsumer<FriendlyByteBuf, K> keys, BiConsumer<FriendlyByteBuf, V> values) {
		m_130130_(map.size());
		map.forEach((k, v) -> {
			keys.accept(this, k);
			values.accept(this, v);
		});
	}

	public <K, V> void writeMap(Map<K, V> map, BiConsumer<FriendlyByteBuf, K> keys, BiConsumer<FriendlyByteBuf, V> values) {
		m_236831_(map, keys, values);
	}

	/** readMap */
	public <K, V, M extends Map<K, V>> M m_236841_(IntFunction<M> factory, Function<FriendlyByteBuf, K> keys, Function<FriendlyByteBuf, V> values) {
		int n = m_130242_();
		M map = factory.apply(n);
		for (int i = 0; i < n; i++) {
			K k = keys.apply(this);
			map.put(k, values.apply(this));
		}
		return map;
	}

	public <K, V, M extends Map<K, V>> M readMap(IntFunction<M> factory, Function<FriendlyByteBuf, K> keys, Function<FriendlyByteBuf, V> values) {
		return m_236841_(factory, keys, values);
	}
}
