package net.minecraft.core;

/** Stand-in for Minecraft's section position packing (x 22, z 22, y 20 bits). */
public final class SectionPos {
   private SectionPos() {
   }

   public static long asLong(int x, int y, int z) {
      return (x & 0x3FFFFFL) << 42 | (y & 0xFFFFFL) | (z & 0x3FFFFFL) << 20;
   }
}
