/*
 * Screen for rebinding the three client keys (open menu, cycle schematics, hide) and for resetting
 * them to defaults. Clicking a row starts capture and remembers the old code; the next key press
 * goes through setKeyValue into SchematicConfig and is saved at once. Layout comes from the window
 * size and is recomputed at init and on every frame, and hit-testing in mouseMoved and
 * mouseClicked uses the same row and button geometry as drawing. A damped spring animates each
 * row's and button's hover amount on every frame, which drives scaling and colour blending, and
 * entering a new hover target plays a sound.
 */
package galledor.compat;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;

import org.joml.Matrix3x2fStack;
import org.lwjgl.glfw.GLFW;

import galledor.MenuSounds;
import galledor.SchematicConfig;

public class SettingsKeybindsScreen extends Screen {
   private final Screen parent;
   /**
    * Row waiting for a key press, or -1 when not capturing; it also switches that row's label to
    * the prompt.
    */
   private int waitingForKeyIndex = -1;
   /**
    * Binding at the moment capture began; it is restored only when Escape cancels capture on the
    * Open Menu row.
    */
   private int previousValue = -1;
   /**
    * Indexed by row; the order must match the cases in mouseClicked, setKeyValue and getKeyLabel.
    */
   private static final String[] KEY_LABELS = new String[]{"Open Menu", "Cycle Schematics", "Hide (1.5s+Menu)"};
   private int panelX;
   private int panelW;
   private int panelY;
   private int panelH;
   /**
    * Colours are ARGB, with alpha in the top byte.
    */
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
   private static final int COL_KEY = 0xFF4ADE80;
   private static final int COL_WAITING = 0xFFFACC15;
   private static final int BTN_H = 28;
   private static final int ROW_H = 40;
   private static final int ROW_GAP = 3;
   private static final int PAD = 16;
   private static final int HEADER_H = 32;
   private static final int NUM_KEYBINDS = 3;
   private static final int NUM_BTNS = 2;
   /**
    * Button geometry filled in by computeLayout: index 0 is Reset Defaults and index 1 is Done.
    */
   private final int[] btnX = new int[NUM_BTNS];
   private final int[] btnY = new int[NUM_BTNS];
   private final int[] btnW = new int[NUM_BTNS];
   /**
    * Hover amounts per button rest at 0 or 1, but the spring can overshoot briefly, and the draw
    * helpers clamp them.
    */
   private final float[] btnHover = new float[NUM_BTNS];
   private final float[] rowHover = new float[NUM_KEYBINDS];
   /**
    * Spring velocities paired with rowHover and btnHover.
    */
   private final float[] rowVel = new float[NUM_KEYBINDS];
   private final float[] btnVel = new float[NUM_BTNS];
   private int hoveredBtn = -1;
   private int hoveredRow = -1;
   /**
    * Timestamp of the previous frame, used to derive the frame delta.
    */
   private long lastFrameNanos = System.nanoTime();

   public SettingsKeybindsScreen(Screen parent) {
      super(Component.literal("Settings & Keybinds"));
      this.parent = parent;
   }

   protected void init() {
      this.computeLayout();
   }

   private void computeLayout() {
      // The panel is at most 500 wide with a 15 px margin on each side; for example, a width of
      // 400 gives panelW 370 and panelX 15.
      this.panelW = Math.min(500, this.width - 30);
      this.panelX = (this.width - this.panelW) / 2;
      // Both buttons are 220 wide, or the panel width minus padding if that is smaller, and are
      // centred in the panel.
      int totalBtnW = Math.min(220, this.panelW - PAD * 2);
      this.btnX[0] = this.panelX + (this.panelW - totalBtnW) / 2;
      this.btnW[0] = totalBtnW;
      this.btnY[0] = 0;
      this.btnX[1] = this.panelX + (this.panelW - totalBtnW) / 2;
      this.btnW[1] = totalBtnW;
      this.btnY[1] = 0;
      this.panelH = 264;
      // The fixed height is centred but kept at least 10 px from the top: a height of 240 gives
      // (240-264)/2 = -12, which is raised to 10.
      this.panelY = (this.height - this.panelH) / 2;
      this.panelY = Math.max(10, this.panelY);
      int rowY = this.panelY + HEADER_H + 2;
      // Three 40 px rows with two 3 px gaps take 126 px; with panelY 10, rows start at 44, Reset
      // Defaults sits at 44+126+12 = 182 and Done at 182+28+8 = 218.
      int btnRegionY = rowY + NUM_KEYBINDS * (ROW_H + ROW_GAP) - ROW_GAP + 12;
      this.btnY[0] = btnRegionY;
      this.btnY[1] = btnRegionY + BTN_H + 8;
   }

