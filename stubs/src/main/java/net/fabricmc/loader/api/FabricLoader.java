package net.fabricmc.loader.api;

import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * Stand-in for Fabric Loader: the mods are the fabric.mod.json files on the class path.
 */
public final class FabricLoader {
   private static final FabricLoader INSTANCE = new FabricLoader();
   private final List<JsonObject> mods = new ArrayList<>();

   private FabricLoader() {
      try {
         Enumeration<URL> urls = ClassLoader.getSystemResources("fabric.mod.json");
         while (urls.hasMoreElements()) {
            try (InputStreamReader reader = new InputStreamReader(urls.nextElement().openStream(), StandardCharsets.UTF_8)) {
               JsonObject mod = JsonParser.parseReader(reader).getAsJsonObject();
               // The same jar can be on the class path twice (as agent and as dependency).
               if (mods.stream().noneMatch(m -> m.get("id").equals(mod.get("id")))) mods.add(mod);
            }
         }
      } catch (Exception e) {
         throw new IllegalStateException("Cannot read fabric.mod.json", e);
      }
   }

   public static FabricLoader getInstance() {
      return INSTANCE;
   }

   public List<JsonObject> getMods() {
      return Collections.unmodifiableList(mods);
   }

   public boolean isModLoaded(String id) {
      for (JsonObject mod : mods) {
         if (mod.get("id").getAsString().equals(id)) return true;
         if (mod.has("provides")) {
            for (JsonElement provided : mod.getAsJsonArray("provides")) {
               if (provided.getAsString().equals(id)) return true;
            }
         }
      }
      return false;
   }

   /** The working directory, as Fabric's default game directory. */
   public Path getGameDir() {
      return Path.of("").toAbsolutePath();
   }

   /**
    * Each call builds new instances, and each entry must be a plain class name with a no-argument
    * constructor, whereas Fabric Loader creates each entrypoint class once and also accepts object
    * entries with an adapter and Class::member references.
    */
   public <T> List<T> getEntrypoints(String key, Class<T> type) {
      List<T> result = new ArrayList<>();
      for (JsonObject mod : mods) {
         if (!mod.has("entrypoints") || !mod.getAsJsonObject("entrypoints").has(key)) continue;
         for (JsonElement entry : mod.getAsJsonObject("entrypoints").getAsJsonArray(key)) {
            try {
               result.add(type.cast(Class.forName(entry.getAsString()).getDeclaredConstructor().newInstance()));
            } catch (ReflectiveOperationException e) {
               throw new IllegalStateException("Cannot create entrypoint " + entry, e);
            }
         }
      }
      return result;
   }
}
