package net.minecraft.core;

import net.minecraft.world.level.block.Rotation;

/** Stand-in for Minecraft's block position, with the game's long packing (x 26, z 26, y 12 bits). */
public class BlockPos extends Vec3i {
   private static final int XZ_BITS = 26;
   private static final int Y_BITS = 12;
   private static final long XZ_MASK = (1L << XZ_BITS) - 1;
   private static final long Y_MASK = (1L << Y_BITS) - 1;
   private static final int X_OFFSET = Y_BITS + XZ_BITS;
   private static final int Z_OFFSET = Y_BITS;

   public BlockPos(int x, int y, int z) {
      super(x, y, z);
   }

   public static BlockPos containing(double x, double y, double z) {
      return new BlockPos((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
   }

   public static long asLong(int x, int y, int z) {
      return (x & XZ_MASK) << X_OFFSET | (y & Y_MASK) | (z & XZ_MASK) << Z_OFFSET;
   }

   public static int getX(long packed) {
      return (int) (packed >> X_OFFSET);
   }

   public static int getY(long packed) {
      return (int) (packed << (64 - Y_BITS) >> (64 - Y_BITS));
   }

   public static int getZ(long packed) {
      return (int) (packed << (64 - X_OFFSET) >> (64 - XZ_BITS));
   }

   public long asLong() {
      return asLong(getX(), getY(), getZ());
   }

   /**
    * Always builds a new position, even for a zero offset, where the game returns this.
    */
   public BlockPos offset(int dx, int dy, int dz) {
      return new BlockPos(getX() + dx, getY() + dy, getZ() + dz);
   }

   /** The game's rule: CLOCKWISE_90 turns (x, z) into (-z, x). */
   public BlockPos rotate(Rotation rotation) {
      return switch (rotation) {
         case CLOCKWISE_90 -> new BlockPos(-getZ(), getY(), getX());
         case CLOCKWISE_180 -> new BlockPos(-getX(), getY(), -getZ());
         case COUNTERCLOCKWISE_90 -> new BlockPos(getZ(), getY(), -getX());
         default -> this;
      };
   }
}
