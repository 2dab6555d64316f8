package net.minecraft.world.entity.decoration;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

/** Stand-in for Minecraft's armor stand. */
public class ArmorStand extends Entity {
   public ArmorStand(Level level, double x, double y, double z) {
      super("armor_stand", level, x, y, z);
   }
}
