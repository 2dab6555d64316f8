package galledor.mixin;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.SignBlockEntity;
import net.minecraft.world.level.block.entity.SignText;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import galledor.SchematicConfig;

/**
 * Mixin that strips glowing text from sign block entities when they are part
 * of a schematic overlay. This mixin only strips the glow flag.
 */
@Mixin(SignBlockEntity.class)
public abstract class SignBlockEntityGlowMixin {

    @Shadow
    private SignText frontText;

    @Shadow
    private SignText backText;

    /**
     * Only mode 2 of the solid-schematic setting counts; any other mode or the feature being off
     * leaves signs untouched. A sign qualifies only when the schematic has a block state at its
     * exact position.
     */
    private boolean solid$isSchematicSign() {
        if (!SchematicConfig.galleDor) return false;
        if (SchematicConfig.galleDorMode != 2) return false;
        // The double cast lets the mixin class, which does not extend BlockEntity, reach the
        // target's position.
        BlockEntity self = (BlockEntity)(Object)this;
        BlockPos pos = self.getBlockPos();
        if (pos == null) return false;
        return SchematicConfig.getSchematicBlockState(pos.getX(), pos.getY(), pos.getZ()) != null;
    }

    // ---- strip glow via getText -------------------------------------------

    @Inject(method = "getText", at = @At("HEAD"), cancellable = true)
    private void solid$stripGlowGetText(boolean front, CallbackInfoReturnable<SignText> cir) {
        if (!solid$isSchematicSign()) return;
        // Only the returned copy loses the glow; the stored text keeps it, so it is back once the
        // mode is off. Any exception falls through to the vanilla getter.
        try {
            // When the side has no glow or its text is null, the call is not cancelled and the
            // normal getter runs.
            if (front && frontText != null && frontText.hasGlowingText()) {
                cir.setReturnValue(frontText.setHasGlowingText(false));
            } else if (!front && backText != null && backText.hasGlowingText()) {
                cir.setReturnValue(backText.setHasGlowingText(false));
            }
        } catch (Exception ignored) {
            // Safety fallback: do nothing
        }
    }

    // ---- strip glow via getFrontText / getBackText

    @Inject(method = "getFrontText", at = @At("HEAD"), cancellable = true)
    private void solid$stripGlowGetFrontText(CallbackInfoReturnable<SignText> cir) {
        if (!solid$isSchematicSign()) return;
        try {
            if (frontText != null && frontText.hasGlowingText()) {
                cir.setReturnValue(frontText.setHasGlowingText(false));
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Same rule as the front side: return the back text without its glow, and keep the stored one.
     */
    @Inject(method = "getBackText", at = @At("HEAD"), cancellable = true)
    private void solid$stripGlowGetBackText(CallbackInfoReturnable<SignText> cir) {
        if (!solid$isSchematicSign()) return;
        try {
            if (backText != null && backText.hasGlowingText()) {
                cir.setReturnValue(backText.setHasGlowingText(false));
            }
        } catch (Exception ignored) {
        }
    }
}
