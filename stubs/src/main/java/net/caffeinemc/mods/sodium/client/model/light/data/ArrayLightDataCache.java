package net.caffeinemc.mods.sodium.client.model.light.data;

import net.caffeinemc.mods.sodium.client.world.LevelSlice;

/** Stand-in for Sodium's light data cache over one section and two blocks around it. */
public class ArrayLightDataCache extends LightDataAccess {
   private static final int RADIUS = 2;
   private static final int LENGTH = 16 + RADIUS * 2;
   private final int[] light = new int[LENGTH * LENGTH * LENGTH];
   private final int xOffset;
   private final int yOffset;
   private final int zOffset;

   public ArrayLightDataCache(LevelSlice slice, int sectionX, int sectionY, int sectionZ) {
      super(slice);
      this.xOffset = (sectionX << 4) - RADIUS;
      this.yOffset = (sectionY << 4) - RADIUS;
      this.zOffset = (sectionZ << 4) - RADIUS;
   }

   @Override
   public int get(int x, int y, int z) {
      int rx = x - xOffset, ry = y - yOffset, rz = z - zOffset;
      if (rx < 0 || ry < 0 || rz < 0 || rx >= LENGTH || ry >= LENGTH || rz >= LENGTH) return compute(x, y, z);
      int index = (ry * LENGTH + rz) * LENGTH + rx;
      if (light[index] == 0) light[index] = compute(x, y, z);
      return light[index];
   }
}
