package fi.dy.masa.malilib.config.options;

/** Stand-in for malilib's number option. */
public class ConfigDouble {
   private final String name;
   private double value;

   public ConfigDouble(String name, double defaultValue) {
      this.name = name;
      this.value = defaultValue;
   }

   public String getName() {
      return name;
   }

   public double getDoubleValue() {
      return value;
   }

   /**
    * Stores any value unclamped and runs no callback, unlike malilib, which clamps to the option's
    * range.
    */
   public void setDoubleValue(double value) {
      this.value = value;
   }
}
