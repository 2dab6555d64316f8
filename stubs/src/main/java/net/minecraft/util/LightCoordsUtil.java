package net.minecraft.util;

import net.minecraft.client.renderer.block.BlockAndTintGetter;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.LightLayer;

/** Stand-in for Minecraft's packed light coordinates: block light in bits 4-7, sky in 20-23. */
public final class LightCoordsUtil {
   private LightCoordsUtil() {
   }

   public static int pack(int block, int sky) {
      return block << 4 | sky << 20;
   }

   public static int block(int coords) {
      return (coords & 0xFFFF) >> 4;
   }

   public static int sky(int coords) {
      return coords >> 20 & 0xFFFF;
   }

   /**
    * Ignores emissiveRendering, where the game gives such blocks full brightness, block and sky
    * 15.
    */
   public static int getLightCoords(BlockAndTintGetter level, BlockPos pos) {
      int block = Math.max(level.getBrightness(LightLayer.BLOCK, pos), level.getBlockState(pos).getLightEmission());
      return pack(block, level.getBrightness(LightLayer.SKY, pos));
   }
}
