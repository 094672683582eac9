package com.bellevio.betterwithborder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.entity.player.PlayerServer;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;

/**
 * The mod on the stand-in server, joined as the loader and the mixins join them: onInitialize,
 * onServerStarted after startServer, and onServerTick at the head of every doTick. What the server
 * prints and the mod logs is captured.
 */
abstract class ServerHarness {
    static final File CONFIG = new File("worldborder", "config.json");

    MinecraftServer server;
    WorldBorderManager manager;
    private final ByteArrayOutputStream captured = new ByteArrayOutputStream();
    private final PrintStream out = System.out;
    private final PrintStream err = System.err;

    @BeforeEach
    void startFresh() {
        CONFIG.delete();
        PrintStream capture = new PrintStream(captured, true);
        System.setOut(capture);
        System.setErr(capture);
        start();
    }

    @AfterEach
    void restoreStreams() {
        System.setOut(out);
        System.setErr(err);
    }

    /** Starts the mod and a new server; the config file on disk is loaded. */
    void start() {
        new BetterWithBorderMod().onInitialize();
        manager = BetterWithBorderMod.borderManager;
        server = new MinecraftServer();
        server.startServer();
        manager.onServerStarted(server);
    }

    void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            manager.onServerTick();
            server.doTick();
        }
    }

    /** Runs console lines in one tick and returns all output since the last call. */
    String console(String... lines) {
        for (String line : lines) {
            server.addConsoleLine(line);
        }
        tick(1);
        return output();
    }

    String output() {
        String text = captured.toString();
        captured.reset();
        return text;
    }

    PlayerServer player(String name) {
        for (PlayerServer player : server.playerList.playerEntities) {
            if (player.username.equals(name)) {
                return player;
            }
        }
        throw new AssertionError("no player " + name);
    }
}
