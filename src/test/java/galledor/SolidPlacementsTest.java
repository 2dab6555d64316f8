package galledor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import fi.dy.masa.litematica.data.DataManager;
import fi.dy.masa.litematica.schematic.placement.SchematicPlacement;
import fi.dy.masa.litematica.world.SchematicWorldHandler;
import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/** Jobs 5, 6, 16 and 17, and the placement rules they rest on. */
class SolidPlacementsTest {
   /** One house: a glowstone on the floor under two leaves, planks, a north-facing stair, and a plank roof; asymmetric in x and z. */
   private static String placement(String name, String schematic, int x, String rotation, String mirror) {
      // Layers run y 0..2, rows z 0..1 and characters x 0..2. That gives 4 + 3 + 6 = 13 non-air
      // blocks in each house.
      return "{\"name\": \"" + name + "\", \"schematic\": \"" + schematic + "\", \"origin\": [" + x + ", 64, 10], \"rotation\": \"" + rotation
         + "\", \"mirror\": \"" + mirror + "\", \"regions\": [{\"name\": \"Main\", \"pos\": [0, 0, 0], \"size\": [3, 3, 2],"
         + " \"palette\": {\"#\": \"oak_planks\", \"G\": \"glowstone\", \"L\": \"oak_leaves\", \"S\": \"oak_stairs[facing=north]\", \".\": \"air\"},"
         + " \"layers\": [[\"G#.\", \"#.#\"], [\"L.S\", \"#..\"], [\"L##\", \"###\"]]}]}";
   }

   /** Two "House"s (one turned, one mirrored), one named by its schematic only, one with no name at all. */
   static final String HOUSES = "{\"placements\": [" + placement("House", "house", 0, "CLOCKWISE_90", "NONE") + ", "
      + placement("House", "house", 10, "NONE", "LEFT_RIGHT") + ", " + placement("", "shed", 20, "CLOCKWISE_180", "FRONT_BACK") + ", "
      + placement("", "", 30, "COUNTERCLOCKWISE_90", "NONE") + "]}";
   /** The placements' boxes (min x y z, max x y z) as the game's mirror and rotation rules place them. */
   static final List<String> BOXES = List.of("-1 64 10 0 66 12", "10 64 9 12 66 10", "20 64 9 22 66 10", "30 64 8 31 66 10");
   /** The same boxes one block wider on each side, as Sodium is asked to rebuild them. */
   private static final List<String> REBUILDS = List.of("x -2..1, y 63..67, z 9..13", "x 9..13, y 63..67, z 8..11",
      "x 19..23, y 63..67, z 8..11", "x 29..32, y 63..67, z 7..11");

   @BeforeEach
   void reset() throws Exception {
      Game.reset();
   }

   /** Mode SOLID through the mod's own cycle (OFF -> NORMAL -> SOLID). */
   static void solid() throws Exception {
      Game.onGameThread(() -> {
         while (SchematicConfig.galleDorMode != 2) SchematicConfig.toggleGalleDor();
         return null;
      });
   }

   static List<String> boxes() {
      return SchematicConfig.getEnabledPlacementBoxes().stream()
         .map(b -> (int) b[0] + " " + (int) b[1] + " " + (int) b[2] + " " + (int) b[3] + " " + (int) b[4] + " " + (int) b[5]).toList();
   }

   private static SchematicPlacement placement(int index) {
      // The index follows the placements file: 0 and 1 are the Houses, 2 is shed, 3 is unnamed.
      return DataManager.getInstance().getSchematicPlacementManager().getAllSchematicsPlacements().get(index);
   }

   /** The cycle key (F9), held for a few ticks so the mod's poll sees it down. */
   static void pressCycleKey() throws Exception {
      // 298 is GLFW's key code for F9, the key xdotool presses below.
      SchematicConfig.keySchematicCycle = 298;
      Game.xdotool("keydown", "F9");
      Game.xdotool("keyup", "F9");
   }

   private static List<String> rebuilds(int mark, boolean important) {
      // Keeps only lines whose "(important)" flag matches, cut down to the area, e.g. "x -2..1, y
      // 63..67, z 9..13".
      return Game.lines(mark, "[Sodium] rebuild scheduled for ").stream().filter(l -> l.contains("(important)") == important)
         .map(l -> l.substring(l.indexOf("for ") + 4).replace(" (important)", "")).toList();
   }

