package net.minecraft.world.level.chunk;

import net.minecraft.world.level.block.state.BlockState;

/** Stand-in for Minecraft's 16x16x16 chunk section, indexed x | z << 4 | y << 8. */
public class LevelChunkSection {
   /**
    * A plain array here, not the game's paletted container.
    */
   private final BlockState[] states;

   public LevelChunkSection(BlockState[] states) {
      this.states = states;
   }

   public BlockState getBlockState(int x, int y, int z) {
      return states[x | z << 4 | y << 8];
   }

   public boolean hasOnlyAir() {
      for (BlockState state : states) {
         if (!state.isAir()) return false;
      }
      return true;
   }
}
