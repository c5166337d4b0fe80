// Stand-in for net.minecraft.world.level.levelgen.Heightmap: which blocks count as a column's top.
package net.minecraft.world.level.levelgen;

import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.EmptyBlockGetter;
import net.minecraft.world.level.block.state.BlockState;

public class Heightmap {
	/** The kinds of column top. */
	public enum Types {
		WORLD_SURFACE(s -> !s.m_60795_()),
		OCEAN_FLOOR(Types::blocksMotion),
		MOTION_BLOCKING(s -> blocksMotion(s) || !s.m_60819_().m_76178_()),
		MOTION_BLOCKING_NO_LEAVES(s -> (blocksMotion(s) || !s.m_60819_().m_76178_()) && !s.m_204336_(BlockTags.f_13035_));

		private final Predicate<BlockState> counts;

		Types(Predicate<BlockState> counts) {
			this.counts = counts;
		}

		private static boolean blocksMotion(BlockState s) {
			return !s.m_60795_() && !s.m_60812_(EmptyBlockGetter.INSTANCE, BlockPos.f_121853_).m_83281_();
		}

		/** isOpaque: whether the state counts as the top. */
		public Predicate<BlockState> m_64299_() {
			return counts;
		}
	}
}
