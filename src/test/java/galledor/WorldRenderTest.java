/*
 * Renders frames of the SolidWorld placements and checks what SOLID mode changes: schematic
 * entities standing in schematic blocks are hidden, entities and block entities take cached or
 * neighbouring light, weather stops under opaque schematic roofs, and sign glow and
 * invalid-operation GL messages are dropped. TOGGLE placements and the OFF and NORMAL modes stay
 * vanilla. Lines are picked by text through SolidWorld.line, which fails the test when none
 * matches.
 */
package galledor;

import static org.junit.jupiter.api.Assertions.assertAll;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Jobs 22 to 27 in a rendered frame of the SolidWorld placements, and the rules they rest on. */
class WorldRenderTest {
   /**
    * Tests start in the mode the reset leaves; offAndNormalModesLeaveEverythingVanilla takes that
    * state as OFF before its first cycle.
    */
   @BeforeEach
   void join() throws Exception {
      Game.reset();
      SolidWorld.join();
   }

   private static void assertEnds(String line, String end) {
      assertTrue(line.endsWith(end), line + "\n should end with\n" + end);
   }

   private static void assertContains(String line, String text) {
      assertTrue(line.contains(text), line + "\n should contain\n" + text);
   }

   private static List<String> glLog(List<String> frame) {
      // Keeps each message from its "OpenGL debug" prefix on, dropping whatever the logger put
      // before it, so lists compare by message alone.
      return frame.stream().filter(l -> l.contains("OpenGL debug message: ")).map(l -> l.substring(l.indexOf("OpenGL debug"))).toList();
   }

   @Test
   void schematicEntitiesInsideSolidPlacementsAreNotDrawn() throws Exception {
      SolidWorld.solid();
      Game.command("tp 6.5 64 5.5");
      List<String> frame = SolidWorld.frame();
      // The pig stands in the torch's block, while the armor stand stands where the schematic has
      // air; both lie inside the House's box.
      assertContains(SolidWorld.line(frame, "schematic entity pig at 4 64 4"), ": hidden");
      assertContains(SolidWorld.line(frame, "schematic entity armor_stand at 6 64 6"), ": drawn");
      assertContains(SolidWorld.line(frame, "world entity player at 6 64 5"), ": drawn");
   }

   @Test
   void schematicEntitiesGetAtLeastTheCachedLight() throws Exception {
      SolidWorld.solid();
      // The pig stands in the torch (block light 14) under leaves (sky 15 - 1).
      assertEnds(SolidWorld.line(SolidWorld.frame(), "schematic entity pig at 4 64 4"), "block light 14, sky light 14");
   }

   @Test
   void schematicBlockEntitiesTakeTheirBrightestNeighboursLight() throws Exception {
      SolidWorld.solid();
      // The sign has no light of its own; of magma (3), torch (14) and glowstone (15) the brightest
      // counts; sky light is the real world's.
      assertContains(SolidWorld.line(SolidWorld.frame(), "schematic block entity at 5 64 4"), ": block light 15, sky light 15,");
   }

   @Test
   void weatherStopsUnderAnOpaqueSchematicRoofButNotUnderGlass() throws Exception {
      SolidWorld.solid();
      Game.command("weather snow");
      Game.command("tp 6.5 64 5.5");
      // At 6.5 64 5.5 the planks at 6 67 5 cover the player, so snow gives intensity 0 and no
      // columns.
      assertEquals("[Frame] weather intensity 0.0, rain columns 0, snow columns 0", SolidWorld.line(SolidWorld.frame(), "[Frame] weather"));
      Game.command("weather rain");
      // The block above, 7 67 6, is glass, which lets the rain through.
      Game.command("tp 7.5 64 6.5");
      assertEquals("[Frame] weather intensity 1.0, rain columns 121, snow columns 0", SolidWorld.line(SolidWorld.frame(), "[Frame] weather"));
   }

   @Test
   void schematicSignsLoseTheirGlowingText() throws Exception {
      SolidWorld.solid();
      assertEnds(SolidWorld.line(SolidWorld.frame(), "schematic block entity at 5 64 4"), "front \"Hi\", back \"\"");
      // The sign keeps its own glow: it is back once the mode is off.
      SolidWorld.cycle();
      assertEnds(SolidWorld.line(SolidWorld.frame(), "schematic block entity at 5 64 4"), "front \"Hi\" glowing, back \"\" glowing");
   }

   @Test
   void invalidOperationGlLinesAreDroppedInSolidMode() throws Exception {
      SolidWorld.solid();
      Game.command("gl GL_INVALID_OPERATION in glDrawElements");
      // 1282 is the code of GL_INVALID_OPERATION, so this line is dropped as well, and only the
      // third message reaches the log.
      Game.command("gl error 1282 (0x502)");
      Game.command("gl buffer detached");
      assertEquals(List.of("OpenGL debug message: buffer detached"), glLog(SolidWorld.frame()));
   }

   @Test
   void toggleAndOffPlacementsAreLeftAsTheyAre() throws Exception {
      SolidWorld.solid();
      Game.onGameThread(() -> {
         // Mode 1 is TOGGLE: Litematica draws the Shed, and its cow, sign and weather get none of
         // SOLID's treatment.
         SchematicConfig.setPlacementMode("Shed", 1);
         return null;
      });
      Game.command("weather rain");
      Game.command("tp -7.5 64 4.5");
      List<String> frame = SolidWorld.frame();
      assertEnds(SolidWorld.line(frame, "schematic entity cow at -8 64 4"), ": drawn, block light 0, sky light 0");
      assertEnds(SolidWorld.line(frame, "schematic block entity at -7 64 4"),
         ": block light 0, sky light 0, front \"Shed\" glowing, back \"\" glowing");
      assertEquals("[Frame] weather intensity 1.0, rain columns 121, snow columns 0", SolidWorld.line(frame, "[Frame] weather"));
      String sign = SolidWorld.at(-7, 64, 4);
      // A TOGGLE placement's blocks are not handed to the mesher, which sees the real world's air
      // and no block entity there.
      assertTrue(sign.contains(": air, ") && sign.contains("block entity none/none"), sign);
   }

   /** What a frame and the mesher show of the House, with a GL error queued. */
   private static List<String> view() {
      // The queued error shows whether the mode drops it; at(5, 64, 5) adds the mesher's view of
      // the glowstone.
      Game.command("gl GL_INVALID_OPERATION in glDrawElements");
      List<String> frame = SolidWorld.frame();
      List<String> view = new ArrayList<>(frame.stream().filter(l -> l.startsWith("[Frame]")).toList());
      view.addAll(glLog(frame));
      view.add(SolidWorld.at(5, 64, 5));
      return view;
   }

   @Test
   void offAndNormalModesLeaveEverythingVanilla() throws Exception {
      Game.command("weather rain");
      Game.command("tp 5.5 64 6.5");
      List<String> vanilla = view();
      SolidWorld.cycle();
      List<String> normal = view();
      SolidWorld.cycle();
      List<String> solid = view();
      // assertAll reports both comparisons even when the first one fails.
      assertAll(() -> assertEquals(vanilla, normal, "NORMAL"), () -> assertNotEquals(vanilla, solid, "SOLID"));
   }
}
