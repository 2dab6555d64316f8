package galledor;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.SerializedName;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;
import net.minecraft.core.Vec3i;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockState;

import org.lwjgl.glfw.GLFW;

/**
 * Central config / runtime state for GalleDor.
 * Reads/writes config/galledor.json.
 */
public final class SchematicConfig {

    private SchematicConfig() {}

    private static final Path CONFIG_PATH = Path.of("config", "galledor.json");
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    // ── Runtime-only flags (never persisted directly) ───────────────────────

    /** True while the hide-mode toggle is active (hides all GalleDor overlays). */
    public static volatile boolean hideMode = false;

    // ── Persisted settings ──────────────────────────────────────────────────

    public static int keyOpenMenu       = GLFW.GLFW_KEY_F8;
    public static int keySchematicCycle = -1;
    public static int keyHide           = GLFW.GLFW_KEY_BACKSPACE;

    // volatile so that state written by toggleGalleDor is seen by other threads (e.g. render thread).
    public static volatile boolean galleDor   = false;
    // Solid Schematic mode: 0 = OFF, 1 = NORMAL, 2 = SOLID_SCHEMATIC
    public static volatile int galleDorMode = 0;
    // Per-schematic placement modes: 0 = OFF, 1 = TOGGLE, 2 = SOLID_MODE
    public static final Map<String, Integer> galleDorPlacementModes = Collections.synchronizedMap(new LinkedHashMap<>());

    // ── Cached solid-schematic placement state ──────────────────────────────

    /** Enabled placement bounding boxes: [minX, minY, minZ, maxX, maxY, maxZ]. */
    private static volatile List<float[]> enabledPlacementBoxes = Collections.emptyList();

    /** True if selective placement filtering is active. */
    public static volatile boolean galleDorFilterActive = false;

    /**
     * Map of schematic block states from Litematica's internal placement data.
     * Keyed by BlockPos.asLong().
     */
    public static volatile ConcurrentHashMap<Long, BlockState> schematicBlockStates = new ConcurrentHashMap<>();

    /**
     * Chunk-aligned (16³) sections of schematic block states, keyed by SectionPos.asLong().
     * Each section is a BlockState[4096] array indexed by (x & 0xF) | (z & 0xF) << 4 | (y & 0xF) << 8.
     */
    public static volatile Map<Long, BlockState[]> schematicSections = Map.of();

    /** Identity-keyed cache: Placement → resolved name.  Avoids repeated reflection calls. */
    private static final WeakHashMap<Object, String> placementNameCache = new WeakHashMap<>();

    private static Class<?> cachedDmClass;
    private static Method cachedGetInstance;
    private static Method cachedGetPlacementMgr;
    private static Method cachedGetAllPlacements;

    private static Class<?> cachedReqEnabledClass;
    private static Object cachedAnyValue;
    // Cached Placement methods (shared by refreshGalleDorBoxes + syncLitematicaPlacementStates)
    private static Method mIsEnabled;
    private static Method mSetEnabled;
    private static Method mGetEnclosingBox;
    private static Method mGetRenderBoundingBox;
    private static Method mGetPos1;
    private static Method mGetPos2;
    private static Method mGetX;
    private static Method mGetY;
    private static Method mGetZ;
    private static boolean placementMethodsCached = false;

    // Cached SodiumWorldRenderer methods (reflection-only to avoid compile-time dependency)
    private static Class<?> sodiumSwrClass;
    private static Method sodiumInstanceMethod;
    private static Method sodiumScheduleRebuildMethod;
    private static Method sodiumScheduleTerrainMethod;
    private static boolean sodiumResolved = false;

    // Cached schematic names — avoids resolving all placements on every render call
    private static List<String> cachedSchematicNames;
    private static Map<String, String> cachedUniqueToRawName = new LinkedHashMap<>();
    private static long schematicNamesCacheTime = 0;
    private static final long SCHEMATIC_NAMES_CACHE_TTL = 3000; // 3 seconds — handles case where placements change
    // ── Key name (GLFW) ────────────────────────────────────────────────────

    public static String keyName(int k) {
        // Negative codes, including the -1 default for the cycle key, mean no binding.
        if (k < 0) return "Unbound";
        return switch (k) {
            case GLFW.GLFW_KEY_SPACE -> "Space";
            case GLFW.GLFW_KEY_ESCAPE -> "Escape";
            case GLFW.GLFW_KEY_ENTER -> "Enter";
            case GLFW.GLFW_KEY_TAB -> "Tab";
            case GLFW.GLFW_KEY_BACKSPACE -> "Backspace";
            case GLFW.GLFW_KEY_INSERT -> "Insert";
            case GLFW.GLFW_KEY_DELETE -> "Delete";
            case GLFW.GLFW_KEY_RIGHT -> "Right";
            case GLFW.GLFW_KEY_LEFT -> "Left";
            case GLFW.GLFW_KEY_DOWN -> "Down";
            case GLFW.GLFW_KEY_UP -> "Up";
            case GLFW.GLFW_KEY_PAGE_UP -> "Page Up";
            case GLFW.GLFW_KEY_PAGE_DOWN -> "Page Down";
            case GLFW.GLFW_KEY_HOME -> "Home";
            case GLFW.GLFW_KEY_END -> "End";
            case GLFW.GLFW_KEY_CAPS_LOCK -> "Caps Lock";
            case GLFW.GLFW_KEY_NUM_LOCK -> "Num Lock";
            case GLFW.GLFW_KEY_PRINT_SCREEN -> "Print Screen";
            case GLFW.GLFW_KEY_PAUSE -> "Pause";
            case GLFW.GLFW_KEY_LEFT_SHIFT -> "LShift";
            case GLFW.GLFW_KEY_LEFT_CONTROL -> "LCtrl";
            case GLFW.GLFW_KEY_LEFT_ALT -> "LAlt";
            case GLFW.GLFW_KEY_LEFT_SUPER -> "LSuper";
            case GLFW.GLFW_KEY_RIGHT_SHIFT -> "RShift";
            case GLFW.GLFW_KEY_RIGHT_CONTROL -> "RCtrl";
            case GLFW.GLFW_KEY_RIGHT_ALT -> "RAlt";
            case GLFW.GLFW_KEY_RIGHT_SUPER -> "RSuper";
            case GLFW.GLFW_KEY_MENU -> "Menu";
            default -> {
                // The GLFW function keys are contiguous, so F1 shows as "F1" and F8 (the default
                // menu key) as "F8".
                if (k >= GLFW.GLFW_KEY_F1 && k <= GLFW.GLFW_KEY_F25) yield "F" + (k - GLFW.GLFW_KEY_F1 + 1);
                else if (k >= GLFW.GLFW_KEY_KP_0 && k <= GLFW.GLFW_KEY_KP_9) yield "Numpad " + (k - GLFW.GLFW_KEY_KP_0);
                else {
                    String name = GLFW.glfwGetKeyName(k, 0);
                    if (name != null && !name.isEmpty()) {
                        // Plain digits 0-9 → number row, show as-is
                        // Function/arrow/numpad → already handled above
                        // Letters: GLFW returns "a" for A, we want "A"
                        if (k >= GLFW.GLFW_KEY_0 && k <= GLFW.GLFW_KEY_9) yield name; // 0-9 number row
                        yield name.toUpperCase(Locale.ROOT);
                    }
                    // Keys with no printable name fall back to their numeric code.
                    yield "Key " + k;
                }
            }
        };
    }

    // ── Schematic names cache ──────────────────────────────────────────────

    public static void clearSchematicNamesCache() {
        cachedSchematicNames = null;
        schematicNamesCacheTime = 0;
    }

    // ── DataManager / Placement cache ──────────────────────────────────────

