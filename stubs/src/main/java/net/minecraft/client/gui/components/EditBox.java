package net.minecraft.client.gui.components;

import java.util.function.Consumer;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

/** Stand-in for Minecraft's one-line text field. */
public class EditBox extends AbstractWidget {
   private final Font font;
   private String value = "";
   private int cursor;
   private Consumer<String> responder;

   public EditBox(Font font, int x, int y, int width, int height, Component message) {
      super(x, y, width, height, message);
      this.font = font;
   }

   public String getValue() {
      return value;
   }

   /**
    * This stub sets any length of text, unlike Minecraft's EditBox, which cuts the value to its
    * maximum length, 32 by default.
    */
   public void setValue(String value) {
      this.value = value;
      this.cursor = value.length();
      changed();
   }

   public int getCursorPosition() {
      return cursor;
   }

   public void setResponder(Consumer<String> responder) {
      this.responder = responder;
   }

   private void changed() {
      if (responder != null) responder.accept(value);
   }

   @Override
   public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
      // This stub leaves the cursor where it was on a click, unlike Minecraft, which moves it to
      // the clicked character.
      return true;
   }

   @Override
   public boolean charTyped(char character) {
      if (character < ' ' || character == 127 || character == '§') return false;
      value = value.substring(0, cursor) + character + value.substring(cursor);
      cursor++;
      changed();
      return true;
   }

   @Override
   public boolean keyPressed(KeyEvent event) {
      switch (event.key()) {
         case 259 -> {
            if (cursor == 0) return false;
            value = value.substring(0, cursor - 1) + value.substring(cursor);
            cursor--;
            changed();
         }
         case 261 -> {
            if (cursor == value.length()) return false;
            value = value.substring(0, cursor) + value.substring(cursor + 1);
            changed();
         }
         case 262 -> cursor = Math.min(value.length(), cursor + 1);
         case 263 -> cursor = Math.max(0, cursor - 1);
         case 268 -> cursor = 0;
         case 269 -> cursor = value.length();
         default -> {
            return false;
         }
      }
      return true;
   }

   @Override
   public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
      graphics.fill(getX(), getY(), getX() + getWidth(), getY() + getHeight(), 0xFFA0A0A0);
      graphics.fill(getX() + 1, getY() + 1, getX() + getWidth() - 1, getY() + getHeight() - 1, 0xFF000000);
      int textY = getY() + (getHeight() - 8) / 2;
      graphics.text(font, value, getX() + 4, textY, 0xFFE0E0E0, true);
      int cursorX = getX() + 4 + font.width(value.substring(0, cursor));
      graphics.fill(cursorX, textY - 1, cursorX + 1, textY + 9, 0xFFD0D0D0);
   }
}
