package galledor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Job 21, and the rule that a TOGGLE placement keeps Litematica's passes in mode 2. */
class LitematicaPassesTest {
   @BeforeEach
   void reset() throws Exception {
      Game.reset();
   }

   /**
    * Only the lines Litematica's passes print, tagged "[Litematica]".
    */
   private static List<String> litematica(List<String> frame) {
      return frame.stream().filter(l -> l.startsWith("[Litematica]")).toList();
   }

   @Test
   void solidModeHidesLitematicasPassesUntilAPlacementIsToggle() throws Exception {
      SolidWorld.solid();
      // Joined in mode 2: Litematica still has both placements enabled from the file until the
      // periodic sync, so only the mixins keep its passes away.
      SolidWorld.join();
      List<String> frame = SolidWorld.frame();
      // With no TOGGLE placement Litematica draws nothing; the mod handles the verifier overlay
      // and hides the info HUD.
      assertEquals(List.of(), litematica(frame));
      assertTrue(frame.contains("[Frame] verifier overlay handled: true"), frame.toString());
      assertTrue(frame.contains("[Frame] info HUD shown: false"), frame.toString());

      // One TOGGLE placement (a click on its row): Litematica draws it with all its passes.
      Game.onGameThread(() -> {
         SchematicConfig.setPlacementMode("Shed", 1);
         return null;
      });
      frame = SolidWorld.frame();
      String drawn = String.join("\n", litematica(frame));
      // Every pass Litematica draws for a placement, each of which must name or count only "Shed".
      for (String pass : List.of("drew placement \"Shed\"", "schematic world pass: 1 enabled", "block overlays: 1 enabled",
         "box of \"Shed\"", "hover info", "verifier overlay: no verification", "block info overlay")) {
         assertTrue(drawn.contains(pass), pass + " missing in\n" + drawn);
      }
      // Only the TOGGLE placement goes back to Litematica; "House" stays the mod's.
      assertTrue(!drawn.contains("\"House\""), drawn);
      assertTrue(frame.contains("[Frame] verifier overlay handled: false"), frame.toString());
      assertTrue(frame.contains("[Frame] info HUD shown: true"), frame.toString());
   }
}
