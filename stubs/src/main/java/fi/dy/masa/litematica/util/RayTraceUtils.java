package fi.dy.masa.litematica.util;

/** Stand-in for Litematica's ray trace helpers. */
public final class RayTraceUtils {
   private RayTraceUtils() {
   }

   /** What the player looks at; the stand-in traces nothing. */
   public static class RayTraceWrapper {
   }
}
