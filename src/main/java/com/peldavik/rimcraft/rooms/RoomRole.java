package com.peldavik.rimcraft.rooms;

/** A room's role. NONE = a room with no role. */
public enum RoomRole
{
    /**
     * Lang keys come from lower-cased names, e.g. DINING_ROOM gives
     * "rimcraft.room.role.dining_room".
     */
    NONE, BEDROOM, BARRACKS, KITCHEN, WORKSHOP, DINING_ROOM, REC_ROOM, LIBRARY, STOREROOM, COMMON_ROOM;

    /** Lang key: "rimcraft.room.role.bedroom" etc. */
    public String langKey() { return "rimcraft.room.role." + name().toLowerCase(); }
}
