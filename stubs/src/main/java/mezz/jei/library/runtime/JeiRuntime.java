// Stand-in for mezz.jei.library.runtime.JeiRuntime: JEI's runtime: loads the @JeiPlugin classes, runs their registration steps, lays out and draws each recipe; the console lists the result.
package mezz.jei.library.runtime;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import javax.annotation.Nullable;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.JeiPlugin;
import mezz.jei.api.gui.builder.IRecipeLayoutBuilder;
import mezz.jei.api.gui.builder.IRecipeSlotBuilder;
import mezz.jei.api.gui.ingredient.IRecipeSlotsView;
import mezz.jei.api.helpers.IGuiHelper;
import mezz.jei.api.helpers.IJeiHelpers;
import mezz.jei.api.ingredients.subtypes.IIngredientSubtypeInterpreter;
import mezz.jei.api.recipe.IFocusGroup;
import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.api.recipe.RecipeType;
import mezz.jei.api.recipe.category.IRecipeCategory;
import mezz.jei.api.registration.IRecipeCategoryRegistration;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.fml.javafmlmod.FMLModContainer;

public final class JeiRuntime {
	/** One slot of a laid-out recipe and the stacks it cycles through. */
	private record Slot(RecipeIngredientRole role, List<ItemStack> stacks) {}

	/** A recipe as JEI shows it: its slots and the strings its category drew. */
	private record Shown(@Nullable ResourceLocation id, List<Slot> slots, List<String> drawn) {}

	/** A category with its recipes (as registered) and its catalysts. */
	private record Category(IRecipeCategory<?> category, List<Object> recipes, List<ItemStack> catalysts) {}

	private static final IGuiHelper GUI = new IGuiHelper() {
		@Override
		public mezz.jei.api.gui.drawable.IDrawable createDrawableItemStack(ItemStack stack) {
			return (g, x, y) -> g.m_280480_(stack, x, y);
		}

		@Override
		public mezz.jei.api.gui.drawable.IDrawable getRecipeArrow() {
			// Draws nothing here, while JEI's recipe arrow draws its arrow texture.
			return (g, x, y) -> {};
		}
	};
	private static final IFocusGroup NO_FOCUS = new IFocusGroup() {};

	private final List<IModPlugin> plugins = new ArrayList<>();
	private final Map<Item, IIngredientSubtypeInterpreter<ItemStack>> subtypes = new LinkedHashMap<>();
	private final Map<ResourceLocation, Category> categories = new LinkedHashMap<>();

	/** Finds and constructs every @JeiPlugin class, then runs each registration step over all plugins in turn. */
	public static JeiRuntime load() {
		JeiRuntime rt = new JeiRuntime();
		try {
			for (Class<?> c : FMLModContainer.scan(Thread.currentThread().getContextClassLoader(), JeiPlugin.class))
				rt.plugins.add((IModPlugin) c.getDeclaredConstructor().newInstance());
		} catch (Exception e) {
			throw new IllegalStateException("Failed to load the JEI plugins", e);
		}
		IJeiHelpers helpers = () -> GUI;
		// Only subtypes, categories, recipes and catalysts are registered here; JEI also runs the
		// other registration steps and calls each plugin's onRuntimeAvailable.
		for (IModPlugin p : rt.plugins) p.registerItemSubtypes(rt.subtypes::put);
		for (IModPlugin p : rt.plugins) p.registerCategories(new IRecipeCategoryRegistration() {
			@Override
			public void addRecipeCategories(IRecipeCategory<?>... cats) {
				for (IRecipeCategory<?> c : cats) rt.categories.put(c.getRecipeType().getUid(), new Category(c, new ArrayList<>(), new ArrayList<>()));
			}

			@Override
			public IJeiHelpers getJeiHelpers() {
				return helpers;
			}
		});
		for (IModPlugin p : rt.plugins) p.registerRecipes(new mezz.jei.api.registration.IRecipeRegistration() {
			@Override
			public <T> void addRecipes(RecipeType<T> type, List<T> recipes) {
				rt.category(type).recipes().addAll(recipes);
			}
		});
		for (IModPlugin p : rt.plugins) p.registerRecipeCatalysts((stack, types) -> {
			for (RecipeType<?> t : types) rt.category(t).catalysts().add(stack);
		});
		return rt;
	}

