package fi.dy.masa.litematica.selection;

import net.minecraft.core.BlockPos;

/** Stand-in for Litematica's box: two corner blocks, both inside it. */
public class Box {
   private BlockPos pos1;
   private BlockPos pos2;

   public Box() {
   }

   public Box(BlockPos pos1, BlockPos pos2) {
      this.pos1 = pos1;
      this.pos2 = pos2;
   }

   public BlockPos getPos1() {
      return pos1;
   }

   public BlockPos getPos2() {
      return pos2;
   }

   public void setPos1(BlockPos pos1) {
      this.pos1 = pos1;
   }

   public void setPos2(BlockPos pos2) {
      this.pos2 = pos2;
   }
}
