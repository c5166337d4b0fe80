package com.peldavik.rimcraft.social;

/**
 * How chatty the colony is.
 */
public enum SocialMode {
    /** No idle chatter. */
    OFF(-1),
    /** Mostly quiet. */
    QUIET(8800),
    /** A friendly colony, not a chatty one. */
    NORMAL(2640),
    /** The house is never quiet. */
    SUPER_ACTIVE(220);

    /** Ticks, mean, between a pawn's idle remarks. */
    public final int mtbTicks;

    /**
     * OFF carries -1, which is not a real interval; a lower mean means more frequent remarks.
     */
    SocialMode(int mtbTicks) {
        this.mtbTicks = mtbTicks;
    }
}
