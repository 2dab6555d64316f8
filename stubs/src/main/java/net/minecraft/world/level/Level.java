package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.renderer.block.BlockAndTintGetter;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunkSection;

/**
 * Stand-in for Minecraft's level: blocks, block entities and entities, build height -64..319,
 * sky light 15 where no light-blocking block is above, block light 0.
 */
public class Level implements BlockAndTintGetter {
   public static final int MIN_Y = -64;
   public static final int MAX_Y = 319;
   private final Map<Long, BlockState> blocks = new HashMap<>();
   private final Map<Long, BlockEntity> blockEntities = new HashMap<>();
   private final List<Entity> entities = new ArrayList<>();

   /** Removes every block, block entity and entity that was set. */
   public void clear() {
      blocks.clear();
      blockEntities.clear();
      entities.clear();
   }

   /** The block where nothing was set. */
   protected BlockState generatedState(int y) {
      return Blocks.AIR;
   }

   @Override
   public BlockState getBlockState(BlockPos pos) {
      // Above or below the build height this gives plain air, where the game returns void air.
      if (pos.getY() < MIN_Y || pos.getY() > MAX_Y) return Blocks.AIR;
      BlockState state = blocks.get(pos.asLong());
      return state != null ? state : generatedState(pos.getY());
   }

   /**
    * Only stores the state: no neighbour updates, light changes or block entity removal, which the
    * game's setBlock brings.
    */
   public void setBlock(BlockPos pos, BlockState state) {
      blocks.put(pos.asLong(), state);
   }

   public BlockEntity getBlockEntity(BlockPos pos) {
      return blockEntities.get(pos.asLong());
   }

   public void setBlockEntity(BlockEntity blockEntity) {
      blockEntity.setLevel(this);
      blockEntities.put(blockEntity.getBlockPos().asLong(), blockEntity);
   }

   public List<BlockEntity> blockEntities() {
      return new ArrayList<>(blockEntities.values());
   }

   public List<Entity> entities() {
      return entities;
   }

   @Override
   public int getBrightness(LightLayer layer, BlockPos pos) {
      if (layer == LightLayer.BLOCK) return 0;
      for (int y = pos.getY() + 1; y <= MAX_Y; y++) {
         if (getBlockState(new BlockPos(pos.getX(), y, pos.getZ())).getLightDampening() > 0) return 0;
      }
      return 15;
   }

   /** The section at section coordinates, or null outside the build height. */
   public LevelChunkSection getSection(int sectionX, int sectionY, int sectionZ) {
      if (sectionY < MIN_Y >> 4 || sectionY > MAX_Y >> 4) return null;
      BlockState[] states = new BlockState[4096];
      for (int i = 0; i < 4096; i++) {
         states[i] = getBlockState(new BlockPos(sectionX << 4 | i & 15, sectionY << 4 | i >> 8, sectionZ << 4 | i >> 4 & 15));
      }
      return new LevelChunkSection(states);
   }
}
