package fi.dy.masa.litematica.schematic.placement;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;

/** Stand-in for Litematica's region placement: its position in the schematic and its transform. */
public class SubRegionPlacement {
   private final String name;
   private final BlockPos pos;
   private final Mirror mirror;
   private final Rotation rotation;

   public SubRegionPlacement(String name, BlockPos pos, Mirror mirror, Rotation rotation) {
      this.name = name;
      this.pos = pos;
      this.mirror = mirror;
      this.rotation = rotation;
   }

   public String getName() {
      return name;
   }

   public BlockPos getPos() {
      return pos;
   }

   public Mirror getMirror() {
      return mirror;
   }

   public Rotation getRotation() {
      return rotation;
   }

   /**
    * Only ANY exists here; Litematica also has modes that require the region to be enabled.
    */
   public enum RequiredEnabled {
      ANY
   }
}
