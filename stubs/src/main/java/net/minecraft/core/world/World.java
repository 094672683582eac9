// Stand-in for a game world: flat terrain, solid (block id 1) below GROUND_HEIGHT and air (id 0)
// above, whose chunks come from a server chunk provider.
package net.minecraft.core.world;

import net.minecraft.core.entity.player.Player;
import net.minecraft.core.world.chunk.provider.IChunkProvider;
import net.minecraft.server.world.chunk.provider.ChunkProviderServer;

public class World {
    public static final int GROUND_HEIGHT = 64;

    public static class Dimension {
        public final int id;

        Dimension(int id) {
            this.id = id;
        }
    }

    public final Dimension dimension;
    private final ChunkProviderServer chunkProvider;

    public World(int dimensionId) {
        this.dimension = new Dimension(dimensionId);
        this.chunkProvider = new ChunkProviderServer(dimensionId);
    }

    public IChunkProvider getChunkProvider() {
        return chunkProvider;
    }

    public int getBlockId(int x, int y, int z) {
        return y >= 0 && y < GROUND_HEIGHT ? 1 : 0;
    }

    /**
     * The lowest air block of the column.
     */
    public int getHeightValue(int x, int z) {
        return GROUND_HEIGHT;
    }

    public void playSoundAtEntity(Player player, Player entity, String sound, float volume, float pitch) {
        System.out.println("Sound " + sound + " played at " + entity.username);
    }
}
