// Stand-in for net.minecraft.nbt.NbtUtils: NBT forms of block positions, UUIDs and block states.
package net.minecraft.nbt;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.StringRepresentable;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

/**
 * Handles block positions as X/Y/Z ints, UUIDs as four-int arrays, and block states as a Name plus
 * a Properties compound, in the same layout the game uses.
 */
public final class NbtUtils {
	private NbtUtils() {}

	/** writeBlockPos */
	public static CompoundTag m_129224_(BlockPos pos) {
		CompoundTag t = new CompoundTag();
		t.m_128405_("X", pos.m_123341_());
		t.m_128405_("Y", pos.m_123342_());
		t.m_128405_("Z", pos.m_123343_());
		return t;
	}

	/** readBlockPos */
	public static BlockPos m_129239_(CompoundTag t) {
		return new BlockPos(t.m_128451_("X"), t.m_128451_("Y"), t.m_128451_("Z"));
	}

	/** createUUID: four ints, most significant first. */
	public static IntArrayTag m_129226_(UUID id) {
		long hi = id.getMostSignificantBits(), lo = id.getLeastSignificantBits();
		return new IntArrayTag(new int[] {(int) (hi >> 32), (int) hi, (int) (lo >> 32), (int) lo});
	}

	/** loadUUID */
	public static UUID m_129233_(Tag tag) {
		if (!(tag instanceof IntArrayTag a) || a.m_128648_().length != 4)
			throw new IllegalArgumentException("Expected UUID as an int array of length 4, got " + tag);
		int[] i = a.m_128648_();
		return new UUID((long) i[0] << 32 | i[1] & 0xFFFFFFFFL, (long) i[2] << 32 | i[3] & 0xFFFFFFFFL);
	}

	/** writeBlockState: the block id and each property's value name. */
	public static CompoundTag m_129202_(BlockState state) {
		CompoundTag t = new CompoundTag();
		t.m_128359_("Name", String.valueOf(BuiltInRegistries.f_256975_.m_7981_(state.m_60734_())));
		CompoundTag props = new CompoundTag();
		for (Property<?> p : state.m_61147_()) props.m_128359_(p.m_61708_(), valueName(state.m_61143_(p)));
		if (!props.m_128456_()) t.m_128365_("Properties", props);
		return t;
	}

	/** readBlockState: air when the block is unknown; unknown property values keep the default. */
	public static BlockState m_247651_(HolderLookup<Block> blocks, CompoundTag t) {
		// An unparsable name yields null here and so gives air. In the game, a malformed name
		// throws instead.
		ResourceLocation id = ResourceLocation.m_135820_(t.m_128461_("Name"));
		Block block = id == null ? null
				: blocks.m_254902_(ResourceKey.m_135785_(Registries.BLOCK, id)).map(Holder::m_203334_).orElse(null);
		if (block == null) return Blocks.f_50016_.m_49966_();
		BlockState state = block.m_49966_();
		CompoundTag props = t.m_128469_("Properties");
		for (Property<?> p : state.m_61147_())
			if (props.m_128441_(p.m_61708_())) state = with(state, p, props.m_128461_(p.m_61708_()));
		return state;
	}

	private static <T extends Comparable<T>> BlockState with(BlockState state, Property<T> p, String name) {
		for (T v : p.m_6908_()) if (valueName(v).equals(name)) return state.m_61124_(p, v);
		// An unknown property value silently keeps the current value; the game keeps it too but
		// logs a warning.
		return state;
	}

	private static String valueName(Object v) {
		return v instanceof StringRepresentable s ? s.m_7912_() : String.valueOf(v);
	}
}
