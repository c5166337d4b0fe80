// Stand-in for net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent: mod-bus event fired once on the client after common setup.
package net.minecraftforge.fml.event.lifecycle;

public class FMLClientSetupEvent extends ParallelDispatchEvent {
}
