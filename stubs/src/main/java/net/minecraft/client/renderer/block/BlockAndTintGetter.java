package net.minecraft.client.renderer.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.block.state.BlockState;

/** Stand-in for Minecraft's block and light view that renderers read. */
public interface BlockAndTintGetter {
   BlockState getBlockState(BlockPos pos);

   int getBrightness(LightLayer layer, BlockPos pos);
}
