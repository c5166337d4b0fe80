/*
 * Registers the colonist, seat and corpse entity types in a deferred register under rimcraft, each
 * in the MISC category with a client tracking range of 10 and an id string built from RimCraft.id.
 */
package com.peldavik.rimcraft.registry;

import com.peldavik.rimcraft.RimCraft;
import com.peldavik.rimcraft.entity.ColonistEntity;
import com.peldavik.rimcraft.entity.CorpseEntity;
import com.peldavik.rimcraft.entity.SeatEntity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class RimEntities {
    private RimEntities() {}

    /**
     * Types are only queued here; each constructor reference and builder runs when the entity
     * registry fires.
     */
    public static final DeferredRegister<EntityType<?>> ENTITIES =
            DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "rimcraft");

    /**
     * The colonist's box is 0.6 wide and 1.8 tall, while the seat and corpse add builder flags
     * that the colonist does not set.
     */
    public static final RegistryObject<EntityType<ColonistEntity>> COLONIST = ENTITIES.register("colonist",
            () -> EntityType.Builder.<ColonistEntity>m_20704_(ColonistEntity::new, MobCategory.MISC)
                    .m_20699_(0.6F, 1.8F)
                    .m_20702_(10)
                    .m_20712_(RimCraft.id("colonist").toString()));

    /** Tiny seat entity a sitting pawn rides as a passenger. */
    public static final RegistryObject<EntityType<SeatEntity>> SEAT = ENTITIES.register("seat",
            () -> EntityType.Builder.<SeatEntity>m_20704_(SeatEntity::new, MobCategory.MISC)
                    .m_20699_(0.01F, 0.01F).m_20716_().m_20698_()
                    .m_20702_(10).m_20712_(RimCraft.id("seat").toString()));

    /** The corpse a dead pawn leaves behind. */
    public static final RegistryObject<EntityType<CorpseEntity>> CORPSE = ENTITIES.register("corpse",
            () -> EntityType.Builder.<CorpseEntity>m_20704_(CorpseEntity::new, MobCategory.MISC)
                    .m_20699_(0.9F, 0.3F).m_20698_()
                    .m_20702_(10).m_20712_(RimCraft.id("corpse").toString()));
}
