package net.minecraft.world.level.block;

/** Stand-in for Minecraft's rotation; BlockPos.rotate applies it. */
public enum Rotation {
   NONE,
   CLOCKWISE_90,
   CLOCKWISE_180,
   COUNTERCLOCKWISE_90
}
