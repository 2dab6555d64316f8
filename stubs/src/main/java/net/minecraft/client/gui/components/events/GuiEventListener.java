package net.minecraft.client.gui.components.events;

import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;

/** Stand-in for Minecraft's GUI input listener. */
public interface GuiEventListener {
   default boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
      return false;
   }

   default boolean keyPressed(KeyEvent event) {
      return false;
   }

   default boolean charTyped(char character) {
      return false;
   }

   default boolean isMouseOver(double x, double y) {
      return false;
   }
}
