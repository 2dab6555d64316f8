package net.fabricmc.fabric.api.networking.v1;

/** Stand-in for Fabric API's packet sender; the stand-in game sends no packets. */
public interface PacketSender {
}
