// Stand-in for net.minecraft.world.entity.Entity: position, motion with block collision, riding, fire, names, NBT.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundAddEntityPacket;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.FluidTags;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.CampfireBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

public abstract class Entity {
	private static final AtomicInteger ENTITY_COUNTER = new AtomicInteger();

	private final EntityType<?> type;
	private Level level;
	private int id = ENTITY_COUNTER.incrementAndGet();
	protected UUID uuid;
	/** random */
	protected final RandomSource f_19796_ = RandomSource.m_216327_();
	/** entityData */
	protected final SynchedEntityData f_19804_;
	/** tickCount */
	public int f_19797_;
	/** tickCount (mapped name; kept equal to f_19797_) */
	public int tickCount;
	/** noPhysics */
	public boolean f_19794_;
	/** invulnerableTime */
	public int f_19802_;
	/** fallDistance */
	public float f_19789_;
	/** horizontalCollision */
	public boolean f_19862_;
	/** verticalCollision */
	public boolean f_19863_;
	/** xo, yo, zo */
	public double f_19854_, f_19855_, f_19856_;
	/** yRotO, xRotO */
	public float f_19859_, f_19860_;

	private double x, y, z;
	private Vec3 position = Vec3.f_82478_;
	private BlockPos blockPosition = BlockPos.f_121853_;
	private Vec3 deltaMovement = Vec3.f_82478_;
	private float yRot, xRot;
	private AABB bb;
	private EntityDimensions dimensions;
	private float eyeHeight;
	private Pose pose = Pose.STANDING;
	private boolean onGround;
	private boolean shiftKeyDown;
	private boolean noGravity;
	private boolean invulnerable;
	private int remainingFireTicks;
	private boolean wasTouchingWater;
	private boolean inLava;
	private double waterHeight, lavaHeight;
	@Nullable private Component customName;
	private boolean customNameVisible;
	@Nullable private CompoundTag persistentData;
	@Nullable private RemovalReason removalReason;
	@Nullable private Entity vehicle;
	private final List<Entity> passengers = new ArrayList<>();
	private float maxUpStep;

	public Entity(EntityType<?> type, Level level) {
		this.type = type;
		this.level = level;
		this.uuid = new UUID(f_19796_.m_188505_(), f_19796_.m_188505_());
		this.dimensions = type.m_20680_();
		this.f_19804_ = new SynchedEntityData(this);
		this.m_8097_();
		this.m_6034_(0, 0, 0);
		this.eyeHeight = this.m_6380_(Pose.STANDING, this.dimensions);
	}

	// ---- identity ----

	/** getType */
	public EntityType<?> m_6095_() { return type; }

	/** getId */
	public int m_19879_() { return id; }

	/** getUUID */
	public UUID m_20148_() { return uuid; }

	/** level */
	public Level m_9236_() { return level; }

	/** level (mapped) */
	public Level level() { return level; }

	/** getRandom */
	public RandomSource m_217043_() { return f_19796_; }

	/** getEncodeId: the registry id of the type, or null when it is not saved. */
	@Nullable
	public String m_20078_() {
		ResourceLocation key = EntityType.m_20613_(type);
		return type.m_20584_() && key != null ? key.toString() : null;
	}

	/** Forge: extra data that mods keep on an entity, saved with it. */
	public CompoundTag getPersistentData() {
		if (persistentData == null) persistentData = new CompoundTag();
		return persistentData;
	}

	/** damageSources */
	public DamageSources m_269291_() { return level.m_269111_(); }

	// ---- synched data ----

	/** defineSynchedData */
	protected abstract void m_8097_();

	/** onSyncedDataUpdated */
	public void m_7350_(EntityDataAccessor<?> key) {}

	// ---- position and rotation ----

	/** getX */
	public double m_20185_() { return x; }

	/** getY */
	public double m_20186_() { return y; }

	/** getZ */
	public double m_20189_() { return z; }

	/** getY(scale): a height within the box. */
	public double m_20227_(double scale) { return y + dimensions.f_20378_ * scale; }

	/** getEyeY */
	public double m_20188_() { return y + eyeHeight; }

	/** getEyeHeight */
	public float m_20192_() { return eyeHeight; }

	/** getStandingEyeHeight */
	protected float m_6380_(Pose pose, EntityDimensions dims) { return dims.f_20378_ * 0.85F; }

	/** getEyePosition */
	public Vec3 m_146892_() { return new Vec3(x, y + eyeHeight, z); }

	/** position */
	public Vec3 m_20182_() { return position; }

	/** blockPosition */
	public BlockPos m_20183_() { return blockPosition; }

	public BlockPos blockPosition() { return blockPosition; }

	/** getBlockX */
	public int m_146903_() { return blockPosition.m_123341_(); }

	/** getBlockY */
	public int m_146904_() { return blockPosition.m_123342_(); }

