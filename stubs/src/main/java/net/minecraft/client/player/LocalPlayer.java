package net.minecraft.client.player;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

/** Stand-in for Minecraft's local player. */
public class LocalPlayer extends Entity {
   public LocalPlayer(Level level, double x, double y, double z) {
      super("player", level, x, y, z);
   }

   public void sendOverlayMessage(Component message) {
      System.out.println("[Game] overlay: " + message.getString());
   }
}
