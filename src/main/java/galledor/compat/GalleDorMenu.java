/*
 * Draws a centred panel with a title, the current mode read from SchematicConfig, a large main
 * button that opens GalleDorConfigScreen and a small gear button in the header that opens
 * SettingsKeybindsScreen. computeLayout fills the position fields from the screen size. mouseMoved
 * and mouseClicked hit-test against those fields, and extractRenderState recomputes them each
 * frame before drawing. Hover is tracked twice: mouseMoved sets booleans, and the render pass
 * eases a float in 0..1 toward each boolean to drive the scale and colour animation. Closing
 * returns to the screen passed to the constructor.
 */
package galledor.compat;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;

import org.joml.Matrix3x2fStack;

import galledor.MenuSounds;
import galledor.SchematicConfig;

public class GalleDorMenu extends Screen {
    /**
     * onClose restores this screen, while the sub-screens get this menu as their parent instead.
     */
    private final Screen parent;

    private static final int COL_PANEL        = 0xD01E1E2A;
    private static final int COL_PANEL_BORDER = 0x50FFFFFF;
    private static final int COL_PANEL_TOP    = 0x45FFFFFF;
    private static final int COL_ROW          = 0xB0252540;
    private static final int COL_ROW_TOP      = 0x38FFFFFF;
    private static final int COL_ROW_BOTTOM   = 0x18000000;
    private static final int COL_ROW_BORDER   = 0x55FFFFFF;
    private static final int COL_TITLE        = 0xFFF0F0F8;
    private static final int COL_DIM          = 0xFFA0A0AC;
    private static final int COL_HINT         = 0xFF9090A0;
    private static final int COL_DIVIDER      = 0x28FFFFFF;

    private static final int COL_MODE_OFF     = 0xFFF87171;
    private static final int COL_MODE_NORMAL  = 0xFFFACC15;
    private static final int COL_MODE_PER     = 0xFF4ADE80;

    private static final int BTN_H  = 28;
    private static final int PAD    = 14;

    private static final int HEADER_H = 40;

    /**
     * Only computeLayout writes these layout fields, and the mouse handlers read whatever the
     * latest call left.
     */
    private int panelX, panelW, panelY, panelH;
    private int contentX, contentW;

    private int mainBtnX, mainBtnY, mainBtnW;
    private int settingsBtnX, settingsBtnY, settingsBtnW, settingsBtnH;
    /**
     * Animated hover amounts in 0..1 for the two buttons; they trail the hovered flags instead of
     * jumping.
     */
    private float mainBtnHover = 0f;
    private float settingsBtnHover = 0f;
    private boolean hoveredMain = false;
    private boolean hoveredSettings = false;
    /**
     * Set at construction, so the first frame measures the time since the menu was created;
     * extractRenderState replaces that gap when it exceeds 0.1 s.
     */
    private long lastFrameNanos = System.nanoTime();

    public GalleDorMenu(Screen parent) {
        super(Component.literal("Solid Schematic"));
        this.parent = parent;
    }

    @Override
    protected void init() {
        // Clear cached schematic names
        SchematicConfig.clearSchematicNamesCache();
        // Lays out the screen here so the mouse handlers have valid bounds before the first frame
        // is drawn; init also runs again on resize.
        computeLayout();
    }

    private void computeLayout() {
        // The panel is at most 340 wide and keeps 15 px side margins on narrow screens: a width of
        // 400 gives 340 at x 30, and a width of 200 gives 170 at x 15.
        panelW = Math.min(340, width - 30);
        panelX = (width - panelW) / 2;
        contentX = panelX + PAD;
        contentW = panelW - PAD * 2;

        panelH = 140;
        panelY = (height - panelH) / 2;
        // Keeps the panel top at least 10 px down when the screen is shorter than the 140 px
        // panel; a height of 120 would give -10, which becomes 10.
        panelY = Math.max(10, panelY);

        mainBtnW = Math.min(220, contentW);
        mainBtnX = contentX + (contentW - mainBtnW) / 2;
        // The main button sits 32 px below the header line, which puts it 72 px below the panel
        // top.
        mainBtnY = panelY + HEADER_H + 32;

        settingsBtnW = 24;
        settingsBtnH = 20;
        settingsBtnX = panelX + panelW - settingsBtnW - 8;
        // Centres the 20 px gear button in the 40 px header, 10 px below the panel top and 8 px in
        // from the right edge.
        settingsBtnY = panelY + (HEADER_H - settingsBtnH) / 2;
    }