	/** getBlockZ */
	public int m_146907_() { return blockPosition.m_123343_(); }

	/** getBlockPosBelowThatAffectsMyMovement */
	public BlockPos m_20099_() { return BlockPos.m_274561_(x, bb.f_82289_ - 0.5, z); }

	/** setPos */
	public void m_6034_(double x, double y, double z) {
		m_20343_(x, y, z);
		m_20011_(dimensions.m_20384_(x, y, z));
	}

	/** setPosRaw */
	public final void m_20343_(double x, double y, double z) {
		if (this.x != x || this.y != y || this.z != z || position == Vec3.f_82478_) {
			this.x = x;
			this.y = y;
			this.z = z;
			this.position = new Vec3(x, y, z);
			this.blockPosition = BlockPos.m_274561_(x, y, z);
		}
	}

	/** moveTo(x, y, z, yRot, xRot) */
	public void m_7678_(double x, double y, double z, float yRot, float xRot) {
		m_146922_(yRot);
		m_146926_(xRot);
		m_6034_(x, y, z);
		f_19854_ = x;
		f_19855_ = y;
		f_19856_ = z;
	}

	/** moveTo(x, y, z) */
	public void m_6027_(double x, double y, double z) { m_6021_(x, y, z); }

	/** teleportTo */
	public void m_6021_(double x, double y, double z) {
		m_7678_(x, y, z, yRot, xRot);
		f_19789_ = 0;
		for (Entity p : passengers) m_7332_(p);
	}

	/** getYRot */
	public float m_146908_() { return yRot; }

	/** setYRot */
	public void m_146922_(float yRot) { if (Float.isFinite(yRot)) this.yRot = yRot; }

	/** getXRot */
	public float m_146909_() { return xRot; }

	/** setXRot */
	public void m_146926_(float xRot) { if (Float.isFinite(xRot)) this.xRot = Math.max(-90F, Math.min(90F, xRot)); }

	/** setYHeadRot */
	public void m_5616_(float rot) {}

	/** getLookAngle */
	public Vec3 m_20154_() { return m_20171_(xRot, yRot); }

	/** calculateViewVector */
	protected final Vec3 m_20171_(float xRot, float yRot) {
		double pitch = Math.toRadians(xRot), yaw = Math.toRadians(yRot);
		double horizontal = Math.cos(pitch);
		return new Vec3(-Math.sin(yaw) * horizontal, -Math.sin(pitch), Math.cos(yaw) * horizontal);
	}

	/** getDirection: the horizontal facing. */
	public Direction m_6350_() { return Direction.m_122364_(yRot); }

	/** distanceTo */
	public float m_20270_(Entity e) {
		return (float) Math.sqrt(m_20280_(e));
	}

	/** distanceToSqr(Entity) */
	public double m_20280_(Entity e) { return m_20275_(e.x, e.y, e.z); }

	/** distanceToSqr(Vec3) */
	public double m_20238_(Vec3 v) { return m_20275_(v.f_82479_, v.f_82480_, v.f_82481_); }

	/** distanceToSqr(x, y, z) */
	public double m_20275_(double x, double y, double z) {
		double dx = this.x - x, dy = this.y - y, dz = this.z - z;
		return dx * dx + dy * dy + dz * dz;
	}

	// ---- size ----

	/** getBoundingBox */
	public final AABB m_20191_() { return bb; }

	/** setBoundingBox */
	public final void m_20011_(AABB bb) { this.bb = bb; }

	/** getDimensions */
	public EntityDimensions m_6972_(Pose pose) { return type.m_20680_(); }

	/** refreshDimensions */
	public void m_6210_() {
		EntityDimensions dims = m_6972_(pose);
		this.dimensions = dims;
		this.eyeHeight = m_6380_(pose, dims);
		m_20011_(dims.m_20384_(x, y, z));
	}

	/** getBbWidth */
	public float m_20205_() { return dimensions.f_20377_; }

	/** getBbHeight */
	public float m_20206_() { return dimensions.f_20378_; }

	/** getNameTagOffsetY */
	public float m_278726_() { return m_20206_() + 0.5F; }

	/** getPickRadius */
	public float m_6143_() { return 0.0F; }

	/** getPose */
	public Pose m_20089_() { return pose; }

	/** setPose */
	public void m_20124_(Pose pose) {
		this.pose = pose;
		m_6210_();
	}

	/** maxUpStep */
	public float m_274421_() { return maxUpStep; }

	/** setMaxUpStep */
	public void m_274367_(float step) { this.maxUpStep = step; }

	// ---- motion ----

	/** getDeltaMovement */
	public Vec3 m_20184_() { return deltaMovement; }

	/** setDeltaMovement */
	public void m_20256_(Vec3 v) { this.deltaMovement = v; }

	/** setDeltaMovement(x, y, z) */
	public void m_20334_(double x, double y, double z) { m_20256_(new Vec3(x, y, z)); }

