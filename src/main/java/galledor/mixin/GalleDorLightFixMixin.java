package galledor.mixin;

import java.lang.reflect.Method;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.util.LightCoordsUtil;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import galledor.SchematicConfig;
import galledor.GalleDorLightCache;

/**
 * Fixes lighting of schematic block entities inside enabled placements.
 * <p>
 * After the base render state is extracted, the light coords are rebuilt from the
 * real client world, with the block light raised to the schematic's cached light
 * level where that is brighter.
 */
@Mixin(BlockEntityRenderState.class)
public abstract class GalleDorLightFixMixin {

    /**
     * The lookup is resolved once per session; after it fails, every later call returns null
     * without trying again.
     */
    @Unique private static boolean ss$litematicaChecked = false;
    @Unique private static boolean ss$litematicaAvailable = false;
    @Unique private static Method ss$getSchematicWorld;
    @Unique private static Level ss$cachedSchematicWorld = null;
    @Unique private static long ss$schematicWorldCacheTime = 0L;

    @Unique
    private static Level ss$getSchematicWorldOrNull() {
        if (!SchematicConfig.galleDor) return null;

        // Litematica is reached by reflection so this mixin still loads when it is absent; any
        // failure, including a failed invoke, disables the lookup for good.
        try {
            if (!ss$litematicaChecked) {
                ss$litematicaChecked = true;
                Class<?> handlerClass = Class.forName("fi.dy.masa.litematica.world.SchematicWorldHandler");
                ss$getSchematicWorld = handlerClass.getMethod("getSchematicWorld");
                ss$litematicaAvailable = true;
            }

            if (!ss$litematicaAvailable || ss$getSchematicWorld == null) return null;

            // The schematic world is re-fetched at most every 10000 ms, or whenever the cached
            // value is null, so a replaced world can be used for up to ten seconds.
            if (ss$cachedSchematicWorld == null ||
                (System.currentTimeMillis() - ss$schematicWorldCacheTime) > 10000) {
                ss$cachedSchematicWorld = (Level) ss$getSchematicWorld.invoke(null);
                ss$schematicWorldCacheTime = System.currentTimeMillis();
            }

            return ss$cachedSchematicWorld;
        } catch (Exception e) {
            ss$litematicaAvailable = false;
            return null;
        }
    }

    @Inject(method = "extractBase", at = @At("RETURN"))
    private static void ss$fixSchematicLighting(BlockEntity blockEntity,
            BlockEntityRenderState reusedState,
            ModelFeatureRenderer.CrumblingOverlay overlay,
            CallbackInfo ci) {
        if (!SchematicConfig.galleDor) return;

        Level schematicWorld = ss$getSchematicWorldOrNull();
        if (schematicWorld == null) return;
        // Only block entities living in the schematic world are relit; real-world block entities
        // keep their extracted light.
        if (blockEntity.getLevel() != schematicWorld) return;

        BlockPos pos = blockEntity.getBlockPos();
        if (!SchematicConfig.isPositionInEnabledPlacement(pos.getX(), pos.getY(), pos.getZ())) return;

        // The real client world is needed for the base light values
        ClientLevel clientLevel = Minecraft.getInstance().level;
        if (clientLevel == null) return;

        // Get schematic light level for this position from the dynamic cache
        int schematicBlockLight = GalleDorLightCache.getBlockLight(pos);

        // If the BE itself has no detectable light (e.g. a banner), check adjacent
        // blocks for emissive materials that would light up this BE's model.
        if (schematicBlockLight == 0) {
            // The six face neighbours are checked and the brightest is kept, e.g. a neighbour at
            // 12 and another at 7 give 12.
            int[][] neighbors = {{1,0,0},{-1,0,0},{0,1,0},{0,-1,0},{0,0,1},{0,0,-1}};
            for (int[] d : neighbors) {
                BlockPos neighbor = new BlockPos(pos.getX() + d[0], pos.getY() + d[1], pos.getZ() + d[2]);
                int nLight = GalleDorLightCache.getBlockLight(neighbor);
                if (nLight > schematicBlockLight) {
                    schematicBlockLight = nLight;
                }
            }
        }

        // Sky light always comes from the real world at the block entity's position.
        int realLightCoords = LightCoordsUtil.getLightCoords(clientLevel, pos);
        int realSky = LightCoordsUtil.sky(realLightCoords);
        // Use schematic block light if it provides more.
        int finalBlock = Math.max(LightCoordsUtil.block(realLightCoords), schematicBlockLight);
        reusedState.lightCoords = LightCoordsUtil.pack(finalBlock, realSky);
    }
}