    @SuppressWarnings("unchecked")
    private static List<?> getPlacementsList() {
        try {
            if (cachedDmClass == null) {
                cachedDmClass = Class.forName("fi.dy.masa.litematica.data.DataManager");
                cachedGetInstance = cachedDmClass.getMethod("getInstance");
                cachedGetPlacementMgr = cachedDmClass.getMethod("getSchematicPlacementManager");
            }
            // The DataManager instance and the placement manager are fetched again on every call;
            // only the Method handles are cached.
            Object dm = cachedGetInstance.invoke(null);
            if (dm == null) return Collections.emptyList();
            Object manager = cachedGetPlacementMgr.invoke(dm);
            if (manager == null) return Collections.emptyList();
            if (cachedGetAllPlacements == null) {
                // getAllSchematicsPlacements is resolved from the runtime class of the first
                // manager seen and reused for later managers.
                cachedGetAllPlacements = manager.getClass().getMethod("getAllSchematicsPlacements");
            }
            List<?> result = (List<?>) cachedGetAllPlacements.invoke(manager);
            return result != null ? result : Collections.emptyList();
        } catch (Exception e) {
            // Invalidate caches on failure to avoid stuck state
            cachedDmClass = null;
            cachedGetInstance = null;
            cachedGetPlacementMgr = null;
            cachedGetAllPlacements = null;
            return Collections.emptyList();
        }
    }

    /**
     * Cache Placement methods on first call with a non-empty list.
     * Eliminates 4 getMethod() calls + 1 getField() per call.
     */
    private static void cachePlacementMethods(List<?> placements) {
        // Resolution happens once, from the first placement only. Later placements are assumed to
        // share its class.
        if (placementMethodsCached) return;
        // With no placements there is nothing to inspect, and the flag stays false so a later
        // non-empty list triggers resolution.
        if (placements.isEmpty()) return;
        try {
            Object first = placements.get(0);
            mIsEnabled = first.getClass().getMethod("isEnabled");
            // setEnabled and getRenderBoundingBox are optional. When absent, callers fall back to
            // per-call getMethod lookups or other box sources.
            try { mSetEnabled = first.getClass().getMethod("setEnabled", boolean.class); } catch (Exception ignored) {}
            mGetEnclosingBox = first.getClass().getMethod("getEclosingBox");
            try { mGetRenderBoundingBox = first.getClass().getMethod("getRenderBoundingBox"); } catch (Exception ignored) {}

            // Cache the ANY RequiredEnabled enum value
            if (cachedReqEnabledClass == null) {
                cachedReqEnabledClass = Class.forName("fi.dy.masa.litematica.schematic.placement.SubRegionPlacement$RequiredEnabled");
                cachedAnyValue = cachedReqEnabledClass.getField("ANY").get(null);
            }

            // Cache Box methods from the enclosing Box object
            try {
                Object box = mGetEnclosingBox.invoke(first);
                // When the placement reports no enclosing box, a synthesized Box is used only to
                // discover the getPos1, getPos2 and getX/getY/getZ handles.
                if (box == null) box = computeEnclosingBoxFromSubRegions(first, cachedAnyValue);
                if (box != null) {
                    mGetPos1 = box.getClass().getMethod("getPos1");
                    mGetPos2 = box.getClass().getMethod("getPos2");
                    Object p1 = mGetPos1.invoke(box);
                    if (p1 != null) {
                        mGetX = p1.getClass().getMethod("getX");
                        mGetY = p1.getClass().getMethod("getY");
                        mGetZ = p1.getClass().getMethod("getZ");
                    }
                }
            } catch (Exception ignored) {}

            // This is reached even when box-method resolution failed, so the pos handles can
            // remain null and callers must check them.
            placementMethodsCached = true;
        } catch (Exception e) {
            // Will retry on next call since placementMethodsCached remains false
        }
    }

    // ── Sodium reflection cache ─────────────────────────────────────────────

