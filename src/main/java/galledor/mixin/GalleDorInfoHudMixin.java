package galledor.mixin;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import galledor.SchematicConfig;

/**
 * Mixin to hide the Litematica InfoHud when solid schematic mode is active
 * Only activates when galleDorMode == 2 and no normal per-placements exist
 *
 * Use pseudo=true for optional Litematica integration.
 */
@Pseudo
@Mixin(targets = "fi.dy.masa.litematica.render.infohud.InfoHud", remap = false)
public abstract class GalleDorInfoHudMixin {

    @Inject(
        method = "shouldRender",
        at = @At("HEAD"),
        cancellable = true
    )
    private void ss$hideInfoHudWhenGalleDor(CallbackInfoReturnable<Boolean> cir) {
        // Same condition as the enclosing box mixin, so the HUD and boxes hide together.
        if (SchematicConfig.galleDorMode == 2
                && !SchematicConfig.hasNormalPerPlacements()) {
            cir.setReturnValue(false);
        }
    }
}
