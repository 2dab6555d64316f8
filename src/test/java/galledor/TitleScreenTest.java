/*
 * Checks the title-screen change: after leaving the world, the fifth button reads "Solid
 * Schematic", sits in the Realms row and opens GalleDorMenu, while hideMode keeps vanilla's
 * buttons.
 */
package galledor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import galledor.compat.GalleDorMenu;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;

/** Job 9: the button below Multiplayer becomes "Solid Schematic" and opens the menu. */
class TitleScreenTest {
   private static List<String> labels(Screen screen) {
      // Casts every child to Button, so a screen holding any other kind of widget fails here with
      // a ClassCastException.
      return screen.children().stream().map(c -> ((Button) c).getMessage().getString()).toList();
   }

   /**
    * hideMode is static, so without this reset a test that sets it would leave later tests with an
    * untouched title screen.
    */
   @AfterEach
   void showHiddenModeOff() {
      SchematicConfig.hideMode = false;
   }

   @Test
   void realmsSlotOpensTheMenu() throws Exception {
      Game.reset();
      Minecraft mc = Minecraft.getInstance();
      Game.onGameThread(() -> {
         mc.disconnect();
         return null;
      });
      Screen title = Game.screen();
      assertEquals(List.of("Singleplayer", "Multiplayer", "Options...", "Quit Game", "Solid Schematic"), labels(title));
      Button button = (Button) title.children().get(4);
      // Three rows down from height / 4: for a 240-high screen, 60 + 48 + 48 = 156, where
      // vanilla's Realms button would sit.
      assertEquals(title.height / 4 + 48 + 48, button.getY());
      Game.xdotool("click", String.valueOf(button.getX() + 10), String.valueOf(button.getY() + 10));
      Game.awaitScreen(GalleDorMenu.class);
      // Escape returns to the screen the menu was opened from.
      Game.xdotool("key", "Escape");
      // The same screen instance must come back, not a newly built TitleScreen.
      Game.until(() -> Game.screen() == title, "the title screen again");
   }

   @Test
   void hideModeLeavesTheTitleScreenUntouched() throws Exception {
      Game.reset();
      SchematicConfig.hideMode = true;
      Screen title = Game.onGameThread(() -> {
         Minecraft.getInstance().gui.setScreen(new TitleScreen());
         return Game.screen();
      });
      assertEquals(List.of("Singleplayer", "Multiplayer", "Minecraft Realms", "Options...", "Quit Game"), labels(title));
      assertSame(title, Game.screen());
   }
}
