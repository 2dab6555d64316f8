/*
 * Collects and case-insensitively sorts suggestions, keeping duplicates that Brigadier merges
 * through a set.
 */
package com.mojang.brigadier.suggestion;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CompletableFuture;

/** Stand-in for Brigadier's suggestions builder. */
public class SuggestionsBuilder {
   private final String input;
   private final int start;
   private final List<Suggestion> result = new ArrayList<>();

   public SuggestionsBuilder(String input, int start) {
      this.input = input;
      this.start = start;
   }

   public SuggestionsBuilder suggest(String text) {
      // Brigadier drops a suggestion that is already what stands in the input.
      if (!text.equals(input.substring(start))) result.add(new Suggestion(start, text));
      return this;
   }

   public CompletableFuture<Suggestions> buildFuture() {
      List<Suggestion> sorted = new ArrayList<>(result);
      sorted.sort(Comparator.comparing(Suggestion::getText, String.CASE_INSENSITIVE_ORDER));
      return CompletableFuture.completedFuture(new Suggestions(sorted));
   }
}
