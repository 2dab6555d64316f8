package net.minecraft.client.renderer.entity;

import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.world.entity.Entity;

/** Stand-in for Minecraft's entity render dispatcher, with one renderer for every entity. */
public class EntityRenderDispatcher {
   private final EntityRenderer renderer = new EntityRenderer();

   public EntityRenderer getRenderer(Entity entity) {
      return renderer;
   }

   public <E extends Entity> boolean shouldRender(E entity, Frustum frustum, double camX, double camY, double camZ) {
      return getRenderer(entity).shouldRender(entity, frustum);
   }
}
