package net.caffeinemc.mods.sodium.client.world;

import net.caffeinemc.mods.sodium.client.world.cloned.ChunkRenderContext;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.block.BlockAndTintGetter;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunkSection;

/**
 * Stand-in for Sodium's level slice: a copy of the 3x3x3 sections around the section being
 * meshed, indexed x + z * 3 + y * 9, each 4096 states indexed x | z << 4 | y << 8.
 */
public class LevelSlice implements BlockAndTintGetter {
   private static int SECTION_ARRAY_LENGTH = 3;
   private final ClientLevel level;
   private int originBlockX;
   private int originBlockY;
   private int originBlockZ;
   private BlockState[][] blockArrays;

   public LevelSlice(ClientLevel level) {
      this.level = level;
   }

   /**
    * The sections are read from the level when this is called, whereas Sodium's copyData takes
    * them from the cloned sections that the context carries.
    */
   public void copyData(ChunkRenderContext context) {
      originBlockX = (context.originX() - 1) << 4;
      originBlockY = (context.originY() - 1) << 4;
      originBlockZ = (context.originZ() - 1) << 4;
      blockArrays = new BlockState[SECTION_ARRAY_LENGTH * SECTION_ARRAY_LENGTH * SECTION_ARRAY_LENGTH][];
      for (int dx = 0; dx < SECTION_ARRAY_LENGTH; dx++) {
         for (int dy = 0; dy < SECTION_ARRAY_LENGTH; dy++) {
            for (int dz = 0; dz < SECTION_ARRAY_LENGTH; dz++) {
               LevelChunkSection section = level.getSection(context.originX() - 1 + dx, context.originY() - 1 + dy, context.originZ() - 1 + dz);
               if (section == null) continue;
               BlockState[] states = new BlockState[4096];
               for (int i = 0; i < 4096; i++) states[i] = section.getBlockState(i & 15, i >> 8, i >> 4 & 15);
               blockArrays[dx + dz * SECTION_ARRAY_LENGTH + dy * SECTION_ARRAY_LENGTH * SECTION_ARRAY_LENGTH] = states;
            }
         }
      }
   }

   public BlockState getBlockState(int x, int y, int z) {
      int relX = x - originBlockX, relY = y - originBlockY, relZ = z - originBlockZ;
      int length = SECTION_ARRAY_LENGTH << 4;
      if (relX < 0 || relY < 0 || relZ < 0 || relX >= length || relY >= length || relZ >= length) return Blocks.AIR;
      BlockState[] states = blockArrays[(relX >> 4) + (relZ >> 4) * SECTION_ARRAY_LENGTH + (relY >> 4) * SECTION_ARRAY_LENGTH * SECTION_ARRAY_LENGTH];
      BlockState state = states == null ? null : states[(relX & 15) | (relZ & 15) << 4 | (relY & 15) << 8];
      return state != null ? state : Blocks.AIR;
   }

   @Override
   public BlockState getBlockState(BlockPos pos) {
      return getBlockState(pos.getX(), pos.getY(), pos.getZ());
   }

   /**
    * Light and block entities come from the live level at call time in this stub, whereas Sodium
    * answers them from data copied into the slice.
    */
   @Override
   public int getBrightness(LightLayer layer, BlockPos pos) {
      return level.getBrightness(layer, pos);
   }

   public int getRawBrightness(BlockPos pos, int ambientDarkening) {
      return Math.max(getBrightness(LightLayer.SKY, pos) - ambientDarkening, getBrightness(LightLayer.BLOCK, pos));
   }

   public BlockEntity getBlockEntity(BlockPos pos) {
      return level.getBlockEntity(pos);
   }

   public BlockEntity getBlockEntity(int x, int y, int z) {
      return level.getBlockEntity(new BlockPos(x, y, z));
   }
}
