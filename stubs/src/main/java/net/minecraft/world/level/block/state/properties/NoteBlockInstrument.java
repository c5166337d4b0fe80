// Stand-in for net.minecraft.world.level.block.state.properties.NoteBlockInstrument: a note block's sound.
package net.minecraft.world.level.block.state.properties;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.util.StringRepresentable;

/**
 * The serialized name and the sound id both come from the lowercased constant name.
 */
public enum NoteBlockInstrument implements StringRepresentable {
	HARP, BASEDRUM, SNARE, HAT, BASS;

	private final Holder<SoundEvent> sound = Holder.m_205709_(
			SoundEvent.m_262824_(new ResourceLocation("block.note_block." + name().toLowerCase(java.util.Locale.ROOT))));

	/** getSoundEvent */
	public Holder<SoundEvent> m_263188_() {
		return sound;
	}

	@Override
	public String m_7912_() {
		return name().toLowerCase(java.util.Locale.ROOT);
	}
}
