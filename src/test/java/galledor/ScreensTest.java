/*
 * Opens the pause screen, GalleDorMenu, GalleDorConfigScreen and SettingsKeybindsScreen in the
 * running client. It clicks, types and scrolls at coordinates worked out from their layouts in the
 * 854x480 window. placements builds the JSON a world is joined with, and enabled reads back which
 * placements Litematica has enabled. drawn captures the text a screen extracts in one frame, so a
 * test checks both config state and what is shown. Most tests end back on the screen they started
 * from, and the config and keybinds tests also check what Done saved.
 */
package galledor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import fi.dy.masa.litematica.data.DataManager;
import fi.dy.masa.litematica.schematic.placement.SchematicPlacement;
import galledor.compat.GalleDorConfigScreen;
import galledor.compat.GalleDorMenu;
import galledor.compat.SettingsKeybindsScreen;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * Jobs 10 to 13: the pause screen button and the mod's three screens, clicked where their layout
 * code puts things in the 854x480 window at GUI scale 1.
 */
class ScreensTest {
   /** Placements of one stone block each, named as given, disabled in Litematica. */
   static String placements(String... names) {
      // Each placement is one stone block at y 64, with origins 4 apart on x (0, 4, 8, ...), so
      // names may repeat and positions never overlap.
      List<String> list = new ArrayList<>();
      for (int i = 0; i < names.length; i++) {
         list.add("{\"name\": \"" + names[i] + "\", \"origin\": [" + 4 * i + ", 64, 0], \"enabled\": false, \"regions\": [{\"name\": \"R\","
            + " \"pos\": [0, 0, 0], \"size\": [1, 1, 1], \"palette\": {\"#\": \"stone\"}, \"layers\": [[\"#\"]]}]}");
      }
      return "{\"placements\": [" + String.join(",", list) + "]}";
   }

   /** Litematica's enabled flag of each placement. */
   static List<Boolean> enabled() {
      // The tests index this list in the order the names were given to placements.
      return DataManager.getInstance().getSchematicPlacementManager().getAllSchematicsPlacements().stream()
         .map(SchematicPlacement::isEnabled).toList();
   }

   static void click(int x, int y) throws Exception {
      Game.xdotool("click", String.valueOf(x), String.valueOf(y));
   }

   /** The texts the screen draws in one frame, and "scrollbar" for the config list's scrollbar track. */
   static List<String> drawn(Screen screen) throws Exception {
      List<String> out = new ArrayList<>();
      // Draws into an offscreen 854x480 image, recording each text string and each 2-pixel-wide
      // fill of 0x20FFFFFF (the scrollbar track) before drawing as usual.
      GuiGraphicsExtractor graphics = new GuiGraphicsExtractor(new BufferedImage(854, 480, BufferedImage.TYPE_INT_ARGB)) {
         @Override
         public void text(Font font, Component text, int x, int y, int color, boolean shadow) {
            out.add(text.getString());
            super.text(font, text, x, y, color, shadow);
         }

         @Override
         public void fill(int x1, int y1, int x2, int y2, int argb) {
            if (argb == 0x20FFFFFF && x2 - x1 == 2) out.add("scrollbar");
            super.fill(x1, y1, x2, y2, argb);
         }
      };
      // The frame is extracted on the game thread, so the list is complete when onGameThread
      // returns.
      Game.onGameThread(() -> {
         screen.extractRenderState(graphics, 0, 0, 0);
         return null;
      });
      return out;
   }

   static List<String> labels(Screen screen) {
      // Casts every child to Button, so it only suits screens whose children are all buttons.
      return screen.children().stream().map(c -> ((Button) c).getMessage().getString()).toList();
   }

   static Screen open(Screen screen) throws Exception {
      Game.onGameThread(() -> {
         Minecraft.getInstance().gui.setScreen(screen);
         return null;
      });
      return screen;
   }

   /** A pause screen to come back to. */
   static Screen pause() throws Exception {
      Game.join(null);
      // Escape in a world with no screen open brings up the pause screen.
      Game.xdotool("key", "Escape");
      Game.awaitScreen(PauseScreen.class);
      return Game.screen();
   }

   @BeforeEach
   void reset() throws Exception {
      Game.reset();
   }

   @Test
   void pauseScreenReportBugsSlotOpensTheMenuUnlessHidden() throws Exception {
      Screen pause = pause();
      // Unless hidden, the mod's button takes the Report Bugs slot.
      assertFalse(labels(pause).contains("Report Bugs"));
      Button button = (Button) pause.children().stream().filter(c -> ((Button) c).getMessage().getString().equals("§bSolid Schematic"))
         .findFirst().orElseThrow();
      // The third vanilla button: x = width / 2 - 100, y = height / 4 + 8 + 2 * 24.
      assertEquals(List.of(327, 176), List.of(button.getX(), button.getY()));
      // Lands 10 pixels inside the button's corner at (327, 176).
      click(337, 186);
      Game.awaitScreen(GalleDorMenu.class);
      Game.xdotool("key", "Escape");
      Game.until(() -> Game.screen() == pause, "the pause screen again");
      Game.xdotool("key", "Escape");
      // Set from the test thread while the pause screen is closed; the next Escape builds a new
      // pause screen that sees hide mode.
      SchematicConfig.hideMode = true;
      Game.xdotool("key", "Escape");
      Game.awaitScreen(PauseScreen.class);
      assertTrue(labels(Game.screen()).contains("Report Bugs"));
      assertFalse(labels(Game.screen()).contains("§bSolid Schematic"));
   }

