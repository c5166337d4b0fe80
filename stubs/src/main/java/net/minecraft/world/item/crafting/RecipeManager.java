// Stand-in for net.minecraft.world.item.crafting.RecipeManager: every recipe of data/<ns>/recipes/**.json, by type and by id, read through the registered serializers.
package net.minecraft.world.item.crafting;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import org.slf4j.Logger;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.mojang.logging.LogUtils;

import net.minecraft.core.NonNullList;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;

public class RecipeManager extends SimpleJsonResourceReloadListener {
	private static final Gson GSON = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();
	private static final Logger LOGGER = LogUtils.getLogger();
	private Map<RecipeType<?>, Map<ResourceLocation, Recipe<?>>> recipes = Map.of();
	private Map<ResourceLocation, Recipe<?>> byName = Map.of();

	public RecipeManager() {
		super(GSON, "recipes");
	}

	@Override
	protected void apply(Map<ResourceLocation, JsonElement> files, ResourceManager manager, ProfilerFiller profiler) {
		Objects.requireNonNull(Items.f_41852_, "the vanilla items are registered before recipes name them");
		Map<RecipeType<?>, Map<ResourceLocation, Recipe<?>>> byType = new LinkedHashMap<>();
		Map<ResourceLocation, Recipe<?>> all = new LinkedHashMap<>();
		// Ids are sorted by their full string here, so when two recipes match, getRecipeFor
		// returns the one whose id sorts first ("a:x" before "b:x"); vanilla follows the loaded
		// map's order.
		files.entrySet().stream().sorted(Map.Entry.comparingByKey((a, b) -> a.toString().compareTo(b.toString()))).forEach(e -> {
			try {
				// Unlike Forge, no "conditions" entry is checked and no "_"-prefixed id is skipped
				// before parsing.
				Recipe<?> recipe = m_44045_(e.getKey(), e.getValue().getAsJsonObject());
				byType.computeIfAbsent(recipe.m_6671_(), t -> new LinkedHashMap<>()).put(e.getKey(), recipe);
				all.put(e.getKey(), recipe);
			} catch (IllegalArgumentException | IllegalStateException | JsonParseException | NullPointerException ex) {
				LOGGER.error("Parsing error loading recipe {}: {}", e.getKey(), ex.getMessage());
			}
		});
		this.recipes = byType;
		this.byName = all;
		LOGGER.info("Loaded {} recipes", all.size());
	}

	/** fromJson: the recipe its "type" serializer reads. */
	public static Recipe<?> m_44045_(ResourceLocation id, JsonObject json) {
		if (RecipeSerializer.f_44076_ == null) throw new IllegalStateException("vanilla serializers missing");
		String type = json.get("type").getAsString();
		RecipeSerializer<?> serializer = BuiltInRegistries.f_256769_.m_7745_(new ResourceLocation(type));
		if (serializer == null) throw new JsonParseException("Invalid or unsupported recipe type '" + type + "'");
		return serializer.m_6729_(id, json);
	}

	@SuppressWarnings("unchecked")
	private <C extends Container, T extends Recipe<C>> Collection<T> byType(RecipeType<T> type) {
		return (Collection<T>) recipes.getOrDefault(type, Map.of()).values();
	}

	/** getRecipeFor: the first recipe of the type matching the container. */
	public <C extends Container, T extends Recipe<C>> Optional<T> m_44015_(RecipeType<T> type, C container, Level level) {
		for (T r : this.<C, T>byType(type)) if (r.m_5818_(container, level)) return Optional.of(r);
		return Optional.empty();
	}

	/** getAllRecipesFor */
	public <C extends Container, T extends Recipe<C>> List<T> m_44013_(RecipeType<T> type) {
		return new ArrayList<>(this.<C, T>byType(type));
	}

	/** getRemainingItemsFor: what the matching recipe leaves in each slot; the stacks themselves when none matches. */
	public <C extends Container, T extends Recipe<C>> NonNullList<ItemStack> m_44069_(RecipeType<T> type, C container, Level level) {
		Optional<T> recipe = m_44015_(type, container, level);
		if (recipe.isPresent()) return recipe.get().m_7457_(container);
		NonNullList<ItemStack> out = NonNullList.m_122780_(container.m_6643_(), ItemStack.f_41583_);
		for (int i = 0; i < out.size(); i++) out.set(i, container.m_8020_(i));
		return out;
	}

	/** byKey */
	public Optional<? extends Recipe<?>> m_44043_(ResourceLocation id) {
		return Optional.ofNullable(byName.get(id));
	}
}
