package com.mojang.brigadier.suggestion;

import java.util.List;

/** Stand-in for Brigadier's suggestion list. */
public record Suggestions(List<Suggestion> list) {
   public List<Suggestion> getList() {
      return list;
   }
}
