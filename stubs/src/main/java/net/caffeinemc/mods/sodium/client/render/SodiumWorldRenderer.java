package net.caffeinemc.mods.sodium.client.render;

import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import net.caffeinemc.mods.sodium.client.model.light.data.ArrayLightDataCache;
import net.caffeinemc.mods.sodium.client.model.light.data.LightDataAccess;
import net.caffeinemc.mods.sodium.client.world.LevelSlice;
import net.caffeinemc.mods.sodium.client.world.cloned.ChunkRenderContext;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunkSection;

/**
 * Stand-in for Sodium's world renderer: sections scheduled for rebuild are meshed at the next
 * frame, from a level slice and its light data, and reported.
 */
public class SodiumWorldRenderer {
   private static SodiumWorldRenderer instance;
   private final ClientLevel level;
   private final Set<Section> scheduled = new LinkedHashSet<>();
   private boolean terrainUpdate;

   private record Section(int x, int y, int z) {
   }

   private SodiumWorldRenderer(ClientLevel level) {
      this.level = level;
   }

   public static SodiumWorldRenderer instanceNullable() {
      return instance;
   }

   /** The renderer lives while a level is loaded. */
   public static void setLevel(ClientLevel level) {
      instance = level != null ? new SodiumWorldRenderer(level) : null;
   }

   public void scheduleRebuildForBlockArea(int minX, int minY, int minZ, int maxX, int maxY, int maxZ, boolean important) {
      System.out.println("[Sodium] rebuild scheduled for x " + minX + ".." + maxX + ", y " + minY + ".." + maxY + ", z " + minZ + ".." + maxZ
         + (important ? " (important)" : ""));
      for (int x = minX >> 4; x <= maxX >> 4; x++) {
         for (int y = Math.max(minY, Level.MIN_Y) >> 4; y <= Math.min(maxY, Level.MAX_Y) >> 4; y++) {
            for (int z = minZ >> 4; z <= maxZ >> 4; z++) scheduled.add(new Section(x, y, z));
         }
      }
   }

   public void scheduleTerrainUpdate() {
      terrainUpdate = true;
   }

   /** Meshes every section scheduled since the last frame. */
   public void rebuildScheduledSections() {
      if (terrainUpdate) System.out.println("[Sodium] terrain update");
      terrainUpdate = false;
      // Counts non-air states and the brightest block light per section and prints them on this
      // thread, where Sodium builds meshes on worker threads.
      for (Section section : scheduled) {
         LevelChunkSection chunkSection = level.getSection(section.x(), section.y(), section.z());
         String name = "[Sodium] section " + section.x() + " " + section.y() + " " + section.z() + ": ";
         if (chunkSection.hasOnlyAir()) {
            System.out.println(name + "empty, skipped");
            continue;
         }
         LevelSlice slice = new LevelSlice(level);
         slice.copyData(new ChunkRenderContext(section.x(), section.y(), section.z()));
         ArrayLightDataCache light = new ArrayLightDataCache(slice, section.x(), section.y(), section.z());
         Map<String, Integer> counts = new TreeMap<>();
         int brightest = 0;
         for (int i = 0; i < 4096; i++) {
            int x = section.x() << 4 | i & 15, y = section.y() << 4 | i >> 8, z = section.z() << 4 | i >> 4 & 15;
            BlockState state = slice.getBlockState(x, y, z);
            if (state.isAir()) continue;
            counts.merge(state.toString(), 1, Integer::sum);
            brightest = Math.max(brightest, LightDataAccess.unpackBL(light.get(x, y, z)));
         }
         System.out.println(name + "meshed " + counts + ", brightest block light " + brightest);
      }
      scheduled.clear();
   }

   /** What the mesher sees at one block. */
   public void describe(BlockPos pos) {
      int sx = pos.getX() >> 4, sy = pos.getY() >> 4, sz = pos.getZ() >> 4;
      LevelChunkSection chunkSection = level.getSection(sx, sy, sz);
      LevelSlice slice = new LevelSlice(level);
      slice.copyData(new ChunkRenderContext(sx, sy, sz));
      int data = new ArrayLightDataCache(slice, sx, sy, sz).get(pos.getX(), pos.getY(), pos.getZ());
      BlockEntity blockEntity = slice.getBlockEntity(pos);
      BlockEntity byCoordinates = slice.getBlockEntity(pos.getX(), pos.getY(), pos.getZ());
      System.out.println("[Sodium] at " + pos + ": " + slice.getBlockState(pos)
         + ", section empty " + (chunkSection == null || chunkSection.hasOnlyAir())
         + ", brightness block " + slice.getBrightness(LightLayer.BLOCK, pos) + " sky " + slice.getBrightness(LightLayer.SKY, pos)
         + ", raw brightness " + slice.getRawBrightness(pos, 0)
         + ", block entity " + (blockEntity == null ? "none" : blockEntity.getClass().getSimpleName())
         + "/" + (byCoordinates == null ? "none" : byCoordinates.getClass().getSimpleName())
         + ", light data BL " + LightDataAccess.unpackBL(data) + " SL " + LightDataAccess.unpackSL(data) + " LU " + LightDataAccess.unpackLU(data)
         + " AO " + LightDataAccess.unpackAO(data) + " EM " + LightDataAccess.unpackEM(data) + " OP " + LightDataAccess.unpackOP(data)
         + " FO " + LightDataAccess.unpackFO(data) + " FC " + LightDataAccess.unpackFC(data));
   }
}
