package net.minecraft.client.multiplayer;

import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/** Stand-in for Minecraft's client level: a flat world, stone at y 63 and below, with weather. */
public class ClientLevel extends Level {
   /** "clear", "rain" or "snow". */
   public String weather = "clear";

   @Override
   protected BlockState generatedState(int y) {
      return y <= 63 ? Blocks.STONE : Blocks.AIR;
   }
}
