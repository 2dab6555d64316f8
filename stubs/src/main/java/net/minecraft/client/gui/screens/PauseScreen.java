package net.minecraft.client.gui.screens;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;

/** Stand-in for Minecraft's pause screen, opened by Escape in a world. */
public class PauseScreen extends Screen {
   public PauseScreen() {
      super(Component.translatable("menu.game"));
   }

   @Override
   protected void init() {
      addButtonColumn(height / 4 + 8, new String[]{"menu.returnToGame", "menu.sendFeedback", "menu.reportBugs", "menu.options", "menu.disconnect"}, this::press);
   }

   private void press(String key) {
      switch (key) {
         case "menu.returnToGame" -> minecraft.gui.setScreen(null);
         case "menu.disconnect" -> minecraft.disconnect();
         // This stub only prints a notice, unlike Minecraft, where these buttons open further
         // screens.
         default -> unavailable(key);
      }
   }

   @Override
   public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
      graphics.fill(0, 0, width, height, 0xC0101010);
      graphics.centeredText(font, getTitle(), width / 2, 40, 0xFFFFFFFF);
      super.extractRenderState(graphics, mouseX, mouseY, partialTick);
   }
}
