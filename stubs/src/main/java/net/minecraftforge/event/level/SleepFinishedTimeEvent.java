// Stand-in for net.minecraftforge.event.level.SleepFinishedTimeEvent: everyone slept; the day time jumps to getNewTime().
package net.minecraftforge.event.level;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.LevelAccessor;
import net.minecraftforge.eventbus.api.Event;

public class SleepFinishedTimeEvent extends Event {
	private final ServerLevel level;
	private final long newTime;

	/** minTime: the day time before the jump. */
	public SleepFinishedTimeEvent(ServerLevel level, long newTime, long minTime) {
		this.level = level;
		this.newTime = newTime;
	}

	public LevelAccessor getLevel() {
		return level;
	}

	public long getNewTime() {
		return newTime;
	}
}
