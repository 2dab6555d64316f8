package net.minecraft.client.renderer.blockentity.state;

import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.util.LightCoordsUtil;
import net.minecraft.world.level.block.entity.BlockEntity;

/** Stand-in for Minecraft's block entity render state: what a frame draws a block entity with. */
public class BlockEntityRenderState {
   public int lightCoords;

   public static void extractBase(BlockEntity blockEntity, BlockEntityRenderState state, ModelFeatureRenderer.CrumblingOverlay overlay) {
      state.lightCoords = blockEntity.getLevel() != null
         ? LightCoordsUtil.getLightCoords(blockEntity.getLevel(), blockEntity.getBlockPos()) : LightCoordsUtil.pack(15, 15);
   }
}
