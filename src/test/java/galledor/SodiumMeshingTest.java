package galledor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Jobs 18 to 20: Sodium meshes the SOLID schematic (the House of SolidWorld) with its light. */
class SodiumMeshingTest {
   @BeforeEach
   void solidHouse() throws Exception {
      // Each test starts from a reset game, and the placements are joined before SOLID is entered.
      Game.reset();
      SolidWorld.join();
      SolidWorld.solid();
   }

   @Test
   void sliceHoldsSchematicBlocksTheirBlockLightAndBlockEntities() {
      String glowstone = SolidWorld.at(5, 64, 5);
      assertTrue(glowstone.startsWith("[Sodium] at 5 64 5: glowstone, "), glowstone);
      // Glowstone emits 15, so the block, sky and raw values all read 15 here.
      assertTrue(glowstone.contains("brightness block 15 sky 15, raw brightness 15,"), glowstone);
      String sign = SolidWorld.at(5, 64, 4);
      assertTrue(sign.contains(": oak_sign, ") && sign.contains("block entity SignBlockEntity/SignBlockEntity"), sign);
      // The torch's cached 14 raises block light but never dims the brighter raw (sky) value.
      String torch = SolidWorld.at(4, 64, 4);
      assertTrue(torch.contains("brightness block 14 sky 15, raw brightness 15,"), torch);
   }

   @Test
   void lightDataComesFromTheSchematicStateAndTheLightCache() {
      // Sky light: 15 less the dampening above, plank roof (15) over the glowstone, leaves (1) over the torch.
      assertTrue(SolidWorld.at(5, 64, 5).contains("light data BL 15 SL 0 LU 15 "), SolidWorld.at(5, 64, 5));
      assertTrue(SolidWorld.at(4, 64, 4).contains("light data BL 14 SL 14 LU 14 "), SolidWorld.at(4, 64, 4));
   }

   @Test
   void allAirSectionIsMeshedWhilePlacementsAreCached() {
      // The real world holds only air at y 65. The section (y 64..79) is still meshed because the
      // placements are cached.
      assertTrue(SolidWorld.at(5, 65, 5).contains("section empty false"));
      // The roof layer "L###", "####", "###g" gives 10 planks, 1 leaves and 1 glass. Glowstone
      // makes the brightest block light 15.
      assertEquals("[Sodium] section 0 4 0: meshed {glass=1, glowstone=1, magma_block=1, oak_leaves=1, oak_planks=10, oak_sign=1, torch=1},"
         + " brightest block light 15", SolidWorld.line(SolidWorld.frame(), "[Sodium] section 0 4 0:"));
   }
}