   /**
    * t is clamped to 0..1, and the result is truncated toward zero.
    */
   private int lerp(int a, int b, float t) {
      return (int)(a + (b - a) * Math.max(0.0F, Math.min(1.0F, t)));
   }

   private int rgb(int r, int g, int b) {
      // Packs an opaque colour; channels are not masked, so each must already be in 0..255.
      return 255 << 24 | r << 16 | g << 8 | b;
   }

   private int clamp(int v, int lo, int hi) {
      return Math.max(lo, Math.min(hi, v));
   }

   private float clampF(float v, float lo, float hi) {
      return Math.max(lo, Math.min(hi, v));
   }

   /**
    * Blends each 8-bit channel separately, alpha included; at t 0.5, alpha 0xB0 and 0x90 give 176
    * + (144-176)*0.5 = 160, which is 0xA0.
    */
   private int lerpColor(int c1, int c2, float t) {
      float ct = Math.max(0.0F, Math.min(1.0F, t));
      int a = lerp(c1 >> 24 & 255, c2 >> 24 & 255, ct);
      int r = lerp(c1 >> 16 & 255, c2 >> 16 & 255, ct);
      int g = lerp(c1 >> 8 & 255, c2 >> 8 & 255, ct);
      int b = lerp(c1 & 255, c2 & 255, ct);
      return a << 24 | r << 16 | g << 8 | b;
   }

   private void drawAnimatedRow(GuiGraphicsExtractor g, int x, int y, int w, int h, float hover) {
      float p = Math.max(0.0F, Math.min(1.0F, hover));
      float sx = 1.0F + p * 0.005F;
      // Rows grow up to 4% in height but only 0.5% in width.
      float sy = 1.0F + p * 0.04F;
      Matrix3x2fStack ms = g.pose();
      ms.pushMatrix();
      // Translating to the centre, scaling and translating back makes the scaling happen around
      // the row's centre rather than the screen origin.
      ms.translate(x + w / 2.0F, y + h / 2.0F);
      ms.scale(sx, sy);
      ms.translate(-(x + w / 2.0F), -(y + h / 2.0F));
      int bgA = lerpColor(COL_ROW, 0x9035354A, p);
      int topA = lerpColor(COL_ROW_TOP, 0x60FFFFFF, p);
      int leftA = lerpColor(COL_ROW_BORDER, 0x80FFFFFF, p);
      int rightA = lerpColor(COL_ROW_BORDER, 0x40FFFFFF, p);
      g.fill(x, y, x + w, y + h, bgA);
      g.fill(x, y, x + w, y + 1, topA);
      g.fill(x, y + h - 1, x + w, y + h, COL_ROW_BOTTOM);
      g.fill(x, y, x + 1, y + h, leftA);
      g.fill(x + w - 1, y, x + w, y + h, rightA);
      // The left accent bar appears only above 5% hover, with alpha up to 80 of 255.
      if (p > 0.05F) {
         int accentA = (int)(80.0F * p);
         g.fill(x, y + 2, x + 2, y + h - 2, accentA << 24 | 0x5090d0);
      }

      ms.popMatrix();
   }

