// Stand-in for the game's command source: the player who typed a command, or null for the console.
package net.minecraft.core.net.command;

import net.minecraft.core.entity.player.Player;

public class CommandSource {
    private final Player sender;
    private final boolean admin;

    public CommandSource(Player sender, boolean admin) {
        this.sender = sender;
        this.admin = admin;
    }

    public Player getSender() {
        return sender;
    }

    public boolean hasAdmin() {
        return admin;
    }
}
