package fi.dy.masa.litematica.render.schematic;

import fi.dy.masa.litematica.config.Configs;
import fi.dy.masa.litematica.data.DataManager;
import fi.dy.masa.litematica.schematic.placement.SchematicPlacement;

import net.minecraft.client.Camera;
import net.minecraft.util.profiling.ProfilerFiller;

/** Stand-in for Litematica's schematic world renderer: its block pass and its overlay pass. */
public class WorldRendererSchematic {
   private static long enabledPlacements() {
      return DataManager.getInstance().getSchematicPlacementManager().getAllSchematicsPlacements().stream().filter(SchematicPlacement::isEnabled).count();
   }

   /**
    * Both passes print a count of enabled placements instead of drawing schematic blocks or
    * overlays.
    */
   public void render() {
      if (!Configs.Visuals.ENABLE_SCHEMATIC_BLOCKS.getBooleanValue()) return;
      System.out.println("[Litematica] schematic world pass: " + enabledPlacements() + " enabled placements");
   }

   public void renderBlockOverlays(Camera camera, float partialTicks, ProfilerFiller profiler) {
      if (!Configs.Visuals.ENABLE_SCHEMATIC_OVERLAY.getBooleanValue()) return;
      System.out.println("[Litematica] block overlays: " + enabledPlacements() + " enabled placements");
   }
}
