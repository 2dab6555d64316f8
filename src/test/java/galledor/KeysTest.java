package galledor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.google.gson.JsonParser;

import galledor.compat.GalleDorConfigScreen;

/** Jobs 2, 3 and 4: the keys the mod polls every tick, with their edge and chord rules. */
class KeysTest {
   /**
    * Relative to the working directory, where the shared game keeps its config.
    */
   static final Path CONFIG = Path.of("config", "galledor.json");

   /** A key held for a few ticks, as a player taps it (the mod polls the key state once a tick). */
   static void press(String key) throws Exception {
      Game.xdotool("keydown", key);
      Game.xdotool("keyup", key);
   }

   static int savedMode() throws Exception {
      return JsonParser.parseString(Files.readString(CONFIG)).getAsJsonObject().get("galleDorMode").getAsInt();
   }

   @BeforeEach
   void reset() throws Exception {
      Game.reset();
   }

   @AfterEach
   void releaseKeys() throws Exception {
      // Releases keys a failed test may have left down, so the next test starts with none held.
      Game.run("xdotool", "keyup", "F8", "BackSpace", "F9");
   }

   @Test
   void menuKeyOpensThePlacementListOncePerPress() throws Exception {
      Game.join(null);
      int mark = Game.mark();
      Game.xdotool("keydown", "F8");
      Game.awaitScreen(GalleDorConfigScreen.class);
      // Closed while F8 is still held: holding the key must not open it again.
      Game.xdotool("key", "Escape");
      // Ten ticks with F8 still down would show it if holding reopened the screen.
      Game.ticks(10);
      assertNull(Game.screen());
      Game.xdotool("keyup", "F8");
      // One opening for the whole hold.
      assertEquals(1, Game.lines(mark, "screen: GalleDorConfigScreen").size());
      press("F8");
      Game.awaitScreen(GalleDorConfigScreen.class);
   }

   @Test
   void cycleKeyCyclesOffNormalSolidOncePerPressSyncingPlacementsAndSaving() throws Exception {
      Game.join(ScreensTest.placements("House", "Tower"));
      Game.onGameThread(() -> {
         // The cycle key is -1, unbound, after reset; here it is bound to the code F9 gives.
         SchematicConfig.keySchematicCycle = 298;
         SchematicConfig.galleDorPlacementModes.put("House", 1);
         return null;
      });
      // Held for ten ticks: one step only.
      Game.xdotool("keydown", "F9");
      Game.ticks(10);
      Game.xdotool("keyup", "F9");
      assertEquals(1, SchematicConfig.galleDorMode);
      // NORMAL enables every placement in Litematica.
      assertEquals(List.of(true, true), ScreensTest.enabled());
      assertEquals(1, savedMode());
      press("F9");
      assertEquals(2, SchematicConfig.galleDorMode);
      // SOLID: only the TOGGLE placement stays Litematica's to draw.
      assertEquals(List.of(true, false), ScreensTest.enabled());
      assertEquals(2, savedMode());
      press("F9");
      assertEquals(0, SchematicConfig.galleDorMode);
      assertEquals(List.of(false, false), ScreensTest.enabled());
      assertEquals(0, savedMode());
   }

   @Test
   void holdingHideAndMenuKeysThirtyTicksTogglesHideModeOnceWithoutOpeningTheMenu() throws Exception {
      Game.join(null);
      Game.onGameThread(() -> {
         SchematicConfig.galleDorMode = 2;
         SchematicConfig.galleDor = true;
         SchematicConfig.galleDorPlacementModes.put("House", 1);
         SchematicConfig.save();
         return null;
      });
      String saved = Files.readString(CONFIG);
      int mark = Game.mark();
      // The hide key goes down first, so F8 joins a chord and must not open the menu.
      Game.xdotool("keydown", "BackSpace");
      // The clock starts before F8 goes down. 1400 ms leaves 100 ms of slack under 30 ticks of 50
      // ms.
      long start = System.nanoTime();
      Game.xdotool("keydown", "F8");
      Game.until(() -> SchematicConfig.hideMode, "hide mode");
      // 30 ticks of 50 ms at the least.
      assertTrue((System.nanoTime() - start) / 1_000_000 >= 1400, "hide mode came before 30 ticks");
      // Forty more ticks held: hide mode must toggle only once per hold.
      Game.ticks(40);
      Game.xdotool("keyup", "F8");
      Game.xdotool("keyup", "BackSpace");
      assertTrue(SchematicConfig.hideMode);
      // Hide mode sets mode 0 and clears placement modes in memory only.
      assertEquals(0, SchematicConfig.galleDorMode);
      assertEquals(Map.of(), SchematicConfig.galleDorPlacementModes);
      // Nothing saved while hidden (turning hide mode off again would have saved).
      assertEquals(saved, Files.readString(CONFIG));
      // Hidden: the menu key alone opens nothing either.
      press("F8");
      Game.ticks(3);
      assertNull(Game.screen());
      assertEquals(List.of(), Game.lines(mark, "screen: GalleDorConfigScreen"));
      assertFalse(SchematicConfig.galleDor);
   }
}
