package net.minecraft.client.renderer;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.state.level.WeatherRenderState;
import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.Vec3;

/** Stand-in for Minecraft's weather renderer: rain or snow in the open-sky columns near the camera. */
public class WeatherEffectRenderer {
   private static final int RADIUS = 5;

   public void extractRenderState(ClientLevel level, float partialTicks, Vec3 cameraPos, WeatherRenderState state) {
      state.rainColumns.clear();
      state.snowColumns.clear();
      // In this stub the intensity is all or nothing, unlike Minecraft, which fades it with the
      // level's rain level.
      state.intensity = level.weather.equals("clear") ? 0.0F : 1.0F;
      if (state.intensity == 0.0F) return;
      int cx = (int) Math.floor(cameraPos.x), cy = (int) Math.floor(cameraPos.y), cz = (int) Math.floor(cameraPos.z);
      for (int x = cx - RADIUS; x <= cx + RADIUS; x++) {
         for (int z = cz - RADIUS; z <= cz + RADIUS; z++) {
            if (!isOpenSky(level, x, cy, z)) continue;
            (level.weather.equals("snow") ? state.snowColumns : state.rainColumns).add(new WeatherRenderState.Column(x, z));
         }
      }
   }

   private static boolean isOpenSky(ClientLevel level, int x, int y, int z) {
      for (int top = y + 1; top <= ClientLevel.MAX_Y; top++) {
         if (level.getBlockState(new BlockPos(x, top, z)).getLightDampening() > 0) return false;
      }
      return true;
   }
}
