// Stand-in for net.minecraftforge.event.entity.player.ItemFishedEvent: a player reeled in a catch (hook: the fishing hook entity); canceling drops it.
package net.minecraftforge.event.entity.player;

import java.util.Collections;
import java.util.List;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.eventbus.api.Cancelable;

@Cancelable
public class ItemFishedEvent extends PlayerEvent {
	private final List<ItemStack> stacks;
	private final Entity hook;

	public ItemFishedEvent(List<ItemStack> stacks, int rodDamage, Entity hook, Player player) {
		super(player);
		this.stacks = stacks;
		this.hook = hook;
	}

	public List<ItemStack> getDrops() {
		return Collections.unmodifiableList(stacks);
	}

	public Entity getHookEntity() {
		return hook;
	}
}
