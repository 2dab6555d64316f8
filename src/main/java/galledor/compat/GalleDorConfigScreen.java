/*
 * Shows a centred panel that lists schematic placement names from SchematicConfig, narrowed by a
 * search box. When the global mode is 2, the user can toggle each placement's mode; closing saves
 * and returns to the parent screen. init() loads the names and wires the search box, whose
 * responder rebuilds filteredPlacements, and computeLayout() reruns every frame so the panel
 * height follows the filtered count. tick() eases scrollOffset toward the whole-row targetScroll
 * set by the wheel, while mouseMoved() picks hover targets that extractRenderState() turns into
 * spring and blend animations as it draws. Clicks toggle a row, open the settings screen, or close
 * through closeScreen(), which Escape also reaches via onClose().
 */
package galledor.compat;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;

import galledor.MenuSounds;
import galledor.SchematicConfig;

public class GalleDorConfigScreen extends Screen 
{
    private final Screen parent;
    
    /**
     * Every name loaded in init(); it is never filtered in place, so updateFilter() can rebuild
     * the view from it on each search change.
     */
    private List<String> allPlacements = new ArrayList<>();
    /**
     * The rows shown, in the same order as allPlacements; the row indices used for hover,
     * animation and clicks all refer to positions in this list.
     */
    private List<String> filteredPlacements = new ArrayList<>();
    /**
     * Kept as a field so a re-run of init(), for example after a window resize, restores the same
     * search.
     */
    private String savedSearchText = "";
    private EditBox searchBox;
    
    /**
     * Current list position in rows, fractional while easing; the whole part picks the first drawn
     * row and the fraction shifts rows upward by that share of a row pitch.
     */
    private double scrollOffset = 0;
    /**
     * Destination for scrollOffset; it is only ever set to 0 or a clampScroll() result, so it
     * holds a whole row count between 0 and getMaxScroll().
     */
    private double targetScroll = 0;
    
    /**
     * A row plus its gap gives the 42 px pitch used for every row position and hit test.
     */
    private static final int ROW_H = 38;
    private static final int ROW_GAP = 4;
    private static final int PAD = 14;
    private static final int SEARCH_H = 20;
    private static final int TOGGLE_W = 60;
    private static final int TOGGLE_H = 20;
    private static final int BTN_H = 24;
    /**
     * computeLayout() sizes the list for at most this many rows; any further rows are reached by
     * scrolling.
     */
    private static final int MAX_VISIBLE = 12;
    /**
     * Height of the title band above the search box; the separator line and the settings button
     * are placed against it.
     */
    private static final int HEADER_H = 40;
    
    /**
     * panelX, panelW, contentX and contentW are fixed in init(); the vertical values are
     * recomputed by computeLayout().
     */
    private int panelX, panelW, panelY, panelH;
    private int contentX, contentW;
    private int searchY, listY, listH, doneBtnY;
    
    // Theme colors
    private static final int COL_PANEL = 0xD01E1E2A;
    private static final int COL_PANEL_BORDER = 0x50FFFFFF;
    private static final int COL_PANEL_TOP = 0x45FFFFFF;
    private static final int COL_ROW = 0xB0252540;
    private static final int COL_ROW_TOP = 0x38FFFFFF;
    private static final int COL_ROW_BOTTOM = 0x18000000;
    private static final int COL_ROW_BORDER = 0x55FFFFFF;
    private static final int COL_TITLE = 0xFFF0F0F8;
    private static final int COL_DIM = 0xFFA0A0AC;
    private static final int COL_HINT = 0xFF9090A0;
    private static final int COL_SOLID = 0xFF4ADE80;
    private static final int COL_NORMAL = 0xFFFACC15;
    private static final int COL_OFF = 0xFFF87171;
    private static final int COL_SCROLLBAR_BG = 0x20FFFFFF;
    private static final int COL_SCROLLBAR = 0x60FFFFFF;
    
    // Maximum number of rows we ever need to animate
    private static final int MAX_ROWS = 64;
    
    // Per-row spring animation state
    private final float[] toggleHover = new float[MAX_ROWS];
    /**
     * Velocities paired with toggleHover and rowHover; all four arrays are indexed by position in
     * filteredPlacements, not by name, and indices of MAX_ROWS or more are drawn without
     * animation.
     */
    private final float[] toggleVel = new float[MAX_ROWS];
    private final float[] rowHover = new float[MAX_ROWS];
    private final float[] rowVel = new float[MAX_ROWS];
    /**
     * Done and Settings ease with a time-based blend instead of a spring, so they need no
     * velocity.
     */
    private float doneHover = 0;
    private float settingsHover = 0;
    
