package com.mojang.blaze3d.platform;

/** Stand-in for Minecraft's window: a GLFW window handle and its GUI size (scale 1). */
public record Window(long handle, int width, int height) {
}
