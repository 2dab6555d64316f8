package net.minecraft.client.gui.screens;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

/** Stand-in for Minecraft's pause screen, opened by Escape in a world. */
public class PauseScreen extends Screen {
   public PauseScreen() {
      super(Component.translatable("menu.game"));
   }

   @Override
   protected void init() {
      int x = width / 2 - 100;
      int y = height / 4 + 8;
      String[] keys = {"menu.returnToGame", "menu.sendFeedback", "menu.reportBugs", "menu.options", "menu.disconnect"};
      for (int i = 0; i < keys.length; i++) {
         String key = keys[i];
         addRenderableWidget(Button.builder(Component.translatable(key), b -> press(key)).bounds(x, y + 24 * i, 200, 20).build());
      }
   }

   private void press(String key) {
      switch (key) {
         case "menu.returnToGame" -> minecraft.gui.setScreen(null);
         case "menu.disconnect" -> minecraft.disconnect();
         default -> System.out.println("[Game] " + Component.translatable(key).getString() + " is not part of the stand-in game");
      }
   }

   @Override
   public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
      graphics.fill(0, 0, width, height, 0xC0101010);
      graphics.centeredText(font, getTitle(), width / 2, 40, 0xFFFFFFFF);
      super.extractRenderState(graphics, mouseX, mouseY, partialTick);
   }
}
