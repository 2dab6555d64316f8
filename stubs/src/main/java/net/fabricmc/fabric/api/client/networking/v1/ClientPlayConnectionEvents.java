package net.fabricmc.fabric.api.client.networking.v1;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.networking.v1.PacketSender;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;

/** Stand-in for Fabric API's client connection events. */
public final class ClientPlayConnectionEvents {
   /**
    * Fabric API also defines INIT and DISCONNECT, absent here.
    */
   public static final Event<Join> JOIN = new Event<>(handlers -> (handler, sender, client) -> handlers.forEach(h -> h.onPlayReady(handler, sender, client)));

   private ClientPlayConnectionEvents() {
   }

   @FunctionalInterface
   public interface Join {
      void onPlayReady(ClientPacketListener handler, PacketSender sender, Minecraft client);
   }
}
