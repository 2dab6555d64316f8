package galledor.mixin;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import galledor.SchematicConfig;
import galledor.GalleDor;

/**
 * Cancels Litematica's LitematicaRenderer.render() at HEAD when solid schematic
 * mode (mode 2) is active and no normal (non-solid) per-placements exist.
 * <p>
 * Modes 0 and 1 are never cancelled.
 */
@Pseudo
@Mixin(targets = "fi.dy.masa.litematica.render.LitematicaRenderer", remap = false)
public abstract class GalleDorLitematicaRendererMixin {

    @Unique private static int ss$cancelCount = 0;

    @Inject(
        method = "render",
        at = @At("HEAD"),
        cancellable = true,
        require = 0
    )
    private void ss$cancelLitematicaRender(float partialTicks, CallbackInfo ci) {
        // Only act in mode 2 (solid schematic). Mode 0/1 pass through unchanged.
        if (SchematicConfig.galleDorMode != 2) return;

        // Placements with the per-placement solid flag toggled OFF must still be
        // rendered normally by Litematica. Don't cancel.
        if (SchematicConfig.hasNormalPerPlacements()) return;

        // The counter limits debug logging to the first three cancellations; it keeps counting
        // afterwards.
        ss$cancelCount++;
        if (ss$cancelCount <= 3) {
            GalleDor.LOGGER.debug("LitematicaRenderer.render #{}: cancelled (mode={})",
                ss$cancelCount, SchematicConfig.galleDorMode);
        }
        // Cancelling at HEAD skips the whole Litematica render pass for this frame.
        ci.cancel();
    }
}
