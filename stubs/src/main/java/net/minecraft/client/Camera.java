package net.minecraft.client;

/** Stand-in for Minecraft's camera: the type a frame hands to the block overlay pass. */
public class Camera {
}
