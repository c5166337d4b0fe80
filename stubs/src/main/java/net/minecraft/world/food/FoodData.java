// Stand-in for net.minecraft.world.food.FoodData: a player's hunger, saturation and exhaustion, with healing and starving.
package net.minecraft.world.food;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class FoodData {
	private int foodLevel = 20;
	private float saturationLevel = 5.0F;
	private float exhaustionLevel;
	private int tickTimer;

	/** eat: adds hunger points and saturation (capped by the food level). */
	public void m_38707_(int nutrition, float saturationModifier) {
		foodLevel = Math.min(nutrition + foodLevel, 20);
		saturationLevel = Math.min(saturationLevel + nutrition * saturationModifier * 2.0F, foodLevel);
	}

	/** eat an item */
	public void m_38712_(Item item, ItemStack stack) {
		eat(item, stack, null);
	}

	/** Forge: eat an item, its food as seen by the eater. */
	public void eat(Item item, ItemStack stack, @Nullable LivingEntity entity) {
		FoodProperties food = stack.getFoodProperties(entity);
		if (food != null) m_38707_(food.m_38744_(), food.m_38745_());
	}

	/** tick: exhaustion wears saturation then hunger; a full bar heals, an empty one starves. */
	public void m_38710_(Player player) {
		Difficulty difficulty = player.m_9236_().m_46791_();
		if (exhaustionLevel > 4.0F) {
			exhaustionLevel -= 4.0F;
			if (saturationLevel > 0.0F) saturationLevel = Math.max(saturationLevel - 1.0F, 0.0F);
			else if (difficulty != Difficulty.PEACEFUL) foodLevel = Math.max(foodLevel - 1, 0);
		}
		if (foodLevel >= 18 && player.m_21223_() < player.m_21233_()) {
			if (++tickTimer >= 80) {
				player.m_5634_(1.0F);
				m_38703_(6.0F);
				tickTimer = 0;
			}
		} else if (foodLevel <= 0) {
			if (++tickTimer >= 80) {
				if (player.m_21223_() > 10.0F || difficulty == Difficulty.HARD
						|| player.m_21223_() > 1.0F && difficulty == Difficulty.NORMAL) {
					player.m_6469_(player.m_269291_().m_269064_(), 1.0F);
				}
				tickTimer = 0;
			}
		} else {
			tickTimer = 0;
		}
	}

	/** readAdditionalSaveData */
	public void m_38715_(CompoundTag tag) {
		if (tag.m_128425_("foodLevel", 99)) {
			foodLevel = tag.m_128451_("foodLevel");
			tickTimer = tag.m_128451_("foodTickTimer");
			saturationLevel = tag.m_128457_("foodSaturationLevel");
			exhaustionLevel = tag.m_128457_("foodExhaustionLevel");
		}
	}

	/** addAdditionalSaveData */
	public void m_38719_(CompoundTag tag) {
		tag.m_128405_("foodLevel", foodLevel);
		tag.m_128405_("foodTickTimer", tickTimer);
		tag.m_128350_("foodSaturationLevel", saturationLevel);
		tag.m_128350_("foodExhaustionLevel", exhaustionLevel);
	}

	/** getFoodLevel */
	public int m_38702_() {
		return foodLevel;
	}

	/** needsFood */
	public boolean m_38721_() {
		return foodLevel < 20;
	}

	/** addExhaustion */
	public void m_38703_(float amount) {
		exhaustionLevel = Math.min(exhaustionLevel + amount, 40.0F);
	}

	/** getSaturationLevel */
	public float m_38722_() {
		return saturationLevel;
	}

	/** setFoodLevel */
	public void m_38705_(int level) {
		foodLevel = level;
	}

	/** setSaturation */
	public void m_38717_(float level) {
		saturationLevel = level;
	}
}
