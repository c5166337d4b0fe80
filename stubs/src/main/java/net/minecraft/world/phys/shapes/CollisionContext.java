// Stand-in for net.minecraft.world.phys.shapes.CollisionContext: who a collision shape is asked for.
package net.minecraft.world.phys.shapes;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;

public interface CollisionContext {
	/** getEntity: the entity asking, or null. */
	@Nullable
	Entity m_193113_();

	/** empty */
	static CollisionContext m_82749_() {
		return () -> null;
	}

	/** of */
	static CollisionContext m_82750_(Entity entity) {
		return () -> entity;
	}
}
