/*
 * Runs one game client per test JVM on a daemon thread and gives tests ways to drive and observe
 * it. System.out is copied line by line into OUTPUT, so a test takes a mark and then awaits or
 * filters the lines printed after it. System.in is replaced by a pipe, so command writes host
 * commands and waits for their "done:" echo. start must run first, which reset and join do; it
 * finds the window that xdotool targets and registers the tick counter that ticks waits on.
 * onGameThread runs work on the client's own thread and blocks for the result.
 */
package galledor;

import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import java.io.OutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.main.Main;

/**
 * Test helper: one stand-in game per test JVM, started as a player starts it, driven through its
 * window with xdotool and through its standard-input host commands.
 */
final class Game {
   /**
    * Every console line since start, in order; a copy-on-write list lets test threads read while
    * the game thread appends.
    */
   static final List<String> OUTPUT = new CopyOnWriteArrayList<>();
   private static PrintStream commands;
   /**
    * Window id of the game; it being set also marks that start has already run.
    */
   private static String window;
   /**
    * Counts ended client ticks from the moment start registers its listener.
    */
   private static final AtomicLong TICKS = new AtomicLong();

   private Game() {
   }

   static synchronized Minecraft start() throws Exception {
      // Later calls return the running client; synchronized keeps two callers from starting it
      // twice.
      if (window != null) return Minecraft.getInstance();
      // A first start: no settings left from an earlier run.
      for (String file : new String[]{"galledor.json", "litematica.json"}) Files.deleteIfExists(Path.of("config", file));
      PrintStream console = System.out;
      // Each byte goes to the real console and into the current line, and a newline moves the line
      // into OUTPUT; bytes are cast to char one at a time, so a multi-byte UTF-8 character is
      // split into several chars.
      System.setOut(new PrintStream(new OutputStream() {
         private final StringBuilder line = new StringBuilder();

         @Override
         public synchronized void write(int b) {
            console.write(b);
            if (b != '\n') {
               line.append((char) b);
               return;
            }
            OUTPUT.add(line.toString());
            line.setLength(0);
         }
      }, true, StandardCharsets.UTF_8));
      // The game reads host commands from this pipe; autoflush delivers each println at once.
      PipedInputStream in = new PipedInputStream();
      commands = new PrintStream(new PipedOutputStream(in), true, StandardCharsets.UTF_8);
      System.setIn(in);
      // Main.main runs on a daemon thread named "Render thread", so the JVM can exit when the
      // tests end while the game still runs.
      Thread game = new Thread(() -> {
         try {
            Main.main(new String[0]);
         } catch (Exception e) {
            e.printStackTrace();
         }
      }, "Render thread");
      game.setDaemon(true);
      game.start();
      // Mark 0: the start line may be anywhere in OUTPUT.
      await(0, "[Game] started");
      ClientTickEvents.END_CLIENT_TICK.register(mc -> TICKS.incrementAndGet());
      // Takes the first window id that xdotool lists for the title.
      window = run("xdotool", "search", "--name", "GalleDor stand-in").trim().split("\n")[0];
      return Minecraft.getInstance();
   }

   /** Mode OFF, default keys, no placement modes, no saved config, no screen; keeps the world. */
   static void reset() throws Exception {
      start();
      // All shared state is cleared in one game-thread task; 297, -1 and 259 are the default menu,
      // cycle and hide keys, and -1 is shown as Unbound.
      onGameThread(() -> {
         SchematicConfig.hideMode = false;
         SchematicConfig.restoreLitematicaConfig();
         SchematicConfig.galleDorMode = 0;
         SchematicConfig.galleDor = false;
         SchematicConfig.galleDorPlacementModes.clear();
         SchematicConfig.keyOpenMenu = 297;
         SchematicConfig.keySchematicCycle = -1;
         SchematicConfig.keyHide = 259;
         SchematicConfig.refreshGalleDorBoxes();
         Minecraft.getInstance().gui.setScreen(null);
         return null;
      });
      // Deleted last, so no galledor.json remains from the previous test, whatever the steps above
      // wrote.
      Files.deleteIfExists(Path.of("config", "galledor.json"));
   }

   /** Loads the world with this placements file (none when null), from the title screen or a world. */
   static void join(String placementsJson) throws Exception {
      start();
      Path file = Path.of("placements.json");
      // With null, any placements file is removed, so the world loads with none.
      if (placementsJson == null) Files.deleteIfExists(file);
      else Files.writeString(file, placementsJson);
      onGameThread(() -> {
         Minecraft.getInstance().joinWorld();
         return null;
      });
   }

