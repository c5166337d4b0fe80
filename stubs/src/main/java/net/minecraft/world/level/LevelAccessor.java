// Stand-in for net.minecraft.world.level.LevelAccessor: read and write access to a world: blocks, entities, sounds, randomness.
package net.minecraft.world.level;

import java.util.List;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

public interface LevelAccessor extends LevelReader {
	/** setBlock */
	boolean m_7731_(BlockPos pos, BlockState state, int flags);

	/** removeBlock */
	boolean m_7471_(BlockPos pos, boolean moving);

	/** destroyBlock */
	default boolean m_46961_(BlockPos pos, boolean drop) {
		return m_46953_(pos, drop, null);
	}

	/** destroyBlock (by an entity) */
	boolean m_46953_(BlockPos pos, boolean drop, @Nullable Entity by);

	/** addFreshEntity */
	boolean m_7967_(Entity entity);

	/** getEntities: every entity but one whose box touches the area and that passes the test. */
	List<Entity> m_6249_(@Nullable Entity except, AABB area, Predicate<? super Entity> test);

	/** getEntitiesOfClass */
	<T extends Entity> List<T> m_6443_(Class<T> type, AABB area, Predicate<? super T> test);

	/** getEntitiesOfClass */
	default <T extends Entity> List<T> m_45976_(Class<T> type, AABB area) {
		return m_6443_(type, area, e -> true);
	}

	/** players */
	List<? extends Player> m_6907_();

	/** getRandom */
	RandomSource m_213780_();

	/** getCurrentDifficultyAt */
	DifficultyInstance m_6436_(BlockPos pos);

	/** playSound (inert) */
	void m_5594_(@Nullable Player except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch);

	/** addParticle (inert) */
	void m_7106_(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz);
}
