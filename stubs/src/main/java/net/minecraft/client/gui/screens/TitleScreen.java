package net.minecraft.client.gui.screens;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;

/** Stand-in for Minecraft's title screen; Singleplayer loads the stand-in world. */
public class TitleScreen extends Screen {
   public TitleScreen() {
      super(Component.translatable("narrator.screen.title"));
   }

   @Override
   protected void init() {
      addButtonColumn(height / 4 + 48, new String[]{"menu.singleplayer", "menu.multiplayer", "menu.online", "menu.options", "menu.quit"}, this::press);
   }

   private void press(String key) {
      switch (key) {
         case "menu.singleplayer" -> minecraft.joinWorld();
         case "menu.quit" -> minecraft.stop();
         // This stub only prints a notice, unlike Minecraft, where these buttons open their own
         // screens.
         default -> unavailable(key);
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
