package net.minecraft.client.gui.screens;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.CommandSuggestions;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.network.chat.Component;

/** Stand-in for Minecraft's chat screen: an edit box with suggestions; Enter sends. */
public class ChatScreen extends Screen {
   private final String initial;
   private EditBox input;
   private CommandSuggestions commandSuggestions;

   public ChatScreen(String initial) {
      super(Component.translatable("chat_screen.title"));
      this.initial = initial;
   }

   @Override
   protected void init() {
      input = new EditBox(font, 2, height - 14, width - 4, 12, Component.translatable("chat.editBox"));
      commandSuggestions = new CommandSuggestions(input, font);
      input.setResponder(value -> commandSuggestions.updateCommandInfo());
      input.setValue(initial);
      addRenderableWidget(input);
      setFocused(input);
   }

   @Override
   public boolean keyPressed(KeyEvent event) {
      if (event.key() == 257 || event.key() == 335) {
         handleChatInput(input.getValue(), true);
         minecraft.gui.setScreen(null);
         return true;
      }
      return super.keyPressed(event);
   }

   /**
    * This stub only prints the message and ignores addToHistory, unlike Minecraft, which sends it
    * to the server and may add it to the chat history.
    */
   public void handleChatInput(String message, boolean addToHistory) {
      message = message.trim();
      if (message.isEmpty()) return;
      System.out.println("[Chat] sent: " + message);
   }

   @Override
   public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
      super.extractRenderState(graphics, mouseX, mouseY, partialTick);
      commandSuggestions.extractRenderState(graphics);
   }
}
