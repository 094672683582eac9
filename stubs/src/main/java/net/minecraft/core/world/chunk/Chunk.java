// Stand-in for a chunk of a world: 16 by 16 columns, generated, then populated.
package net.minecraft.core.world.chunk;

public class Chunk {
    public final int xPosition;
    public final int zPosition;
    public boolean isTerrainPopulated;
    /** A new chunk is not saved yet. */
    public boolean isModified = true;

    public Chunk(int xPosition, int zPosition) {
        this.xPosition = xPosition;
        this.zPosition = zPosition;
    }
}
