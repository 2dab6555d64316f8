package net.minecraft.client.renderer.feature;

/** Stand-in for Minecraft's model feature renderer; only its block-breaking overlay type is used. */
public final class ModelFeatureRenderer {
   private ModelFeatureRenderer() {
   }

   /** The crack overlay of a block being broken, by progress 0-9. */
   public record CrumblingOverlay(int progress) {
   }
}