    // Which element is currently targeted
    private int hoveredToggle = -1;
    /**
     * -1 means no row; set by mouseMoved() and read as the spring target for that index.
     */
    private int hoveredRow = -1;
    private boolean hoveredDone = false;
    private boolean hoveredSettings = false;
    
    // Button positions
    private int doneBtnX, doneBtnW;
    private int settingsBtnX, settingsBtnW, settingsBtnY, settingsBtnH;
    
    public GalleDorConfigScreen(Screen parent) 
    {
        super(Component.literal("Solid Schematic"));
        this.parent = parent;
    }

    @Override
    protected void init() 
    {
        // Clearing the cache first makes every init(), including one after a resize, read the
        // current set of names.
        SchematicConfig.clearSchematicNamesCache();
        this.allPlacements = SchematicConfig.getAvailableSchematicNames();
        // A separate copy, so clearing it in updateFilter() leaves allPlacements intact.
        this.filteredPlacements = new ArrayList<>(allPlacements);
        
        // The panel is 500 px wide, or 15 px short of each edge on narrower windows: a 400 px
        // window gives panelW 370 and panelX 15.
        this.panelW = Math.min(500, this.width - 30);
        this.panelX = (this.width - this.panelW) / 2;
        this.contentX = panelX + PAD;
        this.contentW = panelW - PAD * 2;
        
        // Must run before the search box is built, since the box is placed at searchY.
        computeLayout();
        
        // The search row feeds savedSearchText, which is kept across init(). A changed search starts
        // the list from its top; init() setting the kept text again keeps the scroll.
        searchBox = new EditBox(font, contentX, searchY, contentW, SEARCH_H, Component.literal("Search"));
        searchBox.setResponder(text -> {
            if (!text.equals(savedSearchText)) scrollOffset = targetScroll = 0;
            savedSearchText = text;
            updateFilter();
        });
        // Because the responder is attached first, this call also runs updateFilter() on the
        // freshly loaded list.
        searchBox.setValue(savedSearchText);
        addRenderableWidget(searchBox);
        setFocused(searchBox);
    }
    
    /**
     * Stacks header, search box, list and Done button vertically. The first pass only measures
     * panelH, which does not depend on panelY; the second repeats the stack from the centred
     * panelY. With 12 or more rows listH is 12 * 42 - 4 = 500 and panelH is 40 + 26 + 510 + 24 +
     * 14 = 614; a 700 px window then gives panelY 43, while a 600 px window gives -7, raised to
     * 10. An empty list still reserves one row's height.
     */
    private void computeLayout() 
    {
        int visible = Math.min(filteredPlacements.size(), MAX_VISIBLE);
        if (visible < 1) visible = 1;
        
        listH = visible * (ROW_H + ROW_GAP) - ROW_GAP;
        
        int currentY = panelY + HEADER_H;
        searchY = currentY;
        currentY += SEARCH_H + 6;
        listY = currentY;
        currentY += listH + 10;
        
        doneBtnY = currentY;
        int bottomY = doneBtnY + BTN_H + PAD;
        panelH = bottomY - panelY;
        
        panelY = (this.height - panelH) / 2;
        panelY = Math.max(10, panelY);
        
        currentY = panelY + HEADER_H;
        searchY = currentY;
        currentY += SEARCH_H + 6;
        listY = currentY;
        currentY += listH + 10;
        
        doneBtnY = currentY;
        bottomY = doneBtnY + BTN_H + PAD;
        panelH = bottomY - panelY;
        
        // The Done button is up to 160 px wide and centred in the content area.
        doneBtnW = Math.min(160, contentW);
        doneBtnX = contentX + (contentW - doneBtnW) / 2;
        
        // Settings button — top-right of header
        settingsBtnW = 70;
        settingsBtnH = 20;
        settingsBtnX = contentX + contentW - settingsBtnW;
        // Centred in the header band: (40 - 20) / 2 puts it 10 px below panelY.
        settingsBtnY = panelY + (HEADER_H - settingsBtnH) / 2;
    }
    
