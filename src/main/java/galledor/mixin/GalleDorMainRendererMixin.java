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
 * Cancels Litematica's WorldRendererSchematic.render() at HEAD when solid
 * schematic mode (mode 2) is active and no normal (non-solid) per-placements exist.
 * <p>
 * Modes 0 and 1 are never cancelled.
 */
@Pseudo
@Mixin(targets = "fi.dy.masa.litematica.render.schematic.WorldRendererSchematic", remap = false)
public abstract class GalleDorMainRendererMixin {

    @Unique private static int ss$cancelCount = 0;

    @Inject(
        method = "render",
        at = @At("HEAD"),
        cancellable = true,
        require = 0
    )
    private void ss$cancelMainRender(CallbackInfo ci) {
        // Only act in mode 2 (solid schematic). Modes 0 and 1 pass through.
        if (SchematicConfig.galleDorMode != 2) return;

        // If user has any placements with the solid flag toggled OFF, Litematica
        // must still render those placements normally. Don't cancel.
        if (SchematicConfig.hasNormalPerPlacements()) return;

        // Only the first three cancellations are logged, so a per-frame hook cannot flood the log.
        ss$cancelCount++;
        if (ss$cancelCount <= 3) {
            GalleDor.LOGGER.debug("WorldRendererSchematic.render #{}: cancelled (mode={})",
                ss$cancelCount, SchematicConfig.galleDorMode);
        }
        // The whole schematic world render is skipped; any placement with the solid flag off would
        // have been caught above.
        ci.cancel();
    }
}
