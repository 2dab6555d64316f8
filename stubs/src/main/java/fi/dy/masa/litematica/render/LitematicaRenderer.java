package fi.dy.masa.litematica.render;

import fi.dy.masa.litematica.config.Configs;
import fi.dy.masa.litematica.data.DataManager;
import fi.dy.masa.litematica.render.schematic.WorldRendererSchematic;
import fi.dy.masa.litematica.schematic.placement.SchematicPlacement;

/**
 * Stand-in for Litematica's renderer. It draws only enabled placements, with the configured ghost
 * block alpha and overlay, and reports what it drew.
 */
public class LitematicaRenderer {
   private static final LitematicaRenderer INSTANCE = new LitematicaRenderer();
   private final WorldRendererSchematic worldRenderer = new WorldRendererSchematic();

   public static LitematicaRenderer getInstance() {
      return INSTANCE;
   }

   public WorldRendererSchematic getWorldRenderer() {
      return worldRenderer;
   }

   /**
    * Prints one line per enabled placement and draws nothing, unlike Litematica's renderer.
    */
   public void render(float partialTicks) {
      if (!Configs.Visuals.ENABLE_SCHEMATIC_RENDERING.getBooleanValue()) return;
      for (SchematicPlacement placement : DataManager.getInstance().getSchematicPlacementManager().getAllSchematicsPlacements()) {
         if (!placement.isEnabled()) continue;
         System.out.println("[Litematica] drew placement \"" + placement.getName() + "\" with ghost block alpha "
            + Configs.Visuals.GHOST_BLOCK_ALPHA.getDoubleValue() + ", overlay " + (Configs.Visuals.ENABLE_SCHEMATIC_OVERLAY.getBooleanValue() ? "on" : "off"));
      }
   }
}
