package net.fabricmc.fabric.api.client.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.client.Minecraft;

/** Stand-in for Fabric API's client lifecycle events. */
public final class ClientLifecycleEvents {
   /**
    * Fabric API also defines CLIENT_STOPPING, absent here.
    */
   public static final Event<ClientStarted> CLIENT_STARTED = new Event<>(handlers -> client -> handlers.forEach(h -> h.onClientStarted(client)));

   private ClientLifecycleEvents() {
   }

   @FunctionalInterface
   public interface ClientStarted {
      void onClientStarted(Minecraft client);
   }
}
