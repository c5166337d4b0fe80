// Stand-in for net.minecraft.world.level.block.NoteBlock: a note block and its instrument.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.block.state.properties.NoteBlockInstrument;

/**
 * Only the instrument property exists here, with harp as the default; the game's note block also
 * has note and powered properties.
 */
public class NoteBlock extends Block {
	/** INSTRUMENT */
	public static final EnumProperty<NoteBlockInstrument> f_55011_ = BlockStateProperties.NOTEBLOCK_INSTRUMENT;

	public NoteBlock(BlockBehaviour.Properties properties) {
		super(properties);
		m_49959_(m_49966_().m_61124_(f_55011_, NoteBlockInstrument.HARP));
	}

	@Override
	protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
		builder.m_61104_(f_55011_);
	}
}
