package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

/** Stand-in for Minecraft's screen: its widgets, input and drawing. */
public abstract class Screen implements GuiEventListener {
   private final Component title;
   private final List<GuiEventListener> children = new ArrayList<>();
   private GuiEventListener focused;
   protected Minecraft minecraft;
   protected Font font;
   public int width;
   public int height;

   protected Screen(Component title) {
      this.title = title;
   }

   public Component getTitle() {
      return title;
   }

   public final void init(Minecraft minecraft, int width, int height) {
      this.minecraft = minecraft;
      this.font = minecraft.font;
      this.width = width;
      this.height = height;
      children.clear();
      focused = null;
      init();
   }

   protected void init() {
   }

   public List<? extends GuiEventListener> children() {
      return children;
   }

   protected <T extends GuiEventListener> T addRenderableWidget(T widget) {
      children.add(widget);
      return widget;
   }

   /** The vanilla menus' column of 200x20 buttons, 24 px apart; a press hands on its key. */
   void addButtonColumn(int y, String[] keys, Consumer<String> press) {
      for (int i = 0; i < keys.length; i++) {
         String key = keys[i];
         addRenderableWidget(Button.builder(Component.translatable(key), b -> press.accept(key)).bounds(width / 2 - 100, y + 24 * i, 200, 20).build());
      }
   }

   static void unavailable(String key) {
      System.out.println("[Game] " + Component.translatable(key).getString() + " is not part of the stand-in game");
   }

   protected void removeWidget(GuiEventListener widget) {
      children.remove(widget);
      if (focused == widget) focused = null;
   }

   protected void setFocused(GuiEventListener listener) {
      focused = listener;
   }

   public void mouseMoved(double mouseX, double mouseY) {
   }

   @Override
   public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
      // In this stub the first child under the mouse takes focus even if it declines the click,
      // unlike Minecraft, which focuses only a child that accepts it.
      for (GuiEventListener child : new ArrayList<>(children)) {
         if (child.isMouseOver(event.x(), event.y())) {
            setFocused(child);
            return child.mouseClicked(event, doubleClick);
         }
      }
      return false;
   }

   public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
      return false;
   }

   @Override
   public boolean keyPressed(KeyEvent event) {
      // In this stub Escape always closes the screen, unlike Minecraft, which first checks
      // shouldCloseOnEsc and also moves focus on Tab and arrow keys.
      if (event.key() == 256) {
         onClose();
         return true;
      }
      return focused != null && focused.keyPressed(event);
   }

   @Override
   public boolean charTyped(char character) {
      return focused != null && focused.charTyped(character);
   }

   public void tick() {
   }

   public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
      for (GuiEventListener child : children) {
         if (child instanceof AbstractWidget widget) widget.extractRenderState(graphics, mouseX, mouseY);
      }
   }

   public void onClose() {
      minecraft.gui.setScreen(null);
   }
}
