/*
 * Client entry point that registers the menu sounds, loads the config, filters one log message and
 * then hooks three client events. When the client starts in mode 1 it patches Litematica's config;
 * on joining a world it clears the light and reflection caches and, in mode 2, schedules a
 * one-time chunk rebuild. At the end of each tick it polls the raw GLFW state of the menu, hide
 * and cycle keys and compares it with the previous tick's flags to find presses. While hide mode
 * is off and mode 2 is active, it also resyncs placements and boxes every 100 ticks.
 */
package galledor;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;

import org.lwjgl.glfw.GLFW;

import galledor.compat.GalleDorConfigScreen;

public class SchematicClient implements ClientModInitializer {
   /**
    * Counts consecutive ticks with both the hide and menu keys down, and resets to 0 on the first
    * tick either key is up.
    */
   private static int hideHoldTicks = 0;
   /**
    * Latches once the combo fires, so a long hold toggles hide mode only once per hold.
    */
   private static boolean hideWasTriggered = false;
   /**
    * Menu key state from the previous tick, used to turn the polled key level into a single press
    * edge.
    */
   private static boolean lastMenuKey = false;
   private static boolean lastSchematicCycle = false;
   /**
    * Ticks since the last mode-2 refresh; it restarts at 0 when the refresh fires or when mode 2
    * is not active.
    */
   private static int galleDorRefreshTicks = 0;
   /**
    * Set on join in mode 2 and cleared after one rebuild, which waits until placements are cached.
    */
   private static boolean galleDorNeedsChunkRebuild = false;

   @Override
   public void onInitializeClient() {
      MenuSounds.register();
      // The config is loaded here, so the key codes and mode read by the event handlers below are
      // set before any of those events fires.
      SchematicConfig.load();
      // Reflectively attach a log4j filter that drops "Buffer is no longer valid" log spam
      try {
         // Every log4j type is looked up by name, so if any lookup or call fails, the empty catch
         // swallows the error and startup goes on without the filter.
         Class<?> log4jLogManager = Class.forName("org.apache.logging.log4j.LogManager");
         Class<?> log4jLogger = Class.forName("org.apache.logging.log4j.core.Logger");
         Class<?> regexFilter = Class.forName("org.apache.logging.log4j.core.filter.RegexFilter");
         Class<?> filterResult = Class.forName("org.apache.logging.log4j.core.Filter$Result");
         Object denyResult = filterResult.getField("DENY").get(null);
         Object neutralResult = filterResult.getField("NEUTRAL").get(null);
         Object rootLogger = log4jLogManager.getMethod("getRootLogger").invoke(null);
         // Arguments are the regex, no pattern flags, useRawMsg false, DENY on a match and NEUTRAL
         // otherwise, so all other messages pass on unchanged.
         Object filter = regexFilter.getMethod("createFilter", String.class, String[].class, Boolean.class, filterResult, filterResult)
            .invoke(null, ".*Buffer is no longer valid.*", null, Boolean.FALSE, denyResult, neutralResult);
         if (filter != null) {
            log4jLogger.getMethod("addFilter", Class.forName("org.apache.logging.log4j.core.Filter")).invoke(rootLogger, filter);
         }
      } catch (Exception ignored) {
      }

      ClientLifecycleEvents.CLIENT_STARTED.register(mc -> {
         if (SchematicConfig.galleDorMode == 1 && SchematicConfig.isLitematicaLoaded()) {
            SchematicConfig.patchLitematicaConfigForNormal();
         }
      });
      ClientPlayConnectionEvents.JOIN.register((handler, sender, client) -> {
         GalleDorLightCache.clear();
         SchematicConfig.invalidateAllReflectionCaches();
         if (SchematicConfig.galleDorMode == 2 && SchematicConfig.isLitematicaLoaded()) {
            galleDorNeedsChunkRebuild = true;
            SchematicConfig.refreshGalleDorBoxes();
         }
      });
      ClientTickEvents.END_CLIENT_TICK.register(mc -> {
         boolean menuKeyDown = false;
         boolean hideKeyDown = false;
         long windowHandle = mc.getWindow().handle();
         // A negative code means unbound, and that key then counts as not pressed.
         if (SchematicConfig.keyOpenMenu >= 0) {
            menuKeyDown = GLFW.glfwGetKey(windowHandle, SchematicConfig.keyOpenMenu) == GLFW.GLFW_PRESS;
         }

         if (SchematicConfig.keyHide >= 0) {
            hideKeyDown = GLFW.glfwGetKey(windowHandle, SchematicConfig.keyHide) == GLFW.GLFW_PRESS;
         }

         // Rising edge: this is true only on the tick the key goes down, so it must be computed
         // before lastMenuKey is updated below.
         boolean menuPressed = menuKeyDown && !lastMenuKey;
         if (hideKeyDown && menuKeyDown) {
            hideHoldTicks++;
            // 30 ticks is 1.5 s at the normal 20 ticks per second.
            if (hideHoldTicks >= 30 && !hideWasTriggered) {
               hideWasTriggered = true;
               SchematicConfig.toggleHideMode();
            }
         } else {
            hideHoldTicks = 0;
            hideWasTriggered = false;
         }

         lastMenuKey = menuKeyDown;
         // In hide mode everything below is skipped, including the periodic refresh; only the hide
         // combo above can turn hide mode off.
         if (!SchematicConfig.hideMode) {
            if (mc.gui.screen() == null) {
               // The menu does not open when the hide key is already held, so starting the hide
               // combo does not also open the menu.
               if (menuPressed && !hideKeyDown) {
                  mc.gui.setScreen(new GalleDorConfigScreen(null));
               }

               boolean cycleDown = false;
               if (SchematicConfig.keySchematicCycle >= 0) {
                  cycleDown = GLFW.glfwGetKey(windowHandle, SchematicConfig.keySchematicCycle) == GLFW.GLFW_PRESS;
               }

               if (cycleDown) {
                  // The cycle key toggles only on the first tick it is down; holding it does not
                  // repeat.
                  if (!lastSchematicCycle) {
                     SchematicConfig.toggleGalleDor();
                  }

                  lastSchematicCycle = true;
               } else {
                  lastSchematicCycle = false;
               }
            }

            if (SchematicConfig.galleDorMode == 2 && SchematicConfig.isLitematicaLoaded()) {
               galleDorRefreshTicks++;
               // The refresh fires on every 100th counted tick, after which the counter restarts.
               if (galleDorRefreshTicks >= 100) {
                  galleDorRefreshTicks = 0;
                  SchematicConfig.syncLitematicaPlacementStates();
                  SchematicConfig.refreshGalleDorBoxes();
                  // If no placements are cached yet, the flag stays set and the rebuild is tried
                  // again at the next refresh.
                  if (galleDorNeedsChunkRebuild && SchematicConfig.hasCachedPlacements()) {
                     galleDorNeedsChunkRebuild = false;
                     SchematicConfig.rebuildChunksForBoxes(
                        SchematicConfig.getEnabledPlacementBoxes()
                     );
                  }
               }
            } else {
               galleDorRefreshTicks = 0;
            }
         }
      });
   }
}
