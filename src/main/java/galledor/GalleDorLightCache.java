package galledor;

import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;

/**
 * Block-light and sky-light caches keyed by packed block position; reads return 0 for any position
 * that has not been stored.
 */
public final class GalleDorLightCache {
   private static final ConcurrentHashMap<Long, Integer> CACHE = new ConcurrentHashMap<>();
   private static final ConcurrentHashMap<Long, Integer> SKY_CACHE = new ConcurrentHashMap<>();
   private static final int MAX_SIZE = 30000;

   public static int getBlockLight(BlockPos pos) {
      Integer cached = CACHE.get(pos.asLong());
      return cached != null ? cached.intValue() : 0;
   }

   public static boolean hasCachedBlockLight(BlockPos pos) {
      return CACHE.containsKey(pos.asLong());
   }

   /** Sky light stored for the position; it may be below 0, and readers floor it. */
   public static int getSkyLight(BlockPos pos) {
      Integer cached = SKY_CACHE.get(pos.asLong());
      return cached != null ? cached.intValue() : 0;
   }

   public static boolean hasCachedSkyLight(BlockPos pos) {
      return SKY_CACHE.containsKey(pos.asLong());
   }

   public static void put(int x, int y, int z, int light) {
      // Once the size passes 30000 the whole cache is cleared instead of evicting single entries,
      // so it stays bounded at the cost of later misses.
      if (CACHE.size() > MAX_SIZE) {
         CACHE.clear();
      }

      CACHE.put(BlockPos.asLong(x, y, z), light);
   }

   public static void putSkyLight(int x, int y, int z, int light) {
      // Bounded by the same rule as the block-light store.
      if (SKY_CACHE.size() > MAX_SIZE) {
         SKY_CACHE.clear();
      }

      SKY_CACHE.put(BlockPos.asLong(x, y, z), light);
   }

   public static int size() {
      return CACHE.size();
   }

   public static void clear() {
      CACHE.clear();
      SKY_CACHE.clear();
   }
}
