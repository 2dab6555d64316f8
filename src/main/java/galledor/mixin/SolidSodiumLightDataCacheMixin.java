/*
 * Replaces Sodium's per-position light data with values built from the schematic light cache. When
 * the feature is enabled, the position lies in an enabled placement, and the cache holds block or
 * sky light for it, the hook builds a packed light word from a block state and the cached levels,
 * then returns it in place of Sodium's own result. In every other case it returns without setting
 * a value, so Sodium's normal lookup runs.
 */
package galledor.mixin;

import net.caffeinemc.mods.sodium.client.model.light.data.ArrayLightDataCache;
import net.caffeinemc.mods.sodium.client.model.light.data.LightDataAccess;
import net.minecraft.client.renderer.block.BlockAndTintGetter;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import galledor.SchematicConfig;
import galledor.GalleDorLightCache;

/**
 * ArrayLightDataCache is the concrete Sodium LDC; mixin directly on it.
 */
@Mixin(value = ArrayLightDataCache.class, remap = false)
public abstract class SolidSodiumLightDataCacheMixin {

	/**
	 * Because the injection is at HEAD and cancellable, setting a return value skips Sodium's
	 * computation entirely.
	 */
	@Inject(method = "get(III)I", at = @At("HEAD"), cancellable = true)
	private void ss$schematicLightData(int x, int y, int z, CallbackInfoReturnable<Integer> cir) {
		if (!SchematicConfig.galleDor) {
			return;
		}
		if (!SchematicConfig.isPositionInEnabledPlacement(x, y, z)) {
			return;
		}
		BlockPos pos = new BlockPos(x, y, z);
		int cachedBlockLight = GalleDorLightCache.getBlockLight(pos);
		int cachedSkyLight = GalleDorLightCache.getSkyLight(pos);
		boolean hasBlock = GalleDorLightCache.hasCachedBlockLight(pos);
		boolean hasSky = GalleDorLightCache.hasCachedSkyLight(pos);
		if (!hasBlock && !hasSky) {
			return;
		}

		// The double cast compiles because the mixin class is not declared as a subtype; at
		// runtime this object is the target cache.
		BlockAndTintGetter level = ((LightDataAccess) (Object) this).getLevel();
		BlockState state = SchematicConfig.getSchematicBlockState(x, y, z);
		// A schematic state, when present, is used even if it is solid.
		if (state == null) {
			// No schematic block state: use the world state in the slice being meshed, but only
			// force light for non-solid positions
			state = level.getBlockState(pos);
			if (state.isSolidRender()) {
				return; // solid blocks don't need forced light
			}
		}

		int luminance = state.getLightEmission();
		float brightness = state.getShadeBrightness(level, pos);
		boolean emissive = state.emissiveRendering();
		boolean fullCube = state.isSolidRender();
		boolean fullCollision = state.isCollisionShapeFullBlock(level, pos);
		boolean opaque = state.isViewBlocking(level, pos) && (state.getLightDampening() != 0);

		// A missing cache entry becomes 0, and a negative cached sky value such as -1 is clamped
		// to 0.
		int sl = hasSky ? Math.max(0, cachedSkyLight) : 0;
		int bl = hasBlock ? cachedBlockLight : 0;

		cir.setReturnValue(
			LightDataAccess.packFC(fullCollision)
				| LightDataAccess.packFO(fullCube)
				| LightDataAccess.packOP(opaque)
				| LightDataAccess.packEM(emissive)
				| LightDataAccess.packAO(brightness)
				| LightDataAccess.packLU(luminance)
				| LightDataAccess.packSL(sl)
				| LightDataAccess.packBL(bl));
	}
}
