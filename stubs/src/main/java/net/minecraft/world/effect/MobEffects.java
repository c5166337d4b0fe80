// Stand-in for net.minecraft.world.effect.MobEffects: the vanilla status effects and what each does.
package net.minecraft.world.effect;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;

public class MobEffects {
	private static final Map<String, MobEffect> BY_ID = new HashMap<>();

	/** MOVEMENT_SPEED */
	public static final MobEffect f_19596_ = reg("speed", new MobEffect(MobEffectCategory.BENEFICIAL, 0x33EBFF)
			.m_19472_(Attributes.f_22279_, "91AEAA56-376B-4498-935B-2F7F68070635", 0.2, AttributeModifier.Operation.MULTIPLY_TOTAL));
	/** DIG_SPEED */
	public static final MobEffect f_19598_ = reg("haste", new MobEffect(MobEffectCategory.BENEFICIAL, 0xD9C043)
			.m_19472_(Attributes.f_22283_, "AF8B6E3F-3328-4C0A-AA36-5BA2BB9DBEF3", 0.1, AttributeModifier.Operation.MULTIPLY_TOTAL));
	/** DAMAGE_BOOST */
	public static final MobEffect f_19600_ = reg("strength", new MobEffect(MobEffectCategory.BENEFICIAL, 0xFFC700)
			.m_19472_(Attributes.f_22281_, "648D7064-6A60-4F59-8ABE-C2C23A6DD7A9", 3.0, AttributeModifier.Operation.ADDITION));
	/** JUMP: read by the jump itself. */
	public static final MobEffect f_19603_ = reg("jump_boost", new MobEffect(MobEffectCategory.BENEFICIAL, 0xFDFF84));
	/** CONFUSION */
	public static final MobEffect f_19604_ = reg("nausea", new MobEffect(MobEffectCategory.HARMFUL, 0x551D4A));
	/** REGENERATION: heals one point every 50 >> amplifier ticks. */
	public static final MobEffect f_19605_ = reg("regeneration", new MobEffect(MobEffectCategory.BENEFICIAL, 0xCD5CAB) {
		@Override
		public boolean m_6584_(int duration, int amplifier) {
			int every = 50 >> amplifier;
			return every <= 0 || duration % every == 0;
		}

		@Override
		public void m_6742_(LivingEntity entity, int amplifier) {
			if (entity.m_21223_() < entity.m_21233_()) entity.m_5634_(1.0F);
		}
	});
	/** DAMAGE_RESISTANCE: read by the damage calculation. */
	public static final MobEffect f_19606_ = reg("resistance", new MobEffect(MobEffectCategory.BENEFICIAL, 0x9146F0));
	/** FIRE_RESISTANCE: read by the damage calculation. */
	public static final MobEffect f_19607_ = reg("fire_resistance", new MobEffect(MobEffectCategory.BENEFICIAL, 0xFF9900));
	/** NIGHT_VISION */
	public static final MobEffect f_19611_ = reg("night_vision", new MobEffect(MobEffectCategory.BENEFICIAL, 0xC2FF66));
	/** SATURATION: food is not modelled, so it does nothing here. */
	public static final MobEffect f_19618_ = reg("saturation", new MobEffect(MobEffectCategory.BENEFICIAL, 0xF82423));
	/** SLOW_FALLING: read by the gravity. */
	public static final MobEffect f_19591_ = reg("slow_falling", new MobEffect(MobEffectCategory.BENEFICIAL, 0xF3CFB9));

	private static MobEffect reg(String id, MobEffect effect) {
		effect.descriptionId = "effect.minecraft." + id;
		BY_ID.put(effect.descriptionId, effect);
		return effect;
	}

	/** The effect with a description id, for loading saved effects. */
	@Nullable
	public static MobEffect byDescriptionId(String id) {
		return BY_ID.get(id);
	}
}