	/** onGround */
	public boolean m_20096_() { return onGround; }

	/** isNoGravity */
	public boolean m_20068_() { return noGravity; }

	/** setNoGravity */
	public void m_20242_(boolean noGravity) { this.noGravity = noGravity; }

	/** moveRelative: accelerates along the input, turned to the facing. */
	public void m_19920_(float amount, Vec3 input) {
		double len = input.m_82556_();
		if (len < 1.0E-7) return;
		Vec3 v = (len > 1.0 ? input.m_82541_() : input).m_82490_(amount);
		double sin = Math.sin(Math.toRadians(yRot)), cos = Math.cos(Math.toRadians(yRot));
		m_20334_(deltaMovement.f_82479_ + v.f_82479_ * cos - v.f_82481_ * sin, deltaMovement.f_82480_ + v.f_82480_,
				deltaMovement.f_82481_ + v.f_82481_ * cos + v.f_82479_ * sin);
	}

	/** move: moves by the offset as far as the blocks let it, stepping up low edges. */
	public void m_6478_(MoverType type, Vec3 delta) {
		if (f_19794_) {
			m_6034_(x + delta.f_82479_, y + delta.f_82480_, z + delta.f_82481_);
			return;
		}
		// MoverType is ignored, and moves meet only block boxes; the game also backs a sneaking
		// player off ledges, slows moves inside blocks such as cobwebs, and collides with entity
		// shapes and the world border.
		double dx = delta.f_82479_, dy = delta.f_82480_, dz = delta.f_82481_;
		AABB box = bb;
		List<AABB> walls = collisions(expand(box, dx, dy, dz));
		double[] moved = clip(walls, box, dx, dy, dz);
		boolean blockedH = moved[0] != dx || moved[2] != dz;
		boolean falling = dy < 0 && moved[1] != dy;
		if (maxUpStep > 0 && blockedH && (onGround || falling)) {
			List<AABB> stepWalls = collisions(expand(box, dx, maxUpStep, dz));
			double[] up = clip(stepWalls, box, 0, maxUpStep, 0);
			AABB raised = offset(box, 0, up[1], 0);
			double[] across = clip(stepWalls, raised, dx, 0, dz);
			AABB shifted = offset(raised, across[0], 0, across[2]);
			double[] down = clip(collisions(expand(shifted, 0, -up[1] + Math.min(0, dy), 0)), shifted, 0, -up[1] + Math.min(0, dy), 0);
			if (across[0] * across[0] + across[2] * across[2] > moved[0] * moved[0] + moved[2] * moved[2] + 1.0E-7) {
				moved = new double[] {across[0], up[1] + down[1], across[2]};
			}
		}
		m_20011_(offset(box, moved[0], moved[1], moved[2]));
		m_20343_((bb.f_82288_ + bb.f_82291_) / 2.0, bb.f_82289_, (bb.f_82290_ + bb.f_82293_) / 2.0);
		boolean hitX = moved[0] != dx, hitZ = moved[2] != dz;
		f_19862_ = hitX || hitZ;
		f_19863_ = moved[1] != dy;
		onGround = f_19863_ && dy < 0;
		if (onGround) {
			// Fall damage is called straight away with a multiplier of 1; the game routes it
			// through the block landed on, so blocks such as hay bales that soften a fall change
			// nothing here.
			if (f_19789_ > 0) m_142535_(f_19789_, 1.0F, m_269291_().fall());
			f_19789_ = 0;
		} else if (moved[1] < 0) {
			f_19789_ -= (float) moved[1];
		}
		if (hitX || hitZ || f_19863_) {
			m_20334_(hitX ? 0 : deltaMovement.f_82479_, f_19863_ ? 0 : deltaMovement.f_82480_, hitZ ? 0 : deltaMovement.f_82481_);
		}
	}

	/** causeFallDamage: plain entities take none. */
	public boolean m_142535_(float distance, float multiplier, DamageSource source) { return false; }

	private static AABB expand(AABB b, double dx, double dy, double dz) {
		return new AABB(Math.min(b.f_82288_, b.f_82288_ + dx), Math.min(b.f_82289_, b.f_82289_ + dy), Math.min(b.f_82290_, b.f_82290_ + dz),
				Math.max(b.f_82291_, b.f_82291_ + dx), Math.max(b.f_82292_, b.f_82292_ + dy), Math.max(b.f_82293_, b.f_82293_ + dz));
	}

	private static AABB offset(AABB b, double dx, double dy, double dz) {
		return new AABB(b.f_82288_ + dx, b.f_82289_ + dy, b.f_82290_ + dz, b.f_82291_ + dx, b.f_82292_ + dy, b.f_82293_ + dz);
	}

