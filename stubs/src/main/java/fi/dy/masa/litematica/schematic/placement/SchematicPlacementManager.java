package fi.dy.masa.litematica.schematic.placement;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for Litematica's placement list. */
public class SchematicPlacementManager {
   private final List<SchematicPlacement> placements = new ArrayList<>();

   public List<SchematicPlacement> getAllSchematicsPlacements() {
      return placements;
   }
}