    private void playClick() {
        if (minecraft == null) return;
        minecraft.getSoundManager().play(SimpleSoundInstance.forUI(MenuSounds.CLICK, 1.0F));
    }

    private void playHover() {
        if (minecraft == null) return;
        minecraft.getSoundManager().play(SimpleSoundInstance.forUI(MenuSounds.HOVER, 1.0F));
    }

    /**
     * Clamps t to 0..1 before interpolating and truncates toward zero, so lerp(10, 20, 0.5) is 15
     * and any t above 1 returns b.
     */
    private int lerp(int a, int b, float t) {
        return (int)(a + (b - a) * Math.max(0f, Math.min(1f, t)));
    }

    private int rgb(int r, int g, int b) {
        // Packs three channels with full alpha; nothing masks them, so each must already be in
        // 0..255.
        return 0xFF000000 | (r << 16) | (g << 8) | b;
    }

    private int lerpColor(int c1, int c2, float t) {
        t = Math.max(0f, Math.min(1f, t));
        int a = lerp((c1 >> 24) & 0xFF, (c2 >> 24) & 0xFF, t);
        int r = lerp((c1 >> 16) & 0xFF, (c2 >> 16) & 0xFF, t);
        int g = lerp((c1 >>  8) & 0xFF, (c2 >>  8) & 0xFF, t);
        int b = lerp((c1      ) & 0xFF, (c2      ) & 0xFF, t);
        return (a << 24) | (r << 16) | (g << 8) | b;
    }

    private void drawScaledButton(GuiGraphicsExtractor g, int x, int y, int w, int h,
                                  float hover, Component label, int textColor) {
        // The hover amount is clamped here too, which keeps the scale between 1 and 1.06.
        hover = Math.max(0f, Math.min(1f, hover));
        float scale = 1f + hover * 0.06f;
        Matrix3x2fStack pose = g.pose();
        pose.pushMatrix();
        // Translating to the button centre, scaling, then translating back makes the button grow
        // about its own centre instead of its top-left corner.
        pose.translate(x + w / 2f, y + h / 2f);
        pose.scale(scale, scale);
        pose.translate(-(x + w / 2f), -(y + h / 2f));

        // The top edge, body and bottom edge each brighten from a resting colour to a hovered
        // colour as hover goes from 0 to 1.
        int rTop = lerp(0x22, 0x48, hover), gTop = lerp(0x32, 0x7A, hover), bTop = lerp(0x50, 0xB8, hover);
        int rMid = lerp(0x1A, 0x3A, hover), gMid = lerp(0x28, 0x6E, hover), bMid = lerp(0x40, 0xA0, hover);
        int rBot = lerp(0x12, 0x1E, hover), gBot = lerp(0x1E, 0x38, hover), bBot = lerp(0x34, 0x58, hover);

        g.fill(x, y, x + w, y + 1, rgb(rTop, gTop, bTop));
        g.fill(x, y + 1, x + w, y + h - 1, rgb(rMid, gMid, bMid));
        g.fill(x, y + h - 1, x + w, y + h, rgb(rBot, gBot, bBot));
        g.fill(x, y, x + 1, y + h, 0x20FFFFFF);
        g.fill(x + w - 1, y, x + w, y + h, 0x10000000);
        // Glow alpha rises to 50 at full hover; a value of 0 or 1 skips both glow lines, so a
        // barely hovered button draws none.
        int glowA = (int)(hover * 0x32);
        if (glowA > 1) {
            g.fill(x, y - 1, x + w, y, (glowA << 24) | 0x4a90d0);
            g.fill(x, y + h, x + w, y + h + 1, (glowA << 24) | 0x4a90d0);
        }

        // (h - 8) / 2 centres an 8 px line of text, so on the 28 px main button the text starts 10
        // px below the top. The text is drawn inside the pushed matrix, so it scales with the
        // button.
        g.centeredText(font, label, x + w / 2, y + (h - 8) / 2, textColor);
        pose.popMatrix();
    }

