package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.UnaryOperator;

/** Stand-in for Minecraft's mutable text component: own text and style, then appended parts. */
public class MutableComponent implements Component {
   private final String text;
   private final List<Component> siblings = new ArrayList<>();
   private Style style = Style.EMPTY;

   MutableComponent(String text) {
      this.text = text;
   }

   public MutableComponent append(Component sibling) {
      siblings.add(sibling);
      return this;
   }

   public MutableComponent withStyle(UnaryOperator<Style> change) {
      style = change.apply(style);
      return this;
   }

   @Override
   public String getString() {
      StringBuilder result = new StringBuilder(text);
      siblings.forEach(s -> result.append(s.getString()));
      return result.toString();
   }

   /** Each piece of text with its colour, the parent's where a part sets none. */
   public void visit(Integer parentColor, BiConsumer<String, Integer> visitor) {
      Integer color = style.color() != null ? style.color() : parentColor;
      visitor.accept(text, color);
      for (Component sibling : siblings) {
         if (sibling instanceof MutableComponent m) m.visit(color, visitor);
         else visitor.accept(sibling.getString(), color);
      }
   }
}
