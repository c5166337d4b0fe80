// Stand-in for net.minecraft.world.level.storage.loot.LootParams: the inputs of one loot roll (level, parameters, luck).
package net.minecraft.world.level.storage.loot;

import java.util.IdentityHashMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.storage.loot.parameters.LootContextParam;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSet;

/**
 * Holds the level, luck and an identity-keyed copy of the builder's parameters.
 */
public class LootParams {
	private final ServerLevel level;
	private final Map<LootContextParam<?>, Object> params;
	private final float luck;

	private LootParams(ServerLevel level, Map<LootContextParam<?>, Object> params, float luck) {
		this.level = level;
		this.params = params;
		this.luck = luck;
	}

	/** getLevel */
	public ServerLevel m_287258_() {
		return level;
	}

	/** getLuck */
	public float m_287264_() {
		return luck;
	}

	@Nullable
	@SuppressWarnings("unchecked")
	public <T> T getParamOrNull(LootContextParam<T> param) {
		return (T) params.get(param);
	}

	public static class Builder {
		private final ServerLevel level;
		private final Map<LootContextParam<?>, Object> params = new IdentityHashMap<>();
		private float luck;

		public Builder(ServerLevel level) {
			this.level = level;
		}

		public ServerLevel getLevel() {
			return level;
		}

		/** withParameter */
		public <T> Builder m_287286_(LootContextParam<T> param, T value) {
			params.put(param, value);
			return this;
		}

		/** withOptionalParameter */
		public <T> Builder m_287289_(LootContextParam<T> param, @Nullable T value) {
			if (value == null) params.remove(param);
			else params.put(param, value);
			return this;
		}

		/** withLuck */
		public Builder m_287239_(float luck) {
			this.luck = luck;
			return this;
		}

		@Nullable
		@SuppressWarnings("unchecked")
		public <T> T getOptionalParameter(LootContextParam<T> param) {
			return (T) params.get(param);
		}

		/** create */
		public LootParams m_287235_(LootContextParamSet set) {
			// The set is ignored here; the game throws when a required parameter is missing or one
			// outside the set is given.
			return new LootParams(level, new IdentityHashMap<>(params), luck);
		}
	}
}