    /**
     * Case-insensitive substring match against the trimmed search text; an empty or all-space
     * search keeps every name in order. It does not resize the panel itself; the next frame's
     * computeLayout() does.
     */
    private void updateFilter() 
    {
        String search = savedSearchText.toLowerCase().trim();
        filteredPlacements.clear();
        
        for (String p : allPlacements) 
        {
            if (!search.isEmpty() && !p.toLowerCase().contains(search)) continue;
            filteredPlacements.add(p);
        }
    }
    
    private int getMaxVisible() 
    {
        // Rows per list height, counting each row's gap; the last row has none. For 500 px this
        // gives (500 + 4) / 42 = 12.
        return Math.max(1, (listH + ROW_GAP) / (ROW_H + ROW_GAP));
    }
    
    private int getMaxScroll() 
    {
        // Index of the last possible first row: 20 rows with 12 visible allow scrolling to row 8,
        // and fewer rows than fit give 0.
        return Math.max(0, filteredPlacements.size() - getMaxVisible());
    }
    
    private int clampScroll(double val) 
    {
        // Clamps to 0..getMaxScroll() and then truncates to a whole row, so 3.7 becomes 3.
        return (int) Math.max(0, Math.min(getMaxScroll(), val));
    }
    
    private void closeScreen() 
    {
        // Boxes are refreshed before saving and the parent is restored last, whether the user
        // pressed Done or Escape.
        SchematicConfig.refreshGalleDorBoxes();
        SchematicConfig.save();
        if (minecraft != null) minecraft.gui.setScreen(this.parent);
    }
    
    private void playClick() 
    {
        if (minecraft == null) return;
        minecraft.getSoundManager().play(SimpleSoundInstance.forUI(MenuSounds.CLICK, 1.0f));
    }
    
    private void playHover() 
    {
        if (minecraft == null) return;
        minecraft.getSoundManager().play(SimpleSoundInstance.forUI(MenuSounds.HOVER, 1.0f));
    }

    @Override
    public void tick() 
    {
        super.tick();
        
        // Each tick closes 35% of the remaining distance and snaps once it is under 0.05 rows:
        // easing from 0 to 2 passes 0.7, 1.155, 1.45 and so on.
        double diff = targetScroll - scrollOffset;
        if (Math.abs(diff) < 0.05) 
        {
            scrollOffset = targetScroll;
        } 
        else 
        {
            scrollOffset += diff * 0.35;
        }
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) 
    {
        // Each wheel notch moves two rows, and a positive scrollY lowers the target; returning
        // true keeps the event from being passed on.
        targetScroll -= scrollY * 2.0;
        targetScroll = clampScroll(targetScroll);
        return true;
    }

    private int clamp(int value, int min, int max) 
    {
        return Math.max(min, Math.min(max, value));
    }
    
    private float clampF(float value, float min, float max) 
    {
        return Math.max(min, Math.min(max, value));
    }
    
    private int lerp(int a, int b, float t) 
    {
        // Clamps t to 0..1 and truncates toward zero, so halfway between 0 and 3 gives 1.
        t = Math.max(0, Math.min(1, t));
        return (int) (a + (b - a) * t);
    }
    
    private int rgb(int r, int g, int b) 
    {
        // Always opaque; callers pass channels in 0..255, as the lerp results here are.
        return 0xFF000000 | (r << 16) | (g << 8) | b;
    }
    
    private int lerpColor(int c1, int c2, float t) 
    {
        t = Math.max(0, Math.min(1, t));
        // Blends each of the four 8-bit channels on its own: alpha 0xB0 toward 0x90 at t = 0.5
        // gives 0xA0.
        int a1 = (c1 >> 24) & 0xFF, a2 = (c2 >> 24) & 0xFF;
        int r1 = (c1 >> 16) & 0xFF, r2 = (c2 >> 16) & 0xFF;
        int g1 = (c1 >> 8) & 0xFF, g2 = (c2 >> 8) & 0xFF;
        int b1 = c1 & 0xFF, b2 = c2 & 0xFF;
        return lerp(a1, a2, t) << 24 | lerp(r1, r2, t) << 16 | lerp(g1, g2, t) << 8 | lerp(b1, b2, t);
    }
    
