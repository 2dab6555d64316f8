package net.caffeinemc.mods.sodium.client.model.light.data;

import net.minecraft.client.renderer.block.BlockAndTintGetter;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Stand-in for Sodium's light data: one int per block, block light in bits 0-3, sky light 4-7,
 * emission 8-11, shade 12-27 (1/4096 steps), then the emissive, opaque, full-opaque and
 * full-collision flags in bits 28-31.
 */
public abstract class LightDataAccess {
   protected final BlockAndTintGetter level;

   protected LightDataAccess(BlockAndTintGetter level) {
      this.level = level;
   }

   public BlockAndTintGetter getLevel() {
      return level;
   }

   public abstract int get(int x, int y, int z);

   protected int compute(int x, int y, int z) {
      BlockPos pos = new BlockPos(x, y, z);
      BlockState state = level.getBlockState(pos);
      boolean fullOpaque = state.isSolidRender();
      int emission = state.getLightEmission();
      // Inside a full opaque block that gives no light, no light reaches a face.
      boolean dark = fullOpaque && emission == 0;
      return packFC(state.isCollisionShapeFullBlock(level, pos))
         | packFO(fullOpaque)
         | packOP(state.isViewBlocking(level, pos) && state.getLightDampening() != 0)
         | packEM(state.emissiveRendering())
         | packAO(emission == 0 ? state.getShadeBrightness(level, pos) : 1.0F)
         | packLU(emission)
         | packSL(dark ? 0 : level.getBrightness(LightLayer.SKY, pos))
         | packBL(dark ? 0 : level.getBrightness(LightLayer.BLOCK, pos));
   }

   public static int packBL(int blockLight) {
      return blockLight & 0xF;
   }

   public static int packSL(int skyLight) {
      return (skyLight & 0xF) << 4;
   }

   public static int packLU(int emission) {
      return (emission & 0xF) << 8;
   }

   public static int packAO(float shade) {
      return ((int) (shade * 4096.0F) & 0xFFFF) << 12;
   }

   public static int packEM(boolean emissive) {
      return emissive ? 1 << 28 : 0;
   }

   public static int packOP(boolean opaque) {
      return opaque ? 1 << 29 : 0;
   }

   public static int packFO(boolean fullOpaque) {
      return fullOpaque ? 1 << 30 : 0;
   }

   public static int packFC(boolean fullCollision) {
      return fullCollision ? 1 << 31 : 0;
   }

   public static int unpackBL(int word) {
      return word & 0xF;
   }

   public static int unpackSL(int word) {
      return word >>> 4 & 0xF;
   }

   public static int unpackLU(int word) {
      return word >>> 8 & 0xF;
   }

   public static float unpackAO(int word) {
      return (word >>> 12 & 0xFFFF) / 4096.0F;
   }

   public static boolean unpackEM(int word) {
      return (word >>> 28 & 1) != 0;
   }

   public static boolean unpackOP(int word) {
      return (word >>> 29 & 1) != 0;
   }

   public static boolean unpackFO(int word) {
      return (word >>> 30 & 1) != 0;
   }

   public static boolean unpackFC(int word) {
      return (word >>> 31 & 1) != 0;
   }
}
