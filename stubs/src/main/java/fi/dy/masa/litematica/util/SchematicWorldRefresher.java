package fi.dy.masa.litematica.util;

/** Stand-in for Litematica's schematic world refresher. */
public class SchematicWorldRefresher {
   public static final SchematicWorldRefresher INSTANCE = new SchematicWorldRefresher();

   public void updateAll() {
      System.out.println("[Litematica] schematic world refreshed");
   }
}
