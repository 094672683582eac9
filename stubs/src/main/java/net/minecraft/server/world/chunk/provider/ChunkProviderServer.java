// Stand-in for the server's chunk provider: chunks are created on prepare or provide, populated on
// populate, loaded once created, and counted when saved.
package net.minecraft.server.world.chunk.provider;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.world.chunk.Chunk;
import net.minecraft.core.world.chunk.provider.IChunkProvider;

public class ChunkProviderServer implements IChunkProvider {
    private final int dimension;
    private final Map<Long, Chunk> chunks = new HashMap<>();

    public ChunkProviderServer(int dimension) {
        this.dimension = dimension;
    }

    private static long key(int chunkX, int chunkZ) {
        return ((long) chunkX << 32) | (chunkZ & 0xFFFFFFFFL);
    }

    @Override
    public Chunk prepareChunk(int chunkX, int chunkZ) {
        return chunks.computeIfAbsent(key(chunkX, chunkZ), k -> new Chunk(chunkX, chunkZ));
    }

    @Override
    public Chunk provideChunk(int chunkX, int chunkZ) {
        return prepareChunk(chunkX, chunkZ);
    }

    @Override
    public void populate(IChunkProvider provider, int chunkX, int chunkZ) {
        Chunk chunk = chunks.get(key(chunkX, chunkZ));
        if (chunk != null) {
            chunk.isTerrainPopulated = true;
        }
    }

    @Override
    public boolean isChunkLoaded(int chunkX, int chunkZ) {
        return chunks.containsKey(key(chunkX, chunkZ));
    }

    /**
     * Saves the modified chunks; the progress listener, the game's own type, goes unused here.
     */
    public boolean saveChunks(boolean saveAll, Object progressListener) {
        int saved = 0;
        for (Chunk chunk : chunks.values()) {
            if (chunk.isModified) {
                chunk.isModified = false;
                saved++;
            }
        }
        System.out.println("Saved " + saved + " chunks of dimension " + dimension);
        return true;
    }
}
