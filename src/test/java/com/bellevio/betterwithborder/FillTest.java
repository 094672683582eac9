/*
 * Checks the fill, which generates and populates every chunk inside a border, a few chunks per
 * tick. Chunks are counted by whether their centre lies inside. The tests also cover one fill per
 * world, progress shown to anyone, cancelling, and pausing then resuming.
 */
package com.bellevio.betterwithborder;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.core.world.chunk.provider.IChunkProvider;

import org.junit.jupiter.api.Test;

class FillTest extends ServerHarness {

    /**
     * Ticks up to 500 times until the text appears, and returns all output seen, so a failing
     * assertion shows it.
     */
    private String tickUntil(String text) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < 500 && out.indexOf(text) < 0; i++) {
            tick(1);
            out.append(output());
        }
        return out.toString();
    }

    @Test
    void fillGeneratesAndPopulatesEveryChunkInside() {
        console("op Steve");
        console("Steve: /wb set 50");
        // With radius 50, chunk centres x·16 + 8 lie in [-50, 50] for x from -3 to 2. That is 6
        // chunks a side, so 36.
        assertTrue(console("Steve: /wb fill").contains("[Steve] Started filling world (36 chunks, 5 chunks/tick)"));
        String out = tickUntil("[Steve] Fill completed for world");
        assertTrue(out.contains("Saved "), out);

        IChunkProvider chunks = server.getDimensionWorld(0).getChunkProvider();
        // Chunks -4 to 4 cover the border plus a ring. Each one whose centre is inside must be
        // loaded and populated; the others are not checked.
        for (int x = -4; x <= 4; x++) {
            for (int z = -4; z <= 4; z++) {
                boolean inside = manager.getBorder("world").insideBorder(x * 16 + 8, z * 16 + 8, false);
                assertTrue(!inside || chunks.isChunkLoaded(x, z) && chunks.provideChunk(x, z).isTerrainPopulated,
                    x + "," + z);
            }
        }
        // A finished fill is no longer listed.
        assertTrue(console("Steve: /wb fillstatus").contains("[Steve] No fill tasks running"));
    }

    @Test
    void aRoundBorderFillsOnlyTheChunksWhoseCentreIsInside() {
        console("/wb set 50 world", "/wb shape round");
        // Centres sit at ±8, ±24 and ±40. Only the four corner chunks, at 40² + 40² = 3200, fall
        // outside the circle of 2500, so 36 − 4 = 32.
        assertEquals(32, manager.startFill("world", 5, null, null).getTotalChunks());
        console("/wb setcorners -50 -50 50 50 DIM-1");
        assertEquals(36, manager.startFill("DIM-1", 5, null, null).getTotalChunks());
    }

    @Test
    void fillNeedsABorderAndRunsOncePerWorld() {
        assertTrue(console("/wb fill 5 world").contains("No border set for world"));
        console("/wb set 50 world", "/wb fill 1 world");
        // One fill per tick is slow enough that the first is still running when the second is
        // refused.
        assertTrue(console("/wb fill 1 world").contains("Fill already running for world"));
    }

    @Test
    void fillStatusShowsProgressToAnyone() {
        console("/wb set 200 world", "/wb fill 10 world");
        tick(2);
        // Radius 200 gives chunks -13 to 12, which is 26 a side, so 676. Progress is shown with
        // one decimal to a player who is not op.
        assertTrue(console("Alex: /wb fillstatus").matches("(?s).*\\[Alex] world: \\d+\\.\\d% \\(\\d+/676 chunks\\).*"));
    }

    @Test
    void cancelStopsTheFill() {
        console("/wb set 200 world", "/wb fill 1 world");
        WorldFillTask task = manager.getFillTask("world");
        assertTrue(console("/wb cancelFill world").contains("Fill cancelled for world"));
        int done = task.getCompletedChunks();
        tick(20);
        // After cancelling, twenty more ticks complete no chunks.
        assertEquals(done, task.getCompletedChunks());
        assertEquals("Cancelled", task.getStatus());
        assertTrue(console("/wb cancelFill world").contains("No fill running for world"));
    }

    @Test
    void aPausedFillWaitsUntilResumed() {
        console("/wb set 200 world", "/wb fill 1 world");
        WorldFillTask task = manager.getFillTask("world");
        task.pause();
        assertEquals("Paused", task.getStatus());
        int done = task.getCompletedChunks();
        tick(20);
        // While paused, ticks do no work; after resume the count grows and the status says Running
        // again.
        assertEquals(done, task.getCompletedChunks());
        task.resume();
        tick(20);
        assertTrue(task.getCompletedChunks() > done);
        assertTrue(task.getStatus().startsWith("Running: "), task.getStatus());
        assertFalse(task.isPaused());
    }
}
