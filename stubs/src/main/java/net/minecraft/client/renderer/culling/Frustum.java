package net.minecraft.client.renderer.culling;

import net.minecraft.world.phys.Vec3;

/** Stand-in for Minecraft's frustum: everything within the view distance of the camera. */
public class Frustum {
   private final Vec3 camera;
   private final double distance;

   public Frustum(Vec3 camera, double distance) {
      this.camera = camera;
      this.distance = distance;
   }

   public boolean isVisible(double x, double y, double z) {
      // A distance sphere, not the real frustum's view planes.
      double dx = x - camera.x, dy = y - camera.y, dz = z - camera.z;
      return dx * dx + dy * dy + dz * dz <= distance * distance;
   }
}
