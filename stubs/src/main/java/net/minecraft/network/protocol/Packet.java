// Stand-in for net.minecraft.network.protocol.Packet: a message for a packet listener (client and server share one JVM).
package net.minecraft.network.protocol;

public interface Packet<T> {
}
