// Stand-in for net.minecraft.gametest.framework.GameTestHelper: a running test's view of its region (relative positions), its checks and its schedule.
package net.minecraft.gametest.framework;

import java.util.UUID;

import com.mojang.authlib.GameProfile;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public class GameTestHelper {
	private final GameTestInfo info;

	public GameTestHelper(GameTestInfo info) {
		this.info = info;
	}

	/** getLevel */
	public ServerLevel m_177100_() {
		return info.getLevel();
	}

	/** absolutePos */
	public BlockPos m_177449_(BlockPos rel) {
		// Only adds the origin; Minecraft also applies the test's rotation.
		return info.getOrigin().m_121955_(rel);
	}

	/** relativePos */
	public BlockPos m_177452_(BlockPos abs) {
		return abs.m_121996_(info.getOrigin());
	}

	/** setBlock: the block's default state. */
	public void m_177245_(BlockPos rel, Block block) {
		m_177252_(rel, block.m_49966_());
	}

	/** setBlock */
	public void m_177252_(BlockPos rel, BlockState state) {
		m_177100_().m_7731_(m_177449_(rel), state, 3);
	}

	/** getBlockState */
	public BlockState m_177232_(BlockPos rel) {
		return m_177100_().m_8055_(m_177449_(rel));
	}

	/** makeMockPlayer: a creative player in the test's level, not added to it. */
	public Player m_177368_() {
		return new Player(m_177100_(), BlockPos.f_121853_, 0.0F, new GameProfile(UUID.randomUUID(), "test-mock-player")) {
			@Override
			public boolean m_5833_() {
				return false;
			}

			@Override
			public boolean m_7500_() {
				return true;
			}
		};
	}

	/** assertTrue */
	public void m_246336_(boolean condition, String message) {
		if (!condition) throw new GameTestAssertException(message);
	}

	/** fail */
	public void m_177284_(String message) {
		throw new GameTestAssertException(message);
	}

	/** succeed */
	public void m_177412_() {
		info.succeed();
	}

	/** succeedWhen: the test succeeds on the first tick the check passes. */
	public void m_177361_(Runnable check) {
		info.succeedWhen(check);
	}

	/** runAfterDelay */
	public void m_177306_(long delay, Runnable task) {
		info.runAt(info.getTick() + delay, task);
	}

	/** onEachTick */
	public void m_177423_(Runnable task) {
		info.onEachTick(task);
	}
}
