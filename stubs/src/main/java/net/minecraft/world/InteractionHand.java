// Stand-in for net.minecraft.world.InteractionHand: the hand holding an item.
package net.minecraft.world;

public enum InteractionHand {
	MAIN_HAND, OFF_HAND
}