    @Override
    public void mouseMoved(double mx, double my) {
        boolean prevMain = hoveredMain;
        boolean prevSettings = hoveredSettings;
        // Both edges are inclusive, and the bounds are the unscaled rectangles from computeLayout.
        hoveredMain = mx >= mainBtnX && mx <= mainBtnX + mainBtnW && my >= mainBtnY && my <= mainBtnY + BTN_H;
        hoveredSettings = mx >= settingsBtnX && mx <= settingsBtnX + settingsBtnW && my >= settingsBtnY && my <= settingsBtnY + settingsBtnH;
        // The sound plays only when the pointer enters a button, not while it stays over it.
        if ((hoveredMain && !prevMain) || (hoveredSettings && !prevSettings)) {
            playHover();
        }
        super.mouseMoved(mx, my);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        double mx = event.x();
        double my = event.y();
        // The main button is checked first, though the two rectangles never overlap because the
        // gear sits in the header above it.
        if (mx >= mainBtnX && mx <= mainBtnX + mainBtnW && my >= mainBtnY && my <= mainBtnY + BTN_H) {
            playClick();
            // Passing this as the parent lets the config screen return to this menu.
            minecraft.gui.setScreen(new GalleDorConfigScreen(this));
            return true;
        }
        if (mx >= settingsBtnX && mx <= settingsBtnX + settingsBtnW && my >= settingsBtnY && my <= settingsBtnY + settingsBtnH) {
            playClick();
            minecraft.gui.setScreen(new SettingsKeybindsScreen(this));
            return true;
        }
        // Clicks outside both buttons go to the default Screen handling.
        return super.mouseClicked(event, doubleClick);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mx, int my, float delta) {
        // Compute actual time delta for frame-rate independence
        long nowNanos = System.nanoTime();
        float dt = (nowNanos - lastFrameNanos) / 1_000_000_000f;
        lastFrameNanos = nowNanos;
        // A zero, negative or over-0.1 s gap, such as the first frame or one after a stall, is
        // treated as 0.033 s so the animation does not jump.
        if (dt <= 0 || dt > 0.1f) dt = 0.033f;

        double k = 0.001;
        // 1 - 0.001^dt keeps the easing independent of frame rate. At dt 0.033 the factor is about
        // 0.2, and after any full second of frames only 0.1% of the gap remains.
        float lerpFactor = 1f - (float)Math.pow(k, dt);
        mainBtnHover += ((hoveredMain ? 1f : 0f) - mainBtnHover) * lerpFactor;
        settingsBtnHover += ((hoveredSettings ? 1f : 0f) - settingsBtnHover) * lerpFactor;

        // Recomputed every frame so that after a resize the drawn panel and the hit boxes move
        // together.
        computeLayout();

        // Filling a rectangle one pixel larger first and drawing the panel over it leaves a
        // one-pixel outline.
        g.fill(panelX - 1, panelY - 1, panelX + panelW + 1, panelY + panelH + 1, COL_PANEL_BORDER);
        g.fill(panelX, panelY, panelX + panelW, panelY + panelH, COL_PANEL);
        g.fill(panelX, panelY, panelX + panelW, panelY + 1, COL_PANEL_TOP);
        g.nextStratum();

        int titleY = panelY + 12;
        g.centeredText(font, Component.literal("Solid Schematic"), panelX + panelW / 2, titleY, COL_TITLE);

        drawScaledButton(g, settingsBtnX, settingsBtnY, settingsBtnW, settingsBtnH,
            settingsBtnHover, Component.literal("⚙"), 0xFFE8E8F0);
        int headerBottom = panelY + HEADER_H;
        g.fill(panelX + 4, headerBottom - 1, panelX + panelW - 4, headerBottom, COL_DIVIDER);

        // Any mode other than 0 or 1 is shown as PER PLACEMENT, in both the colour and the label
        // below.
        int colorMode = switch (SchematicConfig.galleDorMode) {
            case 0 -> COL_MODE_OFF;
            case 1 -> COL_MODE_NORMAL;
            default -> COL_MODE_PER;
        };
        String modeLabel = switch (SchematicConfig.galleDorMode) {
            case 0 -> "OFF";
            case 1 -> "NORMAL";
            default -> "PER PLACEMENT";
        };
        // Only the mode word takes the mode colour, through its own style; "Mode: " uses the dim
        // colour.
        g.centeredText(font, Component.literal("Mode: ").append(Component.literal(modeLabel).withStyle(s -> s.withColor(colorMode))), panelX + panelW / 2, headerBottom + 12, COL_DIM);

        drawScaledButton(g, mainBtnX, mainBtnY, mainBtnW, BTN_H, mainBtnHover, Component.literal("Solid Schematic"), 0xFFE8E8F0);

        super.extractRenderState(g, mx, my, delta);
    }

    @Override
    public void onClose() {
        // Without a client attached nothing happens; otherwise the parent replaces this screen, so
        // closing does not return straight to the game.
        if (minecraft != null) {
            minecraft.gui.setScreen(parent);
        }
    }
}
