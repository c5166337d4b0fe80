// Stand-in for net.minecraft.world.entity.EntityType: a kind of entity with its factory and size; vanilla kinds register as minecraft:<id>.
package net.minecraft.world.entity;

import java.util.Optional;

import javax.annotation.Nullable;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.animal.Chicken;
import net.minecraft.world.entity.animal.Cow;
import net.minecraft.world.entity.animal.Pig;
import net.minecraft.world.entity.animal.Sheep;
import net.minecraft.world.entity.animal.Wolf;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.CaveSpider;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.monster.Husk;
import net.minecraft.world.entity.monster.Skeleton;
import net.minecraft.world.entity.monster.Spider;
import net.minecraft.world.entity.monster.Zoglin;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.monster.ZombifiedPiglin;
import net.minecraft.world.entity.monster.hoglin.Hoglin;
import net.minecraft.world.entity.monster.piglin.Piglin;
import net.minecraft.world.entity.monster.warden.Warden;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.entity.projectile.Snowball;
import net.minecraft.world.entity.projectile.SpectralArrow;
import net.minecraft.world.level.Level;

/**
 * Registers a set of vanilla entity kinds under the minecraft namespace as the class loads, each
 * built by the nested builder from a factory, a category and a size. Kinds can then be found again
 * by id, or by a saved tag's "id" string, which also loads the tag into the new entity. A kind
 * makes its entity through its factory. Kinds started without a factory, such as the player, give
 * null, so the tag route yields an empty result for them. The description key is worked out on
 * first use and cached; for example, "cave_spider" gives entity.minecraft.cave_spider. Unlike the
 * real class, this stub declares only a few kinds and keeps no client tracking range.
 */
public class EntityType<T extends Entity> {
	public static final EntityType<Player> PLAYER = vanilla("player", Builder.<Player>m_20710_(MobCategory.MISC).m_20698_().m_20716_().m_20699_(0.6F, 1.8F));
	public static final EntityType<ItemEntity> ITEM = vanilla("item", Builder.<ItemEntity>m_20704_(ItemEntity::new, MobCategory.MISC).m_20699_(0.25F, 0.25F));
	/** MARKER */
	public static final EntityType<Marker> f_147036_ = vanilla("marker", Builder.m_20704_(Marker::new, MobCategory.MISC).m_20699_(0.0F, 0.0F));
	public static final EntityType<Arrow> ARROW = vanilla("arrow", Builder.<Arrow>m_20704_(Arrow::new, MobCategory.MISC).m_20699_(0.5F, 0.5F));
	public static final EntityType<SpectralArrow> SPECTRAL_ARROW = vanilla("spectral_arrow", Builder.<SpectralArrow>m_20704_(SpectralArrow::new, MobCategory.MISC).m_20699_(0.5F, 0.5F));
	public static final EntityType<Snowball> SNOWBALL = vanilla("snowball", Builder.<Snowball>m_20704_(Snowball::new, MobCategory.MISC).m_20699_(0.25F, 0.25F));
	/** ZOMBIE */
	public static final EntityType<Zombie> f_20501_ = vanilla("zombie", Builder.<Zombie>m_20704_(Zombie::new, MobCategory.MONSTER).m_20699_(0.6F, 1.95F));
	/** HUSK */
	public static final EntityType<Husk> f_20458_ = vanilla("husk", Builder.<Husk>m_20704_(Husk::new, MobCategory.MONSTER).m_20699_(0.6F, 1.95F));
	public static final EntityType<Skeleton> SKELETON = vanilla("skeleton", Builder.<Skeleton>m_20704_(Skeleton::new, MobCategory.MONSTER).m_20699_(0.6F, 1.99F));
	public static final EntityType<Spider> SPIDER = vanilla("spider", Builder.<Spider>m_20704_(Spider::new, MobCategory.MONSTER).m_20699_(1.4F, 0.9F));
	public static final EntityType<CaveSpider> CAVE_SPIDER = vanilla("cave_spider", Builder.<CaveSpider>m_20704_(CaveSpider::new, MobCategory.MONSTER).m_20699_(0.7F, 0.5F));
	public static final EntityType<Creeper> CREEPER = vanilla("creeper", Builder.<Creeper>m_20704_(Creeper::new, MobCategory.MONSTER).m_20699_(0.6F, 1.7F));
	public static final EntityType<ZombifiedPiglin> ZOMBIFIED_PIGLIN = vanilla("zombified_piglin", Builder.<ZombifiedPiglin>m_20704_(ZombifiedPiglin::new, MobCategory.MONSTER).m_20719_().m_20699_(0.6F, 1.95F));
	public static final EntityType<Piglin> PIGLIN = vanilla("piglin", Builder.<Piglin>m_20704_(Piglin::new, MobCategory.MONSTER).m_20699_(0.6F, 1.95F));
	public static final EntityType<Hoglin> HOGLIN = vanilla("hoglin", Builder.<Hoglin>m_20704_(Hoglin::new, MobCategory.MONSTER).m_20699_(1.3965F, 1.4F));
	public static final EntityType<Zoglin> ZOGLIN = vanilla("zoglin", Builder.<Zoglin>m_20704_(Zoglin::new, MobCategory.MONSTER).m_20719_().m_20699_(1.3965F, 1.4F));
	public static final EntityType<Warden> WARDEN = vanilla("warden", Builder.<Warden>m_20704_(Warden::new, MobCategory.MONSTER).m_20719_().m_20699_(0.9F, 2.9F));
	public static final EntityType<Cow> COW = vanilla("cow", Builder.<Cow>m_20704_(Cow::new, MobCategory.CREATURE).m_20699_(0.9F, 1.4F));
	public static final EntityType<Pig> PIG = vanilla("pig", Builder.<Pig>m_20704_(Pig::new, MobCategory.CREATURE).m_20699_(0.9F, 0.9F));
	public static final EntityType<Sheep> SHEEP = vanilla("sheep", Builder.<Sheep>m_20704_(Sheep::new, MobCategory.CREATURE).m_20699_(0.9F, 1.3F));
	public static final EntityType<Chicken> CHICKEN = vanilla("chicken", Builder.<Chicken>m_20704_(Chicken::new, MobCategory.CREATURE).m_20699_(0.4F, 0.7F));
	public static final EntityType<Wolf> WOLF = vanilla("wolf", Builder.<Wolf>m_20704_(Wolf::new, MobCategory.CREATURE).m_20699_(0.6F, 0.85F));

