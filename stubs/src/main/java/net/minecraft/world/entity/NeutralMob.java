// Stand-in for net.minecraft.world.entity.NeutralMob: a mob that turns hostile only when angered.
package net.minecraft.world.entity;

public interface NeutralMob {
	/** isAngry */
	boolean m_21660_();
}
