package net.minecraft.client.gui;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;

/** Stand-in for the part of Minecraft's client that holds the open screen. */
public class Gui {
   private final Minecraft minecraft;
   private Screen screen;

   public Gui(Minecraft minecraft) {
      this.minecraft = minecraft;
   }

   public Screen screen() {
      return screen;
   }

   /** Opens a screen; null closes it, which outside a world is the title screen again. */
   public void setScreen(Screen next) {
      if (next == null && minecraft.level == null) next = new TitleScreen();
      // The replaced screen gets no removed() call here, unlike Minecraft.
      screen = next;
      if (next != null) next.init(minecraft, minecraft.getWindow().width(), minecraft.getWindow().height());
      System.out.println("[Game] screen: " + (next == null ? "none" : next.getClass().getSimpleName() + " \"" + next.getTitle().getString() + "\""));
   }
}
