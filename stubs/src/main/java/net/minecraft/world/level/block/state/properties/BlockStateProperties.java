// Stand-in for net.minecraft.world.level.block.state.properties.BlockStateProperties: the shared block state properties.
package net.minecraft.world.level.block.state.properties;

/**
 * Several properties share a name (half, type), so a block can hold only one of each such pair,
 * since StateDefinition's builder refuses a repeated name.
 */
public class BlockStateProperties {
	/** LIT */
	public static final BooleanProperty f_61443_ = BooleanProperty.m_61465_("lit");
	/** NORTH */
	public static final BooleanProperty f_61368_ = BooleanProperty.m_61465_("north");
	/** EAST */
	public static final BooleanProperty f_61369_ = BooleanProperty.m_61465_("east");
	/** SOUTH */
	public static final BooleanProperty f_61370_ = BooleanProperty.m_61465_("south");
	/** WEST */
	public static final BooleanProperty f_61371_ = BooleanProperty.m_61465_("west");
	/** BED_PART */
	public static final EnumProperty<BedPart> f_61391_ = EnumProperty.m_61587_("part", BedPart.class);
	public static final DirectionProperty HORIZONTAL_FACING = DirectionProperty.m_156018_("facing", d -> d.m_122434_().m_122479_());
	public static final BooleanProperty OPEN = BooleanProperty.m_61465_("open");
	public static final BooleanProperty OCCUPIED = BooleanProperty.m_61465_("occupied");
	public static final BooleanProperty HANGING = BooleanProperty.m_61465_("hanging");
	public static final BooleanProperty HAS_RECORD = BooleanProperty.m_61465_("has_record");
	public static final EnumProperty<Half> HALF = EnumProperty.m_61587_("half", Half.class);
	public static final EnumProperty<DoubleBlockHalf> DOUBLE_BLOCK_HALF = EnumProperty.m_61587_("half", DoubleBlockHalf.class);
	public static final EnumProperty<DoorHingeSide> DOOR_HINGE = EnumProperty.m_61587_("hinge", DoorHingeSide.class);
	public static final EnumProperty<ChestType> CHEST_TYPE = EnumProperty.m_61587_("type", ChestType.class);
	public static final EnumProperty<SlabType> SLAB_TYPE = EnumProperty.m_61587_("type", SlabType.class);
	public static final EnumProperty<NoteBlockInstrument> NOTEBLOCK_INSTRUMENT = EnumProperty.m_61587_("instrument", NoteBlockInstrument.class);
	public static final IntegerProperty AGE_7 = IntegerProperty.m_61631_("age", 0, 7);
	public static final IntegerProperty LAYERS = IntegerProperty.m_61631_("layers", 1, 8);
}
