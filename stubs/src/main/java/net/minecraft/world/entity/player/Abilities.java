// Stand-in for net.minecraft.world.entity.player.Abilities: what a player's game mode lets it do.
package net.minecraft.world.entity.player;

public class Abilities {
	/** invulnerable */
	public boolean f_35934_;
	/** flying */
	public boolean f_35935_;
	/** mayfly */
	public boolean f_35936_;
	/** instabuild: creative mode */
	public boolean f_35937_;
	/** instabuild (mapped name): kept equal to f_35937_ by Player.setGameMode */
	public boolean instabuild;
	/** mayBuild */
	public boolean f_35938_ = true;
}
