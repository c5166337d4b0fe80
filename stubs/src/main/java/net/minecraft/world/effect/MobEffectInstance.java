// Stand-in for net.minecraft.world.effect.MobEffectInstance: an effect on an entity with its remaining ticks and level.
package net.minecraft.world.effect;

import net.minecraft.world.entity.LivingEntity;

public class MobEffectInstance implements Comparable<MobEffectInstance> {
	/** INFINITE_DURATION */
	public static final int f_267444_ = -1;
	private final MobEffect effect;
	private int duration;
	private int amplifier;
	private boolean ambient;
	private boolean visible;
	private boolean showIcon;

	public MobEffectInstance(MobEffect effect) {
		this(effect, 0, 0);
	}

	public MobEffectInstance(MobEffect effect, int duration) {
		this(effect, duration, 0);
	}

	public MobEffectInstance(MobEffect effect, int duration, int amplifier) {
		this(effect, duration, amplifier, false, true);
	}

	public MobEffectInstance(MobEffect effect, int duration, int amplifier, boolean ambient, boolean visible) {
		this(effect, duration, amplifier, ambient, visible, visible);
	}

	public MobEffectInstance(MobEffect effect, int duration, int amplifier, boolean ambient, boolean visible, boolean showIcon) {
		this.effect = effect;
		this.duration = duration;
		this.amplifier = amplifier;
		this.ambient = ambient;
		this.visible = visible;
		this.showIcon = showIcon;
	}

	public MobEffectInstance(MobEffectInstance other) {
		this(other.effect, other.duration, other.amplifier, other.ambient, other.visible, other.showIcon);
	}

	/** getEffect */
	public MobEffect m_19544_() { return effect; }

	/** getDuration */
	public int m_19557_() { return duration; }

	/** getAmplifier */
	public int m_19564_() { return amplifier; }

	/** getDescriptionId */
	public String m_19576_() { return effect.m_19481_(); }

	/** update: takes over a stronger or longer instance of the same effect; true when something changed. */
	public boolean m_19558_(MobEffectInstance other) {
		// A stronger but shorter instance simply replaces this one here; the game keeps the old
		// one hidden and brings it back when the stronger one ends.
		boolean changed = false;
		if (other.amplifier > amplifier) {
			amplifier = other.amplifier;
			duration = other.duration;
			changed = true;
		} else if (other.amplifier == amplifier && longer(other.duration, duration)) {
			duration = other.duration;
			changed = true;
		}
		if (other.ambient != ambient || other.visible != visible || other.showIcon != showIcon) {
			ambient = other.ambient;
			visible = other.visible;
			showIcon = other.showIcon;
			changed = true;
		}
		return changed;
	}

	private static boolean longer(int a, int b) {
		return a == f_267444_ ? b != f_267444_ : b != f_267444_ && a > b;
	}

	/** tick: applies the effect and counts down; false once it has run out. */
	public boolean m_19552_(LivingEntity entity, Runnable onChange) {
		// onChange goes unused, and the stub effect's tick check is always false, so no per-tick
		// work runs.
		if (duration == 0) return false;
		if (effect.m_6584_(duration, amplifier)) effect.m_6742_(entity, amplifier);
		if (duration > 0) duration--;
		return duration != 0;
	}

	@Override
	public int compareTo(MobEffectInstance o) {
		return Integer.compare(duration, o.duration);
	}

	@Override
	public String toString() {
		return m_19576_() + " x " + (amplifier + 1) + ", Duration: " + duration;
	}
}
