/*
 * After the suggestion box recomputes for the chat input, replaces its pending suggestions when
 * the text starts with "$" and hide mode is off. Only the first word after "$" gets the command
 * names; later words get an empty list that still displaces the default suggestions. The finished
 * future is shown from a task on the client, and a stored reference drops tasks left over from
 * earlier updates.
 */
package galledor.mixin;

import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.Locale;
import java.util.concurrent.CompletableFuture;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.CommandSuggestions;
import net.minecraft.client.gui.components.EditBox;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import galledor.SchematicConfig;

@Mixin(CommandSuggestions.class)
public class CommandSuggestionsMixin {

    @Shadow private EditBox input;
    @Shadow private CompletableFuture<Suggestions> pendingSuggestions;
    @Shadow public void showSuggestions(boolean narrated) {}

    @Unique private static final String[] GALLEDOR_COMMANDS = {
            "hide", "litematica", "menu"
    };

    @Unique private CompletableFuture<Suggestions> galledor$lastDollarFuture;

    @Inject(method = "updateCommandInfo", at = @At("RETURN"))
    private void galledor$addDollarSuggestions(CallbackInfo ci) {
        // In hide mode the default suggestions are left untouched.
        if (SchematicConfig.hideMode) return;

        String full   = this.input.getValue();
        if (!full.startsWith("$")) return;

        String beforeCursor = full.substring(0, this.input.getCursorPosition());
        // With the cursor before the "$" there is no token to complete.
        if (beforeCursor.isEmpty()) return;
        int lastSpace = beforeCursor.lastIndexOf(' ');
        int argStart  = lastSpace + 1;
        // For "$li" with the cursor at the end there is no space, so argStart is 0 and is raised
        // to 1 to skip the "$"; the token is then "li" and only litematica matches.
        if (argStart <= 1) argStart = 1;

        String token  = beforeCursor.substring(argStart).toLowerCase(Locale.ROOT);
        // Each suggestion replaces the text from argStart onward.
        SuggestionsBuilder sb = new SuggestionsBuilder(full, argStart);

        if (argStart == 1) {
            for (String cmd : GALLEDOR_COMMANDS) {
                if (cmd.startsWith(token)) sb.suggest(cmd);
            }
        }

        CompletableFuture<Suggestions> future = sb.buildFuture();
        // Writing the shadowed field makes this future the one the suggestion box treats as
        // pending.
        this.pendingSuggestions       = future;
        this.galledor$lastDollarFuture = future;
        Minecraft.getInstance().submit(() -> {
            // If a newer update has replaced the future, this stale task shows nothing.
            if (this.galledor$lastDollarFuture != future) return;
            this.showSuggestions(true);
            this.pendingSuggestions = null;
        });
    }
}
