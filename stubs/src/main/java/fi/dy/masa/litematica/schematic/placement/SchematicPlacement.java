package fi.dy.masa.litematica.schematic.placement;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import fi.dy.masa.litematica.schematic.LitematicaSchematic;
import fi.dy.masa.litematica.selection.Box;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Stand-in for Litematica's placement: a schematic at an origin, mirrored then rotated by the
 * game's rules.
 */
public class SchematicPlacement {
   private final String name;
   private final LitematicaSchematic schematic;
   private final BlockPos origin;
   private final Mirror mirror;
   private final Rotation rotation;
   private final Map<String, SubRegionPlacement> regions = new LinkedHashMap<>();
   private boolean enabled;

   public SchematicPlacement(String name, LitematicaSchematic schematic, BlockPos origin, Mirror mirror, Rotation rotation, boolean enabled) {
      this.name = name;
      this.schematic = schematic;
      this.origin = origin;
      this.mirror = mirror;
      this.rotation = rotation;
      this.enabled = enabled;
   }

   public String getName() {
      return name;
   }

   public LitematicaSchematic getSchematic() {
      return schematic;
   }

   public boolean isEnabled() {
      return enabled;
   }

   public void setEnabled(boolean enabled) {
      this.enabled = enabled;
   }

   /**
    * Each region takes the placement's mirror and rotation; in Litematica a region can carry its
    * own.
    */
   public void addRegion(String region, BlockPos pos) {
      regions.put(region, new SubRegionPlacement(region, pos, mirror, rotation));
   }

   public Collection<SubRegionPlacement> getAllSubRegionsPlacements() {
      return new ArrayList<>(regions.values());
   }

   /** World position of a block given in schematic coordinates. */
   public BlockPos toWorld(int x, int y, int z) {
      BlockPos mirrored = switch (mirror) {
         case LEFT_RIGHT -> new BlockPos(x, y, -z);
         case FRONT_BACK -> new BlockPos(-x, y, z);
         default -> new BlockPos(x, y, z);
      };
      BlockPos turned = mirrored.rotate(rotation);
      return origin.offset(turned.getX(), turned.getY(), turned.getZ());
   }

   /** A block state turned as its position is. */
   public BlockState toWorld(BlockState state) {
      return state.mirror(mirror).rotate(rotation);
   }

   /** Each region's box in the world, by region name. */
   public Map<String, Box> getSubRegionBoxes(SubRegionPlacement.RequiredEnabled required) {
      // The required argument is ignored and every region gets a box; Litematica uses it to choose
      // which regions count.
      Map<String, Box> boxes = new LinkedHashMap<>();
      for (SubRegionPlacement region : regions.values()) {
         Vec3i size = schematic.getSubRegionContainer(region.getName()).getSize();
         BlockPos pos = region.getPos();
         boxes.put(region.getName(), new Box(toWorld(pos.getX(), pos.getY(), pos.getZ()),
            toWorld(pos.getX() + size.getX() - 1, pos.getY() + size.getY() - 1, pos.getZ() + size.getZ() - 1)));
      }
      return boxes;
   }

   /** The box around all regions. */
   public Box getEclosingBox() {
      List<BlockPos> corners = new ArrayList<>();
      for (Box box : getSubRegionBoxes(SubRegionPlacement.RequiredEnabled.ANY).values()) {
         corners.add(box.getPos1());
         corners.add(box.getPos2());
      }
      if (corners.isEmpty()) return null;
      return new Box(
         new BlockPos(corners.stream().mapToInt(BlockPos::getX).min().getAsInt(), corners.stream().mapToInt(BlockPos::getY).min().getAsInt(),
            corners.stream().mapToInt(BlockPos::getZ).min().getAsInt()),
         new BlockPos(corners.stream().mapToInt(BlockPos::getX).max().getAsInt(), corners.stream().mapToInt(BlockPos::getY).max().getAsInt(),
            corners.stream().mapToInt(BlockPos::getZ).max().getAsInt()));
   }
}
