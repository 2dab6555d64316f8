package net.minecraft.client;

import java.util.Queue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentLinkedQueue;

import com.mojang.blaze3d.platform.Window;

import fi.dy.masa.litematica.data.DataManager;

import net.caffeinemc.mods.sodium.client.render.SodiumWorldRenderer;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.PacketSender;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.sounds.SoundManager;

/** Stand-in for Minecraft's client: window, screens, world, player, sounds and queued tasks. */
public class Minecraft {
   private static Minecraft instance;
   public final Gui gui;
   public final Font font = new Font();
   public ClientLevel level;
   public LocalPlayer player;
   private final Window window;
   private final SoundManager soundManager = new SoundManager();
   private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
   private volatile boolean running = true;

   public Minecraft(Window window) {
      this.window = window;
      this.gui = new Gui(this);
      instance = this;
   }

   public static Minecraft getInstance() {
      return instance;
   }

   public Window getWindow() {
      return window;
   }

   public SoundManager getSoundManager() {
      return soundManager;
   }

   /** Runs the task on the client thread at the next tick. */
   public void execute(Runnable task) {
      tasks.add(task);
   }

   public CompletableFuture<Void> submit(Runnable task) {
      CompletableFuture<Void> future = new CompletableFuture<>();
      // If the task throws, this future is never completed and the exception leaves runTasks,
      // whereas Minecraft's submit completes the future exceptionally.
      execute(() -> {
         task.run();
         future.complete(null);
      });
      return future;
   }

   public void runTasks() {
      for (Runnable task = tasks.poll(); task != null; task = tasks.poll()) task.run();
   }

   public boolean isRunning() {
      return running;
   }

   public void stop() {
      running = false;
   }

   /** Loads the flat world with the player at 0 65 0, then Litematica's placements, then JOIN. */
   public void joinWorld() {
      level = new ClientLevel();
      player = new LocalPlayer(level, 0, 65, 0);
      level.entities().add(player);
      SodiumWorldRenderer.setLevel(level);
      gui.setScreen(null);
      System.out.println("[Game] joined the world");
      DataManager.load();
      ClientPlayConnectionEvents.JOIN.invoker().onPlayReady(new ClientPacketListener(), new PacketSender() {
      }, this);
   }

   public void disconnect() {
      level = null;
      player = null;
      SodiumWorldRenderer.setLevel(null);
      System.out.println("[Game] left the world");
      gui.setScreen(null);
   }
}
