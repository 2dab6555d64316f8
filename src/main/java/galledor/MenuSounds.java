/*
 * Creates the two UI sound events, click and hover, in the mod's namespace and registers them in
 * the built-in sound registry, so that menu screens can play them through the client sound
 * manager.
 */
package galledor;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.sounds.SoundEvent;

public class MenuSounds {
   public static final SoundEvent CLICK = SoundEvent.createVariableRangeEvent(Identifier.fromNamespaceAndPath("galledor", "click"));
   public static final SoundEvent HOVER = SoundEvent.createVariableRangeEvent(Identifier.fromNamespaceAndPath("galledor", "hover"));

   /**
    * Each key uses the same namespace and path as the identifier inside CLICK or HOVER, so the
    * registered entry matches the event's own location; SchematicClient calls this before anything
    * else at client start.
    */
   public static void register() {
      ResourceKey<SoundEvent> clickKey = ResourceKey.create(Registries.SOUND_EVENT, Identifier.fromNamespaceAndPath("galledor", "click"));
      ResourceKey<SoundEvent> hoverKey = ResourceKey.create(Registries.SOUND_EVENT, Identifier.fromNamespaceAndPath("galledor", "hover"));
      Registry.register(BuiltInRegistries.SOUND_EVENT, clickKey, CLICK);
      Registry.register(BuiltInRegistries.SOUND_EVENT, hoverKey, HOVER);
   }
}
