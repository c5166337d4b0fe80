// Stand-in for net.minecraft.world.item.CreativeModeTab: a creative tab (tabs are not shown here, so title and items are not kept).
package net.minecraft.world.item;

import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.flag.FeatureFlagSet;
import net.minecraft.world.level.ItemLike;

public class CreativeModeTab {
	public static Builder builder() {
		return new Builder();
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
		/** title */
		public Builder m_257941_(Component title) {
			return this;
		}

		/** icon (icons are not drawn here) */
		public Builder m_257737_(Supplier<ItemStack> icon) {
			return this;
		}

		/** displayItems */
		public Builder m_257501_(DisplayItemsGenerator generator) {
			return this;
		}

		/** Forge: tabs listed before this one (the order of tabs does not matter here). */
		@SafeVarargs
		public final Builder withTabsBefore(ResourceKey<CreativeModeTab>... tabs) {
			return this;
		}

		/** build */
		public CreativeModeTab m_257652_() {
			return new CreativeModeTab();
		}
	}
}
