package fi.dy.masa.litematica.schematic.container;

import net.minecraft.core.Vec3i;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/** Stand-in for Litematica's region block storage, in the region's own untransformed coordinates. */
public class LitematicaBlockStateContainer {
   private final Vec3i size;
   /**
    * A flat array of states, where Litematica packs palette indices into a bit array.
    */
   private final BlockState[] states;

   public LitematicaBlockStateContainer(int sizeX, int sizeY, int sizeZ) {
      this.size = new Vec3i(sizeX, sizeY, sizeZ);
      this.states = new BlockState[sizeX * sizeY * sizeZ];
   }

   private int index(int x, int y, int z) {
      return (y * size.getZ() + z) * size.getX() + x;
   }

   public BlockState get(int x, int y, int z) {
      BlockState state = states[index(x, y, z)];
      return state != null ? state : Blocks.AIR;
   }

   public void set(int x, int y, int z, BlockState state) {
      states[index(x, y, z)] = state;
   }

   public Vec3i getSize() {
      return size;
   }
}
