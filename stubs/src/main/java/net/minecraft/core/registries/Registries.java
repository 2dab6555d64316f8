package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.sounds.SoundEvent;

/** Stand-in for Minecraft's registry keys. */
public final class Registries {
   public static final ResourceKey<Registry<SoundEvent>> SOUND_EVENT = ResourceKey.createRegistryKey(Identifier.fromNamespaceAndPath("minecraft", "sound_event"));

   private Registries() {
   }
}
