// Stand-in for net.minecraft.nbt.CompoundTag: an NBT map of named tags with typed getters and setters.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

/**
 * Holds named tags in one map. The typed getters give zero, an empty string or array, or a new
 * compound or list when the key is absent or holds another type, as the game's getters do.
 */
public class CompoundTag implements Tag {
	/**
	 * Entries keep insertion order, so binary writes and toString follow that order. The game's
	 * compound uses a hash map, and its text form sorts the keys.
	 */
	private final Map<String, Tag> tags = new LinkedHashMap<>();

	public CompoundTag() {
	}

	/** put: returns the tag it replaced. */
	@Nullable
	public Tag m_128365_(String key, Tag value) {
		return tags.put(key, value);
	}

	/** putByte */
	public void m_128344_(String key, byte v) {
		tags.put(key, ByteTag.m_128266_(v));
	}

	/** putShort */
	public void m_128376_(String key, short v) {
		tags.put(key, ShortTag.m_129258_(v));
	}

	/** putInt */
	public void m_128405_(String key, int v) {
		tags.put(key, IntTag.m_128679_(v));
	}

	/** putLong */
	public void m_128356_(String key, long v) {
		tags.put(key, LongTag.m_128882_(v));
	}

	/** putFloat */
	public void m_128350_(String key, float v) {
		tags.put(key, FloatTag.m_128566_(v));
	}

	/** putString */
	public void m_128359_(String key, String v) {
		tags.put(key, StringTag.m_129297_(v));
	}

	/** putBoolean */
	public void m_128379_(String key, boolean v) {
		m_128344_(key, (byte) (v ? 1 : 0));
	}

	/** putIntArray */
	public void m_128385_(String key, int[] v) {
		tags.put(key, new IntArrayTag(v));
	}

	/** putLongArray */
	public void m_128388_(String key, long[] v) {
		tags.put(key, new LongArrayTag(v));
	}

	/** putUUID */
	public void m_128362_(String key, UUID id) {
		tags.put(key, NbtUtils.m_129226_(id));
	}

	/** hasUUID */
	public boolean m_128403_(String key) {
		return tags.get(key) instanceof IntArrayTag a && a.m_128648_().length == 4;
	}

	/** getUUID */
	public UUID m_128342_(String key) {
		return NbtUtils.m_129233_(tags.get(key));
	}

	/** get */
	@Nullable
	public Tag m_128423_(String key) {
		return tags.get(key);
	}

	/** contains */
	public boolean m_128441_(String key) {
		return tags.containsKey(key);
	}

	/** contains: the key holds a tag of that type (99: any number). */
	public boolean m_128425_(String key, int type) {
		Tag t = tags.get(key);
		if (t == null) return false;
		return t.m_7060_() == type || type == TAG_ANY_NUMERIC && t instanceof NumericTag;
	}

	/** remove */
	public void m_128473_(String key) {
		tags.remove(key);
	}

	/** getAllKeys */
	public Set<String> m_128431_() {
		return tags.keySet();
	}

	/** isEmpty */
	public boolean m_128456_() {
		return tags.isEmpty();
	}

	private NumericTag number(String key) {
		return tags.get(key) instanceof NumericTag n ? n : ByteTag.m_128266_((byte) 0);
	}

	/** getByte */
	public byte m_128445_(String key) {
		return number(key).m_7063_();
	}

	/** getShort */
	public short m_128448_(String key) {
		return (short) number(key).m_7047_();
	}

	/** getInt */
	public int m_128451_(String key) {
		return number(key).m_7047_();
	}

	/** getLong */
	public long m_128454_(String key) {
		return number(key).m_7046_();
	}

	/** getFloat */
	public float m_128457_(String key) {
		return number(key).m_7057_();
	}

	/** getBoolean */
	public boolean m_128471_(String key) {
		return m_128445_(key) != 0;
	}

	/** getString: "" when absent or not a string. */
	public String m_128461_(String key) {
		return tags.get(key) instanceof StringTag s ? s.m_7916_() : "";
	}

	/** getIntArray */
	public int[] m_128465_(String key) {
		return tags.get(key) instanceof IntArrayTag a ? a.m_128648_() : new int[0];
	}

	/** getLongArray */
	public long[] m_128467_(String key) {
		return tags.get(key) instanceof LongArrayTag a ? a.m_128851_() : new long[0];
	}

	/** getCompound: a new empty compound when absent. */
	public CompoundTag m_128469_(String key) {
		return tags.get(key) instanceof CompoundTag c ? c : new CompoundTag();
	}

	/** getList: the list when its elements have that type (or it is empty), else a new empty list. */
	public ListTag m_128437_(String key, int type) {
		if (tags.get(key) instanceof ListTag l && (l.isEmpty() || l.m_7264_() == type)) return l;
		return new ListTag();
	}

	/** merge: copies the other's entries in, merging nested compounds. */
	public CompoundTag m_128391_(CompoundTag other) {
		for (Map.Entry<String, Tag> e : other.tags.entrySet()) {
			if (e.getValue() instanceof CompoundTag c && tags.get(e.getKey()) instanceof CompoundTag mine) mine.m_128391_(c);
			else tags.put(e.getKey(), e.getValue().m_6426_());
		}
		return this;
	}

	@Override
	public byte m_7060_() {
		return TAG_COMPOUND;
	}

	@Override
	public void m_6434_(DataOutput out) throws IOException {
		for (Map.Entry<String, Tag> e : tags.entrySet()) {
			out.writeByte(e.getValue().m_7060_());
			out.writeUTF(e.getKey());
			e.getValue().m_6434_(out);
		}
		out.writeByte(TAG_END);
	}

	@Override
	public CompoundTag m_6426_() {
		CompoundTag copy = new CompoundTag();
		tags.forEach((k, v) -> copy.tags.put(k, v.m_6426_()));
		return copy;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof CompoundTag c && c.tags.equals(tags);
	}

	@Override
	public int hashCode() {
		return tags.hashCode();
	}

	@Override
	public String toString() {
		StringBuilder b = new StringBuilder("{");
		for (Map.Entry<String, Tag> e : tags.entrySet()) {
			if (b.length() > 1) b.append(',');
			String k = e.getKey();
			b.append(k.matches("[A-Za-z0-9._+-]+") ? k : StringTag.quote(k)).append(':').append(e.getValue());
		}
		return b.append('}').toString();
	}
}
