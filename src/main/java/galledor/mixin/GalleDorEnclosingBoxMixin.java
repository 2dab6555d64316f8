/*
 * Skips Litematica's overlay box rendering when the mode is 2 and SchematicConfig reports no
 * normal per-placements. @Pseudo and require = 0 let the mod load when the target class or method
 * is absent.
 */
package galledor.mixin;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import galledor.SchematicConfig;
import galledor.GalleDor;

@Pseudo
@Mixin(targets = "fi.dy.masa.litematica.render.OverlayRenderer", remap = false)
public abstract class GalleDorEnclosingBoxMixin {

    @Unique private static int ss$renderCount = 0;

    @Inject(
        method = "renderBoxes",
        at = @At("HEAD"),
        cancellable = true,
        require = 0
    )
    private void ss$cancelRenderBoxesWhenSolid(CallbackInfo ci) {
        if (SchematicConfig.galleDorMode != 2) return;
        if (SchematicConfig.hasNormalPerPlacements()) return;
        ss$renderCount++;
        // Only the first three cancellations are logged, which keeps the debug log short.
        if (ss$renderCount <= 3) {
            GalleDor.LOGGER.debug("renderBoxes #{}: cancelled (solid schematic ON)", ss$renderCount);
        }
        ci.cancel();
    }
}
