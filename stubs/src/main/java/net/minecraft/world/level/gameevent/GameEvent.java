// Stand-in for net.minecraft.world.level.gameevent.GameEvent: vibration events (nothing listens here).
package net.minecraft.world.level.gameevent;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;

public class GameEvent {
	/** BLOCK_CHANGE */
	public static final GameEvent f_157792_ = new GameEvent();
	/** BLOCK_CLOSE */
	public static final GameEvent f_157793_ = new GameEvent();
	/** BLOCK_OPEN */
	public static final GameEvent f_157796_ = new GameEvent();

	/** Who or what caused an event. */
	public record Context(@Nullable Entity sourceEntity, @Nullable BlockState affectedState) {
		/** of */
		public static Context m_223719_(@Nullable Entity entity, @Nullable BlockState state) {
			return new Context(entity, state);
		}
	}
}
