package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

/** Stand-in for Minecraft's block entity. */
public class BlockEntity {
   private final BlockPos pos;
   private Level level;

   /**
    * Holds no type or block state, unlike the game's block entity.
    */
   public BlockEntity(BlockPos pos) {
      this.pos = pos;
   }

   public BlockPos getBlockPos() {
      return pos;
   }

   public Level getLevel() {
      return level;
   }

   public void setLevel(Level level) {
      this.level = level;
   }
}
