/*
 * Starts a second client process from the test JVM's own java command, -javaagent argument and
 * classpath, in a temporary game directory. It feeds the process host commands on standard input
 * and reads its merged output to the end. It then checks the startup lines, the log filter, and
 * the litematica.json that the started client rewrote because the saved mode was 1.
 */
package galledor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.management.ManagementFactory;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/** Job 1: the client start, as the start command runs it, in a game directory of its own. */
class ClientStartTest {
   @Test
   void startLoadsConfigPatchesLitematicaInNormalModeAndFiltersBufferSpam(@TempDir Path gameDir) throws Exception {
      // A saved mode 1 and user Litematica values that differ from what mode 1 writes, so any
      // patch shows in the file afterwards.
      Files.createDirectories(gameDir.resolve("config"));
      Files.writeString(gameDir.resolve("config/galledor.json"), "{\"galleDorMode\": 1}");
      Files.writeString(gameDir.resolve("config/litematica.json"),
         "{\"Visuals\": {\"ghostBlockAlpha\": 0.8, \"enableSchematicOverlay\": false}}");
      // The child needs the same agent as this JVM; orElseThrow fails the test if this JVM was
      // started without one.
      String agent = ManagementFactory.getRuntimeMXBean().getInputArguments().stream()
         .filter(a -> a.startsWith("-javaagent:")).findFirst().orElseThrow();
      Process game = new ProcessBuilder(ProcessHandle.current().info().command().orElseThrow(), agent, "-Djava.awt.headless=true",
         "-cp", System.getProperty("java.class.path"), "net.minecraft.client.main.Main")
         .directory(gameDir.toFile()).redirectErrorStream(true).start();
      // One log line to be filtered, one to be kept, then quit, so the process ends, its output
      // closes and readAllBytes returns.
      game.getOutputStream().write("log Buffer is no longer valid (1)\nlog kept line\nquit\n".getBytes(StandardCharsets.UTF_8));
      game.getOutputStream().flush();
      String out = new String(game.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
      // readAllBytes has already waited for the output to close, so waitFor mostly confirms the
      // exit; the full output becomes the failure message.
      assertTrue(game.waitFor(60, TimeUnit.SECONDS), out);

      assertTrue(out.contains("[Loader] 19 of 19 mixins applied, 0 failed"), out);
      assertTrue(out.contains("[Game] screen: TitleScreen"), out);
      // Mode 1 was loaded, so the started client patched Litematica's file and its memory.
      JsonObject visuals = JsonParser.parseString(Files.readString(gameDir.resolve("config/litematica.json")))
         .getAsJsonObject().getAsJsonObject("Visuals");
      // Mode 1 replaced the user's 0.8 and false with 0.5 and true.
      assertEquals(0.5, visuals.get("ghostBlockAlpha").getAsDouble());
      assertTrue(visuals.get("enableSchematicOverlay").getAsBoolean());
      // The kept line appears as an INFO log entry, while the buffer line is dropped.
      assertTrue(out.contains("INFO]: kept line"), out);
      assertFalse(out.contains("INFO]: Buffer is no longer valid"), out);
   }
}
