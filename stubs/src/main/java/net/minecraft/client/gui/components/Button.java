package net.minecraft.client.gui.components;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

/** Stand-in for Minecraft's button. */
public class Button extends AbstractWidget {
   private final OnPress onPress;

   private Button(int x, int y, int width, int height, Component message, OnPress onPress) {
      super(x, y, width, height, message);
      this.onPress = onPress;
   }

   public static Builder builder(Component message, OnPress onPress) {
      return new Builder(message, onPress);
   }

   @Override
   public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
      // Every call presses and returns true, without Minecraft's checks of the mouse button,
      // position, and active and visible state, and without its click sound.
      onPress.onPress(this);
      return true;
   }

   @Override
   public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
      boolean hovered = isMouseOver(mouseX, mouseY);
      graphics.fill(getX(), getY(), getX() + getWidth(), getY() + getHeight(), hovered ? 0xFFFFFFFF : 0xFF000000);
      graphics.fill(getX() + 1, getY() + 1, getX() + getWidth() - 1, getY() + getHeight() - 1, 0xFF6F6F6F);
      graphics.centeredText(Minecraft.getInstance().font, getMessage(), getX() + getWidth() / 2, getY() + (getHeight() - 8) / 2, 0xFFFFFFFF);
   }

   @FunctionalInterface
   public interface OnPress {
      void onPress(Button button);
   }

   public static final class Builder {
      private final Component message;
      private final OnPress onPress;
      private int x;
      private int y;
      private int width = 150;
      private int height = 20;

      private Builder(Component message, OnPress onPress) {
         this.message = message;
         this.onPress = onPress;
      }

      public Builder bounds(int x, int y, int width, int height) {
         this.x = x;
         this.y = y;
         this.width = width;
         this.height = height;
         return this;
      }

      public Button build() {
         return new Button(x, y, width, height, message, onPress);
      }
   }
}