   private void drawScaledButton(GuiGraphicsExtractor ctx, int x, int y, int w, int h, float hover, Component label, int textColor) {
      float p = Math.max(0.0F, Math.min(1.0F, hover));
      // Buttons grow up to 6% evenly about their centre.
      float scale = 1.0F + p * 0.06F;
      Matrix3x2fStack ms = ctx.pose();
      ms.pushMatrix();
      ms.translate(x + w / 2.0F, y + h / 2.0F);
      ms.scale(scale, scale);
      ms.translate(-(x + w / 2.0F), -(y + h / 2.0F));
      int baseR = this.lerp(26, 58, p);
      int baseG = this.lerp(40, 110, p);
      int baseB = this.lerp(64, 160, p);
      int topR = this.lerp(34, 72, p);
      int topG = this.lerp(50, 122, p);
      int topB = this.lerp(80, 184, p);
      int botR = this.lerp(18, 30, p);
      int botG = this.lerp(30, 56, p);
      int botB = this.lerp(52, 88, p);
      ctx.fill(x, y, x + w, y + 1, this.rgb(topR, topG, topB));
      ctx.fill(x, y + 1, x + w, y + h - 1, this.rgb(baseR, baseG, baseB));
      ctx.fill(x, y + h - 1, x + w, y + h, this.rgb(botR, botG, botB));
      ctx.fill(x, y, x + 1, y + h, 0x20FFFFFF);
      ctx.fill(x + w - 1, y, x + w, y + h, 0x10000000);
      int glowAlpha = (int)(50.0F * p);
      // At p below 0.04, int(50*p) is at most 1, so no glow is drawn.
      if (glowAlpha > 1) {
         ctx.fill(x, y - 1, x + w, y, glowAlpha << 24 | 0x4a90d0);
         ctx.fill(x, y + h, x + w, y + h + 1, glowAlpha << 24 | 0x4a90d0);
      }

      // (h-8)/2 centres text about 8 px tall: (28-8)/2 = 10.
      ctx.centeredText(this.font, label, x + w / 2, y + (h - 8) / 2, textColor);
      ms.popMatrix();
   }

   /**
    * Hover targets are recomputed from scratch on each move.
    */
   public void mouseMoved(double mouseX, double mouseY) {
      int prevBtn = this.hoveredBtn;
      int prevRow = this.hoveredRow;
      this.hoveredBtn = -1;
      this.hoveredRow = -1;

      for (int i = 0; i < NUM_BTNS; i++) {
         if (mouseX >= this.btnX[i] && mouseX <= this.btnX[i] + this.btnW[i] && mouseY >= this.btnY[i] && mouseY <= this.btnY[i] + BTN_H) {
            this.hoveredBtn = i;
         }
      }

      int rowStartX = this.panelX + PAD;
      int rowW = this.panelW - PAD * 2;
      int rowY = this.panelY + HEADER_H + 2;

      for (int i = 0; i < NUM_KEYBINDS; i++) {
         int y = rowY + i * (ROW_H + ROW_GAP);
         if (mouseX >= rowStartX && mouseX <= rowStartX + rowW && mouseY >= y && mouseY <= y + ROW_H) {
            this.hoveredRow = i;
         }
      }

      // The sound plays only when a new row or button is entered, not while moving inside one or
      // leaving to empty space.
      boolean newHover = this.hoveredBtn != prevBtn && this.hoveredBtn >= 0 || this.hoveredRow != prevRow && this.hoveredRow >= 0;
      if (newHover) {
         this.playHover();
      }

      super.mouseMoved(mouseX, mouseY);
   }

   /**
    * Rows are tested before buttons; a hit on a row starts capture and uses up the click.
    */
   public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
      double mx = event.x();
      double my = event.y();
      int rowStartX = this.panelX + PAD;
      int rowW = this.panelW - PAD * 2;
      int rowY = this.panelY + HEADER_H + 2;

      for (int i = 0; i < NUM_KEYBINDS; i++) {
         int y = rowY + i * (ROW_H + ROW_GAP);
         if (mx >= rowStartX && mx <= rowStartX + rowW && my >= y && my <= y + ROW_H) {
            this.playClick();
            switch (i) {
               case 0:
                  this.waitingForKeyIndex = 0;
                  this.previousValue = SchematicConfig.keyOpenMenu;
                  break;
               case 1:
                  this.waitingForKeyIndex = 1;
                  this.previousValue = SchematicConfig.keySchematicCycle;
                  break;
               case 2:
                  this.waitingForKeyIndex = 2;
                  this.previousValue = SchematicConfig.keyHide;
            }

            return true;
         }
      }

