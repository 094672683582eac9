// Stand-in for the game's player entity: a name, a world and a position.
package net.minecraft.core.entity.player;

import net.minecraft.core.world.World;

public class Player {
    public String username;
    public World world;
    public double x;
    public double y;
    public double z;
    public float yRot;
    public float xRot;

    public Player(String username, World world, double x, double y, double z) {
        this.username = username;
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /**
     * A teleport: the new position shows in the server's output.
     */
    public void absMoveTo(double x, double y, double z, float yRot, float xRot) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.yRot = yRot;
        this.xRot = xRot;
        System.out.println(username + " teleported to " + x + ", " + y + ", " + z);
    }
}
