// Stand-in for net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent: mod-bus event fired once after registration.
package net.minecraftforge.fml.event.lifecycle;

public class FMLCommonSetupEvent extends ParallelDispatchEvent {
}
