package fi.dy.masa.malilib.config.options;

/** Stand-in for malilib's on/off option. */
public class ConfigBoolean {
   private final String name;
   private boolean value;

   public ConfigBoolean(String name, boolean defaultValue) {
      this.name = name;
      this.value = defaultValue;
   }

   public String getName() {
      return name;
   }

   public boolean getBooleanValue() {
      return value;
   }

   /**
    * Only stores the value; malilib's option also runs its change callback.
    */
   public void setBooleanValue(boolean value) {
      this.value = value;
   }
}
