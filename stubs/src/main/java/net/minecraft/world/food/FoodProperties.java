// Stand-in for net.minecraft.world.food.FoodProperties: what eating an item gives (hunger, effects).
package net.minecraft.world.food;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.world.effect.MobEffectInstance;

public class FoodProperties {
	private final int nutrition;
	private final boolean isMeat;
	private final boolean canAlwaysEat;
	private final boolean fastFood;
	private final List<Effect> effects;

	FoodProperties(Builder b) {
		this.nutrition = b.nutrition;
		this.isMeat = b.isMeat;
		this.canAlwaysEat = b.canAlwaysEat;
		this.fastFood = b.fastFood;
		this.effects = List.copyOf(b.effects);
	}

	/** An effect given with a probability; the supplier makes a fresh instance each time. */
	public record Effect(Supplier<MobEffectInstance> effect, float probability) {}

	/** getNutrition */
	public int m_38744_() {
		return nutrition;
	}

	/** isMeat */
	public boolean m_38746_() {
		return isMeat;
	}

	/** canAlwaysEat */
	public boolean m_38747_() {
		return canAlwaysEat;
	}

	/** isFastFood */
	public boolean m_38748_() {
		return fastFood;
	}

	/** getEffects */
	public List<Effect> m_38749_() {
		return effects;
	}

	/** FoodProperties.Builder */
	public static class Builder {
		private int nutrition;
		private boolean isMeat;
		private boolean canAlwaysEat;
		private boolean fastFood;
		private final List<Effect> effects = new ArrayList<>();

		/** nutrition */
		public Builder m_38760_(int nutrition) {
			this.nutrition = nutrition;
			return this;
		}

		/** saturationMod (saturation is not modelled) */
		public Builder m_38758_(float saturation) {
			// The value is dropped, unlike Minecraft, which stores it with a getter.
			return this;
		}

		/** meat */
		public Builder m_38757_() {
			this.isMeat = true;
			return this;
		}

		/** alwaysEat */
		public Builder m_38765_() {
			this.canAlwaysEat = true;
			return this;
		}

		/** fast */
		public Builder m_38766_() {
			this.fastFood = true;
			return this;
		}

		/** Forge: an effect made fresh on each meal. */
		public Builder effect(Supplier<MobEffectInstance> effect, float probability) {
			effects.add(new Effect(effect, probability));
			return this;
		}

		/** build */
		public FoodProperties m_38767_() {
			return new FoodProperties(this);
		}
	}
}
