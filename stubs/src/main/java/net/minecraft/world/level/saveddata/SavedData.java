// Stand-in for net.minecraft.world.level.saveddata.SavedData: world data of the mod, kept in the level's data storage and saved when dirty.
package net.minecraft.world.level.saveddata;

import java.io.File;
import java.io.IOException;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;

public abstract class SavedData {
	private boolean dirty;

	/** save: writes the data into the tag and returns it. */
	public abstract CompoundTag m_7176_(CompoundTag tag);

	/** setDirty */
	public void m_77762_() {
		m_77760_(true);
	}

	/** setDirty */
	public void m_77760_(boolean dirty) {
		this.dirty = dirty;
	}

	/** save to a file (gzipped NBT under "data"), when dirty. */
	public void m_77757_(File file) {
		if (!dirty) return;
		CompoundTag root = new CompoundTag();
		root.m_128365_("data", m_7176_(new CompoundTag()));
		try {
			NbtIo.m_128944_(root, file);
		} catch (IOException e) {
			throw new java.io.UncheckedIOException("Could not save data " + this, e);
		}
		m_77760_(false);
	}
}
