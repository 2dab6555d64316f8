package galledor.mixin;

import com.llamalad7.mixinextras.injector.ModifyReturnValue;

import net.minecraft.world.level.chunk.LevelChunkSection;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

import galledor.SchematicConfig;

/**
 * Prevents MC from treating air-only sections as empty while solid schematic
 * is on and schematic placements are cached.
 */
@Mixin(LevelChunkSection.class)
public class GalleDorSectionMixin {

    @ModifyReturnValue(method = "hasOnlyAir", at = @At("RETURN"))
    private boolean ss$forceNonEmpty(boolean original) {
        if (!SchematicConfig.galleDor) return original;
        // An all-air section is reported as non-empty only while cached placements exist; sections
        // with blocks never change.
        if (original) {
            // Only report non-empty when there are cached placements
            return !SchematicConfig.hasCachedPlacements();
        }
        return original;
    }
}
