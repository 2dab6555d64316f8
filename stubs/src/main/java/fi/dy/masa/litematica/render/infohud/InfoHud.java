package fi.dy.masa.litematica.render.infohud;

import fi.dy.masa.litematica.data.DataManager;

/** Stand-in for Litematica's info HUD: it lists the loaded placements. */
public class InfoHud {
   private static final InfoHud INSTANCE = new InfoHud();

   public static InfoHud getInstance() {
      return INSTANCE;
   }

   public boolean shouldRender() {
      return !DataManager.getInstance().getSchematicPlacementManager().getAllSchematicsPlacements().isEmpty();
   }
}