    /** Animated row background, scaled around its centre by the hover amount. */
    private void drawAnimatedRow(GuiGraphicsExtractor ctx, int x, int y, int w, int h, float hover) 
    {
        hover = Math.max(0, Math.min(1.0f, hover));
        
        // At full hover the row grows 0.5% wider and 4% taller, about 1.5 px on a 38 px row,
        // around its own centre because of the translate, scale, translate-back sequence.
        float sX = 1.0f + hover * 0.005f;
        float sY = 1.0f + hover * 0.04f;
        
        var pose = ctx.pose();
        pose.pushMatrix();
        pose.translate(x + w / 2.0f, y + h / 2.0f);
        pose.scale(sX, sY);
        pose.translate(-(x + w / 2.0f), -(y + h / 2.0f));
        
        // The background, top edge and left border brighten with hover while the right border
        // dims.
        int bg = lerpColor(COL_ROW, 0x9035354A, hover);
        int tc = lerpColor(COL_ROW_TOP, 0x60FFFFFF, hover);
        int sc = lerpColor(COL_ROW_BORDER, 0x80FFFFFF, hover);
        int rc = lerpColor(COL_ROW_BORDER, 0x40FFFFFF, hover);
        
        ctx.fill(x, y, x + w, y + h, bg);
        ctx.fill(x, y, x + w, y + 1, tc);
        ctx.fill(x, y + h - 1, x + w, y + h, COL_ROW_BOTTOM);
        ctx.fill(x, y, x + 1, y + h, sc);
        ctx.fill(x + w - 1, y, x + w, y + h, rc);
        
        // A left accent bar fades in above 0.05 hover, reaching alpha 80 at full hover.
        if (hover > 0.05f) 
        {
            int gA = (int)(hover * 80);
            ctx.fill(x, y + 2, x + 2, y + h - 2, gA << 24 | 0x5090D0);
        }
        
        // Popping restores the matrix so the scale does not reach later draws.
        pose.popMatrix();
    }
    
    /** Animated toggle/done button drawn as plain rects, scaled by the hover amount. */
    private void drawScaledButton(GuiGraphicsExtractor ctx, int x, int y, int w, int h, float hover, Component label, int textCol) 
    {
        hover = Math.max(0, Math.min(1.0f, hover));
        
        // Buttons grow by up to 6% around their centre.
        float scale = 1.0f + hover * 0.06f;
        var pose = ctx.pose();
        pose.pushMatrix();
        pose.translate(x + w / 2.0f, y + h / 2.0f);
        pose.scale(scale, scale);
        pose.translate(-(x + w / 2.0f), -(y + h / 2.0f));
        
        // Each shade moves channel by channel from its idle value toward a brighter blue as hover
        // rises.
        int grayR = lerp(0x1A, 0x3A, hover), grayG = lerp(0x28, 0x6E, hover), grayB = lerp(0x40, 0xA0, hover);
        int lighterR = lerp(0x22, 0x48, hover), lighterG = lerp(0x32, 0x7A, hover), lighterB = lerp(0x50, 0xB8, hover);
        int darkerR = lerp(0x12, 0x1E, hover), darkerG = lerp(0x1E, 0x38, hover), darkerB = lerp(0x34, 0x58, hover);
        
        ctx.fill(x, y, x + w, y + 1, rgb(lighterR, lighterG, lighterB));
        ctx.fill(x, y + 1, x + w, y + h - 1, rgb(grayR, grayG, grayB));
        ctx.fill(x, y + h - 1, x + w, y + h, rgb(darkerR, darkerG, darkerB));
        ctx.fill(x, y, x + 1, y + h, 0x20FFFFFF);
        ctx.fill(x + w - 1, y, x + w, y + h, 0x10000000);
        
        // Glow lines one pixel above and below appear once the alpha exceeds 1, that is from about
        // 0.04 hover, reaching 50 at full hover.
        int glowA = (int)(hover * 50);
        if (glowA > 1) 
        {
            ctx.fill(x, y - 1, x + w, y, glowA << 24 | 0x4A90D0);
            ctx.fill(x, y + h, x + w, y + h + 1, glowA << 24 | 0x4A90D0);
        }
        
        // Centres an 8 px tall line: on a 20 px button the text sits 6 px below the top.
        ctx.centeredText(font, label, x + w / 2, y + (h - 8) / 2, textCol);
        
        pose.popMatrix();
    }

