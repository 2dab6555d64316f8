package net.minecraft.sounds;

import net.minecraft.resources.Identifier;

/** Stand-in for Minecraft's sound event. */
public record SoundEvent(Identifier location) {
   /**
    * Holds no fixed range, which the game's event carries.
    */
   public static SoundEvent createVariableRangeEvent(Identifier location) {
      return new SoundEvent(location);
   }
}
