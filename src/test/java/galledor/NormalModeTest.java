/*
 * Sets the user's Litematica visuals, then steps with the cycle key into NORMAL and on to the next
 * mode. After each step it checks ghostBlockAlpha and enableSchematicOverlay, both in
 * litematica.json and in Litematica's loaded Configs.
 */
package galledor;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import fi.dy.masa.litematica.config.Configs;

/** Job 15: NORMAL mode patches Litematica's config (file and memory) and leaving it restores the user's values. */
class NormalModeTest {
   private static final Path LITEMATICA = Path.of("config", "litematica.json");

   @BeforeEach
   void reset() throws Exception {
      Game.reset();
   }

   /**
    * File and memory must both hold the expected values.
    */
   private static void assertLitematica(double alpha, boolean overlay) throws Exception {
      JsonObject visuals = JsonParser.parseString(Files.readString(LITEMATICA)).getAsJsonObject().getAsJsonObject("Visuals");
      assertEquals(alpha, visuals.get("ghostBlockAlpha").getAsDouble());
      assertEquals(overlay, visuals.get("enableSchematicOverlay").getAsBoolean());
      assertEquals(alpha, Configs.Visuals.GHOST_BLOCK_ALPHA.getDoubleValue());
      assertEquals(overlay, Configs.Visuals.ENABLE_SCHEMATIC_OVERLAY.getBooleanValue());
   }

   /** The user's Litematica settings, as Litematica reads them. */
   private static void litematica(double alpha, boolean overlay) throws Exception {
      // Writing the file and then calling Configs.loadFromFile puts the user's values in memory as
      // Litematica would read them.
      Files.createDirectories(LITEMATICA.getParent());
      Files.writeString(LITEMATICA, "{\"Visuals\": {\"ghostBlockAlpha\": " + alpha + ", \"enableSchematicOverlay\": " + overlay + "}}");
      Game.onGameThread(() -> {
         Configs.loadFromFile();
         return null;
      });
   }

   @AfterEach
   void litematicaDefaults() throws Exception {
      // Puts 0.5 and true back in file and memory, so later tests start from those values.
      litematica(0.5, true);
   }

   @Test
   void normalModePatchesLitematicaAndLeavingRestoresTheUsersValues() throws Exception {
      litematica(0.8, false);
      Game.join(null); // the cycle key acts in a world, with no screen open
      SolidPlacementsTest.pressCycleKey();
      assertEquals(1, SchematicConfig.galleDorMode);
      // Mode 1 writes 0.5 and true over the user's 0.8 and false.
      assertLitematica(0.5, true);
      SolidPlacementsTest.pressCycleKey();
      assertEquals(2, SchematicConfig.galleDorMode);
      // Leaving mode 1 for mode 2 puts the user's 0.8 and false back.
      assertLitematica(0.8, false);
   }
}
