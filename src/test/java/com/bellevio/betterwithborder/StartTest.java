/*
 * Starts the server in a separate JVM through the loader's launch class, on the test's own
 * classpath. It writes console lines to the process's input and reads its merged output line by
 * line until each expected text appears. It checks the start-up logs, a player pushed back by a
 * border, a single Dynmap listener registration with its marker, and a clean stop with exit status
 * 0.
 */
package com.bellevio.betterwithborder;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Writer;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * The mod started as users start it: by the loader stand-in, with its mixins applied by Mixin.
 */
class StartTest {
    /**
     * Every line read so far, used both in failure messages and for the checks made after the
     * fact.
     */
    private final StringBuilder seen = new StringBuilder();
    private BufferedReader out;
    private Writer in;

    private void send(String line) throws IOException {
        in.write(line + "\n");
        in.flush();
    }

    /**
     * Reads only lines not yet seen and stops at the first that matches. If the output ends first,
     * the test fails with all of it; the timeout bounds a hang in readLine.
     */
    private void await(String text) throws IOException {
        for (String line; (line = out.readLine()) != null; ) {
            seen.append(line).append('\n');
            if (line.contains(text)) {
                return;
            }
        }
        fail("no '" + text + "' in:\n" + seen);
    }

    @Test
    @Timeout(60)
    void theLoaderStartsTheModWithTheServer() throws Exception {
        File dir = Files.createTempDirectory("server").toFile();
        // Uses the same java binary and classpath as the tests, in a new temporary directory. That
        // way its config is written there, not in the working directory ServerHarness uses.
        Process server = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
            "-cp", System.getProperty("java.class.path"), "net.fabricmc.loader.launch.ServerLauncher")
            .directory(dir).redirectErrorStream(true).start();
        out = new BufferedReader(new InputStreamReader(server.getInputStream(), StandardCharsets.UTF_8));
        in = new OutputStreamWriter(server.getOutputStream(), StandardCharsets.UTF_8);

        await("Server started");
        assertTrue(seen.indexOf("Better With Border initialized!") >= 0, seen.toString());
        assertTrue(seen.indexOf("WorldBorder commands registered!") >= 0, seen.toString());
        assertTrue(seen.indexOf("WorldBorder manager started") >= 0, seen.toString());
        send("/wb set 50 world");
        send("move Steve 80 64 0");
        // Radius 50 less knockback 3 moves Steve from 80 to 47.
        await("Steve teleported to 47.0, 64.0, 0.0");
        // await only looks past the lines already read, so the registration line must come after
        // the teleport.
        await("Dynmap integration listener registered");
        send("stop");
        await("Server stopped");
        assertEquals(0, server.waitFor());
        assertTrue(seen.indexOf("created AreaMarker worldborder_world") >= 0, seen.toString());
        // Splitting with limit -1 gives one more piece than there are matches, so this asserts
        // exactly one registration.
        assertEquals(1, seen.toString().split("Dynmap integration listener registered", -1).length - 1);
    }
}
