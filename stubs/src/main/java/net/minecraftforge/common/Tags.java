// Stand-in for net.minecraftforge.common.Tags: Forge's shared tag keys (their members come from data/forge/tags).
package net.minecraftforge.common;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

public class Tags {
	public static class Blocks {
		public static final TagKey<net.minecraft.world.level.block.Block> ORES = tag("ores");
		public static final TagKey<net.minecraft.world.level.block.Block> STONE = tag("stone");
		public static final TagKey<net.minecraft.world.level.block.Block> SANDSTONE = tag("sandstone");
		public static final TagKey<net.minecraft.world.level.block.Block> GRAVEL = tag("gravel");

		private static TagKey<net.minecraft.world.level.block.Block> tag(String name) {
			return TagKey.m_203882_(Registries.BLOCK, new ResourceLocation("forge", name));
		}
	}
}
