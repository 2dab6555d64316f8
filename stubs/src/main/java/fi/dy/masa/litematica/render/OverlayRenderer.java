package fi.dy.masa.litematica.render;

import fi.dy.masa.litematica.data.DataManager;
import fi.dy.masa.litematica.schematic.placement.SchematicPlacement;
import fi.dy.masa.litematica.selection.Box;
import fi.dy.masa.litematica.util.RayTraceUtils;
import fi.dy.masa.malilib.render.GuiContext;

import net.minecraft.util.profiling.ProfilerFiller;

/** Stand-in for Litematica's overlays: placement boxes, hover info, verifier and block info. */
public class OverlayRenderer {
   private static final OverlayRenderer INSTANCE = new OverlayRenderer();

   public static OverlayRenderer getInstance() {
      return INSTANCE;
   }

   public void renderBoxes() {
      for (SchematicPlacement placement : DataManager.getInstance().getSchematicPlacementManager().getAllSchematicsPlacements()) {
         Box box = placement.getEclosingBox();
         if (placement.isEnabled() && box != null) {
            System.out.println("[Litematica] box of \"" + placement.getName() + "\": " + box.getPos1() + " to " + box.getPos2());
         }
      }
   }

   /**
    * This method and the two below ignore their arguments and print a fixed line, where Litematica
    * draws these overlays.
    */
   public void renderHoverInfo(GuiContext context, ProfilerFiller profiler) {
      System.out.println("[Litematica] hover info");
   }

   /** True when the verifier drew its overlay; the stand-in has no verifier running. */
   public boolean renderVerifierOverlay(GuiContext context) {
      System.out.println("[Litematica] verifier overlay: no verification running");
      return false;
   }

   public void renderBlockInfoOverlay(GuiContext context, RayTraceUtils.RayTraceWrapper trace) {
      System.out.println("[Litematica] block info overlay");
   }
}
