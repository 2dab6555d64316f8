package net.minecraft.world.level.block;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.world.level.block.state.BlockState;

/** Stand-in for Minecraft's blocks: a small table of the blocks the stand-in worlds use. */
public final class Blocks {
   private static final Map<String, BlockState> BY_NAME = new LinkedHashMap<>();
   // name, light dampening, light emission, solid render, full collision, emissive rendering
   public static final BlockState AIR = add(new BlockState("air", 0, 0, false, false, false));
   public static final BlockState STONE = add(new BlockState("stone", 15, 0, true, true, false));

   static {
      add(new BlockState("oak_planks", 15, 0, true, true, false));
      add(new BlockState("glass", 0, 0, false, true, false));
      add(new BlockState("oak_leaves", 1, 0, false, true, false));
      add(new BlockState("glowstone", 15, 15, true, true, false));
      add(new BlockState("sea_lantern", 15, 15, true, true, false));
      add(new BlockState("magma_block", 15, 3, true, true, true));
      add(new BlockState("torch", 0, 14, false, false, false));
      add(new BlockState("oak_sign", 0, 0, false, false, false));
      add(new BlockState("white_banner", 0, 0, false, false, false));
      // Stairs come only in the four facings, without the game's half, shape and waterlogged
      // properties.
      for (String facing : BlockState.FACINGS) {
         add(new BlockState("oak_stairs[facing=" + facing + "]", 0, 0, false, false, false));
      }
   }

   private Blocks() {
   }

   private static BlockState add(BlockState state) {
      BY_NAME.put(state.toString(), state);
      return state;
   }

   public static BlockState byName(String name) {
      BlockState state = BY_NAME.get(name.startsWith("minecraft:") ? name.substring(10) : name);
      // Unknown names throw here, where the game's block registry falls back to air.
      if (state == null) throw new IllegalArgumentException("Unknown block: " + name);
      return state;
   }
}
