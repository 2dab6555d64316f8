package net.minecraft.client.resources.sounds;

import net.minecraft.sounds.SoundEvent;

/** Stand-in for Minecraft's sound instance: an event played at a pitch. */
public record SimpleSoundInstance(SoundEvent event, float pitch) {
   public static SimpleSoundInstance forUI(SoundEvent event, float pitch) {
      return new SimpleSoundInstance(event, pitch);
   }
}
