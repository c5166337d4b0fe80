// Stand-in for net.minecraft.world.level.storage.loot.LootTable: weighted pools of item entries, rolled with the level's random.
package net.minecraft.world.level.storage.loot;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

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
			int rolls = number(pool.get("rolls"), r, 1);
			List<JsonObject> entries = new ArrayList<>();
			List<Integer> weights = new ArrayList<>();
			int total = 0;
			for (JsonElement e : pool.getAsJsonArray("entries")) {
				JsonObject entry = e.getAsJsonObject();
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
			int count = 1;
			if (entry.has("functions")) {
				for (JsonElement f : entry.getAsJsonArray("functions")) {
					JsonObject fn = f.getAsJsonObject();
					if (fn.get("function").getAsString().endsWith("set_count")) count = number(fn.get("count"), r, 1);
				}
			}
			ItemStack stack = new ItemStack(item, count);
			if (!stack.m_41619_()) out.add(stack);
		}
	}

	private static int number(JsonElement e, RandomSource r, int def) {
		if (e == null) return def;
		if (e.isJsonPrimitive()) return (int) Math.floor(e.getAsFloat());
		JsonObject o = e.getAsJsonObject();
		int min = (int) Math.floor(o.get("min").getAsFloat()), max = (int) Math.floor(o.get("max").getAsFloat());
		return max > min ? min + r.m_188503_(max - min + 1) : min;
	}
}