	private final EntityFactory<T> factory;
	private final MobCategory category;
	private final EntityDimensions dimensions;
	private final boolean canSummon;
	private final boolean canSerialize;
	private final boolean fireImmune;
	private final String fallbackId;
	@Nullable private String descriptionId;

	public EntityType(EntityFactory<T> factory, MobCategory category, EntityDimensions dimensions, boolean canSummon,
			boolean canSerialize, boolean fireImmune, String fallbackId) {
		this.factory = factory;
		this.category = category;
		this.dimensions = dimensions;
		this.canSummon = canSummon;
		this.canSerialize = canSerialize;
		this.fireImmune = fireImmune;
		this.fallbackId = fallbackId;
	}

	private static <T extends Entity> EntityType<T> vanilla(String id, Builder<T> builder) {
		return Registry.m_122965_(BuiltInRegistries.f_256780_, new ResourceLocation("minecraft", id), builder.m_20712_(id));
	}

	/** getKey */
	@Nullable
	public static ResourceLocation m_20613_(EntityType<?> type) {
		return BuiltInRegistries.f_256780_.m_7981_(type);
	}

	/** byString */
	public static Optional<EntityType<?>> m_20632_(String id) {
		ResourceLocation rl = ResourceLocation.m_135820_(id);
		return rl == null ? Optional.empty() : Optional.ofNullable(BuiltInRegistries.f_256780_.m_7745_(rl));
	}

	/** create(CompoundTag, Level): a saved entity from its "id" and data. */
	public static Optional<Entity> m_20642_(CompoundTag tag, Level level) {
		return m_20632_(tag.m_128461_("id")).map(t -> {
			Entity e = t.m_20615_(level);
			if (e != null) e.m_20258_(tag);
			return e;
		});
	}

	/** create */
	@Nullable
	public T m_20615_(Level level) {
		return factory.m_20721_(this, level);
	}

	/** getCategory */
	public MobCategory m_20674_() { return category; }

	/** canSummon */
	public boolean m_20654_() { return canSummon; }

	/** canSerialize */
	public boolean m_20584_() { return canSerialize; }

	/** fireImmune */
	public boolean m_20672_() { return fireImmune; }

	/** getDimensions */
	public EntityDimensions m_20680_() { return dimensions; }

	/** getDescriptionId: entity.<namespace>.<path> of the registry id. */
	public String m_20675_() {
		if (descriptionId == null) {
			ResourceLocation key = m_20613_(this);
			descriptionId = key != null ? "entity." + key.m_135827_() + "." + key.m_135815_().replace('/', '.')
					: "entity." + fallbackId.replace(':', '.');
		}
		return descriptionId;
	}

	/** getDescription */
	public Component m_20676_() {
		return Component.m_237115_(m_20675_());
	}

	@Override
	public String toString() {
		return m_20675_();
	}

	/** Makes an entity of a type in a level. */
	@FunctionalInterface
	public interface EntityFactory<T extends Entity> {
		/** create */
		T m_20721_(EntityType<T> type, Level level);
	}

	/** Builds an entity type. */
	public static class Builder<T extends Entity> {
		private final EntityFactory<T> factory;
		private final MobCategory category;
		private EntityDimensions dimensions = EntityDimensions.m_20395_(0.6F, 1.8F);
		private boolean canSummon = true;
		private boolean canSerialize = true;
		private boolean fireImmune;

		private Builder(EntityFactory<T> factory, MobCategory category) {
			this.factory = factory;
			this.category = category;
		}

		/** of */
		public static <T extends Entity> Builder<T> m_20704_(EntityFactory<T> factory, MobCategory category) {
			return new Builder<>(factory, category);
		}

		/** createNothing: a type that cannot be made by its factory. */
		public static <T extends Entity> Builder<T> m_20710_(MobCategory category) {
			return new Builder<>((t, l) -> null, category);
		}

		/** sized */
		public Builder<T> m_20699_(float width, float height) {
			this.dimensions = EntityDimensions.m_20395_(width, height);
			return this;
		}

		/** noSummon */
		public Builder<T> m_20698_() {
			this.canSummon = false;
			return this;
		}

		/** noSave */
		public Builder<T> m_20716_() {
			this.canSerialize = false;
			return this;
		}

		/** fireImmune */
		public Builder<T> m_20719_() {
			this.fireImmune = true;
			return this;
		}

		/** clientTrackingRange: tracking is not modelled. */
		public Builder<T> m_20702_(int range) {
			// Unlike the real builder, which stores the range used for client tracking, this stub
			// ignores the argument and changes nothing.
			return this;
		}

		/** build */
		public EntityType<T> m_20712_(String id) {
			return new EntityType<>(factory, category, dimensions, canSummon, canSerialize, fireImmune, id);
		}
	}
}
