/*
 * Declares the mod's blocks and block entity types as deferred registrations in the rimcraft
 * namespace. Each field only queues a supplier, and the suppliers run when the registries fire, so
 * a block entity type can call get() on blocks declared before or after it. Small and large
 * furniture pieces are built through two helpers keyed by FurnitureBlock.Kind, and two list
 * methods return those pieces as groups. Several block entity types are shared by more than one
 * block, so code that handles one of these types must allow for each of its blocks.
 */
package com.peldavik.rimcraft.registry;

import com.peldavik.rimcraft.block.BigFurnitureBlock;
import com.peldavik.rimcraft.block.BigFurnitureBlockEntity;
import com.peldavik.rimcraft.block.BrewingBarrelBlock;
import com.peldavik.rimcraft.block.BrewingBarrelBlockEntity;
import com.peldavik.rimcraft.block.CarpentryTableBlock;
import com.peldavik.rimcraft.block.CarpentryTableBlockEntity;
import com.peldavik.rimcraft.block.DoubleBedBlock;
import com.peldavik.rimcraft.block.FurnitureBlock;
import com.peldavik.rimcraft.block.FurnitureBlockEntity;
import com.peldavik.rimcraft.block.OilLampBlock;
import com.peldavik.rimcraft.block.OilLampBlockEntity;
import com.peldavik.rimcraft.block.StoringBarrelBlock;
import com.peldavik.rimcraft.block.StoringBarrelBlockEntity;
import com.peldavik.rimcraft.block.StoveBlock;
import com.peldavik.rimcraft.block.StoveBlockEntity;
import com.peldavik.rimcraft.block.TombBlock;
import com.peldavik.rimcraft.block.TombBlockEntity;

import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/** Block and block entity registrations. */
public final class RimBlocks {
    private RimBlocks() {}

    /**
     * The two registers are separate registries, so a block and its block entity type can share a
     * path such as tomb or fuel_stove without clashing.
     */
    public static final DeferredRegister<Block> BLOCKS = DeferredRegister.create(ForgeRegistries.BLOCKS, "rimcraft");
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
            DeferredRegister.create(ForgeRegistries.BLOCK_ENTITY_TYPES, "rimcraft");

    /** The "furniture" block tag. */
    public static final TagKey<Block> FURNITURE_TAG =
            BlockTags.create(new ResourceLocation("rimcraft", "furniture"));

