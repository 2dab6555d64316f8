/*
 * Checks GalleDorLightCache against the schematic world after switching to SOLID. It compares
 * cached block light and sky light at every position around the HOUSES placements with the block
 * states there. It checks that the cache is cleared whole once it grows past 30000 entries, and
 * that it is emptied when SOLID is left or hide mode is turned on.
 */
package galledor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import fi.dy.masa.litematica.world.SchematicWorldHandler;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/** Job 28: the light cache filled from the SOLID block states, bounded, and dropped outside SOLID. */
class LightCacheTest {
   @BeforeEach
   void reset() throws Exception {
      Game.reset();
   }

   @Test
   void cacheHoldsTheSchematicsBlockAndSkyLight() throws Exception {
      Game.join(SolidPlacementsTest.HOUSES);
      SolidPlacementsTest.solid();
      Level world = SchematicWorldHandler.getSchematicWorld();
      // Scans x -5..35 and z 0..20, with y from 70 down to 60, so dampeningAbove is the sum of the
      // light dampening of the non-air blocks above each position in its column.
      for (int x = -5; x <= 35; x++) {
         for (int z = 0; z <= 20; z++) {
            int dampeningAbove = 0;
            for (int y = 70; y >= 60; y--) {
               BlockPos pos = new BlockPos(x, y, z);
               BlockState state = world.getBlockState(pos);
               // Block light is cached only for emitting blocks and equals their emission.
               assertEquals(state.getLightEmission() > 0, GalleDorLightCache.hasCachedBlockLight(pos), "block light at " + pos);
               assertEquals(state.getLightEmission(), GalleDorLightCache.getBlockLight(pos), "block light at " + pos);
               // Sky light is cached for every non-air block.
               assertEquals(!state.isAir(), GalleDorLightCache.hasCachedSkyLight(pos), "sky light at " + pos);
               // Air adds no dampening and has no sky entry.
               if (state.isAir()) continue;
               // Sky light is 15 minus the dampening above, with no floor at zero.
               assertEquals(15 - dampeningAbove, GalleDorLightCache.getSkyLight(pos), "sky light at " + pos);
               dampeningAbove += state.getLightDampening();
            }
         }
      }
      // The mirrored house: its glowstone under two leaves, and planks under two plank blocks.
      assertEquals(15, GalleDorLightCache.getBlockLight(new BlockPos(10, 64, 10)));
      // Two leaves above, so 15 - 2 = 13.
      assertEquals(13, GalleDorLightCache.getSkyLight(new BlockPos(10, 64, 10)));
      // Two planks above dampen 15 each, so 15 - 30 = -15.
      assertEquals(-15, GalleDorLightCache.getSkyLight(new BlockPos(10, 64, 9)));
   }

   @Test
   void cacheIsClearedWholeWhenItPasses30000Entries() throws Exception {
      // One region of glowstone, 32 wide, 31 high and 31 deep, built as 31 layers of 31 rows of 32
      // "G" each: 30752 emitting blocks.
      String row = "\"" + "G".repeat(32) + "\"";
      String layer = "[" + String.join(", ", java.util.Collections.nCopies(31, row)) + "]";
      String layers = "[" + String.join(", ", java.util.Collections.nCopies(31, layer)) + "]";
      Game.join("{\"placements\": [{\"name\": \"Big\", \"schematic\": \"big\", \"origin\": [100, 64, 100], \"regions\": [{\"name\": \"Main\","
         + " \"pos\": [0, 0, 0], \"size\": [32, 31, 31], \"palette\": {\"G\": \"glowstone\"}, \"layers\": " + layers + "}]}]}");
      SolidPlacementsTest.solid();
      int glowstones = 32 * 31 * 31;
      int size = GalleDorLightCache.size();
      // The bound of 30752 - 30000 = 752 holds only if passing 30000 clears the whole cache and
      // filling continues with the rest; a cap at 30000 would fail it.
      assertTrue(size > 0 && size <= glowstones - 30000, "size " + size + " after " + glowstones + " entries");
   }

   @Test
   void cacheIsDroppedWhenLeavingSolidAndInHideMode() throws Exception {
      Game.join(SolidPlacementsTest.HOUSES);
      BlockPos glowstone = new BlockPos(10, 64, 10);
      SolidPlacementsTest.solid();
      assertTrue(GalleDorLightCache.hasCachedBlockLight(glowstone));
      Game.onGameThread(() -> {
         // Toggling galleDor from SOLID leaves SOLID, which must empty both the block and sky
         // entries.
         SchematicConfig.toggleGalleDor();
         return null;
      });
      assertFalse(GalleDorLightCache.hasCachedBlockLight(glowstone));
      assertFalse(GalleDorLightCache.hasCachedSkyLight(glowstone));
      // Back in SOLID, the cache is filled again, so the hide-mode check starts from full entries.
      SolidPlacementsTest.solid();
      assertTrue(GalleDorLightCache.hasCachedSkyLight(glowstone));
      Game.onGameThread(() -> {
         SchematicConfig.toggleHideMode();
         return null;
      });
      assertFalse(GalleDorLightCache.hasCachedBlockLight(glowstone));
      assertFalse(GalleDorLightCache.hasCachedSkyLight(glowstone));
   }
}
