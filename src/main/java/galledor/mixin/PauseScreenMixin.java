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

    protected PauseScreenMixin(Component title) { super(title); }

    @Unique private boolean ss$origModifyGameMenu = true;
    @Unique private Object  ss$origGameMenuStyle  = null;

    /**
     * Adjusts the Mod Menu config options by reflection just before the pause screen builds its
     * buttons, then puts them back at return. Any failure, including Mod Menu being absent, is
     * silently ignored.
     */
    @Inject(method = "init", at = @At("HEAD"))
    private void ss$setupModMenu(CallbackInfo ci) {
        try {
            Class<?> c = Class.forName("com.terraformersmc.modmenu.config.ModMenuConfig");

            Field f1 = c.getDeclaredField("MODIFY_GAME_MENU");
            Object opt1 = f1.get(null);
            // Originals are captured before any change so the return hook can restore them.
            ss$origModifyGameMenu = (boolean) opt1.getClass().getMethod("getValue").invoke(opt1);

            Field f2 = c.getDeclaredField("GAME_MENU_BUTTON_STYLE");
            Object opt2 = f2.get(null);
            ss$origGameMenuStyle = opt2.getClass().getMethod("getValue").invoke(opt2);

            // In hide mode the Mod Menu pause button is disabled; otherwise its style is set to
            // replace, which frees the report bugs slot for this mod's button.
            if (SchematicConfig.hideMode) {

                if (ss$origModifyGameMenu) {
                    opt1.getClass().getMethod("setValue", boolean.class).invoke(opt1, false);
                }
            } else {

                if (ss$origModifyGameMenu) {
                    Class<?> styleClass = Class.forName("com.terraformersmc.modmenu.config.ModMenuConfig$GameMenuButtonStyle");
                    Object replace = styleClass.getField("REPLACE").get(null);
                    opt2.getClass().getMethod("setValue", Enum.class).invoke(opt2, replace);
                }
            }
        } catch (Exception ignored) {}
    }

    @Inject(method = "init", at = @At("RETURN"))
    private void ss$restoreModMenu(CallbackInfo ci) {

        try {
            Class<?> c = Class.forName("com.terraformersmc.modmenu.config.ModMenuConfig");

            // Restored only in the cases where the head hook may have changed it.
            if (!ss$origModifyGameMenu || SchematicConfig.hideMode) {
                Field f1 = c.getDeclaredField("MODIFY_GAME_MENU");
                Object opt1 = f1.get(null);
                opt1.getClass().getMethod("setValue", boolean.class).invoke(opt1, ss$origModifyGameMenu);
            }

            if (ss$origGameMenuStyle != null && !SchematicConfig.hideMode) {
                Field f2 = c.getDeclaredField("GAME_MENU_BUTTON_STYLE");
                Object opt2 = f2.get(null);
                opt2.getClass().getMethod("setValue", Enum.class).invoke(opt2, ss$origGameMenuStyle);
            }
        } catch (Exception ignored) {}

        // Runs after init so the vanilla buttons already exist to be found.
        if (!SchematicConfig.hideMode) {
            ss$replaceReportBugsWithMod();
        }
    }

    @Unique
    private void ss$replaceReportBugsWithMod() {

        // Matched by translated label text, so it works in any language but only finds an
        // unrenamed button.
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

                    this.removeWidget(btn);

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
