package fi.dy.masa.litematica.schematic;

import java.util.LinkedHashMap;
import java.util.Map;

import fi.dy.masa.litematica.schematic.container.LitematicaBlockStateContainer;

/** Stand-in for Litematica's schematic: named regions of blocks and a name. */
public class LitematicaSchematic {
   private final Metadata metadata;
   private final Map<String, LitematicaBlockStateContainer> regions = new LinkedHashMap<>();

   public LitematicaSchematic(String name) {
      this.metadata = new Metadata(name);
   }

   public Metadata getMetadata() {
      return metadata;
   }

   public LitematicaBlockStateContainer getSubRegionContainer(String region) {
      return regions.get(region);
   }

   public void putSubRegionContainer(String region, LitematicaBlockStateContainer container) {
      regions.put(region, container);
   }

   public record Metadata(String name) {
      public String getName() {
         return name;
      }
   }
}
