package net.minecraft.world.level.block.entity;

/** Stand-in for Minecraft's immutable sign side text. */
public final class SignText {
   /**
    * One message here, where the game's sign side holds four lines and a colour.
    */
   private final String message;
   private final boolean glowing;

   public SignText(String message, boolean glowing) {
      this.message = message;
      this.glowing = glowing;
   }

   public boolean hasGlowingText() {
      return glowing;
   }

   public SignText setHasGlowingText(boolean glowing) {
      return glowing == this.glowing ? this : new SignText(message, glowing);
   }

   @Override
   public String toString() {
      return "\"" + message + "\"" + (glowing ? " glowing" : "");
   }
}
