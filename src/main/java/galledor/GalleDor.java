/*
 * Fabric common entry point that provides the mod id and a shared logger, and does nothing at
 * initialization.
 */
package galledor;

import net.fabricmc.api.ModInitializer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GalleDor implements ModInitializer {
   public static final String MOD_ID = "galledor";
   public static final Logger LOGGER = LoggerFactory.getLogger("galledor");

   @Override
   public void onInitialize() {
   }
}