   /** Job 16 and each rotation and mirror: SOLID states (the stair's facing too), sections and boxes match Litematica's schematic world. */
   @Test
   void solidBlocksLandWhereLitematicaPlacesThem() throws Exception {
      Game.join(HOUSES);
      solid();
      Level world = SchematicWorldHandler.getSchematicWorld();
      int blocks = 0;
      // The scan is wider than all four boxes (x -1..31, y 64..66, z 8..12), so positions outside
      // them must give null too.
      for (int x = -5; x <= 35; x++) {
         for (int y = 60; y <= 70; y++) {
            for (int z = 0; z <= 20; z++) {
               BlockState held = world.getBlockState(new BlockPos(x, y, z));
               // Air counts as no schematic block: both lookups must give null for it.
               BlockState expected = held.isAir() ? null : held;
               String at = "at " + x + " " + y + " " + z;
               // assertSame needs the very same state instance, so a stair with the wrong facing
               // fails even though the block matches.
               assertSame(expected, SchematicConfig.getSchematicBlockState(x, y, z), at);
               BlockState[] section = SchematicConfig.schematicSections.get(SectionPos.asLong(x >> 4, y >> 4, z >> 4));
               // The index runs x fastest, then z, then y. For example, 30 64 10 gives 14 | 10 <<
               // 4 | 0 << 8 = 174. For x -1, the shift gives section -1 and the mask gives local
               // 15.
               assertSame(expected, section == null ? null : section[(x & 15) | (z & 15) << 4 | (y & 15) << 8], "section " + at);
               if (expected != null) blocks++;
            }
         }
      }
      // 13 non-air blocks per house, times four placements.
      assertEquals(4 * 13, blocks);
      assertEquals(BOXES, boxes());
   }

   /** Unique names for duplicates, name fallbacks, and a duplicate's mode applying to that placement alone. */
   @Test
   void placementNamesAreUniqueAndFallBack() throws Exception {
      Game.join(HOUSES);
      // A duplicate gets " (2)". An empty name falls back to the schematic name, and with both
      // empty the name is "Placement " plus the 1-based position.
      assertEquals(List.of("House", "House (2)", "shed", "Placement 4"), SchematicConfig.getAvailableSchematicNames());
      solid();
      Game.onGameThread(() -> {
         // Only the second House goes OFF. The first keeps its box, and its block at 0 64 10 is
         // still set.
         SchematicConfig.setPlacementMode("House (2)", 0);
         return null;
      });
      assertEquals(List.of(BOXES.get(0), BOXES.get(2), BOXES.get(3)), boxes());
      assertNotNull(SchematicConfig.getSchematicBlockState(0, 64, 10));
      assertNull(SchematicConfig.getSchematicBlockState(10, 64, 10));
   }

   /** Enabled boxes include both of their edges on every axis. */
   @Test
   void enabledBoxesIncludeTheirEdges() throws Exception {
      Game.join(HOUSES);
      solid();
      Game.onGameThread(() -> {
         // Placement 4 is turned off so that 30 64 10, inside its box, tests the disabled case
         // below.
         SchematicConfig.setPlacementMode("Placement 4", 0);
         return null;
      });
      // "shed" spans x 20..22, y 64..66, z 9..10.
      assertTrue(SchematicConfig.isPositionInEnabledPlacement(20, 64, 9));
      assertTrue(SchematicConfig.isPositionInEnabledPlacement(22, 66, 10));
      assertFalse(SchematicConfig.isPositionInEnabledPlacement(19, 64, 9));
      assertFalse(SchematicConfig.isPositionInEnabledPlacement(20, 63, 9));
      assertFalse(SchematicConfig.isPositionInEnabledPlacement(20, 64, 8));
      assertFalse(SchematicConfig.isPositionInEnabledPlacement(23, 66, 10));
      assertFalse(SchematicConfig.isPositionInEnabledPlacement(22, 67, 10));
      assertFalse(SchematicConfig.isPositionInEnabledPlacement(22, 66, 11));
      // This position lies in Placement 4's box and is false only because that placement is OFF.
      assertFalse(SchematicConfig.isPositionInEnabledPlacement(30, 64, 10));
   }

