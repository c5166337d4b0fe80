// Stand-in for net.minecraft.gametest.framework.GameTestRunner: finds the @GameTest methods of the @GameTestHolder classes and runs each on its template's arena, tick by tick, until it passes, fails or times out.
package net.minecraft.gametest.framework;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.fml.javafmlmod.FMLModContainer;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

public final class GameTestRunner {
	/** A test: its name, its method, its template id and timeout. */
	public record TestFunction(String name, Method method, String template, int timeoutTicks) {}

	/** The test templates: the mod's rimcraft:arena ships no structure file, so its layout (as RimTests describes it) is built here: 32x13x32, dirt at y=0, grass at y=1, air above. */
	private static final Map<String, BiConsumer<ServerLevel, BlockPos>> TEMPLATES = Map.of("rimcraft:arena", (level, o) -> {
		BlockState dirt = Blocks.f_50493_.m_49966_(), grass = Blocks.f_50440_.m_49966_(), air = Blocks.f_50016_.m_49966_();
		for (int x = -1; x <= 32; x++) for (int z = -1; z <= 32; z++) for (int y = 0; y <= 13; y++)
			level.m_7731_(o.m_7918_(x, y, z), y == 0 ? dirt : y == 1 ? grass : air, 18);
		for (Entity e : level.m_6249_(null, new AABB(o.m_7918_(-1, 0, -1), o.m_7918_(33, 14, 33)), e -> !(e instanceof Player))) e.m_146870_();
	});

	private GameTestRunner() {
	}

	/** Every @GameTest method of the @GameTestHolder classes, by name. */
	public static List<TestFunction> tests() {
		List<TestFunction> out = new ArrayList<>();
		try {
			for (Class<?> c : FMLModContainer.scan(Thread.currentThread().getContextClassLoader(), GameTestHolder.class)) {
				String ns = c.getAnnotation(GameTestHolder.class).value();
				for (Method m : c.getDeclaredMethods()) {
					GameTest t = m.getAnnotation(GameTest.class);
					if (t == null || !Modifier.isStatic(m.getModifiers())) continue;
					PrefixGameTestTemplate prefix = m.isAnnotationPresent(PrefixGameTestTemplate.class) ? m.getAnnotation(PrefixGameTestTemplate.class) : c.getAnnotation(PrefixGameTestTemplate.class);
					String template = ns + ":" + (prefix == null || prefix.value() ? c.getSimpleName().toLowerCase(Locale.ROOT) + "." : "") + t.m_177046_();
					// Named by method alone; Minecraft names tests class.method in lower case.
					out.add(new TestFunction(m.getName(), m, template, t.m_177042_()));
				}
			}
		} catch (Exception e) {
			throw new IllegalStateException("Failed to find the game tests", e);
		}
		out.sort(Comparator.comparing(TestFunction::name));
		return out;
	}

	/** The console's `gametest [name,...]`: runs the named tests (all when none), one after another on an arena beside near; prints each result. */
	public static void run(ServerLevel level, BlockPos near, String names, Consumer<String> out, Runnable tick) {
		List<String> only = names.isBlank() ? List.of() : Arrays.stream(names.toLowerCase(Locale.ROOT).split(",")).map(String::trim).toList();
		List<TestFunction> tests = tests().stream().filter(t -> only.isEmpty() || only.contains(t.name().toLowerCase(Locale.ROOT))).toList();
		for (String n : only) if (tests.stream().noneMatch(t -> t.name().equalsIgnoreCase(n))) out.accept("No game test named " + n);
		if (tests.isEmpty()) return;
		BlockPos origin = near.m_7918_(3, -2, 3);
		int passed = 0;
		for (TestFunction t : tests) {
			GameTestInfo info = new GameTestInfo(level, origin, t.timeoutTicks());
			BiConsumer<ServerLevel, BlockPos> template = TEMPLATES.get(t.template());
			if (template == null) info.fail(new GameTestAssertException("No test template " + t.template()));
			else {
				template.accept(level, origin);
				info.startTest(h -> invoke(t.method(), h));
			}
			while (!info.isDone()) {
				tick.run();
				info.tick();
			}
			if (info.hasSucceeded()) passed++;
			out.accept((info.hasSucceeded() ? "PASS " : "FAIL ") + t.name() + " (" + info.getTick() + " ticks)" + (info.hasSucceeded() ? "" : ": " + message(info.getError())));
		}
		out.accept(passed + " of " + tests.size() + " game tests passed");
	}

	private static void invoke(Method m, GameTestHelper h) {
		try {
			m.invoke(null, h);
		} catch (InvocationTargetException e) {
			if (e.getCause() instanceof RuntimeException r) throw r;
			if (e.getCause() instanceof Error r) throw r;
			throw new IllegalStateException(e.getCause());
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}

	/** A failed check's message; for any other error, the error and where it was thrown. */
	private static String message(Throwable t) {
		if (t instanceof GameTestAssertException) return t.getMessage();
		StackTraceElement[] at = t.getStackTrace();
		return t + (at.length > 0 ? " at " + at[0] : "");
	}
}
