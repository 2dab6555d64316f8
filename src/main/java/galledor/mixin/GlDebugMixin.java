/*
 * Wraps the info-level logger call that prints OpenGL debug messages. In mode 2, messages whose
 * argument text contains either filtered string are dropped, and every other message is passed
 * through unchanged.
 */
package galledor.mixin;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import org.slf4j.Logger;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

import galledor.SchematicConfig;

@Mixin(targets = "com.mojang.blaze3d.opengl.GlDebug", remap = false)
public abstract class GlDebugMixin {

    @WrapOperation(method = "printDebugLog",
            at = @At(value = "INVOKE",
                    target = "Lorg/slf4j/Logger;info(Ljava/lang/String;Ljava/lang/Object;)V"))
    private void ss$filterGlErrors(Logger instance, String msg, Object arg,
                                    Operation<Void> original) {
        if (SchematicConfig.galleDorMode == 2 && arg != null) {
            String argStr = arg.toString();
            // contains matches anywhere in the text, so any argument holding "1282" as a substring
            // is also dropped.
            if (argStr.contains("GL_INVALID_OPERATION") || argStr.contains("1282")) {
                return;
            }
        }
        original.call(instance, msg, arg);
    }
}
