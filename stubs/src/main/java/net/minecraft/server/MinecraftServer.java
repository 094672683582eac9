// Stand-in for the game's dedicated server: an overworld and a nether, a command manager, and 20
// ticks a second, each of which first runs the console lines that have arrived on standard input:
//   /<command>              run as the console, an admin
//   <player>: /<command>    run as that player, who joins the overworld at spawn on first mention
//   op <player>             make a player an admin
//   move <player> <x> <y> <z>   the player walks there
//   stop, or end of input   save the worlds and stop
package net.minecraft.server;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.minecraft.core.net.command.CommandManager;
import net.minecraft.core.net.command.CommandSource;
import net.minecraft.core.world.World;
import net.minecraft.server.entity.player.PlayerServer;
import net.minecraft.server.world.chunk.provider.ChunkProviderServer;

public class MinecraftServer {
    public static class PlayerList {
        public final List<PlayerServer> playerEntities = new ArrayList<>();
    }

    public final PlayerList playerList = new PlayerList();
    private final Map<Integer, World> worlds = new LinkedHashMap<>();
    private final Set<String> admins = new HashSet<>();
    private final Queue<String> consoleLines = new ConcurrentLinkedQueue<>();
    private CommandManager commandManager;
    private boolean running = true;

    public static void main(String[] args) throws InterruptedException {
        MinecraftServer server = new MinecraftServer();
        Thread console = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
                for (String line; (line = in.readLine()) != null; ) {
                    server.addConsoleLine(line);
                }
            } catch (IOException ignored) {
            }
            server.addConsoleLine("stop");
        }, "Console");
        console.setDaemon(true);
        console.start();

        if (!server.startServer()) {
            return;
        }
        System.out.println("Server started");
        while (server.running) {
            server.doTick();
            Thread.sleep(50);
        }
        for (World world : server.worlds.values()) {
            ((ChunkProviderServer) world.getChunkProvider()).saveChunks(true, null);
        }
        System.out.println("Server stopped");
    }

    public boolean startServer() {
        worlds.put(0, new World(0));
        worlds.put(-1, new World(-1));
        commandManager = new CommandManager();
        commandManager.init();
        return true;
    }

    public World getDimensionWorld(int dimension) {
        return worlds.get(dimension);
    }

    public void addConsoleLine(String line) {
        consoleLines.add(line.trim());
    }

    public void doTick() {
        for (String line; running && (line = consoleLines.poll()) != null; ) {
            runConsoleLine(line);
        }
    }

    private void runConsoleLine(String line) {
        String[] words = line.split(" +");
        int playerEnd = line.indexOf(": /");
        if (line.equals("stop")) {
            running = false;
        } else if (line.startsWith("/")) {
            runCommand(null, line.substring(1));
        } else if (playerEnd > 0) {
            runCommand(player(line.substring(0, playerEnd)), line.substring(playerEnd + 3));
        } else if (words[0].equals("op") && words.length == 2) {
            admins.add(words[1]);
            System.out.println(words[1] + " is now an admin");
        } else if (words[0].equals("move") && words.length == 5) {
            PlayerServer player = player(words[1]);
            player.x = Double.parseDouble(words[2]);
            player.y = Double.parseDouble(words[3]);
            player.z = Double.parseDouble(words[4]);
        } else if (!line.isEmpty()) {
            System.out.println("Unknown console line: " + line);
        }
    }

    private PlayerServer player(String name) {
        for (PlayerServer player : playerList.playerEntities) {
            if (player.username.equals(name)) {
                return player;
            }
        }
        PlayerServer player = new PlayerServer(name, worlds.get(0), 0.5, World.GROUND_HEIGHT, 0.5);
        playerList.playerEntities.add(player);
        System.out.println(name + " joined the game");
        return player;
    }

    private void runCommand(PlayerServer player, String command) {
        try {
            commandManager.execute(command, new CommandSource(player, player == null || admins.contains(player.username)));
        } catch (CommandSyntaxException e) {
            if (player == null) {
                System.out.println(e.getMessage());
            } else {
                player.sendMessage(e.getMessage());
            }
        }
    }
}
