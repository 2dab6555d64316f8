package net.minecraft.core;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

/** Stand-in for Minecraft's registry: entries by identifier. */
public final class Registry<T> {
   private final Map<Identifier, T> entries = new LinkedHashMap<>();

   /**
    * Never freezes, so late registration works here, unlike the game's frozen built-in registries,
    * which throw.
    */
   public static <V, T extends V> T register(Registry<V> registry, ResourceKey<V> key, T value) {
      if (registry.entries.putIfAbsent(key.identifier(), value) != null) {
         throw new IllegalStateException("Duplicate registration of " + key.identifier());
      }
      return value;
   }

   public T getValue(Identifier id) {
      return entries.get(id);
   }
}
