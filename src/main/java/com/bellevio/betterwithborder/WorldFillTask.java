package com.bellevio.betterwithborder;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import net.minecraft.core.world.World;
import net.minecraft.core.world.chunk.Chunk;
import net.minecraft.core.world.chunk.provider.IChunkProvider;
import net.minecraft.server.world.chunk.provider.ChunkProviderServer;

/**
 * Task that pre-generates all chunks inside the world border.
 * 
 * Uses a spiral pattern from center outward.
 * 
 * Key points:
 * - To populate a chunk, its +X, +Z, and +X+Z neighbors must be generated and loaded
 * - Those neighbors are tracked as dependencies until the chunk is populated
 * - Border chunks missed by the spiral are retried until all are populated
 */
public class WorldFillTask {

    private final World world;
    private final String worldName;
    private final BorderData border;
    private final int chunksPerTick;
    private final Runnable onComplete;
    private final Runnable onProgress;
    
    // Spiral pattern state
    private int spiralX, spiralZ;
    private int spiralLeg = 0;
    private int spiralLength = 1;
    private int spiralStep = 0;
    private boolean spiralSecondHalf = false;
    
    // Chunk sets
    private final Set<Long> borderChunks = new HashSet<>();      // All border chunks
    private final Set<Long> allTargetChunks = new HashSet<>();   // Border + 1-ring padding
    /**
     * This can hold neighbors outside allTargetChunks, since ensureChunkGenerated records any
     * chunk it prepares.
     */
    private final Set<Long> generatedChunks = new HashSet<>();   // State >= GENERATED
    /**
     * Holds border chunks only, and each key is counted once in completedChunks.
     */
    private final Set<Long> populatedChunks = new HashSet<>();   // State >= POPULATED (fully done)
    
    // Unload prevention: chunks that must stay loaded until their dependent chunk is populated
    private static class UnloadDependency {
        final int neededX, neededZ;  // chunk that must stay loaded
        final int forX, forZ;        // chunk we're waiting to populate
        
