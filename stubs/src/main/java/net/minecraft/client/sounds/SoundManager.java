package net.minecraft.client.sounds;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

/**
 * Stand-in for Minecraft's sound manager: resolves the event in the registry and in its
 * namespace's sounds.json, then reports the sound file it would play (the stand-in has no audio).
 */
public class SoundManager {
   /**
    * Only prints the event and the file it resolves to, where the game's sound manager plays audio
    * through its sound engine.
    */
   public void play(SimpleSoundInstance sound) {
      Identifier id = sound.event().location();
      if (BuiltInRegistries.SOUND_EVENT.getValue(id) == null) {
         System.out.println("[Sound] Unable to play unregistered soundEvent: " + id);
         return;
      }
      String file = soundFile(id);
      if (file == null) {
         System.out.println("[Sound] Unable to play unknown soundEvent: " + id);
         return;
      }
      System.out.println("[Sound] " + id + " -> " + file);
   }

   private static String soundFile(Identifier id) {
      try (InputStream in = ClassLoader.getSystemResourceAsStream("assets/" + id.namespace() + "/sounds.json")) {
         if (in == null) return null;
         JsonObject sounds = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
         if (!sounds.has(id.path())) return null;
         // Reads only the first entry and only as a plain string, so an object entry with a name
         // field gives null here, while the game accepts both forms and picks among entries by
         // weight.
         String name = sounds.getAsJsonObject(id.path()).getAsJsonArray("sounds").get(0).getAsString();
         int colon = name.indexOf(':');
         String path = "assets/" + (colon < 0 ? id.namespace() : name.substring(0, colon)) + "/sounds/" + name.substring(colon + 1) + ".ogg";
         return ClassLoader.getSystemResource(path) != null ? path : null;
      } catch (Exception e) {
         return null;
      }
   }
}
