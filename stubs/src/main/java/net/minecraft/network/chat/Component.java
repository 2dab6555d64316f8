package net.minecraft.network.chat;

import java.util.Map;

/** Stand-in for Minecraft's text component, with the en_us translations the game uses. */
public interface Component {
   Map<String, String> EN_US = Map.ofEntries(
      Map.entry("menu.singleplayer", "Singleplayer"),
      Map.entry("menu.multiplayer", "Multiplayer"),
      Map.entry("menu.online", "Minecraft Realms"),
      Map.entry("menu.options", "Options..."),
      Map.entry("menu.quit", "Quit Game"),
      Map.entry("menu.returnToGame", "Back to Game"),
      Map.entry("menu.sendFeedback", "Give Feedback"),
      Map.entry("menu.reportBugs", "Report Bugs"),
      Map.entry("menu.disconnect", "Disconnect"),
      Map.entry("menu.game", "Game Menu"),
      Map.entry("chat_screen.title", "Chat screen"),
      Map.entry("narrator.screen.title", "Title Screen"));

   String getString();

   static MutableComponent literal(String text) {
      return new MutableComponent(text);
   }

   /**
    * Translates once, from this en_us table, where the game translates into the selected language
    * whenever the text is read.
    */
   static MutableComponent translatable(String key) {
      return new MutableComponent(EN_US.getOrDefault(key, key));
   }
}
