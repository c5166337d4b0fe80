// Stand-in for net.minecraft.advancements.CriteriaTriggers: the advancement triggers the mod fires (advancements are inert).
package net.minecraft.advancements;

import net.minecraft.advancements.critereon.ConsumeItemTrigger;

public final class CriteriaTriggers {
	private CriteriaTriggers() {}

	/** CONSUME_ITEM */
	public static final ConsumeItemTrigger f_10592_ = new ConsumeItemTrigger();
}