    @SuppressWarnings("unchecked")
    private static <T> T getSodiumWorldRenderer() {
        // Resolution is attempted once. After a failure, sodiumResolved stays true and every later
        // call returns null until invalidateAllReflectionCaches resets it.
        if (!sodiumResolved) {
            try {
                sodiumSwrClass = Class.forName("net.caffeinemc.mods.sodium.client.render.SodiumWorldRenderer");
                sodiumInstanceMethod = sodiumSwrClass.getMethod("instanceNullable");
                sodiumScheduleTerrainMethod = sodiumSwrClass.getMethod("scheduleTerrainUpdate");
                // scheduleRebuildForBlockArea(int,int,int,int,int,int,boolean)
                sodiumScheduleRebuildMethod = sodiumSwrClass.getMethod("scheduleRebuildForBlockArea", int.class, int.class, int.class, int.class, int.class, int.class, boolean.class);
                // The flag is set only after all three lookups succeed, so a partial failure takes
                // the catch path and leaves the handles unusable.
                sodiumResolved = true;
            } catch (Exception e) {
                sodiumResolved = true; // mark attempted, won't retry
                return null;
            }
        }
        try {
            // Only the instance lookup runs on each call, because the renderer instance can be
            // absent (for example with no world loaded) even when the class exists.
            return (T) sodiumInstanceMethod.invoke(null);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Invalidate all reflection caches. Call this when the litematica mod is
     * reloaded or when placement data is known to have changed externally.
     */
    public static void invalidateAllReflectionCaches() {
        // DataManager / placements
        cachedDmClass = null;
        cachedGetInstance = null;
        cachedGetPlacementMgr = null;
        cachedGetAllPlacements = null;
        // Reflection method caches
        cachedReqEnabledClass = null;
        cachedAnyValue = null;
        placementMethodsCached = false;
        mIsEnabled = null;
        mSetEnabled = null;
        mGetEnclosingBox = null;
        mGetPos1 = null;
        mGetPos2 = null;
        mGetX = null;
        mGetY = null;
        mGetZ = null;
        // Sodium reflection
        sodiumResolved = false;
        sodiumSwrClass = null;
        sodiumInstanceMethod = null;
        sodiumScheduleRebuildMethod = null;
        sodiumScheduleTerrainMethod = null;
        // Name cache
        synchronized (placementNameCache) {
            placementNameCache.clear();
        }
        cachedSchematicNames = null;
        schematicNamesCacheTime = 0;
        // Block state caches
        schematicBlockStates = new ConcurrentHashMap<>();
        schematicSections = Map.of();
    }

    // ── Toggle ─────────────────────────────────────────────────────────────

    public static void toggleGalleDor() {
        int oldMode = galleDorMode;
        // The mode cycles OFF(0) → NORMAL(1) → SOLID(2) → OFF(0). The boolean is derived right
        // after it, so both fields always agree.
        galleDorMode = (galleDorMode + 1) % 3;
        galleDor = galleDorMode == 2;
        // If toggling away from NORMAL, restore original litematica config
        if (oldMode == 1 && galleDorMode != 1) {
            restoreLitematicaConfig();
        }
        // Capture old boxes to rebuild chunks for areas that WERE enabled
        List<float[]> oldBoxes = enabledPlacementBoxes;
        // Litematica's enabled flags are synced before the boxes are rebuilt, because the refresh
        // reads placements in their new state.
        syncLitematicaPlacementStates();
        refreshGalleDorBoxes();
        // Clear lighting cache when leaving SOLID mode
        if (galleDorMode != 2) {
            GalleDorLightCache.clear();
        }
        // Rebuild chunks for the new boxes in SOLID mode, otherwise for the old boxes
        // Use immediate priority so the change is visible right away
        List<float[]> newBoxes = galleDorMode == 2 ? enabledPlacementBoxes : oldBoxes;
        rebuildChunksForBoxes(newBoxes, true);
        // If toggling to NORMAL, force Litematica to use normal transparent rendering
        if (galleDorMode == 1 && oldMode != 1) {
            patchLitematicaConfigForNormal();
            forceLitematicaRenderUpdate();
        }
        // save() persists nothing while hideMode is set, so a toggle during hide mode stays in
        // memory only.
        save();
    }

    /**
     * Force Litematica to rebuild its world renderer so transparent blocks
     * are re-rendered with normal translucency.
     */
    private static void forceLitematicaRenderUpdate() {
        try {
            Class<?> rendererClass = Class.forName("fi.dy.masa.litematica.render.LitematicaRenderer");
            Object renderer = rendererClass.getMethod("getInstance").invoke(null);
            if (renderer != null) {
                Object worldRenderer = rendererClass.getMethod("getWorldRenderer").invoke(renderer);
                if (worldRenderer != null) {
                    // Clear all render states to force rebuild
                    try {
                        worldRenderer.getClass().getMethod("clearWorldRenderStates").invoke(worldRenderer);
                    } catch (Exception ignored) {}
                    // Mark needs update
                    try {
                        worldRenderer.getClass().getMethod("markNeedsUpdate").invoke(worldRenderer);
                    } catch (Exception ignored) {}
                }
            }
        } catch (Exception ignored) {}
        // Also force schematic world refresh
        try {
            Class<?> refresherClass = Class.forName("fi.dy.masa.litematica.util.SchematicWorldRefresher");
            Object instance = refresherClass.getField("INSTANCE").get(null);
            if (instance != null) {
                instance.getClass().getMethod("updateAll").invoke(instance);
            }
        } catch (Exception ignored) {}
    }

    // ── Litematica config patch / restore ──────────────────────────────────

    /** Have we already saved the original litematica config values? */
    private static boolean litematicaConfigPatched = false;
    private static double origGhostBlockAlpha = 0.5d;
    private static boolean origEnableSchematicOverlay = true;

    private static Path getLitematicaConfigPath() {
        try {
            return FabricLoader.getInstance().getGameDir().resolve("config").resolve("litematica.json");
        } catch (Exception e) {
            return Path.of("config", "litematica.json");
        }
    }

    /**
     * Patch Litematica config so blocks render semi-transparently in normal mode.
     */
    public static void patchLitematicaConfigForNormal() {
        if (!isLitematicaLoaded()) return;
        try {
            Path configPath = getLitematicaConfigPath();
            if (!Files.exists(configPath)) {
                GalleDor.LOGGER.warn("Litematica config not found: {}", configPath);
                return;
            }
            String content = Files.readString(configPath);
            JsonObject root = JsonParser.parseString(content).getAsJsonObject();
            JsonObject visuals = root.has("Visuals") ? root.getAsJsonObject("Visuals") : null;
            if (visuals == null) {
                GalleDor.LOGGER.warn("No Visuals section in litematica config");
                return;
            }
            // Save originals if not already saved
            if (!litematicaConfigPatched) {
                if (visuals.has("ghostBlockAlpha"))
                    origGhostBlockAlpha = visuals.get("ghostBlockAlpha").getAsDouble();
                if (visuals.has("enableSchematicOverlay")) {
                    JsonElement el = visuals.get("enableSchematicOverlay");
                    if (el.isJsonObject())
                        origEnableSchematicOverlay = el.getAsJsonObject().has("enabled") && el.getAsJsonObject().get("enabled").getAsBoolean();
                    else
                        origEnableSchematicOverlay = el.getAsBoolean();
                }
                // This flag gates restoreLitematicaConfig, which does nothing until it is set.
                litematicaConfigPatched = true;
            }
            // Patch for normal render mode
            visuals.addProperty("ghostBlockAlpha", 0.5d);
            // Enable schematic overlay rendering
            if (visuals.has("enableSchematicOverlay")) {
                JsonElement el = visuals.get("enableSchematicOverlay");
                if (el.isJsonObject())
                    el.getAsJsonObject().addProperty("enabled", true);
                else
                    visuals.add("enableSchematicOverlay", new JsonPrimitive(true));
            }
            // Write updated config
            Files.writeString(configPath, GSON.toJson(root));
            // Reload Litematica config from file to force renderer update (writing alone doesn't apply)
            reloadLitematicaConfig();
            // Then set critical values in memory so renderer reads them immediately
            setLitematicaConfigValuesInMemory(0.5d, true);
        } catch (Exception e) {
            GalleDor.LOGGER.error("Failed to patch litematica config", e);
        }
    }

    /**
     * Restore Litematica config to the values saved when we first patched it.
     */
    public static void restoreLitematicaConfig() {
        // Restoring without a prior patch would write the default originals (0.5 alpha and overlay
        // on) over the user's settings, so it is gated.
        if (!litematicaConfigPatched || !isLitematicaLoaded()) return;
        try {
            Path configPath = getLitematicaConfigPath();
            if (!Files.exists(configPath)) return;
            String content = Files.readString(configPath);
            JsonObject root = JsonParser.parseString(content).getAsJsonObject();
            JsonObject visuals = root.has("Visuals") ? root.getAsJsonObject("Visuals") : null;
            if (visuals == null) return;
            // Restore originals
            visuals.addProperty("ghostBlockAlpha", origGhostBlockAlpha);
            if (visuals.has("enableSchematicOverlay")) {
                JsonElement el = visuals.get("enableSchematicOverlay");
                if (el.isJsonObject())
                    el.getAsJsonObject().addProperty("enabled", origEnableSchematicOverlay);
                else
                    visuals.add("enableSchematicOverlay", new JsonPrimitive(origEnableSchematicOverlay));
            }
            Files.writeString(configPath, GSON.toJson(root));
            reloadLitematicaConfig();
            // Only the two patched options are set again in memory; the reload has put back the
            // user's own rendering, block and fluid flags.
            Class<?> visualsConfig = Class.forName("fi.dy.masa.litematica.config.Configs$Visuals");
            setConfigDouble(visualsConfig, "GHOST_BLOCK_ALPHA", origGhostBlockAlpha);
            setConfigBoolean(visualsConfig, "ENABLE_SCHEMATIC_OVERLAY", origEnableSchematicOverlay);
            // The flag is cleared only after a successful write. If any step throws, it stays set
            // and a later restore can retry.
            litematicaConfigPatched = false;
        } catch (Exception e) {
            GalleDor.LOGGER.error("Failed to restore litematica config", e);
        }
    }

    /**
     * Set Litematica config option values in memory via reflection so
     * changes take effect immediately (before renderer reads again).
     */
    private static void setLitematicaConfigValuesInMemory(double alpha, boolean overlay) {
        try {
            Class<?> visuals = Class.forName("fi.dy.masa.litematica.config.Configs$Visuals");
            setConfigDouble(visuals, "GHOST_BLOCK_ALPHA", alpha);
            setConfigBoolean(visuals, "ENABLE_SCHEMATIC_OVERLAY", overlay);
            // Ensure all render flags are enabled
            setConfigBoolean(visuals, "ENABLE_SCHEMATIC_RENDERING", true);
            setConfigBoolean(visuals, "ENABLE_SCHEMATIC_BLOCKS", true);
            setConfigBoolean(visuals, "ENABLE_SCHEMATIC_FLUIDS", true);
        } catch (Exception e) {
            GalleDor.LOGGER.warn("Failed to set Litematica config in memory: {}", e.getMessage());
        }
    }

    private static void setConfigDouble(Class<?> clazz, String fieldName, double value) {
        try {
            Field field = clazz.getField(fieldName);
            Object opt = field.get(null);
            if (opt != null) {
                opt.getClass().getMethod("setDoubleValue", double.class).invoke(opt, value);
            }
        } catch (Exception ignored) {}
    }

    private static void setConfigBoolean(Class<?> clazz, String fieldName, boolean value) {
        try {
            Field field = clazz.getField(fieldName);
            Object opt = field.get(null);
            if (opt != null) {
                opt.getClass().getMethod("setBooleanValue", boolean.class).invoke(opt, value);
            }
        } catch (Exception ignored) {}
    }

    /**
     * Force Litematica to reload its config from litematica.json so
     * in-memory changes take effect.
     */
    private static void reloadLitematicaConfig() {
        // Try Configs.loadFromFile() first (public static void)
        try {
            Class<?> configsClass = Class.forName("fi.dy.masa.litematica.config.Configs");
            Method loadMethod = configsClass.getMethod("loadFromFile");
            loadMethod.invoke(null);
            return;
        } catch (Exception e) {
            GalleDor.LOGGER.warn("Failed to reload via Configs.loadFromFile: {}", e.getMessage());
        }
        // Fallback: malilib ConfigManager
        try {
            Class<?> cmClass = Class.forName("fi.dy.masa.malilib.config.ConfigManager");
            Method instance = cmClass.getMethod("getInstance");
            Object cm = instance.invoke(null);
            if (cm != null) {
                Method loadAll = cm.getClass().getMethod("loadAllConfigs");
                loadAll.invoke(cm);
            }
        } catch (Exception e) {
            GalleDor.LOGGER.warn("Failed to reload via ConfigManager.loadAllConfigs: {}", e.getMessage());
        }
    }

    // ── Chunk rebuild (for immediate lighting update) ───────────────────────

    /**
     * Schedule Sodium chunk rebuilds for the given bounding boxes (expanded by one block),
     * so lighting and meshes for those areas are re-evaluated.
     */
    public static void rebuildChunksForBoxes(List<float[]> boxes) {
        rebuildChunksForBoxes(boxes, false);
    }

    public static void rebuildChunksForBoxes(List<float[]> boxes, boolean immediate) {
        try {
            Minecraft mc = Minecraft.getInstance();
            if (mc == null || mc.level == null) return;
            Object swr = getSodiumWorldRenderer();
            // Without Sodium, or when its rebuild method could not be resolved, this does nothing;
            // no vanilla fallback is attempted.
            if (swr == null || sodiumScheduleRebuildMethod == null) return;
            // The list is copied first, so a concurrent reassignment or change cannot disturb
            // iteration. A null or empty list still reaches the terrain update below.
            for (float[] box : (boxes != null && !boxes.isEmpty() ? new ArrayList<>(boxes) : List.<float[]>of())) {
                // Each box is widened by one block on every side so that neighbouring blocks,
                // whose lighting and faces depend on the edge, are rebuilt too. Example: box x
                // 10..20 is rebuilt as 9..21.
                int minX = (int) box[0] - 1;
                int minY = (int) box[1] - 1;
                int minZ = (int) box[2] - 1;
                int maxX = (int) box[3] + 1;
                int maxY = (int) box[4] + 1;
                int maxZ = (int) box[5] + 1;
                try {
                    sodiumScheduleRebuildMethod.invoke(swr, minX, minY, minZ, maxX, maxY, maxZ, immediate);
                } catch (Exception ignored) {}
            }
            // The terrain update is scheduled once after all box rebuilds, not once per box.
            try { sodiumScheduleTerrainMethod.invoke(swr); } catch (Exception ignored) {}
        } catch (Exception ignored) {}
    }

    // ── Litematica mod detection ────────────────────────────────────────────

    /** Returns true if Litematica is loaded in this instance. */
    public static boolean isLitematicaLoaded() {
        return FabricLoader.getInstance().isModLoaded("litematica");
    }

    /** True if the entity lives in Litematica's schematic world. */
    public static boolean isSchematicEntity(Entity entity) {
        try {
            Object schematicWorld = Class.forName("fi.dy.masa.litematica.world.SchematicWorldHandler")
                    .getMethod("getSchematicWorld").invoke(null);
            return schematicWorld != null && entity.level() == schematicWorld;
        } catch (Exception e) {
            return false;
        }
    }

    /** Returns true if any placement is in mode 1 (Litematica renders them). */
    public static boolean hasNormalPerPlacements() {
        return galleDorPlacementModes.containsValue(1);
    }

    // ── Solid Schematic: placement box cache ────────────────────────────────

    /**
     * Refresh the cached placement boxes from Litematica's schematic placement data.
     */
    public static void refreshGalleDorBoxes() {
        // Outside SOLID all derived state is cleared at once, so the filter is off and no
        // schematic block lookups succeed.
        if (!galleDor) {
            List<float[]> oldBoxes = enabledPlacementBoxes;
            galleDorFilterActive = false;
            enabledPlacementBoxes = Collections.emptyList();
            schematicBlockStates = new ConcurrentHashMap<>();
            schematicSections = Map.of();
            // Rebuild chunks that had SOLID lighting so they get properly lit
            if (!oldBoxes.isEmpty()) rebuildChunksForBoxes(oldBoxes, true);
            return;
        }

        try {
            List<?> placements = getPlacementsList();
            cachePlacementMethods(placements);

            // Ensure cachedReqEnabledClass / cachedAnyValue are populated
            if (cachedReqEnabledClass == null) {
                cachedReqEnabledClass = Class.forName("fi.dy.masa.litematica.schematic.placement.SubRegionPlacement$RequiredEnabled");
                cachedAnyValue = cachedReqEnabledClass.getField("ANY").get(null);
            }

            // Modes are keyed by unique display names, so each placement is mapped to its own,
            // duplicates included.
            Map<Object, String> uniqueNames = buildUniqueNameMap(placements);
            // Use per-placement modes instead of file whitelist
            boolean filterActive = !galleDorPlacementModes.isEmpty();
            List<float[]> newBoxes = new ArrayList<>();
            int skippedInvalid = 0;

            for (Object placement : placements) {
                try {
                    String rawName = resolvePlacementName(placement);
                    String uniqueName = uniqueNames.getOrDefault(placement, rawName);
                    // Placements without a mode entry default to SOLID(2) and are included.
                    int mode = galleDorPlacementModes.getOrDefault(uniqueName, 2);
                    if (mode != 2) continue;
                    // Try Box from getRenderBoundingBox() first (real pos1/pos2 corners)
                    Object box = null;
                    if (mGetRenderBoundingBox != null) {
                        try { box = mGetRenderBoundingBox.invoke(placement); } catch (Exception ignored) {}
                    }
                    if (box == null) {
                        try { box = placement.getClass().getMethod("getRenderBoundingBox").invoke(placement); } catch (Exception ignored) {}
                    }
                    // Fallback: compute enclosing box from sub-region boxes
                    if (box == null) {
                        box = computeEnclosingBoxFromSubRegions(placement, cachedAnyValue);
                    }
                    // Last resort: try getEclosingBox
                    if (box == null) {
                        box = mGetEnclosingBox != null ? mGetEnclosingBox.invoke(placement)
                                : placement.getClass().getMethod("getEclosingBox").invoke(placement);
                    }
                    if (box != null) {
                        Object pos1 = null, pos2 = null;
                        if (mGetPos1 != null && mGetPos2 != null) {
                            pos1 = mGetPos1.invoke(box);
                            pos2 = mGetPos2.invoke(box);
                        } else {
                            pos1 = box.getClass().getMethod("getPos1").invoke(box);
                            pos2 = box.getClass().getMethod("getPos2").invoke(box);
                        }
                        if (pos1 != null && pos2 != null) {
                            int x1, y1, z1, x2, y2, z2;
                            if (mGetX != null && mGetY != null && mGetZ != null) {
                                x1 = (int) mGetX.invoke(pos1); y1 = (int) mGetY.invoke(pos1); z1 = (int) mGetZ.invoke(pos1);
                                x2 = (int) mGetX.invoke(pos2); y2 = (int) mGetY.invoke(pos2); z2 = (int) mGetZ.invoke(pos2);
                            } else {
                                x1 = (int) pos1.getClass().getMethod("getX").invoke(pos1);
                                y1 = (int) pos1.getClass().getMethod("getY").invoke(pos1);
                                z1 = (int) pos1.getClass().getMethod("getZ").invoke(pos1);
                                x2 = (int) pos2.getClass().getMethod("getX").invoke(pos2);
                                y2 = (int) pos2.getClass().getMethod("getY").invoke(pos2);
                                z2 = (int) pos2.getClass().getMethod("getZ").invoke(pos2);
                            }
                            // Corners are normalized so index 0-2 is always the minimum and 3-5
                            // the maximum, which isPositionInEnabledPlacement relies on.
                            newBoxes.add(new float[]{
                                Math.min(x1, x2), Math.min(y1, y2), Math.min(z1, z2),
                                Math.max(x1, x2), Math.max(y1, y2), Math.max(z1, z2)
                            });
                        }
                    } else {
                        skippedInvalid++;
                    }
                } catch (Exception e) {
                    GalleDor.LOGGER.warn("Failed to process placement: {}", e.getMessage());
                }
            }

            // Detect changes before assigning
            boolean changed = !boxesEqual(enabledPlacementBoxes, newBoxes);

            // Preserve old boxes before overwriting (for rebuild after state changes)
            List<float[]> oldBoxes = enabledPlacementBoxes;
            // The list is published unmodifiable, and getEnabledPlacementBoxes returns it directly
            // to callers.
            enabledPlacementBoxes = Collections.unmodifiableList(newBoxes);
            galleDorFilterActive = filterActive;

            // Build schematic block state map from Litematica's internal placement data
            buildSchematicBlockStates(placements);

            // If boxes changed (new enabled/disabled placements), rebuild both old + new chunks.
            // This resets areas that lost SOLID lighting AND applies SOLID to areas that gained it.
            if (changed) {
                // The rebuild set is every old box plus each new box with no exact match among
                // them, so unchanged boxes are included once.
                List<float[]> allBoxes = new ArrayList<>(oldBoxes);
                // Add boxes that are new (in enabledPlacementBoxes but not in oldBoxes)
                for (float[] nb : enabledPlacementBoxes) {
                    boolean found = false;
                    for (float[] ob : oldBoxes) {
                        if (ob[0] == nb[0] && ob[1] == nb[1] && ob[2] == nb[2]
                            && ob[3] == nb[3] && ob[4] == nb[4] && ob[5] == nb[5]) { found = true; break; }
                    }
                    if (!found) allBoxes.add(nb);
                }
                rebuildChunksForBoxes(allBoxes, true);
            }
        } catch (Exception e) {
            GalleDor.LOGGER.warn("Failed to refresh solid schematic boxes: {}", e.getMessage(), e);
        }
    }

    // ── Box arrays comparison helper ──────────────────────────────────────

    private static boolean boxesEqual(List<float[]> a, List<float[]> b) {
        if (a.size() != b.size()) return false;
        for (int i = 0; i < a.size(); i++) {
            float[] boxA = a.get(i), boxB = b.get(i);
            if (boxA.length != boxB.length) return false;
            for (int j = 0; j < boxA.length; j++) {
                // floatToIntBits compares exact bits, so NaN equals NaN here while 0.0 and -0.0
                // differ.
                if (Float.floatToIntBits(boxA[j]) != Float.floatToIntBits(boxB[j])) return false;
            }
        }
        return true;
    }

    // ── Schematic block state building ──────────────────────────────────────

    /**
     * Extracts all block states from Litematica's internal placement data and indexes them
     * by packed world BlockPos.asLong(), applying each sub-region's mirror and rotation.
     */
    @SuppressWarnings("unchecked")
    private static void buildSchematicBlockStates(List<?> placements) {
        // The map is built into a fresh ConcurrentHashMap and swapped in at the end, so
        // render-thread reads never see it half-built.
        ConcurrentHashMap<Long, BlockState> newStates = new ConcurrentHashMap<>();

        try {
            Method mGetSchematic = null;
            Method mGetSubRegionContainer = null;
            Method mGet = null;
            Method mGetSize = null;
            // SubRegionPlacement methods
            Method mSPGetName = null;
            Method mSPGetMirror = null;
            Method mSPGetRotation = null;
            boolean methodsCached = false;

            // Each placement's unique display name
            Map<Object, String> uniqueNames = buildUniqueNameMap(placements);

            // Only placements whose mode resolves to 2 contribute block states. Names missing from
            // the mode map default to 2 here.
            for (Object placement : placements) {
                try {
                    String rawName = resolvePlacementName(placement);
                    String uniqueName = uniqueNames.getOrDefault(placement, rawName);
                    int mode = galleDorPlacementModes.getOrDefault(uniqueName, 2);
                    if (mode != 2) continue;

                    // Cache SchematicPlacement methods once
                    if (!methodsCached) {
                        mGetSchematic = placement.getClass().getMethod("getSchematic");
                        Object schematic = mGetSchematic.invoke(placement);
                        if (schematic == null) continue;

                        mGetSubRegionContainer = schematic.getClass().getMethod("getSubRegionContainer", String.class);

                        Class<?> containerClass = Class.forName("fi.dy.masa.litematica.schematic.container.LitematicaBlockStateContainer");
                        mGet = containerClass.getMethod("get", int.class, int.class, int.class);
                        mGetSize = containerClass.getMethod("getSize");

                        Class<?> spClass = Class.forName("fi.dy.masa.litematica.schematic.placement.SubRegionPlacement");
                        mSPGetName = spClass.getMethod("getName");
                        mSPGetMirror = spClass.getMethod("getMirror");
                        mSPGetRotation = spClass.getMethod("getRotation");

                        methodsCached = true;
                    }

                    Object schematic = mGetSchematic.invoke(placement);
                    if (schematic == null) continue;

                    // Ensure cachedReqEnabledClass is initialized (populated by cachePlacementMethods)
                    if (cachedReqEnabledClass == null) {
                        cachedReqEnabledClass = Class.forName("fi.dy.masa.litematica.schematic.placement.SubRegionPlacement$RequiredEnabled");
                        cachedAnyValue = cachedReqEnabledClass.getField("ANY").get(null);
                    }
                    // The sub-region box map is looked up with the ANY value, so boxes are
                    // included whether or not each sub-region is enabled.
                    Method mGetSubRegionBoxes = placement.getClass().getMethod("getSubRegionBoxes", cachedAnyValue.getClass());
                    Object subBoxes = mGetSubRegionBoxes.invoke(placement, cachedAnyValue);
                    if (!(subBoxes instanceof Map)) continue;
                    Map<String, ?> subBoxMap = (Map<String, ?>) subBoxes;
                    if (subBoxMap.isEmpty()) continue;

                    Method mGetAllSubRegionsPlacements = placement.getClass().getMethod("getAllSubRegionsPlacements");
                    Iterable<?> subPlacements = (Iterable<?>) mGetAllSubRegionsPlacements.invoke(placement);

                    for (Object sub : subPlacements) {
                        String subName = (String) mSPGetName.invoke(sub);
                        // Sub-regions are skipped while any of the container handles is missing,
                        // which leaves that placement without block states.
                        if (subName == null || mGetSubRegionContainer == null || mGet == null || mGetSize == null) continue;

                        Object container = mGetSubRegionContainer.invoke(schematic, subName);
                        if (container == null) continue;

                        Object box = subBoxMap.get(subName);
                        if (box == null) continue;

                        Object pos1 = box.getClass().getMethod("getPos1").invoke(box);
                        Object pos2 = box.getClass().getMethod("getPos2").invoke(box);
                        if (pos1 == null || pos2 == null) continue;

                        Method mX = pos1.getClass().getMethod("getX");
                        Method mY = pos1.getClass().getMethod("getY");
                        Method mZ = pos1.getClass().getMethod("getZ");
                        int sx1 = (int) mX.invoke(pos1), sy1 = (int) mY.invoke(pos1), sz1 = (int) mZ.invoke(pos1);
                        int sx2 = (int) mX.invoke(pos2), sy2 = (int) mY.invoke(pos2), sz2 = (int) mZ.invoke(pos2);
                        // Box corners can be given in either order, so min and max are taken per
                        // axis before container indices are added.
                        int minX = Math.min(sx1, sx2), minY = Math.min(sy1, sy2), minZ = Math.min(sz1, sz2);
                        int maxX = Math.max(sx1, sx2), maxY = Math.max(sy1, sy2), maxZ = Math.max(sz1, sz2);

                        Vec3i size = (Vec3i) mGetSize.invoke(container);
                        if (size == null) continue;
                        int cw = size.getX(), ch = size.getY(), cd = size.getZ();

                        Mirror mirror = (Mirror) mSPGetMirror.invoke(sub);
                        Rotation rot = (Rotation) mSPGetRotation.invoke(sub);

                        // Every cell of the container is read through reflection, so the cost
                        // grows with cw * ch * cd for each SOLID sub-region on every rebuild.
                        for (int ix = 0; ix < cw; ix++) {
                            for (int iy = 0; iy < ch; iy++) {
                                for (int iz = 0; iz < cd; iz++) {
                                    BlockState state = (BlockState) mGet.invoke(container, ix, iy, iz);
                                    // Air and null cells are never stored, so
                                    // getSchematicBlockState returns null both for empty schematic
                                    // cells and for positions outside every schematic.
                                    if (state == null || state.isAir()) continue;

                                    // Y is never changed by mirror or rotation, so it is always a
                                    // plain offset from the sub-region box's minimum Y.
                                    int wy = minY + iy;
                                    int wx, wz;
                                    // The identity path skips the transform arithmetic; it gives
                                    // the same result as the default switch branch with no mirror.
                                    if (rot != Rotation.NONE || mirror != Mirror.NONE) {
                                        int tx = ix, tz = iz;
                                        // Mirroring is applied in container-local coordinates
                                        // before rotation, by the game's rule: LEFT_RIGHT
                                        // inverts z and FRONT_BACK inverts x. Example with
                                        // cd = 5: LEFT_RIGHT sends iz = 0 to tz = 4.
                                        if (mirror == Mirror.LEFT_RIGHT) tz = cd - 1 - iz;
                                        else if (mirror == Mirror.FRONT_BACK) tx = cw - 1 - ix;
                                        switch (rot) {
                                            // A 90° clockwise turn swaps the axes, so the
                                            // footprint becomes cd wide in X and cw deep in Z.
                                            // Example with cd = 3: tz = 0 gives wx = minX + 2, and
                                            // wz = minZ + tx.
                                            case CLOCKWISE_90: wx = minX + (cd - 1 - tz); wz = minZ + tx; break;
                                            // A 180° turn keeps the footprint size and reverses
                                            // both axes. Example with cw = 5: tx = 0 gives wx =
                                            // minX + 4.
                                            case CLOCKWISE_180: wx = minX + (cw - 1 - tx); wz = minZ + (cd - 1 - tz); break;
                                            // A counter-clockwise turn also swaps the axes.
                                            // Example with cw = 5: tx = 0 gives wz = minZ + 4, and
                                            // wx = minZ-side tz offset from minX.
                                            case COUNTERCLOCKWISE_90: wx = minX + tz; wz = minZ + (cw - 1 - tx); break;
                                            default: wx = minX + tx; wz = minZ + tz; break;
                                        }
                                    } else {
                                        wx = minX + ix; wz = minZ + iz;
                                    }

                                    // Overlapping sub-regions or placements overwrite earlier
                                    // entries, so the last one iterated wins at a shared position.
                                    // The state turns as its position did, so blocks with a
                                    // facing face the way Litematica places them.
                                    newStates.put(BlockPos.asLong(wx, wy, wz), state.mirror(mirror).rotate(rot));
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    GalleDor.LOGGER.warn("Failed to build block states for placement: {}", e.getMessage());
                }
            }
        } catch (Exception e) {
            GalleDor.LOGGER.warn("Failed to build schematic block state cache: {}", e.getMessage(), e);
        }

        // The new map replaces the old one whole, even after partial failures, so placements that
        // failed simply have no states rather than keeping stale ones.
        schematicBlockStates = newStates;
        buildSchematicSections(newStates);
        fillLightCache(newStates);
    }

    /**
     * Refills the light cache from the SOLID block states: block light is the emission of each
     * emissive block at its own position; sky light of each block is 15 less the summed light
     * dampening of the schematic blocks above it in its column (it may go below 0).
     */
    private static void fillLightCache(Map<Long, BlockState> states) {
        GalleDorLightCache.clear();
        Map<Long, TreeMap<Integer, BlockState>> columns = new HashMap<>();
        for (Map.Entry<Long, BlockState> entry : states.entrySet()) {
            long p = entry.getKey();
            int bx = BlockPos.getX(p), by = BlockPos.getY(p), bz = BlockPos.getZ(p);
            if (entry.getValue().getLightEmission() > 0) GalleDorLightCache.put(bx, by, bz, entry.getValue().getLightEmission());
            columns.computeIfAbsent(BlockPos.asLong(bx, 0, bz), k -> new TreeMap<>()).put(by, entry.getValue());
        }
        for (Map.Entry<Long, TreeMap<Integer, BlockState>> column : columns.entrySet()) {
            int dampeningAbove = 0;
            for (Map.Entry<Integer, BlockState> block : column.getValue().descendingMap().entrySet()) {
                GalleDorLightCache.putSkyLight(BlockPos.getX(column.getKey()), block.getKey(), BlockPos.getZ(column.getKey()), 15 - dampeningAbove);
                dampeningAbove += block.getValue().getLightDampening();
            }
        }
    }

    /**
     * Build section-indexed view of schematic block states for efficient lookup.
     * Each section is 16×16×16 blocks indexed by
     * (x & 15) | (z & 15) << 4 | (y & 15) << 8.
     */
    private static void buildSchematicSections(ConcurrentHashMap<Long, BlockState> states) {
        // An empty state map publishes the shared immutable empty map instead of allocating a
        // HashMap.
        if (states.isEmpty()) { schematicSections = Map.of(); return; }
        Map<Long, BlockState[]> sections = new HashMap<>();
        for (Map.Entry<Long, BlockState> entry : states.entrySet()) {
            long p = entry.getKey();
            // Coordinates are unpacked from the same BlockPos.asLong key that
            // buildSchematicBlockStates wrote, so the two views always describe the same blocks.
            int bx = BlockPos.getX(p), by = BlockPos.getY(p), bz = BlockPos.getZ(p);
            // Arithmetic shift floors toward negative infinity, so negative coordinates land in
            // the correct section: -3 >> 4 is -1, not 0.
            long sec = SectionPos.asLong(bx >> 4, by >> 4, bz >> 4);
            BlockState[] arr = sections.computeIfAbsent(sec, k -> new BlockState[4096]);
            // Section index packs local x in bits 0-3, z in bits 4-7 and y in bits 8-11, so the
            // array needs exactly 4096 slots. Example: block (17, 70, -3) has local (1, 6, 13),
            // giving 1 | 13<<4 | 6<<8 = 1745.
            arr[(bx & 15) | ((bz & 15) << 4) | ((by & 15) << 8)] = entry.getValue();
        }
        // The finished map is published with a single volatile write, so readers see either the
        // old map or the complete new one, never a half-filled one.
        schematicSections = sections;
    }

    // ── Solid Schematic: placement name / mode API ──────────────────────────

    /**
     * Sync Litematica's Placement.enabled flags to match our mode settings.
     * In SOLID mode only TOGGLE(1) placements stay enabled; in NORMAL mode all
     * placements are enabled; in OFF mode all placements are disabled.
     */
    @SuppressWarnings("unchecked")
    public static void syncLitematicaPlacementStates() {
        try {
            List<?> placements = getPlacementsList();
            Map<Object, String> uniqueNames = buildUniqueNameMap(placements);
            // In SOLID only TOGGLE placements stay enabled in Litematica, so SOLID placements are
            // drawn only by this mod and not twice.
            if (galleDorMode == 2) {
                // SOLID mode: sync per-placement modes to Litematica (SOLID_MODE/TOGGLE/OFF)
                for (Object placement : placements) {
                    try {
                        String rawName = resolvePlacementName(placement);
                        if (rawName == null) continue;
                        String uniqueName = uniqueNames.getOrDefault(placement, rawName);
                        int mode = galleDorPlacementModes.getOrDefault(uniqueName, 2);
                        // Unlisted names default to 2 here and are disabled.
                        boolean enabled = (mode == 1); // TOGGLE=1 → enabled, OFF=0 or SOLID_MODE=2 → disabled
                        boolean current = mIsEnabled != null
                                ? (boolean) mIsEnabled.invoke(placement)
                                : (boolean) placement.getClass().getMethod("isEnabled").invoke(placement);
                        // setEnabled is called only when the flag differs, so unchanged placements
                        // are not touched.
                        if (enabled != current) {
                            if (mSetEnabled != null)
                                mSetEnabled.invoke(placement, enabled);
                            else
                                placement.getClass().getMethod("setEnabled", boolean.class).invoke(placement, enabled);
                        }
                    } catch (Exception e) {
                        GalleDor.LOGGER.warn("syncLitematica: failed to set placement: {}", e.getMessage());
                    }
                }
            } else if (galleDorMode == 1) {
                // NORMAL mode: enable ALL placements so Litematica's original config renderer works
                for (Object placement : placements) {
                    try {
                        boolean current = mIsEnabled != null
                                ? (boolean) mIsEnabled.invoke(placement)
                                : (boolean) placement.getClass().getMethod("isEnabled").invoke(placement);
                        if (!current) {
                            if (mSetEnabled != null)
                                mSetEnabled.invoke(placement, true);
                            else
                                placement.getClass().getMethod("setEnabled", boolean.class).invoke(placement, true);
                        }
                    } catch (Exception e) {
                        GalleDor.LOGGER.warn("syncLitematica: failed to enable placement: {}", e.getMessage());
                    }
                }
            } else {
                // OFF mode: disable all placements
                for (Object placement : placements) {
                    try {
                        boolean current = mIsEnabled != null
                                ? (boolean) mIsEnabled.invoke(placement)
                                : (boolean) placement.getClass().getMethod("isEnabled").invoke(placement);
                        if (current) {
                            if (mSetEnabled != null)
                                mSetEnabled.invoke(placement, false);
                            else
                                placement.getClass().getMethod("setEnabled", boolean.class).invoke(placement, false);
                        }
                    } catch (Exception e) {
                        GalleDor.LOGGER.warn("syncLitematica: failed to disable placement: {}", e.getMessage());
                    }
                }
            }
        } catch (Exception e) {
            GalleDor.LOGGER.warn("syncLitematicaPlacementStates failed: {}", e.getMessage(), e);
        }
    }

    /**
     * Compute a bounding box that encloses all sub-region boxes of the given placement.
     * Used as a fallback when no other box is available.
     *
     * @return a Box object (or null if no sub-region data is available)
     */
    @SuppressWarnings("unchecked")
    private static Object computeEnclosingBoxFromSubRegions(Object placement, Object anyValue) {
        try {
            // The map is cast without a type check; a non-Map result ends in the catch and returns
            // null.
            Method mGetSubRegionBoxes = placement.getClass().getMethod("getSubRegionBoxes", anyValue.getClass());
            Object subBoxesObj = mGetSubRegionBoxes.invoke(placement, anyValue);
            if (subBoxesObj == null) return null;
            Map<String, ?> subBoxMap = (Map<String, ?>) subBoxesObj;
            if (subBoxMap.isEmpty()) return null;

            int globalMinX = Integer.MAX_VALUE, globalMinY = Integer.MAX_VALUE, globalMinZ = Integer.MAX_VALUE;
            int globalMaxX = Integer.MIN_VALUE, globalMaxY = Integer.MIN_VALUE, globalMaxZ = Integer.MIN_VALUE;

            for (Object subBox : subBoxMap.values()) {
                Method mGetPos1 = subBox.getClass().getMethod("getPos1");
                Method mGetPos2 = subBox.getClass().getMethod("getPos2");
                Object pos1 = mGetPos1.invoke(subBox);
                Object pos2 = mGetPos2.invoke(subBox);
                if (pos1 != null && pos2 != null) {
                    Method getX = pos1.getClass().getMethod("getX");
                    Method getY = pos1.getClass().getMethod("getY");
                    Method getZ = pos1.getClass().getMethod("getZ");
                    int x1 = (int) getX.invoke(pos1), y1 = (int) getY.invoke(pos1), z1 = (int) getZ.invoke(pos1);
                    int x2 = (int) getX.invoke(pos2), y2 = (int) getY.invoke(pos2), z2 = (int) getZ.invoke(pos2);
                    globalMinX = Math.min(globalMinX, Math.min(x1, x2));
                    globalMinY = Math.min(globalMinY, Math.min(y1, y2));
                    globalMinZ = Math.min(globalMinZ, Math.min(z1, z2));
                    globalMaxX = Math.max(globalMaxX, Math.max(x1, x2));
                    globalMaxY = Math.max(globalMaxY, Math.max(y1, y2));
                    globalMaxZ = Math.max(globalMaxZ, Math.max(z1, z2));
                }
            }

            // The minimum stays at MAX_VALUE only if no sub-box had both corners, which means
            // there is no usable box.
            if (globalMinX > globalMaxX) return null;

            Class<?> boxClass = Class.forName("fi.dy.masa.litematica.selection.Box");
            // A new Box from the no-argument constructor is filled with the normalized min and max
            // corners.
            Object result = boxClass.getDeclaredConstructor().newInstance();
            boxClass.getMethod("setPos1", BlockPos.class).invoke(result, new BlockPos(globalMinX, globalMinY, globalMinZ));
            boxClass.getMethod("setPos2", BlockPos.class).invoke(result, new BlockPos(globalMaxX, globalMaxY, globalMaxZ));
            return result;
        } catch (Exception e) {
            GalleDor.LOGGER.warn("Failed to compute enclosing box from sub-regions: {}", e.getMessage());
            return null;
        }
    }

    /** True if any enabled placement boxes are cached. */
    public static boolean hasCachedPlacements() {
        return !enabledPlacementBoxes.isEmpty();
    }

    /** Get the current enabled placement boxes. */
    public static List<float[]> getEnabledPlacementBoxes() {
        return enabledPlacementBoxes;
    }

    /** Check if a world coordinate is inside any enabled placement bounding box. */
    public static boolean isPositionInEnabledPlacement(int wx, int wy, int wz) {
        // With no mode entries every position passes, including positions outside all placements.
        if (!galleDorFilterActive) return true; // no per-placement modes = no filter
        List<float[]> boxes = enabledPlacementBoxes;
        for (float[] box : boxes) {
            // Bounds are inclusive on both ends, matching block-inclusive corners. Example: box x
            // 10..20 accepts both 10 and 20.
            if (wx >= box[0] && wx <= box[3]
             && wy >= box[1] && wy <= box[4]
             && wz >= box[2] && wz <= box[5]) {
                return true;
            }
        }
        return false;
    }

    /**
     * Look up a BlockState from the schematic data at the given world coordinates.
     * Uses the cached block state map built from Litematica's placement data.
     * Returns null if no schematic block is found at that position.
     */
    public static BlockState getSchematicBlockState(int wx, int wy, int wz) {
        return schematicBlockStates.get(BlockPos.asLong(wx, wy, wz));
    }

    // ── Schematic names & per-placement modes ───────────────────────────────

    /** Returns ordered list of available placement names for the UI. */
    public static List<String> getAvailableSchematicNames() {
        long now = System.currentTimeMillis();
        // Results are reused for 3000 ms. Placements added or removed inside that window are not
        // seen until it expires or the cache is cleared.
        if (cachedSchematicNames != null && now - schematicNamesCacheTime < SCHEMATIC_NAMES_CACHE_TTL) {
            return cachedSchematicNames;
        }
        List<String> names = new ArrayList<>();
        cachedUniqueToRawName.clear();
        Map<String, Integer> countByName = new LinkedHashMap<>();
        try {
            List<?> placements = getPlacementsList();
            // Ensure placement methods and cachedAnyValue are populated
            cachePlacementMethods(placements);
            for (Object placement : placements) {
                String rawName = resolvePlacementName(placement);
                if (rawName == null) continue;
                // Disambiguate duplicate names: first keeps name, second gets (2), etc.
                int count = countByName.getOrDefault(rawName, 0) + 1;
                countByName.put(rawName, count);
                String uniqueName = (count == 1) ? rawName : rawName + " (" + count + ")";
                names.add(uniqueName);
                cachedUniqueToRawName.put(uniqueName, rawName);
            }
        } catch (Exception e) {
            GalleDor.LOGGER.warn("getAvailableSchematicNames failed: {}", e.getMessage(), e);
        }
        // A failure still caches the partial or empty list for the full TTL.
        cachedSchematicNames = names;
        schematicNamesCacheTime = now;
        return names;
    }

    /**
     * Build a map from each placement to its unique display name (with (2), (3) suffixes for
     * duplicates). This mirrors getAvailableSchematicNames() logic.
     */
    private static Map<Object, String> buildUniqueNameMap(List<?> placements) {
        Map<Object, String> result = new IdentityHashMap<>();
        Map<String, Integer> seen = new LinkedHashMap<>();
        // This numbering must stay identical to getAvailableSchematicNames, or saved modes stop
        // matching the names shown in the UI.
        for (Object placement : placements) {
            String rawName = resolvePlacementName(placement);
            if (rawName == null) continue;
            int count = seen.getOrDefault(rawName, 0) + 1;
            seen.put(rawName, count);
            String uniqueName = (count == 1) ? rawName : rawName + " (" + count + ")";
            result.put(placement, uniqueName);
        }
        return result;
    }

    /**
     * Identity-cached name resolution for a Litematica placement.
     * Priority: custom Placement.getName() > Schematic internal name > any Placement.getName() > list position.
     */
    private static String resolvePlacementName(Object placement) {
        // Fast path: identity cache hit
        String cached;
        // The WeakHashMap is not thread-safe, so every access is synchronized on it. Weak keys let
        // removed placements drop out.
        synchronized (placementNameCache) { cached = placementNameCache.get(placement); }
        // Once cached, a name is never recomputed, so later renames or list-position changes are
        // not seen until the cache is cleared.
        if (cached != null) return cached;
        // 1. Try Placement.getName() — custom user-set name
        String name = null;
        try {
            name = (String) placement.getClass().getMethod("getName").invoke(placement);
            // "Unnamed" is set aside at first so a schematic metadata name can take priority. Step
            // 3 accepts it if no metadata name exists.
            if (name == null || name.trim().isEmpty() || "Unnamed".equalsIgnoreCase(name.trim())) {
                name = null;
            } else name = name.trim();
        } catch (Exception ignored) {}
        // 2. Try Schematic.getMetadata().getName() — internal schematic name
        if (name == null) {
            try {
                Method mGetSchematic = placement.getClass().getMethod("getSchematic");
                Object schematic = mGetSchematic.invoke(placement);
                if (schematic != null) {
                    Method mGetMetadata = schematic.getClass().getMethod("getMetadata");
                    Object meta = mGetMetadata.invoke(schematic);
                    if (meta != null) {
                        String metaName = (String) meta.getClass().getMethod("getName").invoke(meta);
                        if (metaName != null && !metaName.trim().isEmpty())
                            name = metaName.trim();
                    }
                }
            } catch (Exception ignored) {}
        }
        // 3. Accept Placement.getName() even if it is "Unnamed"
        if (name == null) {
            try {
                String rawName = (String) placement.getClass().getMethod("getName").invoke(placement);
                if (rawName != null && !rawName.trim().isEmpty()) name = rawName.trim();
            } catch (Exception ignored) {}
        }
        // 4. Fallback — list position-based
        if (name == null) {
            // The position-based name is computed from the current list and then frozen by the
            // cache.
            int idx = getPlacementsList().indexOf(placement);
            name = idx >= 0 ? "Placement " + (idx + 1) : "Unknown Placement";
        }
        // Cache for future lookups
        synchronized (placementNameCache) { placementNameCache.put(placement, name); }
        return name;
    }

    /** Cycle a single placement's mode: SOLID_MODE(2) → TOGGLE(1) → OFF(0) → SOLID_MODE(2). */
    public static void toggleGalleDorPlacement(String uniqueName) {
        int current = getPlacementMode(uniqueName);
        int nextMode = switch (current) {
            case 2 -> 1;  // SOLID_MODE → TOGGLE
            case 1 -> 0;  // TOGGLE → OFF
            default -> 2; // OFF → SOLID_MODE
        };
        setPlacementMode(uniqueName, nextMode);
    }

    /** Get the mode for a placement name. 0 = OFF, 1 = TOGGLE, 2 = SOLID_MODE. Defaults to SOLID_MODE. */
    public static int getPlacementMode(String uniqueName) {
        // The default is 2, as in the refresh and sync paths, which treat an unlisted name as SOLID.
        return galleDorPlacementModes.getOrDefault(uniqueName, 2);
    }

    /** Set the mode for a placement name. If SOLID is active, refreshes placement state. */
    public static void setPlacementMode(String uniqueName, int mode) {
        // Setting the same mode again returns early with no refresh, rebuild or save.
        if (getPlacementMode(uniqueName) == mode) return;
        galleDorPlacementModes.put(uniqueName, mode);
        // Clearing the name list forces the next UI query to re-read placements instead of waiting
        // for the TTL.
        cachedSchematicNames = null;
        if (galleDor) {
            List<float[]> oldBoxes = enabledPlacementBoxes;
            syncLitematicaPlacementStates();
            // refreshGalleDorBoxes also rebuilds changed boxes. The rebuild below repeats
            // this with the boxes seen before the sync.
            refreshGalleDorBoxes();
            // Rebuild chunks that changed state (both old and new enabled boxes)
            List<float[]> rebuildBoxes = new ArrayList<>(oldBoxes);
            for (float[] nb : enabledPlacementBoxes) {
                boolean found = false;
                for (float[] ob : oldBoxes) {
                    if (ob[0] == nb[0] && ob[1] == nb[1] && ob[2] == nb[2]
                        && ob[3] == nb[3] && ob[4] == nb[4] && ob[5] == nb[5]) { found = true; break; }
                }
                if (!found) rebuildBoxes.add(nb);
            }
            rebuildChunksForBoxes(rebuildBoxes, true);
        }
        save();
    }

    public static void toggleHideMode() {
        if (!hideMode) {
            // Turning hide mode ON: quiet disable
            hideMode = true;
            galleDorMode = 0;
            galleDor = false;
            // Placement modes are cleared only in memory. The saved file keeps them until a save
            // occurs after hide mode ends.
            galleDorPlacementModes.clear();
            GalleDorLightCache.clear();
        } else {
            // Turning hide mode OFF
            hideMode = false;
            // Saving on exit from hide mode writes the cleared state, so the modes removed on
            // entry are lost from the file too.
            save(); // persist current state
        }
    }

    // ── Persistence ────────────────────────────────────────────────────────

    private static class ConfigData {
        @SerializedName("keyOpenMenu")        int keyOpenMenu        = GLFW.GLFW_KEY_F8;
        @SerializedName("keySchematicCycle")  int keySchematicCycle  = -1;
        @SerializedName("keyHide")            int keyHide             = GLFW.GLFW_KEY_BACKSPACE;
        @SerializedName("galleDor")     boolean galleDor   = false;
        /**
         * -1 marks a file without this key, which triggers migration from the boolean.
         */
        @SerializedName("galleDorMode")       int galleDorMode = -1;  // -1 = migrate from old boolean
        @SerializedName("galleDorPlacementModes") Map<String, Integer> galleDorPlacementModes = null;
        @SerializedName("galleDorWhitelist")
        List<String> galleDorWhitelist  = null;  // legacy migration
    }

    public static void load() {
        try {
            if (!Files.exists(CONFIG_PATH)) return;
            String json = Files.readString(CONFIG_PATH);
            ConfigData data = GSON.fromJson(json, ConfigData.class);
            if (data != null) {
                hideMode             = false; // always disabled on load
                keyOpenMenu          = data.keyOpenMenu;
                keySchematicCycle    = data.keySchematicCycle;
                keyHide              = data.keyHide;
                galleDor       = data.galleDor;
                // A valid mode wins. Otherwise a true boolean migrates to SOLID(2) and false to
                // NORMAL(1), never OFF.
                if (data.galleDorMode >= 0 && data.galleDorMode <= 2)
                    galleDorMode = data.galleDorMode;
                else
                    galleDorMode = galleDor ? 2 : 1;  // migrate from old boolean
                // The boolean is recomputed from the mode, so a file with conflicting values
                // follows the mode.
                galleDor = galleDorMode == 2;
                galleDorPlacementModes.clear();
                if (data.galleDorPlacementModes != null) {
                    for (var e : data.galleDorPlacementModes.entrySet()) {
                        // Entries outside 0-2 or with null values are dropped on load.
                        if (e.getValue() != null && e.getValue() >= 0 && e.getValue() <= 2)
                            galleDorPlacementModes.put(e.getKey(), e.getValue());
                    }
                } else if (data.galleDorWhitelist != null) {
                    for (String raw : data.galleDorWhitelist)
                        galleDorPlacementModes.put(raw, 2); // legacy whitelisted → SOLID_MODE
                }
                // The refresh touches Litematica classes, so it runs only when that mod is
                // present.
                if (isLitematicaLoaded())
                    refreshGalleDorBoxes();
            }
        } catch (IOException | JsonSyntaxException e) {
            GalleDor.LOGGER.warn("Failed to load config", e);
        }
    }

    public static void save() {
        // Hide mode clears the modes in memory; skipping the save keeps the file unchanged.
        if (hideMode) return;
        try {
            Files.createDirectories(CONFIG_PATH.getParent());
            ConfigData data = new ConfigData();
            data.keyOpenMenu        = keyOpenMenu;
            data.keySchematicCycle  = keySchematicCycle;
            data.keyHide            = keyHide;
            data.galleDor     = galleDor;
            data.galleDorMode = galleDorMode;
            // A copy is serialized so that Gson never iterates the synchronized live map while
            // other threads change it.
            data.galleDorPlacementModes = new LinkedHashMap<>(galleDorPlacementModes);
            String json = GSON.toJson(data);
            Files.writeString(CONFIG_PATH, json);
        } catch (IOException e) {
            GalleDor.LOGGER.warn("Failed to save config", e);
        }
    }
}
