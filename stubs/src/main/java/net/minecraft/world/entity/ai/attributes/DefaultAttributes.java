// Stand-in for net.minecraft.world.entity.ai.attributes.DefaultAttributes: the attribute supplier of each living entity type.
package net.minecraft.world.entity.ai.attributes;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.player.Player;

public class DefaultAttributes {
	/** Suppliers by type: the vanilla ones, and the mods' as put into EntityAttributeCreationEvent (the launcher passes this map). */
	public static final Map<EntityType<? extends LivingEntity>, AttributeSupplier> SUPPLIERS = new HashMap<>();

	static {
		SUPPLIERS.put(EntityType.PLAYER, Player.m_36340_().m_22265_());
		AttributeSupplier zombie = Zombie.m_34328_().m_22265_();
		SUPPLIERS.put(EntityType.f_20501_, zombie);
		SUPPLIERS.put(EntityType.f_20458_, zombie);
		// Minecraft gives zombified piglins a supplier of their own with other values; here they
		// share the zombie's.
		SUPPLIERS.put(EntityType.ZOMBIFIED_PIGLIN, zombie);
		SUPPLIERS.put(EntityType.SKELETON, Monster.m_33035_().m_22268_(Attributes.f_22279_, 0.25).m_22265_());
		SUPPLIERS.put(EntityType.CREEPER, Monster.m_33035_().m_22268_(Attributes.f_22279_, 0.25).m_22265_());
		SUPPLIERS.put(EntityType.SPIDER, Monster.m_33035_().m_22268_(Attributes.f_22276_, 16.0).m_22268_(Attributes.f_22279_, 0.3).m_22265_());
		SUPPLIERS.put(EntityType.CAVE_SPIDER, Monster.m_33035_().m_22268_(Attributes.f_22276_, 12.0).m_22268_(Attributes.f_22279_, 0.3).m_22265_());
		SUPPLIERS.put(EntityType.PIGLIN, Monster.m_33035_().m_22268_(Attributes.f_22276_, 16.0).m_22268_(Attributes.f_22279_, 0.35).m_22268_(Attributes.f_22281_, 5.0).m_22265_());
		AttributeSupplier hoglin = Monster.m_33035_().m_22268_(Attributes.f_22276_, 40.0).m_22268_(Attributes.f_22279_, 0.3)
				.m_22268_(Attributes.f_22278_, 0.6).m_22268_(Attributes.f_22282_, 1.0).m_22268_(Attributes.f_22281_, 6.0).m_22265_();
		SUPPLIERS.put(EntityType.HOGLIN, hoglin);
		SUPPLIERS.put(EntityType.ZOGLIN, hoglin);
		SUPPLIERS.put(EntityType.WARDEN, Monster.m_33035_().m_22268_(Attributes.f_22276_, 500.0).m_22268_(Attributes.f_22279_, 0.3)
				.m_22268_(Attributes.f_22278_, 1.0).m_22268_(Attributes.f_22282_, 1.5).m_22268_(Attributes.f_22281_, 30.0).m_22265_());
		SUPPLIERS.put(EntityType.COW, animal(10.0, 0.2).m_22265_());
		SUPPLIERS.put(EntityType.PIG, animal(10.0, 0.25).m_22265_());
		SUPPLIERS.put(EntityType.SHEEP, animal(8.0, 0.23).m_22265_());
		SUPPLIERS.put(EntityType.CHICKEN, animal(4.0, 0.25).m_22265_());
		SUPPLIERS.put(EntityType.WOLF, animal(8.0, 0.3).m_22268_(Attributes.f_22281_, 2.0).m_22265_());
	}

	private static AttributeSupplier.Builder animal(double health, double speed) {
		return Mob.m_21552_().m_22268_(Attributes.f_22276_, health).m_22268_(Attributes.f_22279_, speed);
	}

	/** getSupplier: the type's supplier; plain mob attributes for a type that registered none. */
	public static AttributeSupplier m_22297_(EntityType<? extends LivingEntity> type) {
		AttributeSupplier s = SUPPLIERS.get(type);
		// Minecraft gives null for a type without a supplier; this stub falls back to plain mob
		// attributes.
		return s != null ? s : Mob.m_21552_().m_22265_();
	}

}
