package net.minecraft.resources;

/** Stand-in for Minecraft's namespaced identifier. */
public record Identifier(String namespace, String path) {
   /**
    * Checks no characters, unlike the game, which rejects an invalid namespace or path.
    */
   public static Identifier fromNamespaceAndPath(String namespace, String path) {
      return new Identifier(namespace, path);
   }

   @Override
   public String toString() {
      return namespace + ":" + path;
   }
}
