package com.mojang.brigadier.suggestion;

/** Stand-in for Brigadier's suggestion: a text that would replace the input from start on. */
public record Suggestion(int start, String text) {
   public String getText() {
      return text;
   }
}
