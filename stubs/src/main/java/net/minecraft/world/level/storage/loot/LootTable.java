// Stand-in for net.minecraft.world.level.storage.loot.LootTable: weighted pools of item entries, rolled with the level's random.
package net.minecraft.world.level.storage.loot;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;

/**
 * Rolls each pool whose conditions pass, picking entries by weight plus floor(quality × luck), and
 * loot_table entries recurse up to eight nested levels. Only item and loot_table entries, the
 * set_count and copy_nbt functions and block_state_property conditions act here, far fewer than
 * the game supports.
 */
public class LootTable {
	/** EMPTY */
	public static final LootTable f_79105_ = new LootTable(new JsonObject(), null);

	private final JsonObject json;
	private final LootDataManager tables;

	LootTable(JsonObject json, LootDataManager tables) {
		this.json = json;
		this.tables = tables;
	}

	/** getRandomItems */
	public ObjectArrayList<ItemStack> m_287195_(LootParams params) {
		ObjectArrayList<ItemStack> out = new ObjectArrayList<>();
		roll(params, params.m_287258_().m_213780_(), out, 0);
		return out;
	}

	private void roll(LootParams params, RandomSource r, List<ItemStack> out, int depth) {
		if (!json.has("pools") || depth > 8) return;
		for (JsonElement p : json.getAsJsonArray("pools")) {
			JsonObject pool = p.getAsJsonObject();
			if (!conditions(pool, params)) continue;
			int rolls = number(pool.get("rolls"), r, 1);
			List<JsonObject> entries = new ArrayList<>();
			List<Integer> weights = new ArrayList<>();
			int total = 0;
			for (JsonElement e : pool.getAsJsonArray("entries")) {
				JsonObject entry = e.getAsJsonObject();
				if (!conditions(entry, params)) continue;
				int w = Math.max(0, (entry.has("weight") ? entry.get("weight").getAsInt() : 1)
						+ (int) Math.floor((entry.has("quality") ? entry.get("quality").getAsInt() : 0) * params.m_287264_()));
				entries.add(entry);
				weights.add(w);
				total += w;
			}
			for (int i = 0; i < rolls && total > 0; i++) {
				int pick = r.m_188503_(total);
				for (int k = 0; k < entries.size(); k++) {
					pick -= weights.get(k);
					if (pick < 0) {
						give(entries.get(k), params, r, out, depth);
						break;
					}
				}
			}
		}
	}

	private void give(JsonObject entry, LootParams params, RandomSource r, List<ItemStack> out, int depth) {
		String type = entry.has("type") ? entry.get("type").getAsString() : "minecraft:item";
		if (type.endsWith("loot_table")) {
			tables.m_278676_(new ResourceLocation(entry.get("name").getAsString())).roll(params, r, out, depth + 1);
		} else if (type.endsWith("item")) {
			Item item = BuiltInRegistries.f_257033_.m_7745_(new ResourceLocation(entry.get("name").getAsString()));
			if (item == null) return;
			ItemStack stack = new ItemStack(item);
			if (entry.has("functions")) {
				for (JsonElement f : entry.getAsJsonArray("functions")) {
					JsonObject fn = f.getAsJsonObject();
					String name = fn.get("function").getAsString();
					if (name.endsWith("set_count")) stack.m_41764_(number(fn.get("count"), r, 1));
					else if (name.endsWith("copy_nbt")) copyNbt(fn, params, stack);
				}
			}
			if (!stack.m_41619_()) out.add(stack);
		}
	}

	/** The pool's or entry's conditions: block_state_property compares the broken state's properties. */
	private static boolean conditions(JsonObject o, LootParams params) {
		if (!o.has("conditions")) return true;
		for (JsonElement c : o.getAsJsonArray("conditions")) {
			JsonObject cond = c.getAsJsonObject();
			// Other condition types are skipped and so pass; the game evaluates them.
			if (!cond.get("condition").getAsString().endsWith("block_state_property")) continue;
			BlockState state = params.getParamOrNull(LootContextParams.f_81461_);
			if (state == null) return false;
			for (Map.Entry<String, JsonElement> e : cond.getAsJsonObject("properties").entrySet()) {
				Property<?> property = state.m_60734_().m_49965_().m_61081_(e.getKey());
				if (property == null || !valueName(state, property).equals(e.getValue().getAsString())) return false;
			}
		}
		return true;
	}

	private static <T extends Comparable<T>> String valueName(BlockState state, Property<T> property) {
		return property.m_6940_(state.m_61143_(property));
	}

	/** copy_nbt from the block entity's saved data: each op puts a source path at a target path of the stack's tag. */
	private static void copyNbt(JsonObject fn, LootParams params, ItemStack stack) {
		BlockEntity be = params.getParamOrNull(LootContextParams.f_81462_);
		if (be == null) return;
		CompoundTag data = be.m_187482_();
		for (JsonElement o : fn.getAsJsonArray("ops")) {
			JsonObject op = o.getAsJsonObject();
			// The source is one top-level key and the op mode is ignored, so the value always
			// replaces; the game reads full NBT paths and also supports append and merge.
			Tag value = data.m_128423_(op.get("source").getAsString());
			if (value == null) continue;
			String[] path = op.get("target").getAsString().split("\\.");
			CompoundTag at = stack.m_41784_();
			for (int i = 0; i < path.length - 1; i++) at = child(at, path[i]);
			at.m_128365_(path[path.length - 1], value.m_6426_());
		}
	}

	private static CompoundTag child(CompoundTag tag, String key) {
		if (!tag.m_128425_(key, 10)) tag.m_128365_(key, new CompoundTag());
		return tag.m_128469_(key);
	}

	private static int number(JsonElement e, RandomSource r, int def) {
		if (e == null) return def;
		if (e.isJsonPrimitive()) return (int) Math.floor(e.getAsFloat());
		JsonObject o = e.getAsJsonObject();
		int min = (int) Math.floor(o.get("min").getAsFloat()), max = (int) Math.floor(o.get("max").getAsFloat());
		return max > min ? min + r.m_188503_(max - min + 1) : min;
	}
}
