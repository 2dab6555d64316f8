package galledor.mixin;

import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import galledor.SchematicConfig;
import galledor.GalleDorLightCache;

/**
 * For schematic entities, raises the block and sky light levels to at least the values
 * from the schematic light cache, when the cache has a value for the position.
 * Uses vanilla getBlockLightLevel/getSkyLightLevel signatures (no extra method args).
 */
@Mixin(EntityRenderer.class)
public abstract class GalleDorEntityLightMixin {

    @Inject(method = "getBlockLightLevel", at = @At("RETURN"), cancellable = true)
    private void ss$schematicBlockLight(Entity entity, BlockPos pos, CallbackInfoReturnable<Integer> cir) {
        // Cheapest checks first; each early return keeps the vanilla light level untouched.
        if (!SchematicConfig.galleDor) return;
        if (!SchematicConfig.isSchematicEntity(entity)) return;
        // Without a cached value the getter would be meaningless, so only positions the cache
        // covers are raised.
        if (!GalleDorLightCache.hasCachedBlockLight(pos)) return;
        int cached = GalleDorLightCache.getBlockLight(pos);
        // Taking the maximum only ever brightens; a darker cached value never dims the entity
        // below vanilla lighting.
        cir.setReturnValue(Math.max(cir.getReturnValue(), cached));
    }

    @Inject(method = "getSkyLightLevel", at = @At("RETURN"), cancellable = true)
    private void ss$schematicSkyLight(Entity entity, BlockPos pos, CallbackInfoReturnable<Integer> cir) {
        if (!SchematicConfig.galleDor) return;
        if (!SchematicConfig.isSchematicEntity(entity)) return;
        if (!GalleDorLightCache.hasCachedSkyLight(pos)) return;
        // Negative cached sky light is floored at 0, so it cannot push the result below vanilla.
        int cached = Math.max(0, GalleDorLightCache.getSkyLight(pos));
        cir.setReturnValue(Math.max(cir.getReturnValue(), cached));
    }
}
