package net.minecraft.client.gui;

import java.awt.FontMetrics;
import java.awt.image.BufferedImage;

/** Stand-in for Minecraft's font: a 9 px line of a Java2D sans-serif font. */
public class Font {
   final java.awt.Font awtFont = new java.awt.Font(java.awt.Font.SANS_SERIF, java.awt.Font.PLAIN, 9);
   private final FontMetrics metrics = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB).createGraphics().getFontMetrics(awtFont);

   public int width(String text) {
      return metrics.stringWidth(GuiGraphicsExtractor.stripFormatting(text));
   }
}