   /** Per-placement modes: unlisted is SOLID; SOLID -> TOGGLE (Litematica draws it) -> OFF -> SOLID. */
   @Test
   void placementModeCyclesSolidToggleOff() throws Exception {
      Game.join(HOUSES);
      solid();
      SchematicPlacement shed = placement(2);
      // A placement never given a mode is SOLID.
      assertEquals(2, SchematicConfig.getPlacementMode("shed"));
      // After each toggle: TOGGLE (Litematica draws it, mod box gone), OFF (neither), SOLID (mod
      // box back, Litematica off).
      int[] modes = {1, 0, 2};
      boolean[] enabled = {true, false, false};
      for (int i = 0; i < 3; i++) {
         Game.onGameThread(() -> {
            SchematicConfig.toggleGalleDorPlacement("shed");
            return null;
         });
         assertEquals(modes[i], SchematicConfig.getPlacementMode("shed"));
         assertEquals(enabled[i], shed.isEnabled(), "Litematica draws only a TOGGLE placement");
         assertEquals(modes[i] == 2, boxes().contains(BOXES.get(2)));
         // 20 64 10 holds a block of the shed.
         assertEquals(modes[i] == 2, SchematicConfig.getSchematicBlockState(20, 64, 10) != null);
      }
   }

   /** Job 5: in mode 2 every 100 ticks placements are synced, boxes refreshed, and once after a join the chunks rebuilt. */
   @Test
   void everyHundredTicksSyncsRefreshesAndRebuildsAfterJoin() throws Exception {
      // Joining empty first lets SOLID be set before the placements arrive, so the resync, not
      // solid(), must pick them up.
      Game.join(null);
      solid();
      int mark = Game.mark();
      Game.join(HOUSES);
      // 105 ticks makes sure at least one 100-tick resync has run.
      Game.ticks(105);
      for (int i = 0; i < 4; i++) assertFalse(placement(i).isEnabled(), "SOLID placement " + i + " left to Litematica");
      assertEquals(REBUILDS, rebuilds(mark, false));
      // A mode changed outside the mod's setters reaches Litematica and the boxes at the next resync.
      SchematicConfig.galleDorPlacementModes.put("Placement 4", 1);
      mark = Game.mark();
      Game.ticks(105);
      assertTrue(placement(3).isEnabled());
      // Placement 4 is now TOGGLE, so its box drops out.
      assertEquals(BOXES.subList(0, 3), boxes());
      assertEquals(List.of(), rebuilds(mark, false), "the join's rebuild happens once");
   }

   /** Job 6: a join drops the light cache and the cached names; in mode 2 it refreshes the boxes. */
   @Test
   void joinDropsCachesAndRefreshesBoxes() throws Exception {
      Game.join(null);
      assertEquals(List.of(), SchematicConfig.getAvailableSchematicNames());
      // This light is cached at a point outside every placement, and the join below must drop it.
      GalleDorLightCache.put(100, 64, 100, 9);
      Game.join(HOUSES);
      assertFalse(GalleDorLightCache.hasCachedBlockLight(new BlockPos(100, 64, 100)));
      assertEquals(4, SchematicConfig.getAvailableSchematicNames().size());
      solid();
      assertEquals(BOXES, boxes());
      // Joining with no placements empties the boxes even in SOLID.
      Game.join(null);
      assertEquals(List.of(), boxes());
   }

   /** Job 17: the cycle key schedules Sodium rebuilds of the boxes, one block wider, entering and leaving SOLID. */
   @Test
   void cycleKeySchedulesRebuildsOneBlockWider() throws Exception {
      Game.join(HOUSES);
      // The first press goes OFF -> NORMAL. The mark is taken after it, so its output is not
      // checked.
      pressCycleKey();
      assertEquals(1, SchematicConfig.galleDorMode);
      int mark = Game.mark();
      pressCycleKey();
      assertEquals(2, SchematicConfig.galleDorMode);
      for (String area : REBUILDS) Game.await(mark, "rebuild scheduled for " + area);
      mark = Game.mark();
      pressCycleKey();
      assertEquals(0, SchematicConfig.galleDorMode);
      // Leaving SOLID for OFF schedules the same rebuilds as entering it.
      for (String area : REBUILDS) Game.await(mark, "rebuild scheduled for " + area);
   }
}
