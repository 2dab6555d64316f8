package fi.dy.masa.litematica.world;

import net.minecraft.world.level.Level;

/** Stand-in for Litematica's schematic world holder. */
public final class SchematicWorldHandler {
   private static Level world;

   private SchematicWorldHandler() {
   }

   public static Level getSchematicWorld() {
      return world;
   }

   public static void setSchematicWorld(Level level) {
      world = level;
   }
}
