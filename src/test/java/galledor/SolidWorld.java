package galledor;

import static org.junit.jupiter.api.Assertions.fail;

import java.util.List;

/**
 * Test helper for the render jobs: one placements file and the steps a player takes with it.
 * "House" (x 4..7, y 64..67, z 4..6) has a torch under leaves at 4 64 4 (with a pig), a glowing
 * sign at 5 64 4 between magma (+x), the torch (-x) and glowstone (+z, 5 64 5), an armor stand at
 * 6 64 6 and a plank roof at y 67 with glass over 7 6. "Shed" (x -8..-7, y 64..65, z 4) has
 * glowstone (with a cow) and a glowing sign under a plank roof.
 */
final class SolidWorld {
   /**
    * Sign and entity positions are relative to the origin. [1, 0, 0] from 4 64 4 puts the sign at
    * 5 64 4.
    */
   static final String PLACEMENTS = """
      {"placements": [
       {"name": "House", "schematic": "house", "origin": [4, 64, 4], "enabled": true,
        "regions": [{"name": "Main", "pos": [0, 0, 0], "size": [4, 4, 3],
         "palette": {"T": "torch", "S": "oak_sign", "M": "magma_block", "G": "glowstone",
                     "L": "oak_leaves", "#": "oak_planks", "g": "glass", ".": "air"},
         "layers": [["TSM.", ".G..", "...."], ["....", "....", "...."], ["....", "....", "...."],
                    ["L###", "####", "###g"]]}],
        "signs": [{"pos": [1, 0, 0], "text": "Hi", "glowing": true}],
        "entities": [{"type": "pig", "pos": [0, 0, 0]}, {"type": "armor_stand", "pos": [2, 0, 2]}]},
       {"name": "Shed", "schematic": "shed", "origin": [-8, 64, 4], "enabled": true,
        "regions": [{"name": "Main", "pos": [0, 0, 0], "size": [2, 2, 1],
         "palette": {"G": "glowstone", "S": "oak_sign", "#": "oak_planks"},
         "layers": [["GS"], ["##"]]}],
        "signs": [{"pos": [1, 0, 0], "text": "Shed", "glowing": true}],
        "entities": [{"type": "cow", "pos": [0, 0, 0]}]}
      ]}""";

   private SolidWorld() {
   }

   static void join() throws Exception {
      Game.join(PLACEMENTS);
   }

   /** One press of the cycle key: OFF -> NORMAL -> SOLID -> OFF. */
   static void cycle() throws Exception {
      Game.onGameThread(() -> {
         SchematicConfig.toggleGalleDor();
         return null;
      });
   }

   /** Mode 2, reached from NORMAL as the cycle key reaches it. */
   static void solid() throws Exception {
      Game.onGameThread(() -> {
         // Starting from NORMAL, one toggle reaches SOLID by the same step the cycle key takes.
         SchematicConfig.galleDorMode = 1;
         SchematicConfig.toggleGalleDor();
         return null;
      });
   }

   /** The lines one rendered frame printed. */
   static List<String> frame() {
      int mark = Game.mark();
      Game.command("frame");
      // The copy snapshots the range, since subList is only a view of OUTPUT, which keeps growing.
      return List.copyOf(Game.OUTPUT.subList(mark, Game.mark()));
   }

   /** What Sodium's mesher sees at one block. */
   static String at(int x, int y, int z) {
      int mark = Game.mark();
      Game.command("at " + x + " " + y + " " + z);
      // Waits for the first answer after the mark, so an earlier query's line is never reused.
      return Game.await(mark, "[Sodium] at ");
   }

   static String line(List<String> lines, String text) {
      // fail throws, so its declared result is never used.
      return lines.stream().filter(l -> l.contains(text)).findFirst().orElseGet(() -> fail("no \"" + text + "\" in " + lines));
   }
}