	private Category category(RecipeType<?> type) {
		Category c = categories.get(type.getUid());
		if (c == null) throw new IllegalStateException("No JEI category for recipe type " + type.getUid());
		return c;
	}

	/** Lays out each recipe of the category through its setRecipe and draws it. */
	private List<Shown> show(Category c) {
		List<Shown> out = new ArrayList<>();
		for (Object r : c.recipes()) out.add(show(c.category(), r));
		return out;
	}

	@SuppressWarnings("unchecked")
	private static <T> Shown show(IRecipeCategory<T> cat, Object recipe) {
		T r = (T) recipe;
		List<Slot> slots = new ArrayList<>();
		// The x and y of each slot are ignored here; JEI places the slot at them.
		IRecipeLayoutBuilder builder = (role, x, y) -> {
			Slot slot = new Slot(role, new ArrayList<>());
			slots.add(slot);
			return new IRecipeSlotBuilder() {
				@Override
				public IRecipeSlotBuilder addItemStack(ItemStack stack) {
					slot.stacks().add(stack);
					return this;
				}

				@Override
				public IRecipeSlotBuilder addItemStacks(List<ItemStack> stacks) {
					slot.stacks().addAll(stacks);
					return this;
				}

				@Override
				public IRecipeSlotBuilder addIngredients(net.minecraft.world.item.crafting.Ingredient ingredient) {
					return addItemStacks(Arrays.asList(ingredient.m_43908_()));
				}

				@Override
				public IRecipeSlotBuilder setStandardSlotBackground() {
					// Slot backgrounds are not drawn here; in JEI these set a background drawn
					// behind the slot.
					return this;
				}

				@Override
				public IRecipeSlotBuilder setOutputSlotBackground() {
					return this;
				}
			};
		};
		// Laid out with an empty focus group; JEI passes the focuses of the current lookup.
		cat.setRecipe(builder, r, NO_FOCUS);
		GuiGraphics g = new GuiGraphics();
		cat.draw(r, new IRecipeSlotsView() {}, g, 0, 0);
		return new Shown(cat.getRegistryName(r), slots, g.strings());
	}

	/** The console's `jei [category]`: each category with its recipe count and catalysts; with a category (uid or path), its recipes. */
	public void print(@Nullable String only, Consumer<String> out) {
		out.accept("JEI: " + plugins.size() + " plugin(s), " + subtypes.size() + " items with subtypes, " + categories.size() + " categories");
		for (Map.Entry<ResourceLocation, Category> e : categories.entrySet()) {
			Category c = e.getValue();
			List<Shown> shown = show(c);
			out.accept(e.getKey() + " \"" + c.category().getTitle().getString() + "\": " + shown.size() + " recipes; catalysts: "
					+ String.join(", ", c.catalysts().stream().map(s -> s.m_41786_().getString()).toList()));
			if (only == null || !(e.getKey().toString().equals(only) || e.getKey().m_135815_().equals(only))) continue;
			for (Shown s : shown) {
				StringBuilder line = new StringBuilder("  ").append(s.id() == null ? "" : s.id() + ": ");
				for (RecipeIngredientRole role : List.of(RecipeIngredientRole.INPUT, RecipeIngredientRole.OUTPUT)) {
					if (role == RecipeIngredientRole.OUTPUT) line.append(" -> ");
					line.append(String.join(" + ", s.slots().stream().filter(sl -> sl.role() == role).map(JeiRuntime::slotText).toList()));
				}
				if (!s.drawn().isEmpty()) line.append("  [").append(String.join("; ", s.drawn())).append(']');
				out.accept(line.toString());
			}
		}
	}

	private static String slotText(Slot s) {
		if (s.stacks().isEmpty()) return "(empty)";
		ItemStack first = s.stacks().get(0);
		return first.m_41613_() + " " + first.m_41786_().getString() + (s.stacks().size() > 1 ? " (or " + (s.stacks().size() - 1) + " more)" : "");
	}
}
