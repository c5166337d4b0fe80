// Stand-in for net.minecraft.nbt.NumericTag: a number tag readable as any primitive type.
package net.minecraft.nbt;

public abstract class NumericTag implements Tag {
	/** getAsNumber */
	public abstract Number m_8103_();

	/** getAsLong */
	public long m_7046_() {
		return m_8103_().longValue();
	}

	/** getAsInt */
	public int m_7047_() {
		return m_8103_().intValue();
	}

	/** getAsByte */
	public byte m_7063_() {
		return m_8103_().byteValue();
	}

	/** getAsFloat */
	public float m_7057_() {
		return m_8103_().floatValue();
	}

	@Override
	public Tag m_6426_() {
		return this;
	}

	@Override
	public String m_7916_() {
		return m_8103_().toString();
	}

	@Override
	public boolean equals(Object o) {
		// Unlike Minecraft's ==, NaN matches NaN and -0.0 differs from 0.0.
		return o != null && o.getClass() == getClass() && ((NumericTag) o).m_8103_().equals(m_8103_());
	}

	@Override
	public int hashCode() {
		return m_8103_().hashCode();
	}
}
