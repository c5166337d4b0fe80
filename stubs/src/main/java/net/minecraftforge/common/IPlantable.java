// Stand-in for net.minecraftforge.common.IPlantable: a block that is planted; crops grow on farmland, the rest on plain soil.
package net.minecraftforge.common;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.CropBlock;

public interface IPlantable {
	default PlantType getPlantType(BlockGetter level, BlockPos pos) {
		// Non-crops are always plains here; Forge gives some blocks, such as nether wart, other
		// types.
		return this instanceof CropBlock ? PlantType.CROP : PlantType.PLAINS;
	}
}
