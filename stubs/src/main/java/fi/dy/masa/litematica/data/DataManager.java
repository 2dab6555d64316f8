package fi.dy.masa.litematica.data;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import fi.dy.masa.litematica.schematic.LitematicaSchematic;
import fi.dy.masa.litematica.schematic.container.LitematicaBlockStateContainer;
import fi.dy.masa.litematica.schematic.placement.SchematicPlacement;
import fi.dy.masa.litematica.schematic.placement.SchematicPlacementManager;
import fi.dy.masa.litematica.world.SchematicWorldHandler;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.SignBlockEntity;
import net.minecraft.world.level.block.entity.SignText;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Stand-in for Litematica's data manager. Placements come from placements.json in the game
 * directory, read when a world loads; the schematic world holds their blocks, signs and entities.
 */
public final class DataManager {
   private static final DataManager INSTANCE = new DataManager();
   private static final Set<String> ENTITY_TYPES = Set.of("armor_stand", "pig", "cow", "villager");
   private final SchematicPlacementManager placementManager = new SchematicPlacementManager();

   private DataManager() {
   }

   public static DataManager getInstance() {
      return INSTANCE;
   }

   public SchematicPlacementManager getSchematicPlacementManager() {
      return placementManager;
   }

   /**
    * Unlike Litematica, which reads each world's saved placements from its own config folder, this
    * load writes every placement's blocks, signs and entities straight into the schematic world at
    * once.
    */
   public static void load() {
      List<SchematicPlacement> placements = INSTANCE.placementManager.getAllSchematicsPlacements();
      placements.clear();
      // One schematic world for the session, filled anew at each load.
      Level world = SchematicWorldHandler.getSchematicWorld();
      if (world == null) SchematicWorldHandler.setSchematicWorld(world = new Level());
      world.clear();
      Path file = FabricLoader.getInstance().getGameDir().resolve("placements.json");
      if (!Files.exists(file)) return;
      try {
         for (JsonElement element : JsonParser.parseString(Files.readString(file)).getAsJsonObject().getAsJsonArray("placements")) {
            placements.add(readPlacement(element.getAsJsonObject(), world));
         }
         System.out.println("[Litematica] loaded " + placements.size() + " placements");
      } catch (Exception e) {
         placements.clear();
         System.out.println("[Litematica] cannot read " + file + ": " + e);
      }
   }

   private static BlockPos pos(JsonObject json, String key) {
      JsonArray a = json.getAsJsonArray(key);
      return new BlockPos(a.get(0).getAsInt(), a.get(1).getAsInt(), a.get(2).getAsInt());
   }

   private static SchematicPlacement readPlacement(JsonObject json, Level world) {
      // The schematic gets only a name and regions built from this JSON; no schematic file is
      // read, as it would be in Litematica.
      LitematicaSchematic schematic = new LitematicaSchematic(json.has("schematic") ? json.get("schematic").getAsString() : "");
      SchematicPlacement placement = new SchematicPlacement(json.has("name") ? json.get("name").getAsString() : "", schematic,
         pos(json, "origin"), Mirror.valueOf(json.has("mirror") ? json.get("mirror").getAsString() : "NONE"),
         Rotation.valueOf(json.has("rotation") ? json.get("rotation").getAsString() : "NONE"),
         !json.has("enabled") || json.get("enabled").getAsBoolean());
      for (JsonElement element : json.getAsJsonArray("regions")) {
         JsonObject region = element.getAsJsonObject();
         String name = region.get("name").getAsString();
         BlockPos regionPos = pos(region, "pos");
         BlockPos size = pos(region, "size");
         LitematicaBlockStateContainer container = new LitematicaBlockStateContainer(size.getX(), size.getY(), size.getZ());
         JsonObject palette = region.getAsJsonObject("palette");
         JsonArray layers = region.getAsJsonArray("layers");
         // layers[y][z] is a row of palette characters, one per x.
         for (int y = 0; y < size.getY(); y++) {
            for (int z = 0; z < size.getZ(); z++) {
               String row = layers.get(y).getAsJsonArray().get(z).getAsString();
               for (int x = 0; x < size.getX(); x++) {
                  BlockState state = Blocks.byName(palette.get(String.valueOf(row.charAt(x))).getAsString());
                  container.set(x, y, z, state);
                  if (!state.isAir()) {
                     world.setBlock(placement.toWorld(regionPos.getX() + x, regionPos.getY() + y, regionPos.getZ() + z), placement.toWorld(state));
                  }
               }
            }
         }
         schematic.putSubRegionContainer(name, container);
         placement.addRegion(name, regionPos);
      }
      for (JsonElement element : json.has("signs") ? json.getAsJsonArray("signs") : new JsonArray()) {
         JsonObject sign = element.getAsJsonObject();
         BlockPos p = pos(sign, "pos");
         boolean glowing = sign.has("glowing") && sign.get("glowing").getAsBoolean();
         String text = sign.has("text") ? sign.get("text").getAsString() : "";
         world.setBlockEntity(new SignBlockEntity(placement.toWorld(p.getX(), p.getY(), p.getZ()), new SignText(text, glowing), new SignText("", glowing)));
      }
      for (JsonElement element : json.has("entities") ? json.getAsJsonArray("entities") : new JsonArray()) {
         JsonObject entity = element.getAsJsonObject();
         String type = entity.get("type").getAsString();
         if (!ENTITY_TYPES.contains(type)) throw new IllegalArgumentException("Unknown entity type: " + type);
         BlockPos p = pos(entity, "pos");
         BlockPos at = placement.toWorld(p.getX(), p.getY(), p.getZ());
         world.entities().add(type.equals("armor_stand") ? new ArmorStand(world, at.getX() + 0.5, at.getY(), at.getZ() + 0.5)
            : new Entity(type, world, at.getX() + 0.5, at.getY(), at.getZ() + 0.5));
      }
      return placement;
   }
}
