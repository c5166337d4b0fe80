// Stand-in for net.minecraft.world.damagesource.DamageSource: one hit: its type and the entities behind it.
package net.minecraft.world.damagesource;

import javax.annotation.Nullable;

import net.minecraft.network.chat.Component;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

public class DamageSource {
	private final DamageType type;
	@Nullable private final Entity causingEntity;
	@Nullable private final Entity directEntity;

	public DamageSource(DamageType type, @Nullable Entity directEntity, @Nullable Entity causingEntity) {
		this.type = type;
		this.directEntity = directEntity;
		this.causingEntity = causingEntity;
	}

	public DamageSource(DamageType type, @Nullable Entity entity) {
		this(type, entity, entity);
	}

	public DamageSource(DamageType type) {
		this(type, null, null);
	}

	/** type */
	public DamageType m_269150_() { return type; }

	/** getMsgId */
	public String m_19385_() { return type.msgId(); }

	/** getEntity: who is behind the hit. */
	@Nullable
	public Entity m_7639_() { return causingEntity; }

	/** getDirectEntity: what struck (an arrow, or the attacker itself). */
	@Nullable
	public Entity m_7640_() { return directEntity; }

	/** is(TagKey) */
	public boolean m_269533_(TagKey<DamageType> tag) { return type.tags().contains(tag); }

	/** getLocalizedDeathMessage */
	public Component m_6157_(LivingEntity victim) {
		String key = "death.attack." + type.msgId();
		// Here .player follows any causing entity, but the game uses the plain key with the
		// attacker's name and keeps .player for a kill-credit entity.
		if (causingEntity != null) return Component.m_237110_(key + ".player", new Object[] {victim.m_5446_(), causingEntity.m_5446_()});
		return Component.m_237110_(key, new Object[] {victim.m_5446_()});
	}

	@Override
	public String toString() {
		return "DamageSource (" + type.msgId() + ")";
	}
}