	/** The collision boxes of the blocks in an area. */
	protected List<AABB> collisions(AABB area) {
		List<AABB> out = new ArrayList<>();
		int x0 = (int) Math.floor(area.f_82288_ - 1.0E-7), x1 = (int) Math.floor(area.f_82291_ + 1.0E-7);
		int y0 = (int) Math.floor(area.f_82289_ - 1.0E-7) - 1, y1 = (int) Math.floor(area.f_82292_ + 1.0E-7);
		int z0 = (int) Math.floor(area.f_82290_ - 1.0E-7), z1 = (int) Math.floor(area.f_82293_ + 1.0E-7);
		for (int bx = x0; bx <= x1; bx++) {
			for (int by = y0; by <= y1; by++) {
				for (int bz = z0; bz <= z1; bz++) {
					BlockPos p = new BlockPos(bx, by, bz);
					VoxelShape shape = level.m_8055_(p).m_60812_(level, p);
					if (shape.m_83281_()) continue;
					for (AABB a : shape.m_83299_()) out.add(offset(a, bx, by, bz));
				}
			}
		}
		return out;
	}

	/** Whether the box overlaps any block's collision box. */
	public boolean collidesAt(AABB box) {
		AABB shrunk = new AABB(box.f_82288_ + 1.0E-7, box.f_82289_ + 1.0E-7, box.f_82290_ + 1.0E-7, box.f_82291_ - 1.0E-7, box.f_82292_ - 1.0E-7, box.f_82293_ - 1.0E-7);
		for (AABB a : collisions(shrunk)) if (overlaps(a, shrunk)) return true;
		return false;
	}

	/** isFree: the box moved by the offset touches no block. */
	public boolean isFree(double dx, double dy, double dz) {
		// The game's version also fails when the moved box holds any liquid or meets entity
		// collision shapes; this one checks block boxes only.
		return !collidesAt(offset(bb, dx, dy, dz));
	}

	private static boolean overlaps(AABB a, AABB b) {
		return a.f_82288_ < b.f_82291_ && a.f_82291_ > b.f_82288_ && a.f_82289_ < b.f_82292_ && a.f_82292_ > b.f_82289_
				&& a.f_82290_ < b.f_82293_ && a.f_82293_ > b.f_82290_;
	}

	/** Clips a move against the boxes: Y first, then the larger horizontal axis. */
	private static double[] clip(List<AABB> walls, AABB box, double dx, double dy, double dz) {
		AABB b = box;
		if (dy != 0) {
			dy = clipAxis(walls, b, dy, 1);
			b = offset(b, 0, dy, 0);
		}
		boolean xFirst = Math.abs(dx) >= Math.abs(dz);
		if (xFirst && dx != 0) {
			dx = clipAxis(walls, b, dx, 0);
			b = offset(b, dx, 0, 0);
		}
		if (dz != 0) {
			dz = clipAxis(walls, b, dz, 2);
			b = offset(b, 0, 0, dz);
		}
		if (!xFirst && dx != 0) dx = clipAxis(walls, b, dx, 0);
		return new double[] {dx, dy, dz};
	}

	private static double clipAxis(List<AABB> walls, AABB b, double d, int axis) {
		double eps = 1.0E-7;
		for (AABB w : walls) {
			if (axis != 0 && (w.f_82291_ <= b.f_82288_ + eps || w.f_82288_ >= b.f_82291_ - eps)) continue;
			if (axis != 1 && (w.f_82292_ <= b.f_82289_ + eps || w.f_82289_ >= b.f_82292_ - eps)) continue;
			if (axis != 2 && (w.f_82293_ <= b.f_82290_ + eps || w.f_82290_ >= b.f_82293_ - eps)) continue;
			double bMin = axis == 0 ? b.f_82288_ : axis == 1 ? b.f_82289_ : b.f_82290_;
			double bMax = axis == 0 ? b.f_82291_ : axis == 1 ? b.f_82292_ : b.f_82293_;
			double wMin = axis == 0 ? w.f_82288_ : axis == 1 ? w.f_82289_ : w.f_82290_;
			double wMax = axis == 0 ? w.f_82291_ : axis == 1 ? w.f_82292_ : w.f_82293_;
			if (d > 0 && wMin >= bMax - eps) d = Math.min(d, wMin - bMax);
			else if (d < 0 && wMax <= bMin + eps) d = Math.max(d, wMax - bMin);
		}
		return Math.abs(d) < eps ? 0 : d;
	}

	// ---- ticking ----

	/** tick */
	public void m_8119_() {
		m_6075_();
	}

