package net.caffeinemc.mods.sodium.client.world.cloned;

/** Stand-in for Sodium's rebuild context: the section being meshed, in section coordinates. */
public record ChunkRenderContext(int originX, int originY, int originZ) {
}
