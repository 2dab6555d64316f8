package fi.dy.masa.litematica;

import fi.dy.masa.litematica.config.Configs;

import net.fabricmc.api.ModInitializer;

/** Stand-in for Litematica's initializer: loads its config. */
public class Litematica implements ModInitializer {
   @Override
   public void onInitialize() {
      Configs.loadFromFile();
   }
}
