// Stand-in for net.minecraft.util.RandomSource: a seeded source of random numbers (java.util.Random underneath).
package net.minecraft.util;

import java.util.Random;

public interface RandomSource {
	/** create: seeded from the clock. */
	static RandomSource m_216327_() {
		return new Seeded(new Random().nextLong());
	}

	/** create: with a fixed seed, so the same seed gives the same numbers. */
	static RandomSource m_216335_(long seed) {
		return new Seeded(seed);
	}

	/** nextBoolean */
	boolean m_188499_();

	/** nextDouble: in [0, 1). */
	double m_188500_();

	/** nextFloat: in [0, 1). */
	float m_188501_();

	/** nextInt: in [0, bound). */
	int m_188503_(int bound);

	/** nextLong */
	long m_188505_();

	/** nextGaussian */
	double m_188583_();

	final class Seeded implements RandomSource {
		private final Random random;

		Seeded(long seed) {
			this.random = new Random(seed);
		}

		@Override
		public boolean m_188499_() {
			return random.nextBoolean();
		}

		@Override
		public double m_188500_() {
			return random.nextDouble();
		}

		@Override
		public float m_188501_() {
			return random.nextFloat();
		}

		@Override
		public int m_188503_(int bound) {
			return random.nextInt(bound);
		}

		@Override
		public long m_188505_() {
			return random.nextLong();
		}

		@Override
		public double m_188583_() {
			return random.nextGaussian();
		}
	}
}
