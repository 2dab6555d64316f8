package net.minecraft.client.renderer.state.level;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for Minecraft's weather render state: the columns rain and snow fall in. */
public class WeatherRenderState {
   public final List<Column> rainColumns = new ArrayList<>();
   public final List<Column> snowColumns = new ArrayList<>();
   public float intensity;

   public record Column(int x, int z) {
   }
}
