// Stand-in for the game's chunk provider type.
package net.minecraft.core.world.chunk.provider;

import net.minecraft.core.world.chunk.Chunk;

public interface IChunkProvider {
    /** Generates the chunk if it does not exist yet. */
    Chunk prepareChunk(int chunkX, int chunkZ);

    Chunk provideChunk(int chunkX, int chunkZ);

    void populate(IChunkProvider provider, int chunkX, int chunkZ);

    boolean isChunkLoaded(int chunkX, int chunkZ);
}
