package net.minecraft.client.multiplayer;

/** Stand-in for Minecraft's client connection handler; the stand-in game has no server. */
public class ClientPacketListener {
}
