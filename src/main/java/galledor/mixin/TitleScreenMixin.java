/*
 * Hooks the title screen's init twice. At the start it uses reflection to switch off an optional
 * config option for title-screen changes. At the end, unless SchematicConfig.hideMode is set, it
 * replaces one button with a "Solid Schematic" button that opens GalleDorMenu. It picks that
 * button in this order: the one directly below Multiplayer, then the one labelled "menu.online",
 * then the last button. The new button takes the old one's bounds.
 */
package galledor.mixin;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.network.chat.Component;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import galledor.SchematicConfig;
import galledor.compat.GalleDorMenu;

@Mixin(TitleScreen.class)
public abstract class TitleScreenMixin extends Screen {

    protected TitleScreenMixin(Component title) { super(title); }

    // Fire before init() — disable Mod Menu's title screen modifications before the widgets are built
    @Inject(method = "init", at = @At("HEAD"))
    private void ss$disableModMenuEarly(CallbackInfo ci) {
        // Any failure, such as the class, field or method being absent, is swallowed, so the
        // screen still builds when that config class is not loaded.
        try {
            Object option = Class.forName("com.terraformersmc.modmenu.config.ModMenuConfig")
                    .getDeclaredField("MODIFY_TITLE_SCREEN").get(null);
            // The setValue(boolean) method is looked up on the option's runtime class and called
            // with false.
            option.getClass().getMethod("setValue", boolean.class).invoke(option, false);
        } catch (Exception ignored) {}
    }

    @Inject(method = "init", at = @At("RETURN"))
    private void ss$replaceRealms(CallbackInfo ci) {
        if (!SchematicConfig.hideMode) ss$replaceButtonByPosition("Solid Schematic");
    }

    @Unique
    private void ss$replaceButtonByPosition(String name) {
        // Find the Multiplayer button, then find the button one row below it
        Button multiplayer = null;
        Button target = null;

        // Iterates over a copy of children(); if several buttons carry the Multiplayer label, the
        // last one wins.
        for (var child : new ArrayList<>(children())) {
            if (child instanceof Button b
                    && b.getMessage().getString().equals(Component.translatable("menu.multiplayer").getString())) {
                multiplayer = b;
            }
        }

        // Find the button that is below multiplayer (the replaceable one)
        int targetY = -1;
        if (multiplayer != null) {
            // Assumes a 4-pixel gap between rows, so Multiplayer at y=120 with height 20 gives
            // targetY 144; only an exact y match is taken.
            targetY = multiplayer.getY() + multiplayer.getHeight() + 4;
        }

        for (var child : new ArrayList<>(children())) {
            if (child instanceof Button b) {
                // When no Multiplayer button was found, targetY stays -1, so this pass matches
                // nothing.
                if (targetY >= 0 && b.getY() == targetY) {
                    target = b;
                    break;
                }
            }
        }

        // Fallback: find the button labelled with the "menu.online" translation
        if (target == null) {
            for (var child : new ArrayList<>(children())) {
                if (child instanceof Button b
                        && b.getMessage().getString().equals(Component.translatable("menu.online").getString())) {
                    target = b;
                    break;
                }
            }
        }

        // Last resort: just grab the last button
        if (target == null) {
            List<Button> btns = new ArrayList<>();
            for (var child : children()) {
                if (child instanceof Button b) btns.add(b);
            }
            // The order of children() decides which button counts as last.
            if (!btns.isEmpty()) target = btns.get(btns.size() - 1);
        }

        if (target != null) {
            // Bounds are read before removal so the replacement fills exactly the same slot.
            int x = target.getX(), y = target.getY(), w = target.getWidth(), h = target.getHeight();
            removeWidget(target);
            addRenderableWidget(Button
                    .builder(Component.literal(name), b -> ss$openModMenu())
                    .bounds(x, y, w, h).build());
        }
    }

    @Unique
    private void ss$openModMenu() {
        // Passes this title screen to GalleDorMenu when the new button is pressed.
        minecraft.gui.setScreen(new GalleDorMenu(this));
    }
}
