package net.minecraft.client.renderer.entity;

import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.core.BlockPos;
import net.minecraft.util.LightCoordsUtil;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LightLayer;

/** Stand-in for Minecraft's entity renderer: culling and the light an entity is drawn with. */
public class EntityRenderer {
   public boolean shouldRender(Entity entity, Frustum frustum) {
      // This stub tests only the position, unlike Minecraft, which tests the entity's bounding
      // box.
      return frustum.isVisible(entity.getX(), entity.getY(), entity.getZ());
   }

   public final int getPackedLightCoords(Entity entity) {
      BlockPos pos = entity.blockPosition();
      return LightCoordsUtil.pack(getBlockLightLevel(entity, pos), getSkyLightLevel(entity, pos));
   }

   protected int getBlockLightLevel(Entity entity, BlockPos pos) {
      return entity.level().getBrightness(LightLayer.BLOCK, pos);
   }

   protected int getSkyLightLevel(Entity entity, BlockPos pos) {
      return entity.level().getBrightness(LightLayer.SKY, pos);
   }
}