        UnloadDependency(int neededX, int neededZ, int forX, int forZ) {
            this.neededX = neededX;
            this.neededZ = neededZ;
            this.forX = forX;
            this.forZ = forZ;
        }
        
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof UnloadDependency)) return false;
            UnloadDependency that = (UnloadDependency) o;
            return neededX == that.neededX && neededZ == that.neededZ && 
                   forX == that.forX && forZ == that.forZ;
        }
        
        @Override
        public int hashCode() {
            // Mixes all four fields that equals compares, so equal dependencies always hash alike.
            return 31 * (31 * (31 * neededX + neededZ) + forX) + forZ;
        }
    }
    /**
     * The same neighbor can appear in up to three dependencies, one for each chunk that needs it.
     */
    private final Set<UnloadDependency> preventUnload = new HashSet<>();
    
    // Stats
    private int totalBorderChunks;
    private int completedChunks = 0;
    private int skippedChunks = 0;
    
    // State
    private boolean running = false;
    private boolean cancelled = false;
    private boolean paused = false;
    private boolean pausedForMemory = false;
    private boolean spiralComplete = false;  // True when spiral finished, now retrying remaining
    
    // For retry phase - iterator over unpopulated border chunks
    private Iterator<Long> remainingChunksIterator = null;
    
    // Memory thresholds (default 500MB minimum, 800MB to resume)
    private static final int MIN_MEMORY_MB = 500;
    private static final int RESUME_MEMORY_MB = 800;
    
    private static final int MAX_LOADED_CHUNKS = 1024;
    
    // For periodic saves (every 30 seconds)
    private long lastSaveTime = 0;
    private long lastMemorySaveTime = 0;
    private static final long SAVE_INTERVAL_MS = 30000;  // 30 seconds
    private static final long MEMORY_SAVE_COOLDOWN_MS = 10000;  // 10 seconds between memory-triggered saves
    
    // Spiral bounds
    private int centerChunkX, centerChunkZ;
    private int maxRadius;
    
    public WorldFillTask(World world, String worldName, BorderData border, int chunksPerTick,
                         Runnable onComplete, Runnable onProgress) {
        this.world = world;
        this.worldName = worldName;
        this.border = border;
        // The per-tick budget is clamped to 1..50. For example, 0 becomes 1 and 200 becomes 50.
        this.chunksPerTick = Math.max(1, Math.min(chunksPerTick, 50));
        this.onComplete = onComplete;
        this.onProgress = onProgress;
        
        initializeChunkSets();
        initializeSpiral();
    }
    
    private static long chunkKey(int x, int z) {
        // x fills the high 32 bits and z the low 32; the mask stops a negative z from
        // sign-extending over x. For example, (1, -1) packs to 0x00000001FFFFFFFF.
        return ((long) x << 32) | ((long) z & 0xFFFFFFFFL);
    }
    
    /**
     * The arithmetic shift restores x's sign, and the int cast in keyZ keeps only the low 32 bits,
     * so (1, -1) round-trips exactly.
     */
    private static int keyX(long key) { return (int)(key >> 32); }
    private static int keyZ(long key) { return (int)key; }
    
    private void initializeChunkSets() {
        // Floor on the minimum and ceil on the maximum cover chunks only partly inside. For
        // example, minX -100 gives chunk -7 and maxX 100 gives chunk 7. Chunks whose centre lies
        // outside are filtered out below.
        int minChunkX = (int) Math.floor(border.getMinX() / 16.0);
        int maxChunkX = (int) Math.ceil(border.getMaxX() / 16.0);
        int minChunkZ = (int) Math.floor(border.getMinZ() / 16.0);
        int maxChunkZ = (int) Math.ceil(border.getMaxZ() / 16.0);
        
        // A shape set on this border overrides the global round/square setting.
        boolean isRound = border.getShape() != null ? border.getShape() : BetterWithBorderMod.borderManager.isShapeRound();
        
        centerChunkX = (int) Math.floor(border.getCenterX() / 16.0);
        centerChunkZ = (int) Math.floor(border.getCenterZ() / 16.0);
        
        // Find all border chunks (chunk center inside border)
        Set<Long> paddingChunks = new HashSet<>();
        
        for (int x = minChunkX; x <= maxChunkX; x++) {
            for (int z = minChunkZ; z <= maxChunkZ; z++) {
                // Block-space centre of the chunk: chunk -1 spans -16..-1, so its centre is -8.
                double chunkCenterX = x * 16 + 8;
                double chunkCenterZ = z * 16 + 8;
                
                if (border.insideBorder(chunkCenterX, chunkCenterZ, isRound)) {
                    borderChunks.add(chunkKey(x, z));
                    
                    // Add padding neighbors (+X, +Z, +X+Z)
                    // These are processed to help neighbors populate, but aren't counted as "border chunks"
                    paddingChunks.add(chunkKey(x + 1, z));
                    paddingChunks.add(chunkKey(x, z + 1));
                    paddingChunks.add(chunkKey(x + 1, z + 1));
                }
            }
        }
        
        // Remove padding that's also a border chunk
        paddingChunks.removeAll(borderChunks);
        
        allTargetChunks.addAll(borderChunks);
        allTargetChunks.addAll(paddingChunks);
        
        totalBorderChunks = borderChunks.size();
        
        // Calculate spiral radius (max distance to any target chunk)
        maxRadius = 0;
        for (long key : allTargetChunks) {
            int dx = Math.abs(keyX(key) - centerChunkX);
            int dz = Math.abs(keyZ(key) - centerChunkZ);
            maxRadius = Math.max(maxRadius, Math.max(dx, dz));
        }
        // Lets the spiral step slightly past the outermost target before stopping.
        maxRadius += 2;  // Safety margin
        
        BetterWithBorderMod.LOGGER.info("WorldFill: " + allTargetChunks.size() + " total chunks (" + 
            borderChunks.size() + " border + " + paddingChunks.size() + " padding) for " + worldName +
            ", max radius: " + maxRadius);
    }
    
    private void initializeSpiral() {
        spiralX = centerChunkX;
        spiralZ = centerChunkZ;
        spiralLeg = 0;
        spiralLength = 1;
        spiralStep = 0;
        spiralSecondHalf = false;
    }
    
    /**
     * Advance spiral to next position.
     * @return true if we still have chunks to check
     */
    private boolean advanceSpiral() {
        spiralStep++;
        
        // Each leg runs spiralLength steps. The length grows when leg 0 or 2 begins, so legs
        // lengthen by one every two turns.
        if (spiralStep >= spiralLength) {
            spiralStep = 0;
            spiralLeg = (spiralLeg + 1) % 4;
            
            if (spiralLeg == 0 || spiralLeg == 2) {
                spiralLength++;
            }
        }
        
        switch (spiralLeg) {
            case 0: spiralX++; break;
            case 1: spiralZ++; break;
            case 2: spiralX--; break;
            case 3: spiralZ--; break;
        }
        
        // Check if we went too far
        int dx = Math.abs(spiralX - centerChunkX);
        int dz = Math.abs(spiralZ - centerChunkZ);
        // Ends the walk as soon as either offset passes maxRadius. This return value is what marks
        // the spiral phase complete.
        return dx <= maxRadius && dz <= maxRadius;
    }
    
    public void start() {
        running = true;
        lastSaveTime = System.currentTimeMillis();
        BetterWithBorderMod.LOGGER.info("WorldFill started for " + worldName + 
            " (" + totalBorderChunks + " chunks to populate)");
    }
    
    public void cancel() {
        cancelled = true;
        running = false;
        BetterWithBorderMod.LOGGER.info("WorldFill cancelled for " + worldName);
    }
    
    /**
     * Pause the task (can be resumed later)
     */
    public void pause() {
        paused = true;
        BetterWithBorderMod.LOGGER.info("WorldFill paused for " + worldName);
    }
    
    /**
     * Resume a paused task
     */
    public void resume() {
        paused = false;
        // Also clears a low-memory pause. If memory is still short, the next tick pauses again.
        pausedForMemory = false;
        BetterWithBorderMod.LOGGER.info("WorldFill resumed for " + worldName);
    }
    
    /**
     * Tick - called each server tick
     */
    public void tick() {
        if (!running || cancelled || paused) return;
        
        // Check memory
        if (checkMemory()) return;
        
        int processed = 0;
        
        // Phase 1: Process spiral
        if (!spiralComplete) {
            while (processed < chunksPerTick && running && !cancelled) {
                if (!processNextChunk()) {
                    spiralComplete = true;
                    BetterWithBorderMod.LOGGER.info("WorldFill: Spiral complete, checking for unpopulated chunks...");
                    break;
                }
                processed++;
            }
        }
        
        // Phase 2: Retry unpopulated border chunks (after spiral complete)
        if (spiralComplete && completedChunks < totalBorderChunks) {
            // Phase 2 gets only the budget left this tick. If the spiral used all of it, the retry
            // does nothing until the next tick.
            processed += retryUnpopulatedChunks(chunksPerTick - processed);
        }
        
        // Cleanup dependencies
        cleanupDependencies();
        
        // Progress callback
        if (processed > 0 && onProgress != null) {
            onProgress.run();
        }
        
        // Periodic save every 30 seconds
        long now = System.currentTimeMillis();
        if (now - lastSaveTime > SAVE_INTERVAL_MS) {
            saveWorld();
            lastSaveTime = now;
        }
        
        // Check if complete
        if (completedChunks >= totalBorderChunks) {
            finish();
        }
    }
    
    /**
     * Check memory and pause if too low
     */
    private boolean checkMemory() {
        Runtime rt = Runtime.getRuntime();
        long maxMem = rt.maxMemory();
        long totalMem = rt.totalMemory();
        long freeMem = rt.freeMemory();
        long usedMem = totalMem - freeMem;
        // Headroom counts heap not yet claimed from the JVM. For example, max 4096 MB, total 2048
        // MB and free 300 MB give 1748 MB used and 2348 MB of headroom.
        long freeMemMB = (maxMem - usedMem) / (1024 * 1024);
        
        // Hysteresis: pausing starts below 500 MB but lifts only at 800 MB, so the task does not
        // flap around one threshold. While paused, every tick returns here without saving or
        // collecting.
        if (pausedForMemory) {
            if (freeMemMB < RESUME_MEMORY_MB) {
                return true;
            } else {
                pausedForMemory = false;
                BetterWithBorderMod.LOGGER.info("WorldFill: Memory recovered (" + freeMemMB + "MB), resuming");
            }
        }
        
        if (freeMemMB < MIN_MEMORY_MB) {
            pausedForMemory = true;
            
            // Try to flush memory by saving (with 10-second cooldown)
            long now = System.currentTimeMillis();
            // The save and GC run only on the tick that enters the low-memory pause. The cooldown
            // stops repeated dips within 10 seconds from triggering back-to-back saves.
            if (now - lastMemorySaveTime > MEMORY_SAVE_COOLDOWN_MS) {
                saveWorld();
                lastMemorySaveTime = now;
            }
            
            // Request garbage collection
            System.gc();
            
            BetterWithBorderMod.LOGGER.warn("WorldFill: Low memory (" + freeMemMB + 
                "MB), paused. Resume at " + RESUME_MEMORY_MB + "MB");
            return true;
        }
        
        return false;
    }
    
    /**
     * Process next chunk in spiral
     * @return true if there are more chunks to process, false if spiral is complete
     */
    private boolean processNextChunk() {
        // Skips positions that are not targets or are already generated, so each call generates at
        // most one chunk and chunksPerTick bounds the work per tick.
        while (true) {
            long key = chunkKey(spiralX, spiralZ);
            
            // Process all target chunks (border + padding)
            if (allTargetChunks.contains(key) && !generatedChunks.contains(key)) {
                generateChunk(spiralX, spiralZ);
                return advanceSpiral();
            }
            
            // Check if done
            if (!advanceSpiral()) {
                return false;
            }
            
            // Safety check
            int dx = Math.abs(spiralX - centerChunkX);
            int dz = Math.abs(spiralZ - centerChunkZ);
            if (dx > maxRadius + 5 && dz > maxRadius + 5) {
                return false;
            }
        }
    }
    
    /**
     * Retry populating border chunks that spiral missed
     * @return number of chunks processed
     */
    private int retryUnpopulatedChunks(int maxChunks) {
        if (maxChunks <= 0) return 0;
        
        // Initialize iterator on first call
        if (remainingChunksIterator == null) {
            Set<Long> unpopulated = new HashSet<>();
            for (long key : borderChunks) {
                if (!populatedChunks.contains(key)) {
                    unpopulated.add(key);
                }
            }
            // Iterates a snapshot of the border chunks not yet populated. Chunks populated later
            // are skipped inside the loop.
            remainingChunksIterator = unpopulated.iterator();
            BetterWithBorderMod.LOGGER.info("WorldFill: " + unpopulated.size() + " chunks need population retry");
        }
        
        int processed = 0;
        
        while (processed < maxChunks && remainingChunksIterator.hasNext()) {
            long key = remainingChunksIterator.next();
            
            // Skip if already populated (might have been done by spiral neighbors)
            if (populatedChunks.contains(key)) continue;
            
            int chunkX = keyX(key);
            int chunkZ = keyZ(key);
            
            IChunkProvider provider = world.getChunkProvider();
            if (provider == null) continue;
            
            try {
                // Ensure chunk and neighbors are prepared
                Chunk chunk = provider.prepareChunk(chunkX, chunkZ);
                provider.prepareChunk(chunkX + 1, chunkZ);
                provider.prepareChunk(chunkX, chunkZ + 1);
                provider.prepareChunk(chunkX + 1, chunkZ + 1);
                
                // Populate if needed
                if (chunk != null && !chunk.isTerrainPopulated) {
                    provider.populate(provider, chunkX, chunkZ);
                    chunk.isModified = true;
                }
                
                // Re-check after population attempt
                chunk = provider.provideChunk(chunkX, chunkZ);
                if (chunk != null && chunk.isTerrainPopulated && !populatedChunks.contains(key)) {
                    populatedChunks.add(key);
                    completedChunks++;
                }
                
            } catch (Exception e) {
                BetterWithBorderMod.LOGGER.warn("WorldFill: Retry failed for chunk " + chunkX + "," + chunkZ + ": " + e.getMessage());
            }
            
            // A failed attempt still uses budget, so a failing chunk cannot stall the tick.
            processed++;
        }
        
        // Check if iterator is exhausted
        if (!remainingChunksIterator.hasNext() && completedChunks < totalBorderChunks) {
            // Reset iterator for another pass
            remainingChunksIterator = null;
        }
        
        return processed;
    }
    
    /**
     * Generate and populate a single chunk with its neighbors.
     */
    private void generateChunk(int chunkX, int chunkZ) {
        try {
            IChunkProvider provider = world.getChunkProvider();
            if (provider == null) return;
            
            long key = chunkKey(chunkX, chunkZ);
            
            // Prepare (generate) the chunk
            Chunk chunk = provider.prepareChunk(chunkX, chunkZ);
            if (chunk == null) return;
            generatedChunks.add(key);
            
            // Only border chunks are ever added to populatedChunks or counted. Padding chunks are
            // generated to serve as neighbors but never reach completion.
            boolean isBorderChunk = borderChunks.contains(key);
            
            if (chunk.isTerrainPopulated) {
                if (isBorderChunk && !populatedChunks.contains(key)) {
                    populatedChunks.add(key);
                    completedChunks++;
                }
                return;
            }
            
            // Make sure the neighbors we depend on (+X, +Z, +X+Z) exist
            // (these are needed to populate us)
            ensureChunkGenerated(chunkX + 1, chunkZ);
            ensureChunkGenerated(chunkX, chunkZ + 1);
            ensureChunkGenerated(chunkX + 1, chunkZ + 1);
            
            // Register unload protection for those neighbors until we are populated; only border
            // chunks enter populatedChunks, so only they can ever release it
            if (isBorderChunk) {
                preventUnload.add(new UnloadDependency(chunkX + 1, chunkZ, chunkX, chunkZ));
                preventUnload.add(new UnloadDependency(chunkX, chunkZ + 1, chunkX, chunkZ));
                preventUnload.add(new UnloadDependency(chunkX + 1, chunkZ + 1, chunkX, chunkZ));
            }
            
            // Population needs the +X, +Z and +X+Z neighbors loaded. Otherwise this chunk is only
            // generated and stays unpopulated.
            boolean neighborsReady = provider.isChunkLoaded(chunkX + 1, chunkZ) &&
                                    provider.isChunkLoaded(chunkX, chunkZ + 1) &&
                                    provider.isChunkLoaded(chunkX + 1, chunkZ + 1);
            
            if (neighborsReady) {
                chunk = provider.provideChunk(chunkX, chunkZ);
                if (chunk != null && !chunk.isTerrainPopulated) {
                    try {
                        provider.populate(provider, chunkX, chunkZ);
                        chunk.isModified = true;
                    } catch (Exception e) {
                        BetterWithBorderMod.LOGGER.warn("Error populating chunk " + chunkX + "," + chunkZ + ": " + e.getMessage());
                    }
                }
            }
            
            // Final check
            chunk = provider.provideChunk(chunkX, chunkZ);
            if (chunk != null && chunk.isTerrainPopulated && isBorderChunk && !populatedChunks.contains(key)) {
                populatedChunks.add(key);
                completedChunks++;
            }
            
        } catch (Exception e) {
            BetterWithBorderMod.LOGGER.warn("Error generating chunk " + chunkX + "," + chunkZ + ": " + e.getMessage());
        }
    }
    
    /**
     * Ensure a chunk is at least GENERATED
     */
    private void ensureChunkGenerated(int chunkX, int chunkZ) {
        long key = chunkKey(chunkX, chunkZ);
        // A failed or null prepare leaves the key out of generatedChunks. A target chunk left out
        // is picked up again if the spiral reaches it.
        if (generatedChunks.contains(key)) return;
        
        try {
            IChunkProvider provider = world.getChunkProvider();
            if (provider != null) {
                Chunk chunk = provider.prepareChunk(chunkX, chunkZ);
                if (chunk != null) {
                    generatedChunks.add(key);
                }
            }
        } catch (Exception e) {
            // Ignore
        }
    }
    
    /**
     * Drop dependencies whose dependent chunk is now populated.
     *
     * Neighbor chunks no longer needed by any pending chunk are marked modified;
     * nothing is unloaded here.
     */
    private void cleanupDependencies() {
        // Only a server chunk provider is handled; with any other provider the dependency set is
        // not pruned.
        if (!(world.getChunkProvider() instanceof ChunkProviderServer)) return;
        
        ChunkProviderServer provider = (ChunkProviderServer) world.getChunkProvider();
        
        // Collect dependencies that are satisfied (forX, forZ is now populated)
        Set<UnloadDependency> satisfied = new HashSet<>();
        Set<Long> canUnload = new HashSet<>();
        
        for (UnloadDependency dep : preventUnload) {
            long forKey = chunkKey(dep.forX, dep.forZ);
            if (populatedChunks.contains(forKey)) {
                satisfied.add(dep);
                canUnload.add(chunkKey(dep.neededX, dep.neededZ));
            }
        }
        
        // Remove satisfied dependencies from tracking
        preventUnload.removeAll(satisfied);
        
        // Keep chunks still needed by a pending dependency
        for (UnloadDependency dep : preventUnload) {
            canUnload.remove(chunkKey(dep.neededX, dep.neededZ));
        }
        
        // Keep neighbors of border chunks that exist but aren't populated yet
        for (long key : generatedChunks) {
            if (borderChunks.contains(key) && !populatedChunks.contains(key)) {
                int cx = keyX(key);
                int cz = keyZ(key);
                canUnload.remove(chunkKey(cx + 1, cz));
                canUnload.remove(chunkKey(cx, cz + 1));
                canUnload.remove(chunkKey(cx + 1, cz + 1));
            }
        }
        
        // Mark released chunks modified so they get saved
        for (long key : canUnload) {
            int cx = keyX(key);
            int cz = keyZ(key);
            if (provider.isChunkLoaded(cx, cz)) {
                Chunk chunk = provider.provideChunk(cx, cz);
                if (chunk != null) {
                    chunk.isModified = true;
                }
            }
        }
    }
    
    /**
     * Save the world's chunks through the server chunk provider.
     */
    private void saveWorld() {
        try {
            IChunkProvider provider = world.getChunkProvider();
            if (provider instanceof ChunkProviderServer) {
                ((ChunkProviderServer) provider).saveChunks(true, null);
            }
            
            BetterWithBorderMod.LOGGER.info("WorldFill: Saved " + worldName + 
                " (completed=" + completedChunks + "/" + totalBorderChunks +
                ", generated=" + generatedChunks.size() +
                ", deps=" + preventUnload.size() + ")");
        } catch (Exception e) {
            BetterWithBorderMod.LOGGER.warn("WorldFill: Save failed: " + e.getMessage());
        }
    }
    
    private void finish() {
        running = false;
        saveWorld();
        
        BetterWithBorderMod.LOGGER.info("WorldFill COMPLETED for " + worldName + 
            ": " + completedChunks + " chunks populated" +
            (skippedChunks > 0 ? " (" + skippedChunks + " already existed)" : ""));
        
        if (onComplete != null) {
            onComplete.run();
        }
    }
    
    // === Getters ===
    
    public boolean isRunning() { return running; }
    public boolean isCancelled() { return cancelled; }
    /**
     * True for a manual pause or a low-memory pause.
     */
    public boolean isPaused() { return paused || pausedForMemory; }
    public boolean isPausedForMemory() { return pausedForMemory; }
    public int getTotalChunks() { return totalBorderChunks; }
    /**
     * Returns the populated border-chunk count, not the size of generatedChunks.
     */
    public int getCompletedChunks() { return completedChunks; }
    public int getRemainingChunks() { return totalBorderChunks - completedChunks; }
    public String getWorldName() { return worldName; }
    
    public double getProgress() {
        // A border with no chunks reports full progress.
        if (totalBorderChunks == 0) return 100.0;
        return (completedChunks * 100.0) / totalBorderChunks;
    }
    
    public String getStatus() {
        // Cancelled takes priority, then low memory, then manual pause, then stopped.
        if (cancelled) return "Cancelled";
        if (pausedForMemory) return "Paused (low memory)";
        if (paused) return "Paused";
        if (!running) return "Stopped";
        return String.format("Running: %.1f%% (%d/%d chunks)", getProgress(), completedChunks, totalBorderChunks);
    }
}