    /**
     * The light function reads the stove's LIT property and gives 13 when it is true and 0
     * otherwise, so brightness follows the burning state; the stove's entity type is registered at
     * the end of the class.
     */
    public static final RegistryObject<Block> FUEL_STOVE = BLOCKS.register("fuel_stove",
            () -> new StoveBlock(BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.f_283947_)
                    .m_60999_().m_60978_(3.5F).m_60955_().m_60953_(s -> s.m_61143_(StoveBlock.LIT) ? 13 : 0)));
    /** The colonist grave. */
    public static final RegistryObject<Block> TOMB = BLOCKS.register("tomb",
            () -> new TombBlock(BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.f_283947_)
                    .m_60999_().m_60913_(2.5F, 6.0F).m_60955_()));
    /**
     * The supplier resolves TOMB with get() only when the block entity registry runs; the builder
     * names TOMB as the only block this type is valid for.
     */
    public static final RegistryObject<BlockEntityType<TombBlockEntity>> TOMB_BE =
            BLOCK_ENTITIES.register("tomb", () -> BlockEntityType.Builder.m_155273_(TombBlockEntity::new, TOMB.get()).m_58966_(null));
    public static final RegistryObject<Block> BREWING_BARREL = BLOCKS.register("brewing_barrel",
            () -> new BrewingBarrelBlock(BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.f_283825_)
                    .m_60978_(2.5F).m_60918_(SoundType.f_56736_)));
    /**
     * Registered under the id brewing_barrel although the field is named BARREL_BE; the storing
     * barrel has its own separate type further down.
     */
    public static final RegistryObject<BlockEntityType<BrewingBarrelBlockEntity>> BARREL_BE =
            BLOCK_ENTITIES.register("brewing_barrel", () -> BlockEntityType.Builder.m_155273_(BrewingBarrelBlockEntity::new, BREWING_BARREL.get()).m_58966_(null));
    /** The carpentry workbench. */
    public static final RegistryObject<Block> CARPENTRY_TABLE = BLOCKS.register("carpentry_table",
            () -> new CarpentryTableBlock(BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.f_283825_)
                    .m_60978_(2.5F).m_60918_(SoundType.f_56736_)));
    public static final RegistryObject<BlockEntityType<CarpentryTableBlockEntity>> CARPENTRY_BE =
            BLOCK_ENTITIES.register("carpentry_table", () -> BlockEntityType.Builder.m_155273_(CarpentryTableBlockEntity::new, CARPENTRY_TABLE.get()).m_58966_(null));


    // --- the small furniture pieces ---
    private static RegistryObject<Block> furniture(FurnitureBlock.Kind kind) {
        // Every small piece gets identical properties and a FurnitureBlock built with its kind;
        // the registry name comes from kind.id(), so each Kind id must differ from every other
        // name registered in BLOCKS.
        return BLOCKS.register(kind.id(), () -> new FurnitureBlock(kind, BlockBehaviour.Properties.m_284310_()
                .m_284180_(MapColor.f_283825_).m_60978_(1.5F).m_60918_(SoundType.f_56736_).m_60955_().m_278183_()));
    }
    /**
     * The six small pieces share FURNITURE_BE and are returned together by furniture().
     */
    public static final RegistryObject<Block> CHAIR = furniture(FurnitureBlock.Kind.CHAIR);
    public static final RegistryObject<Block> STOOL = furniture(FurnitureBlock.Kind.STOOL);
    public static final RegistryObject<Block> ARMCHAIR = furniture(FurnitureBlock.Kind.ARMCHAIR);
    public static final RegistryObject<Block> BENCH = furniture(FurnitureBlock.Kind.BENCH);
    public static final RegistryObject<Block> TABLE = furniture(FurnitureBlock.Kind.TABLE);
    public static final RegistryObject<Block> END_TABLE = furniture(FurnitureBlock.Kind.END_TABLE);

    // --- the larger furniture pieces ---
    private static RegistryObject<Block> big(FurnitureBlock.Kind kind) {
        // Large pieces differ from the small ones only in their block class and in a strength of
        // 2.0 instead of 1.5.
        return BLOCKS.register(kind.id(), () -> new BigFurnitureBlock(kind, BlockBehaviour.Properties.m_284310_()
                .m_284180_(MapColor.f_283825_).m_60978_(2.0F).m_60918_(SoundType.f_56736_).m_60955_().m_278183_()));
    }
    /**
     * The four large pieces share BIG_FURNITURE_BE.
     */
    public static final RegistryObject<Block> DRESSER = big(FurnitureBlock.Kind.DRESSER);
    public static final RegistryObject<Block> NIGHTSTAND = big(FurnitureBlock.Kind.NIGHTSTAND);
    public static final RegistryObject<Block> CLOSET = big(FurnitureBlock.Kind.CLOSET);
    public static final RegistryObject<Block> RACK = big(FurnitureBlock.Kind.RACK);
    /**
     * The double bed is registered by name rather than through a helper, with its own block class
     * and a low strength of 0.2, yet it shares FURNITURE_BE with the small pieces.
     */
    public static final RegistryObject<Block> DOUBLE_BED = BLOCKS.register("double_bed",
            () -> new DoubleBedBlock(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283930_).m_60978_(0.2F).m_60918_(SoundType.f_56736_).m_60955_().m_278183_()));
    /**
     * The storing barrel leaves out the last two property calls that the furniture helpers add,
     * and it has its own entity type.
     */
    public static final RegistryObject<Block> STORING_BARREL = BLOCKS.register("storing_barrel",
            () -> new StoringBarrelBlock(BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.f_283825_)
                    .m_60978_(2.5F).m_60918_(SoundType.f_56736_)));

    /**
     * The double bed is attached to this type as well, which is why Surroundings.refresh checks a
     * FurnitureBlockEntity for a DoubleBedBlock; a new small piece must be added here as well as
     * to the list methods.
     */
    public static final RegistryObject<BlockEntityType<FurnitureBlockEntity>> FURNITURE_BE =
            BLOCK_ENTITIES.register("furniture", () -> BlockEntityType.Builder.m_155273_(FurnitureBlockEntity::new,
                    CHAIR.get(), STOOL.get(), ARMCHAIR.get(), BENCH.get(), TABLE.get(), END_TABLE.get(), DOUBLE_BED.get()).m_58966_(null));
    /**
     * Covers exactly the four pieces made through big().
     */
    public static final RegistryObject<BlockEntityType<BigFurnitureBlockEntity>> BIG_FURNITURE_BE =
            BLOCK_ENTITIES.register("big_furniture", () -> BlockEntityType.Builder.m_155273_(BigFurnitureBlockEntity::new,
                    DRESSER.get(), NIGHTSTAND.get(), CLOSET.get(), RACK.get()).m_58966_(null));
    public static final RegistryObject<BlockEntityType<StoringBarrelBlockEntity>> STORING_BARREL_BE =
            BLOCK_ENTITIES.register("storing_barrel", () -> BlockEntityType.Builder.m_155273_(
                    StoringBarrelBlockEntity::new, STORING_BARREL.get()).m_58966_(null));

    /** The small furniture pieces. */
    public static List<RegistryObject<Block>> furniture() {
        // Excludes the double bed even though it shares FURNITURE_BE with these six; List.of
        // builds a new immutable list on each call.
        return List.of(CHAIR, STOOL, ARMCHAIR, BENCH, TABLE, END_TABLE);
    }
    /** Every furniture piece, small and large, including the double bed. */
    public static List<RegistryObject<Block>> modular() {
        // Excludes the storing barrel and every non-furniture block; the order follows the field
        // declarations.
        return List.of(CHAIR, STOOL, ARMCHAIR, BENCH, TABLE, END_TABLE, DRESSER, NIGHTSTAND, CLOSET, RACK, DOUBLE_BED);
    }

    /** The oil lamp — always lit. */
    public static final RegistryObject<Block> OIL_LAMP = BLOCKS.register("oil_lamp",
            () -> new OilLampBlock(BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.f_283906_)
                    .m_60978_(0.5F).m_60918_(SoundType.f_56762_).m_60955_().m_60953_(s -> 14)));
    /**
     * The oil lamp block's light function ignores the state and returns 14.
     */
    public static final RegistryObject<BlockEntityType<OilLampBlockEntity>> OIL_LAMP_BE =
            BLOCK_ENTITIES.register("oil_lamp", () -> BlockEntityType.Builder.m_155273_(OilLampBlockEntity::new, OIL_LAMP.get()).m_58966_(null));
    /**
     * Declared last, far from the stove block; the order of fields does not matter, because the
     * supplier reads FUEL_STOVE only when the registry runs.
     */
    public static final RegistryObject<BlockEntityType<StoveBlockEntity>> STOVE_BE =
            BLOCK_ENTITIES.register("fuel_stove", () -> BlockEntityType.Builder.m_155273_(StoveBlockEntity::new, FUEL_STOVE.get()).m_58966_(null));
}