	/** baseTick: ages the entity and handles riding, fluids and fire. */
	public void m_6075_() {
		f_19797_++;
		tickCount = f_19797_;
		f_19854_ = x;
		f_19855_ = y;
		f_19856_ = z;
		f_19859_ = yRot;
		f_19860_ = xRot;
		if (f_19802_ > 0) f_19802_--;
		if (vehicle != null && vehicle.m_213877_()) m_8127_();
		if (vehicle != null) vehicle.m_7332_(this);
		updateFluids();
		if (level.f_46443_) return;
		boolean hot = false;
		for (BlockPos p : BlockPos.m_121940_(BlockPos.m_274561_(bb.f_82288_ + 0.001, bb.f_82289_ + 0.001, bb.f_82290_ + 0.001),
				BlockPos.m_274561_(bb.f_82291_ - 0.001, bb.f_82292_ - 0.001, bb.f_82293_ - 0.001))) {
			BlockState st = level.m_8055_(p);
			if (st.m_204336_(BlockTags.f_13076_)) {
				hot = true;
				if (!m_5825_()) {
					if (remainingFireTicks < 160) m_20254_(8);
					m_6469_(m_269291_().inFire(), 1.0F);
				}
			} else if (st.m_60734_() instanceof CampfireBlock && st.m_61143_(CampfireBlock.f_51227_) && this instanceof LivingEntity && !m_5825_()) {
				hot = true;
				m_6469_(m_269291_().inFire(), 1.0F);
			}
		}
		if (inLava) {
			hot = true;
			if (!m_5825_()) {
				m_20254_(15);
				m_6469_(m_269291_().lava(), 4.0F);
			}
			f_19789_ *= 0.5F;
		}
		if (wasTouchingWater || isInRain()) remainingFireTicks = 0;
		if (remainingFireTicks > 0) {
			if (m_5825_()) {
				remainingFireTicks = Math.max(0, remainingFireTicks - 4);
			} else {
				// Burning skips its damage here whenever a hot block or lava was touched this
				// tick; the game skips it only in lava.
				if (remainingFireTicks % 20 == 0 && !hot) m_6469_(m_269291_().onFire(), 1.0F);
				remainingFireTicks--;
			}
		}
		if (y < level.m_141937_() - 64) m_6088_();
	}

	/** onBelowWorld */
	protected void m_6088_() { m_146870_(); }

	/** The box is in a fluid while it reaches into it up to the surface, the top of the fluid's (still, full) block. */
	private void updateFluids() {
		// Every water or lava block counts as a full block and currents never push the entity,
		// while the game measures each fluid state's own height and adds the flow to the motion.
		double water = 0, lava = 0;
		for (BlockPos p : BlockPos.m_121940_(BlockPos.m_274561_(bb.f_82288_ + 0.001, bb.f_82289_ + 0.001, bb.f_82290_ + 0.001),
				BlockPos.m_274561_(bb.f_82291_ - 0.001, bb.f_82292_ - 0.001, bb.f_82293_ - 0.001))) {
			FluidState f = level.m_6425_(p);
			double depth = p.m_123342_() + 1 - bb.f_82289_;
			if (f.m_205070_(FluidTags.f_13131_)) water = Math.max(water, depth);
			else if (f.m_205070_(FluidTags.f_13132_)) lava = Math.max(lava, depth);
		}
		if (water > 0) f_19789_ = 0;
		wasTouchingWater = water > 0;
		inLava = lava > 0;
		waterHeight = water;
		lavaHeight = lava;
	}

	/** getFluidHeight: how deep the box reaches below the surface of water or lava (0 out of it). */
	public double m_204036_(TagKey<Fluid> tag) { return tag == FluidTags.f_13131_ ? waterHeight : lavaHeight; }

	private boolean isInRain() {
		return level.m_46471_() && level.m_45527_(blockPosition) && level.m_45527_(BlockPos.m_274561_(x, bb.f_82292_, z));
	}

	/** isInWater */
	public boolean m_20069_() { return wasTouchingWater; }

	/** isInWaterOrRain */
	public boolean m_20071_() { return wasTouchingWater || isInRain(); }

	/** isInLava */
	public boolean m_20077_() { return inLava; }

	/** isUnderWater: the eyes are in water. */
	public boolean m_5842_() {
		// Any water block at eye level counts, whatever its height; the game compares the eyes
		// against the fluid's surface and caches the result at the start of the tick.
		return level.m_6425_(BlockPos.m_274561_(x, m_20188_(), z)).m_205070_(FluidTags.f_13131_);
	}

	/** isInWall: the eyes are inside a suffocating block. */
	public boolean m_5830_() {
		if (f_19794_) return false;
		float w = dimensions.f_20377_ * 0.8F;
		AABB eyes = new AABB(x - w / 2, m_20188_() - 0.05, z - w / 2, x + w / 2, m_20188_() + 0.05, z + w / 2);
		for (BlockPos p : BlockPos.m_121940_(BlockPos.m_274561_(eyes.f_82288_, eyes.f_82289_, eyes.f_82290_),
				BlockPos.m_274561_(eyes.f_82291_, eyes.f_82292_, eyes.f_82293_))) {
			BlockState st = level.m_8055_(p);
			if (!st.m_60795_() && st.m_60828_(level, p)) {
				VoxelShape shape = st.m_60812_(level, p);
				for (AABB a : shape.m_83299_()) if (overlaps(offset(a, p.m_123341_(), p.m_123342_(), p.m_123343_()), eyes)) return true;
			}
		}
		return false;
	}

