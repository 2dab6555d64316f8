package net.minecraft.client.gui.components;

import java.util.List;
import java.util.concurrent.CompletableFuture;

import com.mojang.brigadier.suggestion.Suggestion;
import com.mojang.brigadier.suggestion.Suggestions;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;

/**
 * Stand-in for Minecraft's chat suggestions. The stand-in game has no commands and no other
 * players, so on its own it never has anything to suggest.
 */
public class CommandSuggestions {
   private final EditBox input;
   private final Font font;
   private CompletableFuture<Suggestions> pendingSuggestions;
   private List<String> shown = List.of();

   public CommandSuggestions(EditBox input, Font font) {
      this.input = input;
      this.font = font;
   }

   /** Runs on every change of the input. */
   public void updateCommandInfo() {
      // Nothing is requested here; the real class parses commands and asks for suggestions.
      shown = List.of();
      pendingSuggestions = null;
   }

   public void showSuggestions(boolean narrate) {
      if (pendingSuggestions == null || !pendingSuggestions.isDone()) return;
      shown = pendingSuggestions.join().getList().stream().map(Suggestion::getText).toList();
      System.out.println("[Chat] suggestions for \"" + input.getValue() + "\": " + (shown.isEmpty() ? "none" : String.join(", ", shown)));
   }

   public void extractRenderState(GuiGraphicsExtractor graphics) {
      int y = input.getY() - 12 * shown.size();
      for (String text : shown) {
         graphics.fill(input.getX(), y, input.getX() + 100, y + 12, 0xD0000000);
         graphics.text(font, text, input.getX() + 4, y + 2, 0xFFAAAAAA, true);
         y += 12;
      }
   }
}
