// Stand-in for net.minecraft.nbt.ListTag: an NBT list whose elements share one type.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

public class ListTag extends AbstractList<Tag> implements Tag {
	private final List<Tag> list = new ArrayList<>();
	private byte type = TAG_END;

	public ListTag() {
	}

	/** getElementType */
	public int m_7264_() {
		return type;
	}

	/** getCompound: the compound at i, or an empty one. */
	public CompoundTag m_128728_(int i) {
		return i >= 0 && i < list.size() && list.get(i) instanceof CompoundTag c ? c : new CompoundTag();
	}

	/** getString: the string at i, or "". */
	public String m_128778_(int i) {
		// Here any non-string element in range gives "", while Minecraft's ListTag gives that
		// element's toString text instead.
		return i >= 0 && i < list.size() && list.get(i) instanceof StringTag s ? s.m_7916_() : "";
	}

	@Override
	public Tag get(int i) {
		return list.get(i);
	}

	@Override
	public int size() {
		return list.size();
	}

	@Override
	public Tag set(int i, Tag t) {
		check(t);
		return list.set(i, t);
	}

	@Override
	public void add(int i, Tag t) {
		check(t);
		list.add(i, t);
	}

	@Override
	public Tag remove(int i) {
		Tag t = list.remove(i);
		if (list.isEmpty()) type = TAG_END;
		return t;
	}

	@Override
	public void clear() {
		list.clear();
		type = TAG_END;
	}

	private void check(Tag t) {
		if (t.m_7060_() == TAG_END) throw new UnsupportedOperationException("Can't add an end tag to a list");
		if (type == TAG_END) type = t.m_7060_();
		else if (type != t.m_7060_()) throw new UnsupportedOperationException("Trying to add tag of type " + t.m_7060_() + " to list of " + type);
	}

	@Override
	public byte m_7060_() {
		return TAG_LIST;
	}

	@Override
	public void m_6434_(DataOutput out) throws IOException {
		out.writeByte(list.isEmpty() ? TAG_END : type);
		out.writeInt(list.size());
		for (Tag t : list) t.m_6434_(out);
	}

	@Override
	public ListTag m_6426_() {
		ListTag copy = new ListTag();
		for (Tag t : list) copy.add(t.m_6426_());
		return copy;
	}

	@Override
	public String toString() {
		StringBuilder b = new StringBuilder("[");
		for (int i = 0; i < list.size(); i++) b.append(i == 0 ? "" : ",").append(list.get(i));
		return b.append(']').toString();
	}
}