	// ---- fire ----

	/** isOnFire */
	public boolean m_6060_() { return remainingFireTicks > 0 && !m_5825_(); }

	/** setSecondsOnFire */
	public void m_20254_(int seconds) {
		// The game first lowers the ticks for a living entity by its fire protection; here 5
		// seconds always gives at least 100 ticks.
		remainingFireTicks = Math.max(remainingFireTicks, seconds * 20);
	}

	/** clearFire */
	public void m_20095_() { remainingFireTicks = 0; }

	/** fireImmune */
	public boolean m_5825_() { return type.m_20672_(); }

	// ---- damage and life ----

	/** hurt: plain entities only check invulnerability. */
	public boolean m_6469_(DamageSource source, float amount) {
		return false;
	}

	/** isInvulnerableTo */
	public boolean m_6673_(DamageSource source) {
		// Unlike the game, a creative-mode player cannot hurt an invulnerable entity here unless
		// the source bypasses invulnerability.
		return removalReason != null
				|| invulnerable && !source.m_269533_(net.minecraft.tags.DamageTypeTags.f_268738_)
				|| source.m_269533_(net.minecraft.tags.DamageTypeTags.f_268745_) && m_5825_();
	}

	/** setInvulnerable */
	public void m_20331_(boolean invulnerable) { this.invulnerable = invulnerable; }

	/** isAlive */
	public boolean m_6084_() { return removalReason == null; }

	public final boolean isAlive() { return m_6084_(); }

	/** isRemoved */
	public boolean m_213877_() { return removalReason != null; }

	/** kill */
	public void m_6074_() { m_142687_(RemovalReason.KILLED); }

	/** discard */
	public void m_146870_() { m_142687_(RemovalReason.DISCARDED); }

	/** remove: marks the entity removed; the level drops it. */
	public void m_142687_(RemovalReason reason) {
		if (removalReason == null) removalReason = reason;
		m_20153_();
		// The game dismounts the entity only for reasons that destroy it, such as killed or
		// discarded, and tells the level; here any reason dismounts it.
		if (vehicle != null) m_8127_();
	}

	/** Forge: called when the level takes the entity in. */
	public void onAddedToWorld() {}

	/** Forge: called when the level lets the entity go. */
	public void onRemovedFromWorld() {}

	/** shouldBeSaved */
	public boolean m_142391_() { return removalReason == null || removalReason.m_146966_(); }

	// ---- interaction ----

	/** isPickable */
	public boolean m_6087_() { return false; }

	/** isPushable */
	public boolean m_6094_() { return false; }

	/** skipAttackInteraction */
	public boolean m_7313_(Entity attacker) { return false; }

	/** interact */
	public InteractionResult m_6096_(Player player, InteractionHand hand) { return InteractionResult.PASS; }

	/** playerTouch */
	public void m_6123_(Player player) {}

	/** isShiftKeyDown */
	public boolean m_6144_() { return shiftKeyDown; }

	public boolean isShiftKeyDown() { return m_6144_(); }

	/** setShiftKeyDown */
	public void m_20260_(boolean down) {
		this.shiftKeyDown = down;
		// The game's setter only sets a flag and works out the pose elsewhere; here it flips
		// standing and crouching directly, which resizes the box.
		if (pose == Pose.STANDING || pose == Pose.CROUCHING) m_20124_(down ? Pose.CROUCHING : Pose.STANDING);
	}

	/** hasPermissions: plain entities have none. */
	public boolean m_20310_(int level) { return false; }

	/** isCurrentlyGlowing */
	public boolean m_142038_() { return false; }

	/** isSpectator */
	public boolean m_5833_() { return false; }

	/** getSoundSource */
	public SoundSource m_5720_() { return SoundSource.NEUTRAL; }

	/** playSound: sounds are inert. */
	public void m_5496_(SoundEvent sound, float volume, float pitch) {}

	/** getLightLevelDependentMagicValue: the light at the entity, 0..1. */
	public float m_213856_() {
		// Light maps linearly here; the game runs it through the dimension's brightness curve, so
		// level 8 gives about 0.53 here but about 0.22 in the overworld.
		return level.m_46803_(BlockPos.m_274561_(x, m_20188_(), z)) / 15.0F;
	}

	/** getAddEntityPacket */
	public Packet<ClientGamePacketListener> m_5654_() { return new ClientboundAddEntityPacket(this); }

	/** spawnAtLocation(ItemStack) */
	@Nullable
	public ItemEntity m_19983_(ItemStack stack) { return m_5552_(stack, 0.0F); }