   @Test
   void menuShowsTheModeOpensListAndKeybindsWithSoundsAndReturns() throws Exception {
      Screen pause = pause();
      // Mode 2 is the one labelled PER PLACEMENT.
      SchematicConfig.galleDorMode = 2;
      Screen menu = open(new GalleDorMenu(pause));
      assertTrue(drawn(menu).contains("Mode: PER PLACEMENT"), drawn(menu).toString());
      // GalleDorMenu.computeLayout: panel 340x140 centred (257, 170); main button 220x28 at (317, 242),
      // gear 24x20 at (565, 180).
      Game.xdotool("move", "10", "10");
      int mark = Game.mark();
      // (427, 256) is the centre of the 220x28 button at (317, 242): 317 + 110 and 242 + 14.
      Game.xdotool("move", "427", "256");
      Game.await(mark, "[Sound] galledor:hover -> assets/galledor/sounds/hover.ogg");
      click(427, 256);
      Game.await(mark, "[Sound] galledor:click -> assets/galledor/sounds/click.ogg");
      Game.awaitScreen(GalleDorConfigScreen.class);
      Game.xdotool("key", "Escape");
      Game.until(() -> Game.screen() == menu, "the menu again");
      // Centre of the 24x20 gear at (565, 180).
      click(577, 190);
      Game.awaitScreen(SettingsKeybindsScreen.class);
      Game.xdotool("key", "Escape");
      Game.until(() -> Game.screen() == menu, "the menu again");
      Game.xdotool("key", "Escape");
      Game.until(() -> Game.screen() == pause, "the pause screen again");
   }

   /** GalleDorConfigScreen.computeLayout for this many listed rows: {listY, doneBtnY, settingsBtnY}. */
   static int[] configLayout(int rows) {
      // Shows at least 1 and at most 12 rows, 42 apart, without the last 4-pixel gap; the panel is
      // the list plus 114 high, centred but never above y 10. With 14 rows, listH = 500, so panelY
      // = 10 and the result is {76, 586, 20}. With 2 rows, listH = 80 and panelY = (480 - 194) / 2
      // = 143, giving {209, 299, 153}.
      int listH = Math.max(1, Math.min(rows, 12)) * 42 - 4;
      int panelY = Math.max(10, (480 - (listH + 114)) / 2);
      return new int[]{panelY + 66, panelY + 66 + listH + 10, panelY + 10};
   }

   @Test
   void configScreenListsSearchesScrollsCyclesPlacementsAndSavesOnDone() throws Exception {
      // Two placements share the name House; the second is listed as "House (2)".
      List<String> names = new ArrayList<>(List.of("House", "House", "Tower"));
      for (int i = 1; i <= 11; i++) names.add("Barn " + i);
      Game.join(placements(names.toArray(String[]::new)));
      Game.xdotool("key", "Escape");
      Game.awaitScreen(PauseScreen.class);
      Screen pause = Game.screen();
      SchematicConfig.galleDorMode = 2;
      SchematicConfig.galleDor = true;
      Screen list = open(new GalleDorConfigScreen(pause));
      List<String> shown = drawn(list);
      assertTrue(shown.containsAll(List.of("Per Placement  ·  14/14", "House", "House (2)", "Tower", "scrollbar")), shown.toString());
      // 14 rows: 12 fit (x 191..663, 38 high, 42 apart); one notch down moves two rows.
      int listY = configLayout(14)[0];
      // listY + 19 is the middle of the first 38-high row.
      Game.xdotool("move", "300", String.valueOf(listY + 19));
      // One notch moves two rows, so the first visible row becomes the third placement, Tower,
      // which the click then hits.
      Game.xdotool("scroll", "down");
      Game.ticks(15);
      click(300, listY + 19);
      // Tower's click set it to 1, while the untouched House still reads 2; only a placement in
      // mode 1 is left enabled for Litematica.
      assertEquals(1, SchematicConfig.getPlacementMode("Tower"));
      assertEquals(2, SchematicConfig.getPlacementMode("House"));
      assertEquals(List.of(false, false, true), enabled().subList(0, 3));

      // Typed while the list is still two rows down: the matches start from the top.
      Game.xdotool("type", "house");
      shown = drawn(list);
      assertTrue(shown.containsAll(List.of("Per Placement  ·  2/14", "House", "House (2)")), shown.toString());
      // Everything fits now: no scrollbar, and the wheel moves nothing.
      assertFalse(shown.contains("Tower") || shown.contains("scrollbar"), shown.toString());
      // For 2 rows, listY is 209, so the second row's middle is at 209 + 42 + 19 = 270.
      int[] layout = configLayout(2);
      Game.xdotool("scroll", "down");
      Game.ticks(15);
      click(300, layout[0] + 42 + 19);
      assertEquals(1, SchematicConfig.getPlacementMode("House (2)"));
      // That placement, the second House, is now Litematica's to draw; the first House is not.
      assertEquals(List.of(false, true, true), enabled().subList(0, 3));
      // A second click moves House (2) on from 1 to 0.
      click(300, layout[0] + 42 + 19);
      assertEquals(0, SchematicConfig.getPlacementMode("House (2)"));

      // The settings button's top is at layout[2] = 153, so the click lands 10 pixels below it at
      // x 628.
      click(628, layout[2] + 10);
      Game.awaitScreen(SettingsKeybindsScreen.class);
      Game.xdotool("key", "Escape");
      Game.until(() -> Game.screen() == list, "the list again");
      // Back from the keybinds screen, the list is still filtered by the search box.
      assertTrue(drawn(list).contains("Per Placement  ·  2/14"), drawn(list).toString());
      // The file is deleted, so the one read afterwards can only come from Done.
      Files.deleteIfExists(KeysTest.CONFIG);
      // Done's top is at layout[1] = 299, so the click lands 12 pixels below it.
      click(427, layout[1] + 12);
      Game.until(() -> Game.screen() == pause, "the pause screen again");
      JsonObject saved = JsonParser.parseString(Files.readString(KeysTest.CONFIG)).getAsJsonObject();
      // Gson reads numbers into a raw Map as Double, hence 1.0 and 0.0; only the two placements
      // that were clicked appear.
      assertEquals(Map.of("Tower", 1.0, "House (2)", 0.0), new Gson().fromJson(saved.get("galleDorPlacementModes"), Map.class));
   }

