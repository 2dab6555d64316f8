/*
 * Hides schematic entities while the mode is 2. An entity is hidden only when it is not an armor
 * stand, its block position lies in an enabled placement, and its level is the same object as the
 * world returned by Litematica's SchematicWorldHandler. That handler method is looked up by
 * reflection once and cached in static fields.
 */
package galledor.mixin;

import java.lang.reflect.Method;

import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.decoration.ArmorStand;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import galledor.SchematicConfig;

@Mixin(EntityRenderDispatcher.class)
public class GalleDorEntityMixin {

    @Unique private static boolean ss$litematicaChecked = false;
    @Unique private static boolean ss$litematicaAvailable = false;
    @Unique private static Method ss$getSchematicWorld;

    @Inject(method = "shouldRender(Lnet/minecraft/world/entity/Entity;Lnet/minecraft/client/renderer/culling/Frustum;DDD)Z",
            at = @At("HEAD"), cancellable = true)
    private <E extends Entity> void ss$cancelSchematicEntities(E entity, Frustum frustum,
                                                               double camX, double camY, double camZ,
                                                               CallbackInfoReturnable<Boolean> cir) {
        if (SchematicConfig.galleDorMode != 2) return;

        // Armor stands keep normal rendering.
        if (entity instanceof ArmorStand) return;

        BlockPos blockPos = entity.blockPosition();
        // The position test runs before any reflection, so entities outside enabled placements
        // cost no reflective call.
        if (!SchematicConfig.isPositionInEnabledPlacement(blockPos.getX(), blockPos.getY(), blockPos.getZ())) return;
        
        try {
            if (!ss$litematicaChecked) {
                // The flag is set before the lookup, so a missing class is tried only once, and
                // the catch then disables hiding.
                ss$litematicaChecked = true;
                Class<?> handler = Class.forName("fi.dy.masa.litematica.world.SchematicWorldHandler");
                ss$getSchematicWorld = handler.getMethod("getSchematicWorld");
                ss$litematicaAvailable = true;
            }
            if (!ss$litematicaAvailable || ss$getSchematicWorld == null) return;
            // The method is static, hence the null receiver.
            Object schematicWorld = ss$getSchematicWorld.invoke(null);
            if (schematicWorld != null) {
                if (entity.level() == schematicWorld) {
                    cir.setReturnValue(false);
                }
            }
        } catch (Exception e) {
            // A failure in either the lookup or the invoke turns hiding off for the rest of the
            // session, and entities then render normally.
            ss$litematicaAvailable = false;
        }
    }
}