   static int mark() {
      return OUTPUT.size();
   }

   /** Waits for a line containing the text printed after the mark; returns it. */
   static String await(int mark, String text) {
      // Polls every 20 ms for up to 20 seconds, rescanning from the mark each time; on timeout,
      // the failure message lists every line printed after the mark.
      long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(20);
      while (System.nanoTime() < end) {
         for (int i = mark; i < OUTPUT.size(); i++) {
            if (OUTPUT.get(i).contains(text)) return OUTPUT.get(i);
         }
         sleep(20);
      }
      // fail always throws; the return only lets the method end with a String.
      return fail("no line with \"" + text + "\" after line " + mark + ": " + OUTPUT.subList(mark, OUTPUT.size()));
   }

   /** The lines printed after the mark that contain the text. */
   static List<String> lines(int mark, String text) {
      return OUTPUT.subList(mark, OUTPUT.size()).stream().filter(l -> l.contains(text)).toList();
   }

   /** Runs a host command and waits until it is done. */
   static void command(String line) {
      // The mark is taken before sending, so the echo cannot be missed, and an echo from an
      // earlier run of the same command cannot match.
      int mark = mark();
      commands.println(line);
      await(mark, "done: " + line);
   }

   static void until(BooleanSupplier condition, String what) {
      long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(20);
      while (!condition.getAsBoolean()) {
         if (System.nanoTime() > end) fail("timed out waiting for " + what);
         sleep(20);
      }
   }

   static void ticks(int count) {
      // The target is the current count plus count: ticks(3) at count 100 waits until 103.
      long end = TICKS.get() + count;
      until(() -> TICKS.get() >= end, count + " ticks");
   }

   static <T> T onGameThread(Supplier<T> task) throws Exception {
      Object[] result = new Object[1];
      // submit runs the task on the client thread; the one-element array carries its result out of
      // the lambda, and get waits at most 20 seconds before throwing TimeoutException.
      Minecraft.getInstance().submit(() -> result[0] = task.get()).get(20, TimeUnit.SECONDS);
      @SuppressWarnings("unchecked")
      T value = (T) result[0];
      return value;
   }

   static Screen screen() {
      return Minecraft.getInstance().gui.screen();
   }

   static void awaitScreen(Class<?> type) {
      until(() -> type.isInstance(screen()), type.getSimpleName());
   }

   /** xdotool on the game window: "key F8", "keydown BackSpace", "type $menu", "click 10 20". */
   static void xdotool(String... words) throws Exception {
      // click, move and scroll become mousemove and click calls on the window, where scroll down
      // is button 5 and anything else is button 4; other words pass through, so "key F8" runs
      // "xdotool key F8".
      String[] args = words[0].equals("click")
         ? new String[]{"xdotool", "mousemove", "--window", window, words[1], words[2], "click", "1"}
         : words[0].equals("move") ? new String[]{"xdotool", "mousemove", "--window", window, words[1], words[2]}
         : words[0].equals("scroll") ? new String[]{"xdotool", "click", words[1].equals("down") ? "5" : "4"}
         : concat(new String[]{"xdotool", words[0]}, words, 1);
      run(args);
      // Three ticks after each action let the game poll the new input before the caller checks its
      // effect.
      ticks(3);
   }

   private static String[] concat(String[] head, String[] words, int from) {
      // Joins head with words from index from: ({"xdotool", "key"}, ["key", "F8"], 1) gives
      // xdotool key F8.
      String[] all = new String[head.length + words.length - from];
      System.arraycopy(head, 0, all, 0, head.length);
      System.arraycopy(words, from, all, head.length, words.length - from);
      return all;
   }

   static String run(String... command) throws Exception {
      Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
      String out = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
      // The output is read to the end first, so the process never blocks on a full pipe; it must
      // then exit with 0 within 20 seconds.
      assertTrue(process.waitFor(20, TimeUnit.SECONDS) && process.exitValue() == 0, String.join(" ", command) + ": " + out);
      return out;
   }

   private static void sleep(long millis) {
      try {
         Thread.sleep(millis);
      } catch (InterruptedException e) {
         throw new IllegalStateException(e);
      }
   }
}