      // Reset Defaults sets F8 for the menu, leaves cycle unbound (-1) and sets Backspace for
      // hide, saves, and cancels any pending capture.
      if (mx >= this.btnX[0] && mx <= this.btnX[0] + this.btnW[0] && my >= this.btnY[0] && my <= this.btnY[0] + BTN_H) {
         this.playClick();
         SchematicConfig.keyOpenMenu = GLFW.GLFW_KEY_F8;
         SchematicConfig.keySchematicCycle = -1;
         SchematicConfig.keyHide = GLFW.GLFW_KEY_BACKSPACE;
         SchematicConfig.save();
         this.waitingForKeyIndex = -1;
         return true;
      } else if (mx >= this.btnX[1] && mx <= this.btnX[1] + this.btnW[1] && my >= this.btnY[1] && my <= this.btnY[1] + BTN_H) {
         this.playClick();
         SchematicConfig.save();
         if (this.minecraft != null) {
            this.minecraft.gui.setScreen(this.parent);
         }

         return true;
      } else {
         return super.mouseClicked(event, doubleClick);
      }
   }

   public boolean keyPressed(KeyEvent event) {
      // While capturing, every key press is taken by this screen, so Escape does not close it.
      if (this.waitingForKeyIndex >= 0) {
         // Escape unbinds the cycle or hide row (-1), but on the Open Menu row it restores the
         // earlier code, so the menu key cannot be cleared this way.
         if (event.key() == GLFW.GLFW_KEY_ESCAPE && this.waitingForKeyIndex != 0) {
            this.setKeyValue(this.waitingForKeyIndex, -1);
         } else if (event.key() == GLFW.GLFW_KEY_ESCAPE) {
            this.setKeyValue(this.waitingForKeyIndex, this.previousValue);
         } else {
            this.setKeyValue(this.waitingForKeyIndex, event.key());
         }

         this.waitingForKeyIndex = -1;
         return true;
      } else {
         return super.keyPressed(event);
      }
   }

   /**
    * Every change is saved at once; an index outside 0..2 changes nothing but still saves.
    */
   private void setKeyValue(int index, int value) {
      switch (index) {
         case 0:
            SchematicConfig.keyOpenMenu = value;
            break;
         case 1:
            SchematicConfig.keySchematicCycle = value;
            break;
         case 2:
            SchematicConfig.keyHide = value;
      }

      SchematicConfig.save();
   }

   private void playClick() {
      if (this.minecraft != null) {
         this.minecraft.getSoundManager().play(SimpleSoundInstance.forUI(MenuSounds.CLICK, 1.0F));
      }
   }

   private void playHover() {
      if (this.minecraft != null) {
         this.minecraft.getSoundManager().play(SimpleSoundInstance.forUI(MenuSounds.HOVER, 1.0F));
      }
   }

   private Component getKeyLabel(int index) {
      // index must be 0..2, matching the three entries of KEY_LABELS.
      int keyCode = switch(index) {
         case 0 -> SchematicConfig.keyOpenMenu;
         case 1 -> SchematicConfig.keySchematicCycle;
         case 2 -> SchematicConfig.keyHide;
         default -> 0;
      };
      String keyName = this.waitingForKeyIndex == index ? "Press a key..." : SchematicConfig.keyName(keyCode);
      int keyColor = this.waitingForKeyIndex == index ? COL_WAITING : COL_KEY;
      return Component.literal(KEY_LABELS[index] + ":  ").append(Component.literal(keyName).withStyle(st -> st.withColor(keyColor)));
   }

   public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float deltaTicks) {
      long now = System.nanoTime();
      // Frame delta in seconds; a value of zero or less, or above 0.1 s, falls back to 0.033.
      float dt = (now - this.lastFrameNanos) / 1.0E9F;
      this.lastFrameNanos = now;
      if (dt <= 0.0F || dt > 0.1F) {
         dt = 0.033F;
      }

      float decay = 1.0F - (float)Math.pow(0.001, dt);

      for (int i = 0; i < NUM_BTNS; i++) {
         float target = i == this.hoveredBtn ? 1.0F : 0.0F;
         // The spring step is not scaled by dt: velocity gains 25% of the gap to the target and
         // then keeps 55%, so from rest toward 1 the first frame moves hover to 0.25*0.55 =
         // 0.1375.
         this.btnVel[i] += (target - this.btnHover[i]) * 0.25F;
         this.btnVel[i] *= 0.55F;
         this.btnHover[i] += this.btnVel[i];
         // Once both the error and the velocity are under 0.001, the value snaps to exactly 0 or 1
         // and stops moving.
         if (Math.abs(this.btnHover[i] - target) < 0.001F && Math.abs(this.btnVel[i]) < 0.001F) {
            this.btnHover[i] = target;
            this.btnVel[i] = 0.0F;
         }
      }

      for (int i = 0; i < NUM_KEYBINDS; i++) {
         float target = i == this.hoveredRow ? 1.0F : 0.0F;
         this.rowVel[i] += (target - this.rowHover[i]) * 0.25F;
         this.rowVel[i] *= 0.55F;
         this.rowHover[i] += this.rowVel[i];
         if (Math.abs(this.rowHover[i] - target) < 0.001F && Math.abs(this.rowVel[i]) < 0.001F) {
            this.rowHover[i] = target;
            this.rowVel[i] = 0.0F;
         }
      }

      // Layout is recomputed from the current width and height before any geometry is drawn on
      // this frame.
      this.computeLayout();
      g.fill(this.panelX - 1, this.panelY - 1, this.panelX + this.panelW + 1, this.panelY + this.panelH + 1, COL_PANEL_BORDER);
      g.fill(this.panelX, this.panelY, this.panelX + this.panelW, this.panelY + this.panelH, COL_PANEL);
      g.fill(this.panelX, this.panelY, this.panelX + this.panelW, this.panelY + 1, COL_PANEL_TOP);
      g.nextStratum();
      g.centeredText(this.font, Component.literal("Settings & Keybinds"), this.panelX + this.panelW / 2, this.panelY + 10, COL_TITLE);
      int rowStartX = this.panelX + PAD;
      int rowW = this.panelW - PAD * 2;
      int rowY = this.panelY + HEADER_H + 2;
      g.fill(this.panelX + 4, this.panelY + HEADER_H, this.panelX + this.panelW - 4, this.panelY + HEADER_H + 1, 0x20FFFFFF);

      for (int i = 0; i < NUM_KEYBINDS; i++) {
         int y = rowY + i * (ROW_H + ROW_GAP);
         this.drawAnimatedRow(g, rowStartX, y, rowW, ROW_H, this.rowHover[i]);
         // Text is drawn after drawAnimatedRow pops its transform, so labels do not scale with the
         // row.
         g.text(this.font, this.getKeyLabel(i), rowStartX + 12, y + 16, COL_TITLE, true);
      }

      this.drawScaledButton(g, this.btnX[0], this.btnY[0], this.btnW[0], BTN_H, this.btnHover[0], Component.literal("Reset Defaults"), 0xFFE8E8F0);
      this.drawScaledButton(g, this.btnX[1], this.btnY[1], this.btnW[1], BTN_H, this.btnHover[1], Component.literal("Done"), 0xFFE8E8F0);
      // The hint sits 6 px below the Done button.
      int hintY = this.btnY[1] + BTN_H + 6;
      g.centeredText(this.font, Component.literal("Hold Hide + Menu key 1.5s to disable"), this.panelX + this.panelW / 2, hintY, COL_HINT);
      super.extractRenderState(g, mouseX, mouseY, deltaTicks);
   }

   /**
    * Escape without a pending capture reaches here through the base keyPressed and returns to the
    * parent; each binding change has already been saved.
    */
   public void onClose() {
      if (this.minecraft != null) {
         this.minecraft.gui.setScreen(this.parent);
      }
   }
}
