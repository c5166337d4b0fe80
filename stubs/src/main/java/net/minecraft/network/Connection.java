// Stand-in for net.minecraft.network.Connection: the network link a packet came through (one JVM: nothing to hold).
package net.minecraft.network;

public class Connection {
}
