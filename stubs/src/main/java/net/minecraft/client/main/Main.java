package net.minecraft.client.main;

import static org.lwjgl.glfw.GLFW.*;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import javax.imageio.ImageIO;

import com.mojang.blaze3d.opengl.GlDebug;
import com.mojang.blaze3d.platform.Window;

import fi.dy.masa.litematica.render.LitematicaRenderer;
import fi.dy.masa.litematica.render.OverlayRenderer;
import fi.dy.masa.litematica.render.infohud.InfoHud;
import fi.dy.masa.litematica.render.schematic.WorldRendererSchematic;
import fi.dy.masa.litematica.util.RayTraceUtils;
import fi.dy.masa.litematica.world.SchematicWorldHandler;
import fi.dy.masa.malilib.render.GuiContext;

import net.caffeinemc.mods.sodium.client.render.SodiumWorldRenderer;
import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.impl.StandInAgent;
import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.ChatScreen;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.renderer.WeatherEffectRenderer;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.state.level.WeatherRenderState;
import net.minecraft.core.BlockPos;
import net.minecraft.util.LightCoordsUtil;
import net.minecraft.util.profiling.ProfilerFiller;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.SignBlockEntity;
import net.minecraft.world.phys.Vec3;

import org.apache.logging.log4j.LogManager;

/**
 * Stand-in for Minecraft's client start: a GLFW window on the X display, the mods' entrypoints,
 * the title screen, then 20 ticks a second until quit. Standard input carries what only the host
 * can do (see README.md).
 */
public final class Main {
   private static final int WIDTH = 854;
   private static final int HEIGHT = 480;
   private static final EntityRenderDispatcher ENTITY_RENDER_DISPATCHER = new EntityRenderDispatcher();
   private static final WeatherEffectRenderer WEATHER_RENDERER = new WeatherEffectRenderer();
   private static final GlDebug GL_DEBUG = new GlDebug();
   private static final BufferedImage SCREEN_IMAGE = new BufferedImage(WIDTH, HEIGHT, BufferedImage.TYPE_INT_ARGB);
   private static double mouseX;
   private static double mouseY;

   private Main() {
   }

   /**
    * This stub ignores the arguments, unlike Minecraft, which parses them for the user, game
    * folders and window size.
    */
   public static void main(String[] args) throws Exception {
      Thread.currentThread().setName("Render thread");
      glfwInitHint(GLFW_PLATFORM, GLFW_PLATFORM_X11);
      if (!glfwInit()) throw new IllegalStateException("GLFW cannot start: is DISPLAY set to a running X server?");
      glfwDefaultWindowHints();
      // This stub asks for no graphics context, unlike Minecraft, which creates an OpenGL context
      // for its window.
      glfwWindowHint(GLFW_CLIENT_API, GLFW_NO_API);
      glfwWindowHint(GLFW_FOCUSED, GLFW_TRUE);
      long handle = glfwCreateWindow(WIDTH, HEIGHT, "Minecraft (GalleDor stand-in)", 0, 0);
      if (handle == 0) throw new IllegalStateException("GLFW cannot create the window");
      Minecraft mc = new Minecraft(new Window(handle, WIDTH, HEIGHT));
      installCallbacks(mc, handle);
      glfwShowWindow(handle);
      glfwFocusWindow(handle);

      FabricLoader.getInstance().getEntrypoints("main", ModInitializer.class).forEach(ModInitializer::onInitialize);
      FabricLoader.getInstance().getEntrypoints("client", ClientModInitializer.class).forEach(ClientModInitializer::onInitializeClient);
      StandInAgent.audit();
      ClientLifecycleEvents.CLIENT_STARTED.invoker().onClientStarted(mc);
      mc.gui.setScreen(new TitleScreen());
      System.out.println("[Game] started");
      startCommandReader(mc);

      try {
         // In this stub the tasks, screen tick and drawing share one 50 ms loop, unlike Minecraft,
         // which runs 20 ticks a second and renders frames as often as it can in between.
         while (mc.isRunning() && !glfwWindowShouldClose(handle)) {
            long start = System.nanoTime();
            glfwPollEvents();
            mc.runTasks();
            if (mc.gui.screen() != null) mc.gui.screen().tick();
            ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(mc);
            drawScreen(mc);
            long sleep = 50 - (System.nanoTime() - start) / 1_000_000;
            if (sleep > 0) Thread.sleep(sleep);
         }
      } finally {
         glfwDestroyWindow(handle);
         glfwTerminate();
         System.out.println("[Game] stopped");
      }
   }

