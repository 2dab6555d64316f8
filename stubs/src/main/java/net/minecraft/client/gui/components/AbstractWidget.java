package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.network.chat.Component;

/** Stand-in for Minecraft's widget: a labelled rectangle on a screen. */
public abstract class AbstractWidget implements GuiEventListener {
   private int x;
   private int y;
   private final int width;
   private final int height;
   private final Component message;

   protected AbstractWidget(int x, int y, int width, int height, Component message) {
      this.x = x;
      this.y = y;
      this.width = width;
      this.height = height;
      this.message = message;
   }

   public Component getMessage() {
      return message;
   }

   public int getX() {
      return x;
   }

   public int getY() {
      return y;
   }

   public void setY(int y) {
      this.y = y;
   }

   public int getWidth() {
      return width;
   }

   public int getHeight() {
      return height;
   }

   @Override
   public boolean isMouseOver(double mouseX, double mouseY) {
      // Only the bounds are checked here, whereas Minecraft's widget also requires the widget to
      // be active and visible.
      return mouseX >= x && mouseY >= y && mouseX < x + width && mouseY < y + height;
   }

   public abstract void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY);
}
