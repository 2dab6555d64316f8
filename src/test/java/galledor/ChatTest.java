/*
 * Drives the client's chat box through real keystrokes. It checks that "$menu", "$litematica" and
 * "$hide" open a screen or set hide mode instead of being sent, while a bare "$" and plain text
 * reach chat. It also checks that command suggestions cover only the first word and stop in hide
 * mode. Each test starts from Game.reset in a world joined with no placements file, and it judges
 * results by the console lines printed after a mark.
 */
package galledor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import galledor.compat.GalleDorConfigScreen;
import galledor.compat.GalleDorMenu;
import net.minecraft.client.gui.screens.ChatScreen;

/** Jobs 7 and 8: the "$" chat commands and their suggestions. */
class ChatTest {
   /**
    * Pressing t opens chat; the text is typed only once the ChatScreen is showing, so no keystroke
    * arrives before the box exists.
    */
   static void openChatAndType(String text) throws Exception {
      Game.xdotool("key", "t");
      Game.awaitScreen(ChatScreen.class);
      Game.xdotool("type", text);
   }

   static void say(String text) throws Exception {
      openChatAndType(text);
      // Return submits the line; callers check the effect themselves, by awaiting a screen, a flag
      // or a log line.
      Game.xdotool("key", "Return");
   }

   @BeforeEach
   void reset() throws Exception {
      Game.reset();
      Game.join(null);
   }

   @Test
   void dollarCommandsOpenScreensOrHideAndAreNotSent() throws Exception {
      // Only lines printed after this mark count, so output from setup or earlier tests cannot
      // satisfy the checks.
      int mark = Game.mark();
      say("$menu");
      Game.awaitScreen(GalleDorMenu.class);
      Game.xdotool("key", "Escape");
      say("$litematica");
      Game.awaitScreen(GalleDorConfigScreen.class);
      Game.xdotool("key", "Escape");
      say("$hide");
      assertTrue(SchematicConfig.hideMode);
      // Anything else is chat, "$" alone too.
      say("$");
      say("hello");
      // Awaiting "hello", the last line said, ensures the sends have been handled before the sent
      // lines are read; the exact list then shows that no "$" command was sent.
      Game.await(mark, "[Chat] sent: hello");
      assertEquals(List.of("[Chat] sent: $", "[Chat] sent: hello"), Game.lines(mark, "[Chat] sent:"));
   }

   @Test
   void dollarSuggestsCommandsForTheFirstWordOnlyAndNotWhenHidden() throws Exception {
      int mark = Game.mark();
      openChatAndType("$");
      // A bare "$" offers every command, in sorted order.
      Game.await(mark, "[Chat] suggestions for \"$\": hide, litematica, menu");
      Game.xdotool("type", "m");
      Game.await(mark, "[Chat] suggestions for \"$m\": menu");
      Game.xdotool("type", " m");
      // After a space the first word is done, so nothing is offered.
      Game.await(mark, "[Chat] suggestions for \"$m m\": none");
      Game.xdotool("key", "Escape");
      // A "$" left at the start by deleting what stood before it: the cursor is before the "$".
      openChatAndType("x$m");
      // Home then Right puts the cursor after the x, and BackSpace deletes it, leaving the cursor
      // before the "$"; End moves it back so the typed "e" makes "$me".
      Game.xdotool("key", "Home", "Right", "BackSpace", "End");
      Game.xdotool("type", "e");
      Game.await(mark, "[Chat] suggestions for \"$me\": menu");
      Game.xdotool("key", "Escape");
      SchematicConfig.hideMode = true;
      mark = Game.mark();
      openChatAndType("$");
      // Three ticks give the suggestion code a chance to run; an empty list shows that nothing was
      // offered while hidden.
      Game.ticks(3);
      assertEquals(List.of(), Game.lines(mark, "[Chat] suggestions"));
   }
}
