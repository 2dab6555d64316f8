package net.minecraft.client.gui;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.util.ArrayDeque;
import java.util.Deque;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

import org.joml.Matrix3x2fStack;

/**
 * Stand-in for Minecraft's GUI draw list: draws at once with Java2D into an off-screen image, the
 * pose as the transform and the scissor as the clip.
 */
public class GuiGraphicsExtractor {
   private final Graphics2D graphics;
   private final Matrix3x2fStack pose = new Matrix3x2fStack(16);
   private final Deque<Rectangle> scissors = new ArrayDeque<>();

   public GuiGraphicsExtractor(BufferedImage image) {
      this.graphics = image.createGraphics();
      graphics.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
   }

   public Matrix3x2fStack pose() {
      return pose;
   }

   /** Drawing is immediate, so what comes later already lies above what came before. */
   public void nextStratum() {
   }

   public void enableScissor(int x1, int y1, int x2, int y2) {
      scissors.push(new Rectangle(x1, y1, x2 - x1, y2 - y1));
   }

   public void disableScissor() {
      scissors.pop();
   }

   private void prepare(int argb) {
      graphics.setTransform(new AffineTransform());
      graphics.setClip(scissors.peek());
      graphics.setTransform(new AffineTransform(pose.m00, pose.m01, pose.m10, pose.m11, pose.m20, pose.m21));
      graphics.setColor(new Color(argb, true));
   }

   public void fill(int x1, int y1, int x2, int y2, int argb) {
      prepare(argb);
      graphics.fillRect(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1));
   }

   public void centeredText(Font font, Component text, int x, int y, int color) {
      text(font, text, x - font.width(text.getString()) / 2, y, color, true);
   }

   public void text(Font font, String text, int x, int y, int color, boolean shadow) {
      text(font, Component.literal(text), x, y, color, shadow);
   }

   public void text(Font font, Component text, int x, int y, int color, boolean shadow) {
      int[] cursor = {x};
      ((MutableComponent) text).visit(color, (part, partColor) -> {
         String plain = stripFormatting(part);
         graphics.setFont(font.awtFont);
         if (shadow) {
            prepare(0xFF000000 | (partColor & 0xFCFCFC) >> 2);
            graphics.drawString(plain, cursor[0] + 1, y + 8);
         }
         prepare(partColor | 0xFF000000);
         graphics.drawString(plain, cursor[0], y + 7);
         cursor[0] += font.width(plain);
      });
   }

   /** Section-sign colour codes are not drawn. */
   static String stripFormatting(String text) {
      // Section-sign codes are dropped without changing the colour, whereas Minecraft's font
      // applies them as colour and style changes.
      return text.replaceAll("§.", "");
   }
}
