package galledor.mixin;

import java.lang.reflect.Method;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.WeatherEffectRenderer;
import net.minecraft.client.renderer.state.level.WeatherRenderState;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import galledor.SchematicConfig;

/**
 * Prevents rain/snow from rendering under a solid schematic ceiling.
 *
 * <p>In solid schematic mode the player is often standing below a roof that
 * exists only in the schematic, so precipitation would appear to fall through
 * the ceiling.</p>
 *
 * <p>This mixin injects at the HEAD of {@code WeatherEffectRenderer.extractRenderState}
 * and cancels the extraction when the player is below the schematic ceiling.
 * The rain resumes when the player walks outside the area covered by the schematic roof.</p>
 */
@Mixin(WeatherEffectRenderer.class)
public abstract class GalleDorRainMixin {

    @Unique private static boolean ss$litematicaChecked = false;
    @Unique private static boolean ss$litematicaAvailable = false;
    @Unique private static Method ss$getSchematicWorld;

    @Unique private static final ConcurrentHashMap<Long, Integer> ss$topCache = new ConcurrentHashMap<>();
    @Unique private static long ss$lastCacheClear = 0L;

    @Unique
    private static Level ss$getSchematicWorldOrNull() {
        // Modes 0 and 1 never look up the schematic world here, so the roof scan only runs in mode
        // 2.
        if (SchematicConfig.galleDorMode == 0) return null;
        if (SchematicConfig.galleDorMode == 1) return null;
        try {
            if (!ss$litematicaChecked) {
                ss$litematicaChecked = true;
                Class<?> handlerClass = Class.forName("fi.dy.masa.litematica.world.SchematicWorldHandler");
                ss$getSchematicWorld = handlerClass.getMethod("getSchematicWorld");
                ss$litematicaAvailable = true;
            }
            if (!ss$litematicaAvailable || ss$getSchematicWorld == null) return null;
            // Unlike the other mixins, the world is fetched on every call; the column cache below
            // limits how often that happens.
            return (Level) ss$getSchematicWorld.invoke(null);
        } catch (Exception e) {
            ss$litematicaAvailable = false;
            return null;
        }
    }

    // Scan for the highest fully light-blocking block in the schematic at the given (x,z)
    // and return the Y just above it. Returns Integer.MIN_VALUE if none/unavailable.
    @Unique
    private static int ss$getSchematicTop(int x, int z) {
        long nowMs = System.currentTimeMillis();
        // The whole column cache is dropped every 5000 ms so edits to the schematic roof show up
        // within about five seconds.
        if (nowMs - ss$lastCacheClear > 5000L) {
            ss$topCache.clear();
            ss$lastCacheClear = nowMs;
        }

        // Y is fixed at 0 so the key identifies one (x, z) column.
        long key = BlockPos.asLong(x, 0, z);
        Integer cached = ss$topCache.get(key);
        if (cached != null) return cached;

        Level schematicWorld = ss$getSchematicWorldOrNull();
        if (schematicWorld == null) return Integer.MIN_VALUE;

        // The scan range is fixed at -64..320 rather than taken from the world's height limits.
        int minY = -64;
        int maxY = 320;

        for (int y = maxY; y >= minY; y--) {
            BlockState state = schematicWorld.getBlockState(new BlockPos(x, y, z));
            if (state.isAir()) continue;
            // Only fully opaque blocks (dampening 15) count as roof; glass or leaves let the rain
            // through.
            if (state.getLightDampening() >= 15) {
                int top = y + 1;
                ss$topCache.put(key, top);
                return top;
            }
        }

        // Columns with no roof are cached too, so an open column is not rescanned every frame.
        ss$topCache.put(key, Integer.MIN_VALUE);
        return Integer.MIN_VALUE;
    }

    @Inject(method = "extractRenderState", at = @At("HEAD"), cancellable = true)
    private void ss$cancelRainUnderRoof(ClientLevel level,
                                        float partialTicks,
                                        Vec3 cameraPos,
                                        WeatherRenderState state,
                                        CallbackInfo ci) {
        if (SchematicConfig.galleDorMode == 0) return;

        // The check is based on the player's block position.
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return;
        int px = (int) Math.floor(mc.player.getX());
        int py = (int) Math.floor(mc.player.getY());
        int pz = (int) Math.floor(mc.player.getZ());

        // In mode 2 the player must also stand inside an enabled placement before any roof counts.
        if (SchematicConfig.galleDorMode == 2 &&
            !SchematicConfig.isPositionInEnabledPlacement(px, py, pz)) {
            return;
        }

        int top = ss$getSchematicTop(px, pz);
        // The player counts as under the roof only when their feet are below the Y just above the
        // roof block.
        if (top != Integer.MIN_VALUE && py < top) {
            // Player is indoors — clear rain/snow data directly on the render state.
            state.intensity = 0.0F;
            // The state is emptied as well as the extraction cancelled, so columns from an earlier
            // frame are not drawn again.
            state.rainColumns.clear();
            state.snowColumns.clear();
            ci.cancel();
        }
    }
}
