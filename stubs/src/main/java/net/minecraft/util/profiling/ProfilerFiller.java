// Stand-in for net.minecraft.util.profiling.ProfilerFiller: the profiler handed to reload listeners (inert).
package net.minecraft.util.profiling;

public interface ProfilerFiller {
}
