// Stand-in for net.minecraft.world.flag.FeatureFlagSet: the enabled experimental features; none exist here, so every set is empty.
package net.minecraft.world.flag;

public final class FeatureFlagSet {
	private static final FeatureFlagSet EMPTY = new FeatureFlagSet();

	private FeatureFlagSet() {}

	/** of: the empty set */
	public static FeatureFlagSet m_246902_() {
		return EMPTY;
	}
}
