package com.peldavik.rimcraft.entity;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.item.ItemStack;

/** Spares queued items from durability damage: {@link #spare} records an
 * item's current damage, and {@link #tick()} restores any spared item that
 * has worn past it, then clears the queue. */
public final class WearGuard {
	private WearGuard() {}

	private record Kept(ItemStack stack, int damage) {}

	/**
	 * One static queue is shared by all callers and keeps stack references until tick.
	 */
	private static final List<Kept> KEPT = new ArrayList<>();

	/** Queue a damageable item to be spared; an item already queued is skipped. */
	public static void spare(ItemStack s) {
		if (s.m_41619_() || !s.m_41763_()) return;
		// Compares object identity, so equal but separate stacks are each queued.
		for (Kept k : KEPT) if (k.stack() == s) return;
		KEPT.add(new Kept(s, s.m_41773_()));
	}

	/** Undo any wear on spared items, then clear the queue. */
	public static void tick() {
		if (KEPT.isEmpty()) return;
		// Only added wear is undone, so repairs made in the meantime are kept.
		for (Kept k : KEPT)
			if (!k.stack().m_41619_() && k.stack().m_41773_() > k.damage())
				k.stack().m_41721_(k.damage());
		KEPT.clear();
	}
}
