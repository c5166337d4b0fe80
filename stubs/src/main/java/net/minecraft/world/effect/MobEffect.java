// Stand-in for net.minecraft.world.effect.MobEffect: a status effect: its per-tick work and the attribute modifiers it adds.
package net.minecraft.world.effect;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;

public class MobEffect {
	private final Map<Attribute, AttributeModifier> modifiers = new LinkedHashMap<>();
	String descriptionId = "effect.unknown";

	/**
	 * Category and colour are dropped here; the game keeps them.
	 */
	protected MobEffect(MobEffectCategory category, int color) {
	}

	/** getDescriptionId */
	public String m_19481_() { return descriptionId; }

	/** addAttributeModifier: the effect adds amount * (amplifier + 1) to the attribute while it lasts. */
	public MobEffect m_19472_(Attribute attribute, String uuid, double amount, AttributeModifier.Operation op) {
		modifiers.put(attribute, new AttributeModifier(UUID.fromString(uuid), descriptionId, amount, op));
		return this;
	}

	/** addAttributeModifiers */
	public void m_6385_(LivingEntity entity, AttributeMap map, int amplifier) {
		for (Map.Entry<Attribute, AttributeModifier> e : modifiers.entrySet()) {
			AttributeInstance inst = map.m_22146_(e.getKey());
			if (inst == null) continue;
			AttributeModifier m = e.getValue();
			inst.m_22130_(m);
			// The game names the re-added modifier after the effect and the amplifier; here it
			// keeps the name it was made with.
			inst.m_22125_(new AttributeModifier(m.m_22209_(), m.m_22214_(), m.m_22218_() * (amplifier + 1), m.m_22217_()));
		}
	}

	/** removeAttributeModifiers */
	public void m_6386_(LivingEntity entity, AttributeMap map, int amplifier) {
		for (Map.Entry<Attribute, AttributeModifier> e : modifiers.entrySet()) {
			AttributeInstance inst = map.m_22146_(e.getKey());
			if (inst != null) inst.m_22130_(e.getValue());
		}
	}

	/** isDurationEffectTick: whether applyEffectTick runs this tick. */
	public boolean m_6584_(int duration, int amplifier) { return false; }

	/** applyEffectTick */
	public void m_6742_(LivingEntity entity, int amplifier) {}

}
