// Stand-in for net.minecraft.world.item.crafting.Ingredient: a test on stacks by listed items and item tags.
package net.minecraft.world.item.crafting;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Stream;

import javax.annotation.Nullable;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.tags.TagManager;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

public class Ingredient implements Predicate<ItemStack> {
	/** EMPTY */
	public static final Ingredient f_43901_ = new Ingredient(Stream.empty());
	private final Value[] values;

	protected Ingredient(Stream<? extends Value> values) {
		this.values = values.toArray(Value[]::new);
	}

	/** getItems: every stack the ingredient accepts (tags resolved now). */
	public ItemStack[] m_43908_() {
		Set<Item> seen = new LinkedHashSet<>();
		List<ItemStack> out = new ArrayList<>();
		// Keeps one stack per item, the first met; vanilla's distinct() compares stack objects, so
		// an item listed twice appears twice. Vanilla also caches the array; here it is rebuilt on
		// every call.
		for (Value v : values) for (ItemStack s : v.m_6223_()) if (seen.add(s.m_41720_())) out.add(s);
		return out.toArray(new ItemStack[0]);
	}

	@Override
	public boolean test(@Nullable ItemStack stack) {
		if (stack == null) return false;
		if (values.length == 0) return stack.m_41619_();
		for (Value v : values) if (v.test(stack)) return true;
		return false;
	}

	/** isEmpty */
	public boolean m_43947_() {
		return values.length == 0;
	}

	/** fromJson: {"item": id}, {"tag": id} or an array of them. */
	public static Ingredient m_43917_(@Nullable JsonElement json) {
		// Vanilla throws JsonSyntaxException, a subclass, for these errors; here it is plain
		// JsonParseException, which a catch of JsonSyntaxException will not take.
		if (json == null || json.isJsonNull()) throw new JsonParseException("Item cannot be null");
		// Forge also reads custom ingredients by a "type" key; here such an object fails unless it
		// has an item or a tag.
		if (json.isJsonObject()) return fromValues(Stream.of(valueFromJson(json.getAsJsonObject())));
		if (json.isJsonArray()) {
			JsonArray array = json.getAsJsonArray();
			if (array.isEmpty()) throw new JsonParseException("Item array cannot be empty, at least one item must be defined");
			List<Value> out = new ArrayList<>();
			for (JsonElement e : array) out.add(valueFromJson(e.getAsJsonObject()));
			return fromValues(out.stream());
		}
		throw new JsonParseException("Expected item to be object or array of objects");
	}

	private static Value valueFromJson(JsonObject json) {
		if (json.has("item") && json.has("tag")) throw new JsonParseException("An ingredient entry is either a tag or an item, not both");
		if (json.has("item")) return new ItemValue(new ItemStack(ShapedRecipe.m_151278_(json)));
		if (json.has("tag")) return new TagValue(TagKey.m_203882_(Registries.f_256913_, new ResourceLocation(json.get("tag").getAsString())));
		throw new JsonParseException("An ingredient entry needs either a tag or an item");
	}

	private static Ingredient fromValues(Stream<? extends Value> values) {
		Ingredient i = new Ingredient(values);
		return i.values.length == 0 ? f_43901_ : i;
	}

	/** of(ItemLike...) */
	public static Ingredient m_43929_(ItemLike... items) {
		return m_43921_(Arrays.stream(items).map(ItemStack::new));
	}

	/** of(Stream&lt;ItemStack&gt;) */
	public static Ingredient m_43921_(Stream<ItemStack> stacks) {
		return fromValues(stacks.filter(s -> !s.m_41619_()).map(ItemValue::new));
	}

	/** of(TagKey) */
	public static Ingredient m_204132_(TagKey<Item> tag) {
		return fromValues(Stream.of(new TagValue(tag)));
	}

	/** Ingredient.Value: one accepted item or tag. */
	public interface Value {
		/** getItems */
		Collection<ItemStack> m_6223_();

		boolean test(ItemStack stack);
	}

	/** Ingredient.ItemValue */
	public static class ItemValue implements Value {
		private final ItemStack item;

		public ItemValue(ItemStack item) {
			this.item = item;
		}

		@Override
		public Collection<ItemStack> m_6223_() {
			return List.of(item);
		}

		@Override
		public boolean test(ItemStack stack) {
			return stack.m_150930_(item.m_41720_());
		}
	}

	/** Ingredient.TagValue */
	public static class TagValue implements Value {
		private final TagKey<Item> tag;

		public TagValue(TagKey<Item> tag) {
			this.tag = tag;
		}

		@Override
		public Collection<ItemStack> m_6223_() {
			List<ItemStack> out = new ArrayList<>();
			for (Item item : TagManager.values(tag)) out.add(new ItemStack(item));
			return out;
		}

		@Override
		public boolean test(ItemStack stack) {
			return stack.m_204117_(tag);
		}
	}
}