    @Override
    public void mouseMoved(double mx, double my) 
    {
        // The old values let the sound play only when the pointer enters a new target, not when it
        // leaves one.
        boolean oldDone = hoveredDone;
        boolean oldSettings = hoveredSettings;
        int oldToggle = hoveredToggle;
        int oldRow = hoveredRow;
        
        hoveredDone = false;
        hoveredSettings = false;
        hoveredToggle = -1;
        hoveredRow = -1;
        
        // Rows are hit-tested at their drawn positions, using the same whole-row start and
        // fraction as the renderer.
        int actualScroll = clampScroll(scrollOffset);
        int visible = getMaxVisible();
        boolean isSolid = SchematicConfig.galleDorMode == 2;
        
        double f = scrollOffset - actualScroll;
        // One extra row covers the partly visible row at the bottom while scrolling.
        int end = Math.min(filteredPlacements.size(), actualScroll + visible + 1);
        
        for (int di = 0; di < end - actualScroll; ++di)
        {
            int i = di + actualScroll;
            int y = listY + (int)((di - f) * (ROW_H + ROW_GAP));
            
            // Only the first matching row is taken; in mode 2 the toggle hover covers the whole
            // row, not just its button.
            if (mx >= contentX && mx <= contentX + contentW && my >= y && my <= y + ROW_H) 
            {
                hoveredRow = i;
                if (isSolid) hoveredToggle = i;
                break;
            }
        }
        
        // Check Done button
        if (mx >= doneBtnX && mx <= doneBtnX + doneBtnW && my >= doneBtnY && my <= doneBtnY + BTN_H) 
        {
            hoveredDone = true;
        }
        
        // Check Settings button
        if (mx >= settingsBtnX && mx <= settingsBtnX + settingsBtnW && my >= settingsBtnY && my <= settingsBtnY + settingsBtnH) 
        {
            hoveredSettings = true;
        }
        
        // Play hover sound on meaningful state change
        boolean shouldPlayHover = false;
        if (hoveredDone != oldDone && hoveredDone) shouldPlayHover = true;
        if (hoveredSettings != oldSettings && hoveredSettings) shouldPlayHover = true;
        // Moving straight from one row to another also counts as a change and plays the sound.
        if (hoveredRow != oldRow && hoveredRow >= 0) shouldPlayHover = true;
        if (shouldPlayHover) playHover();
        
        super.mouseMoved(mx, my);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) 
    {
        double mx = event.x(), my = event.y();
        
        int actualScroll = clampScroll(scrollOffset);
        int visible = getMaxVisible();
        boolean isSolid = SchematicConfig.galleDorMode == 2;
        
        double f = scrollOffset - actualScroll;
        int end = Math.min(filteredPlacements.size(), actualScroll + visible + 1);
        
        // Rows only react inside the visible list area
        boolean inList = my >= listY && my <= listY + listH;
        
        for (int di = 0; di < end - actualScroll; ++di)
        {
            int i = di + actualScroll;
            int y = listY + (int)((di - f) * (ROW_H + ROW_GAP));
            // In mode 2 a click anywhere on a row inside the list toggles it and returns before
            // the buttons are checked; in other modes rows ignore clicks.
            if (isSolid && inList && mx >= contentX && mx <= contentX + contentW && my >= y && my <= y + ROW_H) 
            {
                playClick();
                String pName = filteredPlacements.get(i);
                SchematicConfig.toggleGalleDorPlacement(pName);
                return true;
            }
        }
        
        if (mx >= doneBtnX && mx <= doneBtnX + doneBtnW && my >= doneBtnY && my <= doneBtnY + BTN_H) 
        {
            playClick();
            closeScreen();
            return true;
        }
        
        if (mx >= settingsBtnX && mx <= settingsBtnX + settingsBtnW && my >= settingsBtnY && my <= settingsBtnY + settingsBtnH) 
        {
            playClick();
            // This screen is passed as the parent so the settings screen has somewhere to return
            // to.
            this.minecraft.gui.setScreen(new SettingsKeybindsScreen(this));
            return true;
        }
        
        // Falls through to the base screen so the search box can take focus and clicks.
        return super.mouseClicked(event, doubleClick);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor ctx, int mx, int my, float pt) 
    {
        // ── Frame timing and hover animations ──
        long now = System.nanoTime();
        // Seconds since the last frame; a gap of zero, below zero or over 0.1 s, such as after a
        // pause, counts as one 0.033 s frame so animations do not jump.
        float dt = (now - lastFrameNanos) / 1_000_000_000.0f;
        lastFrameNanos = now;
        if (dt <= 0 || dt > 0.1f) dt = 0.033f;
        // Frame-rate independent easing: the remaining distance shrinks to 0.001 of itself per
        // second, so a 0.033 s frame closes about 20% of it.
        float blend = 1.0f - (float) Math.pow(0.001, dt);
        
        // Shared spring constants
        final float k  = 0.25f;  // spring stiffness
        final float d  = 0.55f;  // velocity damping factor
        
        // The springs step once per frame with fixed constants, so unlike the blended buttons
        // their speed follows the frame rate. From rest toward 1 the value goes 0.1375, then about
        // 0.33, and it snaps to the target once both offset and velocity fall under 0.001.
        for (int i = 0; i < MAX_ROWS; i++)
        {
            // Per-toggle spring
            float target = (hoveredToggle == i) ? 1f : 0f;
            toggleVel[i] += (target - toggleHover[i]) * k;
            toggleVel[i] *= d;
            toggleHover[i] += toggleVel[i];
            if (Math.abs(toggleHover[i] - target) < 0.001f && Math.abs(toggleVel[i]) < 0.001f)
            {
                toggleHover[i] = target;
                toggleVel[i] = 0f;
            }
            
            // Per-row spring
            target = (hoveredRow == i) ? 1f : 0f;
            rowVel[i] += (target - rowHover[i]) * k;
            rowVel[i] *= d;
            rowHover[i] += rowVel[i];
            if (Math.abs(rowHover[i] - target) < 0.001f && Math.abs(rowVel[i]) < 0.001f)
            {
                rowHover[i] = target;
                rowVel[i] = 0f;
            }
        }
        
        doneHover += ((hoveredDone ? 1f : 0f) - doneHover) * blend;
        settingsHover += ((hoveredSettings ? 1f : 0f) - settingsHover) * blend;
        
        // Rerun every frame because filtering changes the row count and with it the panel height;
        // the search box is moved to the new searchY to match.
        computeLayout();
        searchBox.setY(searchY);
        
        // ── Panel background ──
        ctx.fill(panelX - 1, panelY - 1, panelX + panelW + 1, panelY + panelH + 1, COL_PANEL_BORDER);
        ctx.fill(panelX, panelY, panelX + panelW, panelY + panelH, COL_PANEL);
        ctx.fill(panelX, panelY, panelX + panelW, panelY + 1, COL_PANEL_TOP);
        
        ctx.nextStratum();
        
        // ── Title ──
        int titleY = panelY + 8;
        int subtitleY = panelY + 20;
        int sepTopY = panelY + HEADER_H;
        
        ctx.centeredText(font, Component.literal("Solid Schematic"), panelX + panelW / 2, titleY, COL_TITLE);
        
        // Only modes 0 and 1 get their own labels; any other value shows as per placement, while
        // toggles and clicks need exactly 2.
        int mode = SchematicConfig.galleDorMode;
        boolean isSolid = mode == 2;
        
        String modeStr = switch(mode) { case 0 -> "All OFF"; case 1 -> "All NORMAL"; default -> "Per Placement"; };
        // Shows the filtered count over the total, for example 3/10 while a search narrows the
        // list.
        String info = modeStr + "  ·  " + filteredPlacements.size() + "/" + allPlacements.size();
        ctx.centeredText(font, Component.literal(info), panelX + panelW / 2, subtitleY, COL_DIM);
        
        // Draw Settings button in header
        drawScaledButton(ctx, settingsBtnX, settingsBtnY, settingsBtnW, settingsBtnH, settingsHover,
            Component.literal("Settings"), 0xFFE8E8F0);
        
        // ── Separator ──
        ctx.fill(panelX + 4, sepTopY - 1, panelX + panelW - 4, sepTopY, 0x18FFFFFF);
        
        // ── List ──
        int actualScroll = clampScroll(scrollOffset);
        int visible = getMaxVisible();
        // Draws visible + 1 rows starting from actualScroll, the extra one for the partly shown
        // row; the break below stops at the end of the list.
        int end = Math.min(filteredPlacements.size(), visible + 1);
        // With scrollOffset 1.3, row 1 is drawn 12 px above listY (the cast truncates -12.6), so
        // it slides up under the scissor.
        double frac = scrollOffset - actualScroll;
        
        // Clips rows to the list rectangle, so rows partly scrolled out are cut at its edges.
        ctx.enableScissor(contentX, listY, contentX + contentW, listY + listH);
        
        for (int di = 0; di < end; ++di) 
        {
            int i = di + actualScroll;
            if (i >= filteredPlacements.size()) break;
            String pName = filteredPlacements.get(i);
            int pMode = SchematicConfig.getPlacementMode(pName);
            int y = listY + (int)((di - frac) * (ROW_H + ROW_GAP));
            
            // Skips rows lying more than a full row height outside the list, which the scissor
            // would hide anyway.
            if (y + ROW_H < listY - ROW_H || y > listY + listH + ROW_H) continue;
            
            // Row background with animation (rows past MAX_ROWS are not animated)
            drawAnimatedRow(ctx, contentX, y, contentW, ROW_H, i < MAX_ROWS ? rowHover[i] : 0f);
            
            // Placement name
            ctx.text(font, pName, contentX + 10, y + 7, COL_TITLE, true);
            
            // Mode indicator
            String mStr = switch(pMode) { case 1 -> "NORMAL"; case 2 -> "SOLID"; default -> "OFF"; };
            int mColor = switch(pMode) { case 1 -> COL_NORMAL; case 2 -> COL_SOLID; default -> COL_OFF; };
            ctx.text(font, mStr, contentX + 10, y + 19, mColor, true);
            
            // Toggle button (right side, only in per-placement mode)
            if (isSolid) 
            {
                // The toggle sits 14 px in from the right edge, clear of the 2 px scrollbar drawn
                // 3 px in.
                int tx = contentX + contentW - TOGGLE_W - 14;
                int ty = y + (ROW_H - TOGGLE_H) / 2;
                
                float hover = i < MAX_ROWS ? toggleHover[i] : 0f;
                String tStr = switch(pMode) { case 1 -> "NORMAL"; case 2 -> "SOLID"; default -> "OFF"; };
                drawScaledButton(ctx, tx, ty, TOGGLE_W, TOGGLE_H, hover, Component.literal(tStr), 0xFFE8E8F0);
            }
        }
        
        ctx.disableScissor();
        
        // Scrollbar
        int total = filteredPlacements.size();
        if (total > visible) 
        {
            // Thumb length is the visible share of the content height, at least 16 px: 24 rows
            // give 500 / 1008 * 500, about 248 px.
            int sbH = Math.max(16, (int)((float) listH / (total * (ROW_H + ROW_GAP)) * listH));
            int maxS = Math.max(1, getMaxScroll());
            // The thumb follows the whole-row scroll, so it moves in steps; maxS is kept at least
            // 1 for the division. At row 6 of 12 it sits 0.5 * 252 = 126 px down.
            int sbY = listY + (int)((float) actualScroll / maxS * (listH - sbH));
            int sbX = contentX + contentW - 3;
            ctx.fill(sbX, listY, sbX + 2, listY + listH, COL_SCROLLBAR_BG);
            ctx.fill(sbX, sbY, sbX + 2, sbY + sbH, COL_SCROLLBAR);
        }
        
        // The message tells an empty list apart from a search that matches nothing.
        if (total == 0) 
        {
            String msg = allPlacements.isEmpty() ? "No schematic placements loaded" : "No matching placements";
            ctx.centeredText(font, Component.literal("§8" + msg), panelX + panelW / 2, listY + listH / 2 - 4, COL_HINT);
        }
        
        // ── Done button ──
        drawScaledButton(ctx, doneBtnX, doneBtnY, doneBtnW, BTN_H, doneHover, Component.literal("Done"), COL_TITLE);
        
        // Called last so the base screen draws the search box, registered in init(), over the
        // custom panel.
        super.extractRenderState(ctx, mx, my, pt);
    }

    /**
     * Field initialisers run at construction, so the first frame measures from then, and a long
     * gap is caught by the dt guard.
     */
    private long lastFrameNanos = System.nanoTime();

    /**
     * Escape goes through closeScreen() too, so it also refreshes, saves and returns to the
     * parent.
     */
    @Override
    public void onClose() { closeScreen(); }
}
