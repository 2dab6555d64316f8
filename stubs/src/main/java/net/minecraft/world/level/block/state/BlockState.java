package net.minecraft.world.level.block.state;

import java.util.List;

import net.minecraft.client.renderer.block.BlockAndTintGetter;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;

/**
 * Stand-in for Minecraft's block state: one named block with its light and shape properties, and
 * for a block that faces a side, its facing in the name (oak_stairs[facing=north]).
 */
public final class BlockState {
   /** The sides a block can face, in clockwise order. */
   public static final List<String> FACINGS = List.of("north", "east", "south", "west");
   private final String name;
   private final int lightDampening;
   private final int lightEmission;
   private final boolean solidRender;
   private final boolean fullCollision;
   private final boolean emissive;

   public BlockState(String name, int lightDampening, int lightEmission, boolean solidRender, boolean fullCollision, boolean emissive) {
      this.name = name;
      this.lightDampening = lightDampening;
      this.lightEmission = lightEmission;
      this.solidRender = solidRender;
      this.fullCollision = fullCollision;
      this.emissive = emissive;
   }

   public boolean isAir() {
      return name.equals("air");
   }

   public int getLightDampening() {
      return lightDampening;
   }

   public int getLightEmission() {
      return lightEmission;
   }

   public boolean isSolidRender() {
      return solidRender;
   }

   public boolean emissiveRendering() {
      return emissive;
   }

   public float getShadeBrightness(BlockAndTintGetter level, BlockPos pos) {
      return fullCollision ? 0.2F : 1.0F;
   }

   public boolean isCollisionShapeFullBlock(BlockAndTintGetter level, BlockPos pos) {
      return fullCollision;
   }

   public boolean isViewBlocking(BlockAndTintGetter level, BlockPos pos) {
      return solidRender;
   }

   /** The game's rule: each clockwise quarter turn moves the facing one side on, north to east. */
   public BlockState rotate(Rotation rotation) {
      int at = name.indexOf("[facing=");
      if (at < 0) return this;
      int facing = FACINGS.indexOf(name.substring(at + 8, name.length() - 1));
      return Blocks.byName(name.substring(0, at) + "[facing=" + FACINGS.get((facing + rotation.ordinal()) % 4) + "]");
   }

   /** The game's rule: LEFT_RIGHT swaps north and south, FRONT_BACK swaps east and west. */
   public BlockState mirror(Mirror mirror) {
      int at = name.indexOf("[facing=");
      if (at < 0) return this;
      boolean northSouth = FACINGS.indexOf(name.substring(at + 8, name.length() - 1)) % 2 == 0;
      return mirror == (northSouth ? Mirror.LEFT_RIGHT : Mirror.FRONT_BACK) ? rotate(Rotation.CLOCKWISE_180) : this;
   }

   @Override
   public String toString() {
      return name;
   }
}
