package galledor.mixin;

import fi.dy.masa.litematica.util.RayTraceUtils;
import fi.dy.masa.malilib.render.GuiContext;

import net.minecraft.util.profiling.ProfilerFiller;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import galledor.SchematicConfig;

/**
 * Hides Litematica's hover info, verifier overlay and block info overlay in
 * mode 2 (solid schematic) when no normal per-placements exist.
 */
@Pseudo
@Mixin(targets = "fi.dy.masa.litematica.render.OverlayRenderer", remap = false)
public abstract class GalleDorOverlayMixin {

    /**
     * Hides the hover info text.
     */
    @Inject(
        method = "renderHoverInfo",
        at = @At("HEAD"),
        cancellable = true
    )
    private void ss$hideHoverInfo(GuiContext ctx, ProfilerFiller profiler, CallbackInfo ci) {
        // The same two conditions guard all three hooks, so the overlays return together as soon
        // as one normal placement exists.
        if (SchematicConfig.galleDorMode != 2) return;
        if (SchematicConfig.hasNormalPerPlacements()) return;
        ci.cancel();
    }

    /**
     * Hides the verifier overlay.
     */
    @Inject(
        method = "renderVerifierOverlay",
        at = @At("HEAD"),
        cancellable = true
    )
    private void ss$hideVerifierOverlay(GuiContext ctx,
                                         CallbackInfoReturnable<Boolean> cir) {
        // This method returns a boolean, so setting a return value both cancels it and supplies
        // the result callers read.
        if (SchematicConfig.galleDorMode != 2) return;
        if (SchematicConfig.hasNormalPerPlacements()) return;
        // Return true to report the overlay as handled without rendering anything.
        cir.setReturnValue(true);
    }

    /**
     * Hides the block info overlay.
     */
    @Inject(
        method = "renderBlockInfoOverlay",
        at = @At("HEAD"),
        cancellable = true
    )
    private void ss$hideBlockInfoOverlay(GuiContext ctx,
                                          RayTraceUtils.RayTraceWrapper traceWrapper,
                                          CallbackInfo ci) {
        // The block info overlay is cancelled before it reads the trace wrapper.
        if (SchematicConfig.galleDorMode != 2) return;
        if (SchematicConfig.hasNormalPerPlacements()) return;
        ci.cancel();
    }
}
