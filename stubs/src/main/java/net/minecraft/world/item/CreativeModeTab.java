// Stand-in for net.minecraft.world.item.CreativeModeTab: a titled list of items, filled by its generator.
package net.minecraft.world.item;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.flag.FeatureFlagSet;
import net.minecraft.world.level.ItemLike;

public class CreativeModeTab {
	private final Component displayName;
	private final DisplayItemsGenerator displayItemsGenerator;

	CreativeModeTab(Builder b) {
		this.displayName = b.displayName;
		this.displayItemsGenerator = b.displayItemsGenerator;
	}

	public static Builder builder() {
		return new Builder();
	}

	/** getDisplayName */
	public Component m_40786_() {
		return displayName;
	}

	/** getDisplayItems: what the generator lists now. */
	public List<ItemStack> m_261235_() {
		List<ItemStack> out = new ArrayList<>();
		displayItemsGenerator.m_257865_(new ItemDisplayParameters(FeatureFlagSet.m_246902_(), false), new Output() {
			@Override
			public void m_246342_(ItemStack stack) {
				out.add(stack);
			}
		});
		return out;
	}

	/** CreativeModeTab.ItemDisplayParameters */
	public record ItemDisplayParameters(FeatureFlagSet enabledFeatures, boolean hasPermissions) {}

	/** CreativeModeTab.Output */
	public interface Output {
		/** accept(ItemStack) */
		void m_246342_(ItemStack stack);

		/** accept(ItemLike) */
		default void m_246326_(ItemLike item) {
			m_246342_(new ItemStack(item));
		}
	}

	/** CreativeModeTab.DisplayItemsGenerator */
	@FunctionalInterface
	public interface DisplayItemsGenerator {
		/** accept */
		void m_257865_(ItemDisplayParameters parameters, Output output);
	}

	/** CreativeModeTab.Builder */
	public static class Builder {
		private Component displayName = Component.m_237119_();
		private DisplayItemsGenerator displayItemsGenerator = (p, o) -> {};

		/** title */
		public Builder m_257941_(Component title) {
			this.displayName = title;
			return this;
		}

		/** icon (icons are not drawn here) */
		public Builder m_257737_(Supplier<ItemStack> icon) {
			return this;
		}

		/** displayItems */
		public Builder m_257501_(DisplayItemsGenerator generator) {
			this.displayItemsGenerator = generator;
			return this;
		}

		/** Forge: tabs listed before this one (the order of tabs does not matter here). */
		@SafeVarargs
		public final Builder withTabsBefore(ResourceKey<CreativeModeTab>... tabs) {
			return this;
		}

		/** build */
		public CreativeModeTab m_257652_() {
			return new CreativeModeTab(this);
		}
	}
}