   private static void installCallbacks(Minecraft mc, long handle) {
      glfwSetKeyCallback(handle, (window, key, scancode, action, mods) -> {
         if (action == GLFW_RELEASE) return;
         Screen screen = mc.gui.screen();
         if (screen != null) {
            screen.keyPressed(new KeyEvent(key, scancode, mods));
         } else if (mc.level != null && action == GLFW_PRESS) {
            // Like the game's key bindings, these act on the tick, after this poll's typed characters.
            if (key == GLFW_KEY_T) mc.execute(() -> mc.gui.setScreen(new ChatScreen("")));
            if (key == GLFW_KEY_ESCAPE) mc.execute(() -> mc.gui.setScreen(new PauseScreen()));
         }
      });
      glfwSetCharCallback(handle, (window, codepoint) -> {
         if (mc.gui.screen() != null) mc.gui.screen().charTyped((char) codepoint);
      });
      glfwSetCursorPosCallback(handle, (window, x, y) -> {
         // This stub passes raw window coordinates on, unlike Minecraft, which divides them by the
         // GUI scale before screens see them.
         mouseX = x;
         mouseY = y;
         if (mc.gui.screen() != null) mc.gui.screen().mouseMoved(x, y);
      });
      glfwSetMouseButtonCallback(handle, (window, button, action, mods) -> {
         if (action == GLFW_PRESS && mc.gui.screen() != null) {
            // This stub never reports a double click, unlike Minecraft, which flags a quick second
            // press as one.
            mc.gui.screen().mouseClicked(new MouseButtonEvent(mouseX, mouseY, button), false);
         }
      });
      glfwSetScrollCallback(handle, (window, dx, dy) -> {
         if (mc.gui.screen() != null) mc.gui.screen().mouseScrolled(mouseX, mouseY, dx, dy);
      });
   }

