package net.minecraft.world.level.block.state;

import net.minecraft.client.renderer.block.BlockAndTintGetter;
import net.minecraft.core.BlockPos;

/** Stand-in for Minecraft's block state: one named block with its light and shape properties. */
public final class BlockState {
   private final String name;
   private final int lightDampening;
   private final int lightEmission;
   private final boolean solidRender;
   private final boolean fullCollision;
   private final boolean emissive;

   public BlockState(String name, int lightDampening, int lightEmission, boolean solidRender, boolean fullCollision, boolean emissive) {
      this.name = name;
      this.lightDampening = lightDampening;
      this.lightEmission = lightEmission;
      this.solidRender = solidRender;
      this.fullCollision = fullCollision;
      this.emissive = emissive;
   }

   public boolean isAir() {
      return name.equals("air");
   }

   public int getLightDampening() {
      return lightDampening;
   }

   public int getLightEmission() {
      return lightEmission;
   }

   public boolean isSolidRender() {
      return solidRender;
   }

   public boolean emissiveRendering() {
      return emissive;
   }

   public float getShadeBrightness(BlockAndTintGetter level, BlockPos pos) {
      return fullCollision ? 0.2F : 1.0F;
   }

   public boolean isCollisionShapeFullBlock(BlockAndTintGetter level, BlockPos pos) {
      return fullCollision;
   }

   public boolean isViewBlocking(BlockAndTintGetter level, BlockPos pos) {
      return solidRender;
   }

   @Override
   public String toString() {
      return name;
   }
}
