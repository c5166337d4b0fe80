// Stand-in for net.minecraftforge.event.entity.living.BabyEntitySpawnEvent: two mobs bred; canceling stops the child.
package net.minecraftforge.event.entity.living;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.eventbus.api.Cancelable;
import net.minecraftforge.eventbus.api.Event;

@Cancelable
public class BabyEntitySpawnEvent extends Event {
	@Nullable
	private final Player causedByPlayer;

	public BabyEntitySpawnEvent(Mob parentA, Mob parentB, @Nullable Player causedByPlayer) {
		// Neither parent is kept and there is no child, unlike Forge's event.
		this.causedByPlayer = causedByPlayer;
	}

	@Nullable
	public Player getCausedByPlayer() {
		return causedByPlayer;
	}
}