   /** SettingsKeybindsScreen.computeLayout: panel 500x264 at (177, 108); rows x 193..661, 40 high from y 142, 43 apart. */
   static void clickKeyRow(int row) throws Exception {
      // Row 0 is the menu key, row 1 the cycle key and row 2 the hide key; y is the row's middle,
      // e.g. row 1 at 142 + 43 + 20 = 205.
      click(300, 142 + 43 * row + 20);
   }

   @Test
   void keybindsScreenBindsKeysResetsDefaultsAndSavesOnDone() throws Exception {
      Screen pause = pause();
      Screen keys = open(new SettingsKeybindsScreen(pause));
      clickKeyRow(1);
      // Keys are stored as GLFW key codes: F9 is 298 and F10 is 299.
      Game.xdotool("key", "F9");
      assertEquals(298, SchematicConfig.keySchematicCycle);
      assertTrue(drawn(keys).contains("Cycle Schematics:  F9"));
      clickKeyRow(2);
      Game.xdotool("key", "F10");
      assertEquals(299, SchematicConfig.keyHide);
      // Reset Defaults: 220x28 at (317, 280); Done below it at y 316.
      click(427, 294);
      // Back to the defaults: F8 is 297, the cycle key is unbound at -1, and Backspace is 259.
      assertEquals(List.of(297, -1, 259), List.of(SchematicConfig.keyOpenMenu, SchematicConfig.keySchematicCycle, SchematicConfig.keyHide));
      assertTrue(drawn(keys).containsAll(List.of("Cycle Schematics:  Unbound", "Hide (1.5s+Menu):  Backspace")));
      clickKeyRow(0);
      Game.xdotool("key", "F7");
      Files.deleteIfExists(KeysTest.CONFIG);
      // Done's centre is at 316 + 14 = 330; F7 was stored as 296.
      click(427, 330);
      Game.until(() -> Game.screen() == pause, "the pause screen again");
      JsonObject saved = JsonParser.parseString(Files.readString(KeysTest.CONFIG)).getAsJsonObject();
      assertEquals(296, saved.get("keyOpenMenu").getAsInt());
      assertEquals(-1, saved.get("keySchematicCycle").getAsInt());
   }

   @Test
   void escapeWhileBindingUnbindsCycleAndHideButKeepsTheMenuKey() throws Exception {
      // Bound before the screen opens, so the Escape on row 1 has a binding to remove.
      SchematicConfig.keySchematicCycle = 298;
      // With a null parent, the screen has no screen to go back to.
      Screen keys = open(new SettingsKeybindsScreen(null));
      for (int row = 0; row < 3; row++) {
         clickKeyRow(row);
         Game.xdotool("key", "Escape");
      }
      // Each Escape is taken by the row being bound, so the screen stays open after all three.
      assertSame(keys, Game.screen());
      assertEquals(List.of(297, -1, -1), List.of(SchematicConfig.keyOpenMenu, SchematicConfig.keySchematicCycle, SchematicConfig.keyHide));
   }
}