	/** spawnAtLocation(ItemLike) */
	@Nullable
	public ItemEntity m_19998_(ItemLike item) { return m_19983_(new ItemStack(item)); }

	/** spawnAtLocation(ItemStack, yOffset) */
	@Nullable
	public ItemEntity m_5552_(ItemStack stack, float yOffset) {
		if (stack.m_41619_() || level.f_46443_) return null;
		ItemEntity e = new ItemEntity(level, x, y + yOffset, z, stack);
		e.m_32060_();
		// Forge's drop capture is skipped; the item always goes straight into the level.
		level.m_7967_(e);
		return e;
	}

	// ---- names ----

	/** getName: the custom name, else the type's name. */
	public Component m_7755_() {
		return customName != null ? customName : m_6095_().m_20676_();
	}

	/** getDisplayName */
	public Component m_5446_() { return m_7755_(); }

	/** getCustomName */
	@Nullable
	public Component m_7770_() { return customName; }

	/** setCustomName */
	public void m_6593_(@Nullable Component name) { this.customName = name; }

	/** hasCustomName */
	public boolean m_8077_() { return customName != null; }

	/** setCustomNameVisible */
	public void m_20340_(boolean visible) { this.customNameVisible = visible; }

	/** sendSystemMessage: plain entities don't listen. */
	public void m_213846_(Component message) {}

	public void sendSystemMessage(Component message) { m_213846_(message); }

	// ---- riding ----

	/** isPassenger */
	public boolean m_20159_() { return vehicle != null; }

	/** getVehicle */
	@Nullable
	public Entity m_20202_() { return vehicle; }

	/** getRootVehicle */
	public Entity m_20201_() {
		Entity e = this;
		while (e.vehicle != null) e = e.vehicle;
		return e;
	}

	/** getPassengers */
	public List<Entity> m_20197_() { return List.copyOf(passengers); }

	/** getFirstPassenger */
	@Nullable
	public Entity m_146895_() { return passengers.isEmpty() ? null : passengers.get(0); }

	/** hasPassenger */
	public boolean m_20363_(Entity e) { return passengers.contains(e); }

	/** startRiding: mounts the vehicle when it takes this entity. */
	public boolean m_7998_(Entity vehicle, boolean force) {
		if (vehicle == this.vehicle) return false;
		for (Entity v = vehicle; v != null; v = v.vehicle) if (v == this) return false;
		// Without force, the game also refuses a rider that is sneaking or still in its boarding
		// cooldown; here only the vehicle decides.
		if (!force && !vehicle.m_7310_(this)) return false;
		if (m_20159_()) m_8127_();
		m_20124_(Pose.STANDING);
		this.vehicle = vehicle;
		vehicle.passengers.add(this);
		vehicle.m_7332_(this);
		return true;
	}

	/** canAddPassenger */
	protected boolean m_7310_(Entity passenger) { return passengers.isEmpty(); }

	/** stopRiding */
	public void m_8127_() { m_6038_(); }

	/** removeVehicle */
	public void m_6038_() {
		if (vehicle == null) return;
		Entity old = vehicle;
		vehicle = null;
		old.passengers.remove(this);
		// The game's plain entity stays where it is when it leaves a vehicle, and only living
		// entities move to the dismount spot; here every entity is moved.
		Vec3 out = old.m_7688_(this);
		m_6021_(out.f_82479_, out.f_82480_, out.f_82481_);
	}

	/** ejectPassengers */
	public void m_20153_() {
		for (Entity p : List.copyOf(passengers)) p.m_8127_();
	}

	/** getDismountLocationForPassenger: a free spot by this entity for a rider to stand. */
	public Vec3 m_7688_(Entity passenger) {
		// The game's plain entity returns the point on top of its box; this stub first looks for a
		// free spot around the block.
		Vec3 spot = passenger.freeSpotNear(m_20183_());
		return spot != null ? spot : new Vec3(x, bb.f_82292_, z);
	}

	/** A spot beside the block (the block itself last, then one higher) where this entity stands without touching blocks. */
	@Nullable
	protected Vec3 freeSpotNear(BlockPos base) {
		int[][] offsets = {{1, 0}, {-1, 0}, {0, 1}, {0, -1}, {1, 1}, {-1, -1}, {1, -1}, {-1, 1}, {0, 0}};
		float w = m_20205_() / 2, h = m_20206_();
		for (int dy = 0; dy <= 1; dy++) {
			for (int[] o : offsets) {
				BlockPos p = base.m_7918_(o[0], dy, o[1]);
				VoxelShape shape = level.m_8055_(p).m_60812_(level, p);
				double px = p.m_123341_() + 0.5, py = p.m_123342_() + (shape.m_83281_() ? 0 : shape.m_83297_(Direction.Axis.Y));
				double pz = p.m_123343_() + 0.5;
				if (!collidesAt(new AABB(px - w, py, pz - w, px + w, py + h, pz + w))) return new Vec3(px, py, pz);
			}
		}
		return null;
	}

