/*
 * Overlays Litematica schematic data onto Sodium's per-rebuild copy of chunk data, so the mesher
 * sees schematic blocks, light and block entities inside enabled placements. Block states come
 * from the shared SchematicConfig.schematicSections map and are written in once copyData returns.
 * Later brightness and block entity queries on the slice check enabled placements, then consult
 * GalleDorLightCache or the schematic world. The schematic world is fetched by reflection and
 * cached in static fields for up to ten seconds, so every slice shares one copy.
 */
package galledor.mixin;

import java.lang.reflect.Method;
import java.util.Map;

import net.caffeinemc.mods.sodium.client.world.cloned.ChunkRenderContext;
import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import galledor.SchematicConfig;
import galledor.GalleDorLightCache;

/**
 * Makes schematic blocks visible to Sodium's mesher.
 * <p>
 * After Sodium copies chunk data into its LevelSlice, the schematic's section
 * block states are written into the slice's block arrays. Block light and block
 * entity lookups on the slice are also extended with schematic data inside
 * enabled placements.
 */
@Mixin(targets = "net.caffeinemc.mods.sodium.client.world.LevelSlice", remap = false)
public abstract class SolidSodiumLevelSliceMixin {

    // Shadow fields from LevelSlice
    @Shadow private int originBlockX;
    @Shadow private int originBlockY;
    @Shadow private int originBlockZ;
    /**
     * One array of 4096 block states per section, indexed dx + dz * len + dy * len * len relative
     * to the origin section, where len is SECTION_ARRAY_LENGTH.
     */
    @Shadow private BlockState[][] blockArrays;

    @Shadow private static int SECTION_ARRAY_LENGTH;

    // Cached reflection for Litematica SchematicWorldHandler.getSchematicWorld()
    @Unique private static boolean ss$litematicaChecked = false;
    /**
     * Cleared by any exception in the lookup; since the checked flag is already set, Litematica is
     * never probed again after a failure.
     */
    @Unique private static boolean ss$litematicaAvailable = false;
    @Unique private static Method ss$getSchematicWorld;
    @Unique private static Level ss$cachedSchematicWorld = null;
    /**
     * Milliseconds when the cached world was last fetched; a null cache or an age over 10000 ms
     * triggers a fresh reflective call.
     */
    @Unique private static long ss$schematicWorldCacheTime = 0;

    /**
     * Synchronized so the check-then-set on the shared static cache fields happens under one lock
     * when called concurrently.
     */
    private static synchronized Level ss$getSchematicWorldOrNull() {
        if (!SchematicConfig.galleDor) return null;
        try {
            // The class load and method lookup run once; a failure falls to the catch and leaves
            // Litematica marked unavailable.
            if (!ss$litematicaChecked) {
                ss$litematicaChecked = true;
                Class<?> handlerClass = Class.forName("fi.dy.masa.litematica.world.SchematicWorldHandler");
                ss$getSchematicWorld = handlerClass.getMethod("getSchematicWorld");
                ss$litematicaAvailable = true;
            }
            if (!ss$litematicaAvailable || ss$getSchematicWorld == null) return null;
            // For example, a world cached at 0 ms is reused up to 10000 ms and refetched at 10001
            // ms; a null result is refetched on every call.
            if (ss$cachedSchematicWorld == null || System.currentTimeMillis() - ss$schematicWorldCacheTime > 10000) {
                ss$cachedSchematicWorld = (Level) ss$getSchematicWorld.invoke(null);
                ss$schematicWorldCacheTime = System.currentTimeMillis();
            }
            return ss$cachedSchematicWorld;
        } catch (Exception e) {
            ss$litematicaAvailable = false;
            return null;
        }
    }

