// Stand-in for the game's connected player: what the server sends the player is printed with the
// player's name.
package net.minecraft.server.entity.player;

import net.minecraft.core.entity.player.Player;
import net.minecraft.core.world.World;

public class PlayerServer extends Player {
    public PlayerServer(String username, World world, double x, double y, double z) {
        super(username, world, x, y, z);
    }

    public void sendMessage(String message) {
        System.out.println("[" + username + "] " + message);
    }
}
