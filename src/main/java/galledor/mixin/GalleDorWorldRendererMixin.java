package galledor.mixin;

import net.minecraft.client.Camera;
import net.minecraft.util.profiling.ProfilerFiller;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import galledor.SchematicConfig;
import galledor.GalleDor;

/**
 * Prevents Litematica from rendering block overlays when solid schematic
 * mode (mode 2) is on but no normal per-placement schematics exist.
 * <p>
 * When normal per-placement schematics exist, overlays are allowed so the user
 * can still use Litematica's visualization tools.
 */
@Pseudo
@Mixin(targets = "fi.dy.masa.litematica.render.schematic.WorldRendererSchematic", remap = false)
public abstract class GalleDorWorldRendererMixin {

    @Unique private static int ss$overlayCancelCount = 0;

    @Inject(
        method = "renderBlockOverlays",
        at = @At("HEAD"),
        cancellable = true,
        require = 0
    )
    private void ss$cancelBlockOverlaysWhenSolid(Camera camera, float partialTicks,
                                                  ProfilerFiller profiler, CallbackInfo ci) {
        // Only act in mode 2 (solid schematic). Modes 0 and 1 pass through.
        if (SchematicConfig.galleDorMode != 2) return;
        // If any placement has solid mode off, overlays are still needed for it.
        if (SchematicConfig.hasNormalPerPlacements()) return;

        ss$overlayCancelCount++;
        // Only the first three cancellations are logged; the counter keeps rising.
        if (ss$overlayCancelCount <= 3) {
            GalleDor.LOGGER.debug("renderBlockOverlays #{}: cancelled (solid schematic ON)",
                ss$overlayCancelCount);
        }
        ci.cancel();
    }
}
