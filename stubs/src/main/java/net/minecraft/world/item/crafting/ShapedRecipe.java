// Stand-in for net.minecraft.world.item.crafting.ShapedRecipe: a pattern of ingredients, matched anywhere in the grid and mirrored.
package net.minecraft.world.item.crafting;

import java.util.HashMap;
import java.util.Map;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import net.minecraft.core.NonNullList;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.Container;
import net.minecraft.world.inventory.CraftingContainer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;

public class ShapedRecipe extends ListedCraftingRecipe {
	private final int width;
	private final int height;
	private final NonNullList<Ingredient> recipeItems;

	public ShapedRecipe(ResourceLocation id, String group, CraftingBookCategory category, int width, int height,
			NonNullList<Ingredient> recipeItems, ItemStack result) {
		super(id, group, category, result);
		this.width = width;
		this.height = height;
		this.recipeItems = recipeItems;
	}

	@Override
	public RecipeSerializer<?> m_7707_() {
		return RecipeSerializer.f_44076_;
	}

	@Override
	public NonNullList<Ingredient> m_7527_() {
		return recipeItems;
	}

	@Override
	public boolean m_8004_(int w, int h) {
		return w >= width && h >= height;
	}

	@Override
	public boolean m_5818_(Container grid, Level level) {
		int gw = gridWidth(grid);
		int gh = grid.m_6643_() / gw;
		for (int x = 0; x <= gw - width; x++)
			for (int y = 0; y <= gh - height; y++)
				if (matchesAt(grid, gw, gh, x, y, true) || matchesAt(grid, gw, gh, x, y, false)) return true;
		return false;
	}

	/** The grid's width: a crafting grid knows it; another container is taken as square. */
	static int gridWidth(Container grid) {
		// Any container that is not a crafting grid is taken as square here; the game's matches
		// accepts only a crafting container.
		return grid instanceof CraftingContainer c ? c.m_39347_() : Math.max(1, (int) Math.round(Math.sqrt(grid.m_6643_())));
	}

	private boolean matchesAt(Container grid, int gw, int gh, int ox, int oy, boolean mirrored) {
		for (int x = 0; x < gw; x++) {
			for (int y = 0; y < gh; y++) {
				int px = x - ox;
				int py = y - oy;
				Ingredient want = Ingredient.f_43901_;
				if (px >= 0 && py >= 0 && px < width && py < height)
					want = recipeItems.get(mirrored ? width - px - 1 + py * width : px + py * width);
				if (!want.test(grid.m_8020_(x + y * gw))) return false;
			}
		}
		return true;
	}

	/** itemStackFromJson: {"item": id, "count": n}. */
	public static ItemStack m_151274_(JsonObject json) {
		Item item = m_151278_(json);
		int count = json.has("count") ? json.get("count").getAsInt() : 1;
		if (count < 1) throw new JsonParseException("Invalid output count: " + count);
		return new ItemStack(item, count);
	}

	/** itemFromJson: the registered item named by "item". */
	public static Item m_151278_(JsonObject json) {
		String id = json.get("item").getAsString();
		Item item = BuiltInRegistries.f_257033_.m_7745_(new ResourceLocation(id));
		if (item == null || item == Items.f_41852_) throw new JsonParseException("Unknown item '" + id + "'");
		return item;
	}

	/** ShapedRecipe.Serializer: "pattern" rows of key characters, "key" ingredients, "result". */
	public static class Serializer implements RecipeSerializer<ShapedRecipe> {
		@Override
		public ShapedRecipe m_6729_(ResourceLocation id, JsonObject json) {
			Map<Character, Ingredient> key = new HashMap<>();
			key.put(' ', Ingredient.f_43901_);
			for (Map.Entry<String, JsonElement> e : json.getAsJsonObject("key").entrySet()) {
				if (e.getKey().length() != 1 || e.getKey().equals(" ")) throw new JsonParseException("Invalid key entry: '" + e.getKey() + "'");
				key.put(e.getKey().charAt(0), Ingredient.m_43917_(e.getValue()));
			}
			JsonArray rows = json.getAsJsonArray("pattern");
			int h = rows.size();
			int w = 0;
			// Short rows are padded with empty slots and nothing is trimmed or size-checked here;
			// the game rejects rows of unequal width, patterns that are too large and key symbols
			// the pattern never uses, and trims empty edge rows and columns, so the rows "  " and
			// "X " give a 1 by 1 recipe there but a 2 by 2 one here.
			for (JsonElement r : rows) w = Math.max(w, r.getAsString().length());
			NonNullList<Ingredient> items = NonNullList.m_122780_(w * h, Ingredient.f_43901_);
			for (int y = 0; y < h; y++) {
				String row = rows.get(y).getAsString();
				for (int x = 0; x < row.length(); x++) {
					Ingredient i = key.get(row.charAt(x));
					if (i == null) throw new JsonParseException("Pattern references symbol '" + row.charAt(x) + "' but it's not defined in the key");
					items.set(x + y * w, i);
				}
			}
			String group = json.has("group") ? json.get("group").getAsString() : "";
			return new ShapedRecipe(id, group, CraftingBookCategory.fromJson(json), w, h, items, m_151274_(json.getAsJsonObject("result")));
		}
	}
}
