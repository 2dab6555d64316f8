package net.minecraft.world.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

/** Stand-in for Minecraft's entity: a type name, a level and a position. */
public class Entity {
   private final String type;
   private final Level level;
   private double x;
   private double y;
   private double z;

   public Entity(String type, Level level, double x, double y, double z) {
      this.type = type;
      this.level = level;
      setPos(x, y, z);
   }

   /**
    * Only stores the coordinates, while the game's setPos also moves the bounding box.
    */
   public void setPos(double x, double y, double z) {
      this.x = x;
      this.y = y;
      this.z = z;
   }

   public BlockPos blockPosition() {
      return BlockPos.containing(x, y, z);
   }

   public Level level() {
      return level;
   }

   public double getX() {
      return x;
   }

   public double getY() {
      return y;
   }

   public double getZ() {
      return z;
   }

   @Override
   public String toString() {
      return type + " at " + blockPosition();
   }
}
