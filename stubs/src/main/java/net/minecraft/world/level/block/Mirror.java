package net.minecraft.world.level.block;

/** Stand-in for Minecraft's mirror: LEFT_RIGHT inverts z, FRONT_BACK inverts x. */
public enum Mirror {
   NONE,
   LEFT_RIGHT,
   FRONT_BACK
}
