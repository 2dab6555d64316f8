/*
 * Runs at the start of chat input handling and consumes messages that begin with "$" after
 * trimming, so they are never handled as chat or commands. The first word after "$" is lowercased
 * and matched: menu and litematica open GalleDorMenu or GalleDorConfigScreen, and hide switches
 * hide mode on. Any other word, including an empty one, leaves the message to normal handling.
 */
package galledor.mixin;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.ChatScreen;
import net.minecraft.network.chat.Component;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import galledor.SchematicConfig;
import galledor.compat.GalleDorConfigScreen;
import galledor.compat.GalleDorMenu;

@Mixin(ChatScreen.class)
public abstract class ChatMixin {

    @Unique private static final Logger LOGGER =
            LoggerFactory.getLogger("GalleDor|ChatMixin");

    @Inject(method = "handleChatInput", at = @At("HEAD"), cancellable = true)
    private void galledor$interceptChatInput(String input, boolean addToHistory, CallbackInfo ci) {
        if (input == null || input.isEmpty()) return;
        String trimmed = input.trim();
        if (!trimmed.startsWith("$")) return;

        String cmdPart = trimmed.substring(1).trim();
        // A limit of 2 separates the first word from the rest, so "$ Menu foo" gives the command
        // "menu".
        String[] parts = cmdPart.split("\\s+", 2);
        String cmd = parts[0].toLowerCase();

        switch (cmd) {
            case "menu" -> {
                Minecraft mc = Minecraft.getInstance();
                // The screen change is queued on the client, and whatever screen is showing when
                // the task runs becomes the parent.
                mc.execute(() -> mc.gui.setScreen(
                        new GalleDorMenu(mc.gui.screen())));
                ci.cancel();
            }
            case "litematica" -> {
                Minecraft mc = Minecraft.getInstance();
                mc.execute(() -> mc.gui.setScreen(
                        new GalleDorConfigScreen(mc.gui.screen())));
                ci.cancel();
            }
            case "hide" -> {
                // This only ever turns hide mode on; when it is already on, the toggle is not
                // called, so "$hide" cannot turn it off.
                if (!SchematicConfig.hideMode) {
                    SchematicConfig.toggleHideMode();
                }

                ci.cancel();
            }
        }
    }

    private static void overlay(String msg) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player != null)
            mc.player.sendOverlayMessage(Component.literal(msg));
    }
}