	/** positionRider: puts a passenger on this entity. */
	public void m_7332_(Entity passenger) {
		if (!m_20363_(passenger)) return;
		passenger.m_6034_(x, y + m_6048_() + passenger.m_6049_(), z);
		passenger.m_20256_(Vec3.f_82478_);
		passenger.f_19789_ = 0;
	}

	/** getControllingPassenger */
	@Nullable
	public LivingEntity m_6688_() { return null; }

	/** getPassengersRidingOffset */
	public double m_6048_() { return dimensions.f_20378_ * 0.75; }

	/** getMyRidingOffset */
	public double m_6049_() { return 0.0; }

	// ---- saving ----

	/** addAdditionalSaveData */
	protected abstract void m_7380_(CompoundTag tag);

	/** readAdditionalSaveData */
	protected abstract void m_7378_(CompoundTag tag);

	/** save: writes the id and the data; false when the entity is not to be saved. */
	public boolean m_20223_(CompoundTag tag) {
		String id = m_20078_();
		// Unlike the game, a passenger is saved here on its own and riders are not written into
		// their vehicle's data.
		if (id == null || !m_142391_()) return false;
		tag.m_128359_("id", id);
		m_20240_(tag);
		return true;
	}

	/** saveWithoutId */
	public CompoundTag m_20240_(CompoundTag tag) {
		// Position and motion go under separate long keys holding the raw double bits; the game
		// writes Pos, Motion and Rotation as lists, so tags from real saves don't load here.
		putDouble(tag, "X", x);
		putDouble(tag, "Y", y);
		putDouble(tag, "Z", z);
		putDouble(tag, "MotionX", deltaMovement.f_82479_);
		putDouble(tag, "MotionY", deltaMovement.f_82480_);
		putDouble(tag, "MotionZ", deltaMovement.f_82481_);
		tag.m_128350_("Yaw", yRot);
		tag.m_128350_("Pitch", xRot);
		tag.m_128350_("FallDistance", f_19789_);
		tag.m_128405_("Fire", remainingFireTicks);
		tag.m_128379_("OnGround", onGround);
		tag.m_128379_("Invulnerable", invulnerable);
		tag.m_128362_("UUID", uuid);
		if (customName != null) tag.m_128359_("CustomName", Component.Serializer.m_130703_(customName));
		if (customNameVisible) tag.m_128379_("CustomNameVisible", true);
		if (noGravity) tag.m_128379_("NoGravity", true);
		if (persistentData != null) tag.m_128365_("ForgeData", persistentData.m_6426_());
		m_7380_(tag);
		return tag;
	}

	/** load */
	public void m_20258_(CompoundTag tag) {
		m_7678_(getDouble(tag, "X"), getDouble(tag, "Y"), getDouble(tag, "Z"), tag.m_128457_("Yaw"), tag.m_128457_("Pitch"));
		m_20334_(getDouble(tag, "MotionX"), getDouble(tag, "MotionY"), getDouble(tag, "MotionZ"));
		f_19789_ = tag.m_128457_("FallDistance");
		remainingFireTicks = tag.m_128451_("Fire");
		onGround = tag.m_128471_("OnGround");
		invulnerable = tag.m_128471_("Invulnerable");
		if (tag.m_128403_("UUID")) uuid = tag.m_128342_("UUID");
		customName = tag.m_128441_("CustomName") ? Component.Serializer.m_130701_(tag.m_128461_("CustomName")) : null;
		customNameVisible = tag.m_128471_("CustomNameVisible");
		noGravity = tag.m_128471_("NoGravity");
		if (tag.m_128441_("ForgeData")) persistentData = tag.m_128469_("ForgeData");
		m_7378_(tag);
	}

	private static void putDouble(CompoundTag tag, String key, double v) {
		tag.m_128356_(key, Double.doubleToRawLongBits(v));
	}

	private static double getDouble(CompoundTag tag, String key) {
		return Double.longBitsToDouble(tag.m_128454_(key));
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + "['" + m_7755_().getString() + "'/" + id + ", x=" + String.format("%.2f", x)
				+ ", y=" + String.format("%.2f", y) + ", z=" + String.format("%.2f", z) + "]";
	}

	/** Why an entity left the level. */
	public enum RemovalReason {
		KILLED(true, false), DISCARDED(true, false), UNLOADED_TO_CHUNK(false, true), UNLOADED_WITH_PLAYER(false, false), CHANGED_DIMENSION(false, false);

		private final boolean destroy;
		private final boolean save;

		RemovalReason(boolean destroy, boolean save) {
			this.destroy = destroy;
			this.save = save;
		}

		/** shouldSave */
		public boolean m_146966_() { return save; }
	}
}
