// Stand-in for net.minecraft.world.level.ServerLevelAccessor: a world accessor on the server.
package net.minecraft.world.level;

/**
 * Empty in this stub; Minecraft's interface declares getLevel, which returns the ServerLevel.
 */
public interface ServerLevelAccessor extends LevelAccessor {
}
