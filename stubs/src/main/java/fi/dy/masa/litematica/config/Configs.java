/*
 * Holds five Visuals options and loads them from config/litematica.json, first writing their
 * current values there when the file is missing; Litematica reads many more categories and does
 * not create the file while loading.
 */
package fi.dy.masa.litematica.config;

import java.nio.file.Files;
import java.nio.file.Path;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import fi.dy.masa.malilib.config.options.ConfigBoolean;
import fi.dy.masa.malilib.config.options.ConfigDouble;

import net.fabricmc.loader.api.FabricLoader;

/** Stand-in for Litematica's config: the visual options, kept in config/litematica.json. */
public final class Configs {
   private Configs() {
   }

   public static final class Visuals {
      public static final ConfigDouble GHOST_BLOCK_ALPHA = new ConfigDouble("ghostBlockAlpha", 0.5);
      public static final ConfigBoolean ENABLE_SCHEMATIC_OVERLAY = new ConfigBoolean("enableSchematicOverlay", true);
      public static final ConfigBoolean ENABLE_SCHEMATIC_RENDERING = new ConfigBoolean("enableSchematicRendering", true);
      public static final ConfigBoolean ENABLE_SCHEMATIC_BLOCKS = new ConfigBoolean("enableSchematicBlocks", true);
      public static final ConfigBoolean ENABLE_SCHEMATIC_FLUIDS = new ConfigBoolean("enableSchematicFluids", true);
      private static final ConfigBoolean[] BOOLEANS = {ENABLE_SCHEMATIC_OVERLAY, ENABLE_SCHEMATIC_RENDERING, ENABLE_SCHEMATIC_BLOCKS, ENABLE_SCHEMATIC_FLUIDS};

      private Visuals() {
      }
   }

   /** Reads the file, or writes it with the defaults on first start. */
   public static void loadFromFile() {
      Path path = FabricLoader.getInstance().getGameDir().resolve("config").resolve("litematica.json");
      try {
         if (!Files.exists(path)) {
            JsonObject visuals = new JsonObject();
            visuals.addProperty(Visuals.GHOST_BLOCK_ALPHA.getName(), Visuals.GHOST_BLOCK_ALPHA.getDoubleValue());
            for (ConfigBoolean option : Visuals.BOOLEANS) visuals.addProperty(option.getName(), option.getBooleanValue());
            JsonObject root = new JsonObject();
            root.add("Visuals", visuals);
            Files.createDirectories(path.getParent());
            Files.writeString(path, new GsonBuilder().setPrettyPrinting().create().toJson(root));
         }
         JsonObject visuals = JsonParser.parseString(Files.readString(path)).getAsJsonObject().getAsJsonObject("Visuals");
         if (visuals.has(Visuals.GHOST_BLOCK_ALPHA.getName())) {
            Visuals.GHOST_BLOCK_ALPHA.setDoubleValue(visuals.get(Visuals.GHOST_BLOCK_ALPHA.getName()).getAsDouble());
         }
         for (ConfigBoolean option : Visuals.BOOLEANS) {
            if (visuals.has(option.getName())) option.setBooleanValue(visuals.get(option.getName()).getAsBoolean());
         }
         System.out.println("[Litematica] config loaded: ghostBlockAlpha " + Visuals.GHOST_BLOCK_ALPHA.getDoubleValue()
            + ", enableSchematicOverlay " + Visuals.ENABLE_SCHEMATIC_OVERLAY.getBooleanValue());
      } catch (Exception e) {
         System.out.println("[Litematica] cannot load " + path + ": " + e);
      }
   }
}
