// Stand-in for net.minecraft.world.level.pathfinder.NodeEvaluator: makes the nodes of a search and tells which neighbours a node has.
package net.minecraft.world.level.pathfinder;

import it.unimi.dsi.fastutil.ints.Int2ObjectMap;
import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.BlockGetter;

public abstract class NodeEvaluator {
	/** level */
	protected BlockGetter f_77312_;
	/** mob */
	protected Mob f_77313_;
	/** nodes */
	protected final Int2ObjectMap<Node> f_77314_ = new Int2ObjectOpenHashMap<>();
	/** entityWidth */
	protected int f_77315_;
	/** entityHeight */
	protected int f_77316_;
	/** entityDepth */
	protected int f_77317_;
	/** canPassDoors */
	protected boolean f_77318_;
	/** canOpenDoors */
	protected boolean f_77319_;
	/** canFloat */
	protected boolean f_77320_;

	/** prepare: starts a search for a mob in a level. */
	public void m_6028_(BlockGetter level, Mob mob) {
		this.f_77312_ = level;
		this.f_77313_ = mob;
		this.f_77314_.clear();
		this.f_77315_ = (int) Math.floor(mob.m_20205_() + 1.0F);
		this.f_77316_ = (int) Math.floor(mob.m_20206_() + 1.0F);
		this.f_77317_ = (int) Math.floor(mob.m_20205_() + 1.0F);
	}

	/** done */
	public void m_6802_() {
		this.f_77312_ = null;
		this.f_77313_ = null;
	}

	/** getNode(BlockPos) */
	protected Node m_77349_(BlockPos pos) {
		return m_5676_(pos.m_123341_(), pos.m_123342_(), pos.m_123343_());
	}

	/** getNode: the search's one node for a position. */
	protected Node m_5676_(int x, int y, int z) {
		return f_77314_.computeIfAbsent(Node.m_77295_(x, y, z), k -> new Node(x, y, z));
	}

	/** getStart */
	public abstract Node m_7171_();

	/** getGoal */
	public abstract Target m_7568_(double x, double y, double z);

	/** getNeighbors: fills the array and returns how many there are. */
	public abstract int m_6065_(Node[] neighbors, Node node);

	/** getBlockPathType */
	public abstract BlockPathTypes m_8086_(BlockGetter level, int x, int y, int z);

	/** setCanPassDoors */
	public void m_77351_(boolean can) { this.f_77318_ = can; }

	/** setCanOpenDoors */
	public void m_77355_(boolean can) { this.f_77319_ = can; }

	/** setCanFloat */
	public void m_77358_(boolean can) { this.f_77320_ = can; }

	/** canFloat */
	public boolean m_77362_() { return f_77320_; }
}
