// Stand-in for net.minecraft.gametest.framework.GameTestInfo: one running game test: its region, its tick count, its scheduled checks and its outcome.
package net.minecraft.gametest.framework;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

public class GameTestInfo {
	private record Delayed(long at, Runnable task) {}

	private final ServerLevel level;
	private final BlockPos origin;
	private final int timeoutTicks;
	private final List<Delayed> delayed = new ArrayList<>();
	private final List<Runnable> eachTick = new ArrayList<>();
	private final List<Runnable> successConditions = new ArrayList<>();
	private long tick;
	private boolean done;
	@Nullable
	private Throwable error;
	@Nullable
	private Throwable lastCheckFailure;

	/** origin: the absolute position of the test region's relative (0, 0, 0). */
	public GameTestInfo(ServerLevel level, BlockPos origin, int timeoutTicks) {
		this.level = level;
		this.origin = origin;
		this.timeoutTicks = timeoutTicks;
	}

	public ServerLevel getLevel() {
		return level;
	}

	public BlockPos getOrigin() {
		return origin;
	}

	public long getTick() {
		return tick;
	}

	/** Runs the test method; what it throws fails the test. */
	public void startTest(Consumer<GameTestHelper> test) {
		guard(() -> test.accept(new GameTestHelper(this)));
	}

	/** One game tick: due delayed tasks, each-tick tasks, then the success conditions; fails on timeout. */
	public void tick() {
		if (done) return;
		tick++;
		for (Delayed d : new ArrayList<>(delayed)) {
			if (d.at() > tick || done) continue;
			delayed.remove(d);
			guard(d.task());
		}
		for (Runnable r : new ArrayList<>(eachTick)) if (!done) guard(r);
		for (Runnable r : new ArrayList<>(successConditions)) {
			if (done) break;
			try {
				r.run();
				succeed();
			} catch (GameTestAssertException e) {
				lastCheckFailure = e;
			} catch (Throwable t) {
				fail(t);
			}
		}
		if (!done && tick >= timeoutTicks)
			fail(lastCheckFailure != null ? lastCheckFailure : new GameTestAssertException("Timed out after " + timeoutTicks + " ticks without succeeding"));
	}

	private void guard(Runnable r) {
		try {
			r.run();
		} catch (Throwable t) {
			fail(t);
		}
	}

	void runAt(long at, Runnable task) {
		delayed.add(new Delayed(at, task));
	}

	void onEachTick(Runnable r) {
		eachTick.add(r);
	}

	void succeedWhen(Runnable r) {
		successConditions.add(r);
	}

	public void succeed() {
		if (!done) done = true;
	}

	public void fail(Throwable t) {
		if (done) return;
		done = true;
		error = t;
	}

	public boolean isDone() {
		return done;
	}

	public boolean hasSucceeded() {
		return done && error == null;
	}

	@Nullable
	public Throwable getError() {
		return error;
	}
}