    // Copies non-null schematic block states over the slice's block arrays
    // once copyData has filled them.
    @Inject(
        method = "copyData(Lnet/caffeinemc/mods/sodium/client/world/cloned/ChunkRenderContext;)V",
        at = @At("RETURN")
    )
    private void ss$injectSchematicBlocksIntoBlockArrays(
        ChunkRenderContext context,
        CallbackInfo ci) {

        if (!SchematicConfig.galleDor) return;
        if (this.blockArrays == null) return;

        Map<Long, BlockState[]> sections = SchematicConfig.schematicSections;
        // No schematic sections means nothing to overlay, so the slice keeps only real-world
        // blocks.
        if (sections.isEmpty()) return;

        int len = SECTION_ARRAY_LENGTH;
        // The arithmetic shift floors block coordinates to section coordinates, including
        // negatives: -1 >> 4 is -1 and 17 >> 4 is 1.
        int baseX = originBlockX >> 4;
        int baseY = originBlockY >> 4;
        int baseZ = originBlockZ >> 4;

        for (int dx = 0; dx < len; dx++) {
            for (int dy = 0; dy < len; dy++) {
                for (int dz = 0; dz < len; dz++) {
                    long packed = SectionPos.asLong(baseX + dx, baseY + dy, baseZ + dz);
                    BlockState[] sectionData = sections.get(packed);
                    if (sectionData == null) continue;

                    // With len 3, the section at dx 1, dy 2, dz 0 lands at index 1 + 0 + 18 = 19.
                    int arrayIdx = dx + dz * len + dy * len * len;
                    // Guards against an index outside the slice, which would otherwise throw.
                    if (arrayIdx < 0 || arrayIdx >= this.blockArrays.length) continue;

                    // Allocates a section where the slice copied none, so schematic states can
                    // still be placed there.
                    if (this.blockArrays[arrayIdx] == null) {
                        this.blockArrays[arrayIdx] = new BlockState[4096];
                    }

                    BlockState[] targetSection = this.blockArrays[arrayIdx];
                    // Only non-null schematic entries overwrite, so positions the schematic leaves
                    // null keep the real-world block.
                    for (int i = 0; i < 4096; i++) {
                        if (sectionData[i] != null) {
                            targetSection[i] = sectionData[i];
                        }
                    }
                }
            }
        }
    }
    /**
     * Raises only block light inside enabled placements to the cached schematic value when that is
     * brighter; sky light passes through unchanged.
     */
    @Inject(method = "getBrightness(Lnet/minecraft/world/level/LightLayer;Lnet/minecraft/core/BlockPos;)I", at = @At("RETURN"), cancellable = true)
    private void ss$schematicBrightness(LightLayer type, BlockPos pos,
                                         CallbackInfoReturnable<Integer> cir) {
        if (!SchematicConfig.galleDor) return;
        if (!SchematicConfig.isPositionInEnabledPlacement(pos.getX(), pos.getY(), pos.getZ())) {
            return;
        }

        if (type == LightLayer.BLOCK) {
            int dynamicLight = GalleDorLightCache.getBlockLight(pos);
            if (dynamicLight > cir.getReturnValue()) {
                cir.setReturnValue(dynamicLight);
            }
        }
    }

    /**
     * Unlike the method above, this takes the larger of the original combined value and the
     * schematic block light, without separating light layers.
     */
    @Inject(method = "getRawBrightness(Lnet/minecraft/core/BlockPos;I)I", at = @At("RETURN"), cancellable = true)
    private void ss$schematicRawBrightness(BlockPos pos, int ambientDarkening,
                                            CallbackInfoReturnable<Integer> cir) {
        if (!SchematicConfig.galleDor) return;
        if (!SchematicConfig.isPositionInEnabledPlacement(pos.getX(), pos.getY(), pos.getZ())) {
            return;
        }

        int dynamicLight = GalleDorLightCache.getBlockLight(pos);
        if (dynamicLight > cir.getReturnValue()) {
            cir.setReturnValue(dynamicLight);
        }
    }

    // Block entity lookups return the schematic world's block entity where one exists.

    @Inject(method = "getBlockEntity(Lnet/minecraft/core/BlockPos;)Lnet/minecraft/world/level/block/entity/BlockEntity;", at = @At("RETURN"), cancellable = true)
    private void ss$includeSchematicBlockEntities(BlockPos pos,
                                                   CallbackInfoReturnable<BlockEntity> cir) {
        if (!SchematicConfig.galleDor) return;
        if (!SchematicConfig.isPositionInEnabledPlacement(pos.getX(), pos.getY(), pos.getZ())) return;

        Level schematicWorld = ss$getSchematicWorldOrNull();
        if (schematicWorld == null) return;
        // Any failure in the schematic world lookup is ignored, leaving the slice's own block
        // entity as the result.
        try {
            BlockEntity schematicBe = schematicWorld.getBlockEntity(pos);
            if (schematicBe != null) cir.setReturnValue(schematicBe);
        } catch (Exception ignored) {
        }
    }

    /**
     * Same replacement as the BlockPos overload, for callers passing raw coordinates; a null
     * schematic block entity leaves the original result.
     */
    @Inject(method = "getBlockEntity(III)Lnet/minecraft/world/level/block/entity/BlockEntity;", at = @At("RETURN"), cancellable = true)
    private void ss$includeSchematicBlockEntitiesXYZ(int x, int y, int z,
                                                      CallbackInfoReturnable<BlockEntity> cir) {
        if (!SchematicConfig.galleDor) return;
        if (!SchematicConfig.isPositionInEnabledPlacement(x, y, z)) return;

        Level schematicWorld = ss$getSchematicWorldOrNull();
        if (schematicWorld == null) return;
        try {
            BlockEntity schematicBe = schematicWorld.getBlockEntity(new BlockPos(x, y, z));
            if (schematicBe != null) cir.setReturnValue(schematicBe);
        } catch (Exception ignored) {
        }
    }
}
