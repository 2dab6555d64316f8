/*
 * Checks round trips of config/galledor.json through SchematicConfig.save and
 * SchematicConfig.load, migration of older keys, dropping of out-of-range placement modes and
 * survival of a broken file. load writes the given JSON, loads it on the game thread and returns
 * mode, galleDor, cycle key and placement modes as one list, so each case is a single comparison.
 */
package galledor;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/** Job 14: config/galledor.json in the game directory, saved, loaded and migrated. */
class ConfigPersistenceTest {
   /** Writes the file, loads it as the client start does; returns mode, keys and placement modes. */
   static List<Object> load(String json) throws Exception {
      Files.createDirectories(KeysTest.CONFIG.getParent());
      Files.writeString(KeysTest.CONFIG, json);
      // Loading and reading happen in one game-thread task; Map.copyOf gives an immutable snapshot
      // that later resets cannot change.
      return Game.onGameThread(() -> {
         SchematicConfig.load();
         return List.of(SchematicConfig.galleDorMode, SchematicConfig.galleDor, SchematicConfig.keySchematicCycle,
            Map.copyOf(SchematicConfig.galleDorPlacementModes));
      });
   }

   @BeforeEach
   void reset() throws Exception {
      Game.reset();
   }

   @Test
   void settingsAreSavedAndLoadedBack() throws Exception {
      Game.onGameThread(() -> {
         SchematicConfig.galleDorMode = 2;
         SchematicConfig.galleDor = true;
         SchematicConfig.keySchematicCycle = 298;
         SchematicConfig.galleDorPlacementModes.put("House", 0);
         SchematicConfig.save();
         return null;
      });
      String saved = Files.readString(KeysTest.CONFIG);
      JsonObject json = JsonParser.parseString(saved).getAsJsonObject();
      assertEquals(2, json.get("galleDorMode").getAsInt());
      assertEquals(298, json.get("keySchematicCycle").getAsInt());
      // Reset clears the in-memory values in between, so the loaded ones can only come from the
      // saved text.
      Game.reset();
      assertEquals(List.of(2, true, 298, Map.of("House", 0)), load(saved));
   }

   @Test
   void oldFilesMigrateBadModesAreDroppedAndABrokenFileIsLoggedAndIgnored() throws Exception {
      // With galleDor true, the old whitelist becomes mode 2, with each listed name set to 2; with
      // galleDor false, it becomes mode 1 with no placement modes.
      assertEquals(List.of(2, true, -1, Map.of("House", 2, "Tower", 2)), load("{\"galleDor\": true, \"galleDorWhitelist\": [\"House\", \"Tower\"]}"));
      assertEquals(List.of(1, false, -1, Map.of()), load("{\"galleDor\": false}"));
      // Tower 3 and Barn -1 fall outside the accepted modes and are dropped; House 1 stays.
      assertEquals(List.of(0, false, -1, Map.of("House", 1)), load("{\"galleDorMode\": 0, \"galleDorPlacementModes\": {\"House\": 1, \"Tower\": 3, \"Barn\": -1}}"));
      int mark = Game.mark();
      // The truncated JSON fails to parse, so the values from the previous load stay in memory,
      // and a warning is logged.
      assertEquals(List.of(0, false, -1, Map.of("House", 1)), load("{\"galleDorMode\": 2, \"keySchematicCycle\": "));
      Game.await(mark, "WARN]: Failed to load config");
   }
}
