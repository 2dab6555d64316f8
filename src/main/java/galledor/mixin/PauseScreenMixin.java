/*
 * Brackets PauseScreen.init with two injections that change Mod Menu's game-menu options by
 * reflection and then put them back. When hide mode is off, it then swaps the Report Bugs button
 * for one that opens GalleDorMenu. The HEAD injection saves the original option values into
 * instance fields and the RETURN injection reads them, so the two work as a pair around the same
 * init. Each reflective block sits in a try that ignores failures, so without Mod Menu only the
 * button swap happens.
 */
package galledor.mixin;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import galledor.SchematicConfig;
import galledor.compat.GalleDorMenu;

@Mixin(PauseScreen.class)
public abstract class PauseScreenMixin extends Screen {

    /**
     * Needed only so the mixin can extend Screen and use its members; the constructor of a mixin
     * class is not run.
     */
    protected PauseScreenMixin(Component title) { super(title); }

    /**
     * These defaults stay in place if the HEAD step fails before it reads the options.
     */
    @Unique private boolean ss$origModifyGameMenu = true;
    @Unique private Object  ss$origGameMenuStyle  = null;

    @Inject(method = "init", at = @At("HEAD"))
    private void ss$setupModMenu(CallbackInfo ci) {
        try {
            Class<?> c = Class.forName("com.terraformersmc.modmenu.config.ModMenuConfig");

            Field modifyGameMenuField = c.getDeclaredField("MODIFY_GAME_MENU");
            Object modifyGameMenuOption = modifyGameMenuField.get(null);
            ss$origModifyGameMenu = (boolean) modifyGameMenuOption.getClass().getMethod("getValue").invoke(modifyGameMenuOption);

            Field buttonStyleField = c.getDeclaredField("GAME_MENU_BUTTON_STYLE");
            Object buttonStyleOption = buttonStyleField.get(null);
            ss$origGameMenuStyle = buttonStyleOption.getClass().getMethod("getValue").invoke(buttonStyleOption);

            // In hide mode, game menu modification is switched off for the duration of this init.
            // Otherwise, if modification is on, the button style is forced to REPLACE.
            if (SchematicConfig.hideMode) {

                if (ss$origModifyGameMenu) {
                    modifyGameMenuOption.getClass().getMethod("setValue", boolean.class).invoke(modifyGameMenuOption, false);
                }
            } else {

                if (ss$origModifyGameMenu) {
                    Class<?> styleClass = Class.forName("com.terraformersmc.modmenu.config.ModMenuConfig$GameMenuButtonStyle");
                    Object replace = styleClass.getField("REPLACE").get(null);
                    buttonStyleOption.getClass().getMethod("setValue", Enum.class).invoke(buttonStyleOption, replace);
                }
            }
        } catch (Exception ignored) {}
    }

    @Inject(method = "init", at = @At("RETURN"))
    private void ss$restoreModMenu(CallbackInfo ci) {

        try {
            Class<?> c = Class.forName("com.terraformersmc.modmenu.config.ModMenuConfig");

            // Writes the saved flag back whenever HEAD may have changed it. An originally false
            // flag with hide mode off is simply rewritten unchanged.
            if (!ss$origModifyGameMenu || SchematicConfig.hideMode) {
                Field modifyGameMenuField = c.getDeclaredField("MODIFY_GAME_MENU");
                Object modifyGameMenuOption = modifyGameMenuField.get(null);
                modifyGameMenuOption.getClass().getMethod("setValue", boolean.class).invoke(modifyGameMenuOption, ss$origModifyGameMenu);
            }

            // The style is restored only when HEAD could have forced REPLACE, which is when hide
            // mode is off.
            if (ss$origGameMenuStyle != null && !SchematicConfig.hideMode) {
                Field buttonStyleField = c.getDeclaredField("GAME_MENU_BUTTON_STYLE");
                Object buttonStyleOption = buttonStyleField.get(null);
                buttonStyleOption.getClass().getMethod("setValue", Enum.class).invoke(buttonStyleOption, ss$origGameMenuStyle);
            }
        } catch (Exception ignored) {}

        if (!SchematicConfig.hideMode) {
            ss$replaceReportBugsWithMod();
        }
    }

    @Unique
    private void ss$replaceReportBugsWithMod() {

        // Comparing against the translated label makes the match work in the current language.
        String reportBugsText = Component.translatable("menu.reportBugs").getString();

        List<GuiEventListener> children =
                new ArrayList<>(this.children());
        for (GuiEventListener child : children) {
            if (child instanceof Button btn) {
                if (btn.getMessage().getString().equals(reportBugsText)) {
                    int x = btn.getX();
                    int y = btn.getY();
                    int w = btn.getWidth();
                    int h = btn.getHeight();

                    // The new button takes the old one's exact bounds, so the menu layout does not
                    // shift.
                    this.removeWidget(btn);

                    // The click opens the menu with this pause screen as its parent, so closing
                    // the menu returns here.
                    Button modBtn = Button.builder(
                            Component.literal("§bSolid Schematic"),
                            b -> this.minecraft.gui.setScreen(new GalleDorMenu(this)))
                            .bounds(x, y, w, h)
                            .build();
                    this.addRenderableWidget(modBtn);
                    // Only the first matching button is replaced.
                    return;
                }
            }
        }
    }
}