   private static void startCommandReader(Minecraft mc) {
      Thread reader = new Thread(() -> {
         try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
            for (String line = in.readLine(); line != null; line = in.readLine()) {
               String command = line.trim();
               if (!command.isEmpty()) mc.execute(() -> command(mc, command));
            }
         } catch (Exception e) {
            e.printStackTrace();
         }
         mc.execute(mc::stop);
      }, "Command reader");
      reader.setDaemon(true);
      reader.start();
   }

   private static void command(Minecraft mc, String line) {
      String[] words = line.split("\\s+");
      String rest = line.substring(words[0].length()).trim();
      try {
         switch (words[0]) {
            case "quit" -> mc.stop();
            case "shot" -> {
               ImageIO.write(drawScreen(mc), "png", new File(rest));
               System.out.println("[Game] screenshot written to " + rest);
            }
            case "gl" -> GL_DEBUG.onDebugMessage(rest);
            case "log" -> LogManager.getRootLogger().info(rest);
            case "tp", "weather", "frame", "at" -> {
               if (mc.level == null) {
                  System.out.println("[Game] no world is loaded");
                  return;
               }
               switch (words[0]) {
                  case "tp" -> mc.player.setPos(Double.parseDouble(words[1]), Double.parseDouble(words[2]), Double.parseDouble(words[3]));
                  case "weather" -> mc.level.weather = words[1];
                  case "frame" -> frame(mc);
                  default -> SodiumWorldRenderer.instanceNullable().describe(
                     new BlockPos(Integer.parseInt(words[1]), Integer.parseInt(words[2]), Integer.parseInt(words[3])));
               }
            }
            default -> {
               System.out.println("[Game] unknown command: " + line);
               return;
            }
         }
         System.out.println("[Game] done: " + line);
      } catch (Exception e) {
         System.out.println("[Game] cannot run \"" + line + "\": " + e);
      }
   }

   private static BufferedImage drawScreen(Minecraft mc) {
      GuiGraphicsExtractor graphics = new GuiGraphicsExtractor(SCREEN_IMAGE);
      // In this stub a flat colour stands in for the world behind any screen, unlike Minecraft,
      // which renders the level.
      graphics.fill(0, 0, WIDTH, HEIGHT, mc.level != null ? 0xFF7BA4FF : 0xFF202020);
      if (mc.gui.screen() != null) mc.gui.screen().extractRenderState(graphics, (int) mouseX, (int) mouseY, 0.0F);
      return SCREEN_IMAGE;
   }

   /** One world frame: Litematica, entities, block entities, weather, GL log, Sodium's rebuilds. */
   private static void frame(Minecraft mc) {
      Vec3 eye = new Vec3(mc.player.getX(), mc.player.getY() + 1.62, mc.player.getZ());
      Camera camera = new Camera();
      GuiContext context = new GuiContext();
      LitematicaRenderer.getInstance().render(0.0F);
      WorldRendererSchematic worldRenderer = LitematicaRenderer.getInstance().getWorldRenderer();
      worldRenderer.render();
      worldRenderer.renderBlockOverlays(camera, 0.0F, ProfilerFiller.INACTIVE);
      OverlayRenderer overlay = OverlayRenderer.getInstance();
      overlay.renderBoxes();
      overlay.renderHoverInfo(context, ProfilerFiller.INACTIVE);
      System.out.println("[Frame] verifier overlay handled: " + overlay.renderVerifierOverlay(context));
      overlay.renderBlockInfoOverlay(context, new RayTraceUtils.RayTraceWrapper());
      System.out.println("[Frame] info HUD shown: " + InfoHud.getInstance().shouldRender());

      Frustum frustum = new Frustum(eye, 64);
      Level schematicWorld = SchematicWorldHandler.getSchematicWorld();
      for (Level level : new Level[]{mc.level, schematicWorld}) {
         if (level == null) continue;
         String world = level == mc.level ? "world" : "schematic";
         for (Entity entity : level.entities()) {
            boolean visible = ENTITY_RENDER_DISPATCHER.shouldRender(entity, frustum, eye.x, eye.y, eye.z);
            int light = ENTITY_RENDER_DISPATCHER.getRenderer(entity).getPackedLightCoords(entity);
            System.out.println("[Frame] " + world + " entity " + entity + ": " + (visible ? "drawn" : "hidden")
               + ", block light " + LightCoordsUtil.block(light) + ", sky light " + LightCoordsUtil.sky(light));
         }
         for (BlockEntity blockEntity : level.blockEntities()) {
            BlockEntityRenderState state = new BlockEntityRenderState();
            BlockEntityRenderState.extractBase(blockEntity, state, null);
            String text = blockEntity instanceof SignBlockEntity sign ? ", front " + sign.getFrontText() + ", back " + sign.getBackText() : "";
            System.out.println("[Frame] " + world + " block entity at " + blockEntity.getBlockPos() + ": block light "
               + LightCoordsUtil.block(state.lightCoords) + ", sky light " + LightCoordsUtil.sky(state.lightCoords) + text);
         }
      }

      WeatherRenderState weather = new WeatherRenderState();
      WEATHER_RENDERER.extractRenderState(mc.level, 0.0F, eye, weather);
      System.out.println("[Frame] weather intensity " + weather.intensity + ", rain columns " + weather.rainColumns.size()
         + ", snow columns " + weather.snowColumns.size());
      GL_DEBUG.printDebugLog();
      SodiumWorldRenderer.instanceNullable().rebuildScheduledSections();
   }
}
