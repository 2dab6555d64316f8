package net.minecraft.util.profiling;

/** Stand-in for Minecraft's profiler; the stand-in game profiles nothing. */
public interface ProfilerFiller {
   ProfilerFiller INACTIVE = new ProfilerFiller() {
   };
}
