package net.minecraft.client.gui.screens;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

/** Stand-in for Minecraft's title screen; Singleplayer loads the stand-in world. */
public class TitleScreen extends Screen {
   public TitleScreen() {
      super(Component.translatable("narrator.screen.title"));
   }

   @Override
   protected void init() {
      int x = width / 2 - 100;
      int y = height / 4 + 48;
      String[] keys = {"menu.singleplayer", "menu.multiplayer", "menu.online", "menu.options", "menu.quit"};
      for (int i = 0; i < keys.length; i++) {
         String key = keys[i];
         addRenderableWidget(Button.builder(Component.translatable(key), b -> press(key)).bounds(x, y + 24 * i, 200, 20).build());
      }
   }

   private void press(String key) {
      switch (key) {
         case "menu.singleplayer" -> minecraft.joinWorld();
         case "menu.quit" -> minecraft.stop();
         default -> System.out.println("[Game] " + Component.translatable(key).getString() + " is not part of the stand-in game");
      }
   }

   @Override
   public void onClose() {
   }

   @Override
   public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
      graphics.fill(0, 0, width, height, 0xFF3A5F8F);
      graphics.centeredText(font, Component.literal("MINECRAFT"), width / 2, 30, 0xFFFFFFFF);
      super.extractRenderState(graphics, mouseX, mouseY, partialTick);
   }
}
