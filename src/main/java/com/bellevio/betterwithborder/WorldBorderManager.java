package com.bellevio.betterwithborder;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.world.World;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.entity.player.PlayerServer;

/**
 * Central manager for world borders, bypass players, and settings.
 */
public class WorldBorderManager {

    // Number formatting for coordinates
    public static final DecimalFormat COORD_FORMAT = new DecimalFormat("0.0");

    // Borders per world: world name -> BorderData
    private final Map<String, BorderData> borders = new ConcurrentHashMap<>();

    // Bypass list (thread-safe)
    private final Set<String> bypassPlayers = ConcurrentHashMap.newKeySet();

    // Active fill tasks per world
    private final Map<String, WorldFillTask> fillTasks = new ConcurrentHashMap<>();

    // Default settings
    private boolean shapeRound = false;     // Square border by default
    private String message = "You have reached the edge of the world.";
    private double knockback = 3.0;         // Blocks to knock back
    private int timerTicks = 4;             // Check every 4 ticks (5x per second at 20 TPS)
    private boolean whooshEffect = true;    // Play sound on knockback
    private boolean dynmapEnabled = true;   // Auto-show borders on Dynmap (requires Dynmap)

    // Tick counter
    private int tickCounter = 0;

    // Server reference
    private MinecraftServer server;

    // Config file
    private final File configFile;
    private final Gson gson;

    /**
     * The config path is relative to the working directory. Loading here means settings and
     * borders exist before onServerStarted.
     */
    public WorldBorderManager() {
        this.configFile = new File(new File(".", "worldborder"), "config.json");
        this.gson = new GsonBuilder().setPrettyPrinting().create();
        load();
    }

    /**
     * Called when server starts. Stores server reference.
     */
    public void onServerStarted(MinecraftServer server) {
        this.server = server;
        BetterWithBorderMod.LOGGER.info("WorldBorder manager started");
    }

    /**
     * Called every server tick. Checks player positions and runs fill tasks.
     */
    public void onServerTick() {
        // Every tick before onServerStarted is ignored, fill tasks included.
        if (server == null) return;

        // Run active fill tasks
        for (WorldFillTask task : fillTasks.values()) {
            if (task.isRunning()) {
                task.tick();
            }
        }
        // Clean up finished tasks
        fillTasks.entrySet().removeIf(e -> !e.getValue().isRunning() && !e.getValue().isCancelled());

        // Fill tasks above run every tick, and players only every timerTicks ticks. A timerTicks
        // of 0 or less is always reached, so players are then checked every tick.
        tickCounter++;
        if (tickCounter < timerTicks) return;
        tickCounter = 0;

        checkAllPlayers();
    }

    private void checkAllPlayers() {
        if (server.playerList == null || server.playerList.playerEntities == null) return;

        // Bypass names are stored lowercased, so this check ignores case.
        for (Object entity : server.playerList.playerEntities) {
            if (!(entity instanceof PlayerServer)) continue;
            PlayerServer player = (PlayerServer) entity;

            // Skip bypass players
            if (bypassPlayers.contains(player.username.toLowerCase())) continue;

            checkPlayer(player);
        }
    }

    /**
     * The per-border shape wins, and a null shape falls back to the global shapeRound. The safe Y
     * is searched in the corrected column, and the message and sound follow the teleport.
     */
    private void checkPlayer(PlayerServer player) {
        World world = player.world;
        if (world == null) return;

        String worldName = getWorldName(world);
        BorderData border = borders.get(worldName);

        // No border set for this world
        if (border == null) return;

        // Determine shape
        boolean useRound = border.getShape() != null ? border.getShape() : shapeRound;

        // Check if inside border
        if (border.insideBorder(player.x, player.z, useRound)) return;

        // Player is outside - knock back
        double[] corrected = border.getCorrectedPosition(player.x, player.z, useRound, knockback);

        // Find safe Y position
        int safeY = getSafeY(world, (int) Math.floor(corrected[0]), (int) player.y, (int) Math.floor(corrected[1]));

        // Teleport player
        player.absMoveTo(corrected[0], safeY, corrected[1], player.yRot, player.xRot);

        // Send message
        if (message != null && !message.isEmpty()) {
            player.sendMessage(message);
        }

        // Play whoosh sound
        if (whooshEffect) {
            world.playSoundAtEntity(player, player, "mob.ghast.fireball", 1.0f, 1.0f);
        }
    }

    /**
     * Get a safe Y position for teleportation.
     * Tries to stay at same Y, otherwise searches up/down for air.
     */
    private int getSafeY(World world, int x, int startY, int z) {
        // The upward search runs first, so a safe spot far above wins over one just below. The
        // downward search stops at 1, so the block below is never read under 0. If nothing
        // qualifies, the heightmap top plus one is used.
        int maxY = 256; // Max build height
        int minY = 1;

        // Try to stay at same Y
        int y = startY;
        while (y < maxY) {
            if (isSafeLocation(world, x, y, z)) {
                return y;
            }
            y++;
        }

        // Try downward
        y = startY - 1;
        while (y >= minY) {
            if (isSafeLocation(world, x, y, z)) {
                return y;
            }
            y--;
        }

        // Fallback: use heightmap
        return world.getHeightValue(x, z) + 1;
    }

    /**
     * Needs ground that is neither ID 0 nor liquid, with ID 0 at feet and head.
     */
    private boolean isSafeLocation(World world, int x, int y, int z) {
        int blockBelow = world.getBlockId(x, y - 1, z);
        int blockAt = world.getBlockId(x, y, z);
        int blockAbove = world.getBlockId(x, y + 1, z);

        // Need solid ground, air at feet, air at head
        return blockBelow != 0 && !isLiquid(blockBelow) &&
               !isLiquid(blockAt) && blockAt == 0 &&
               blockAbove == 0;
    }

    /**
     * Check if a block ID is a liquid.
     */
    private boolean isLiquid(int blockId) {
        return blockId == 8 || blockId == 9 || blockId == 10 || blockId == 11;
    }

    /**
     * Get world name from world object.
     * Uses dimension-based naming.
     */
    public static String getWorldName(World world) {
        // Only id 0 is special, since the -1 and 1 branches give the same text as the general
        // case, e.g. id 2 becomes DIM2. These strings are the keys of borders and fillTasks.
        if (world.dimension.id == 0) return "world";
        if (world.dimension.id == -1) return "DIM-1";
        if (world.dimension.id == 1) return "DIM1";
        return "DIM" + world.dimension.id;
    }

    // === Border Management ===

    public void setBorder(String worldName, BorderData border) {
        // The caller's instance is stored as is, so later changes to it alter the live border
        // without saving. Saving comes before the Dynmap update, which cannot fail this call.
        borders.put(worldName, border);
        save();
        BetterWithBorderMod.LOGGER.info("Border set for " + worldName + ": center=" +
            COORD_FORMAT.format(border.getCenterX()) + "," + COORD_FORMAT.format(border.getCenterZ()) +
            " radius=" + border.getRadius());
        
        // Update Dynmap marker
        updateDynmapBorder(worldName, border);
    }

    /**
     * Keeps an existing per-world shape override when only center or radius change. A world with
     * no border yet starts with null, the global default.
     */
    public void setBorder(String worldName, double x, double z, int radius) {
        BorderData existing = borders.get(worldName);
        Boolean shape = existing != null ? existing.getShape() : null;
        setBorder(worldName, new BorderData(x, z, radius, shape));
    }

    public void removeBorder(String worldName) {
        borders.remove(worldName);
        save();
        BetterWithBorderMod.LOGGER.info("Border removed for " + worldName);
        
        // Remove Dynmap marker
        updateDynmapBorder(worldName, null);
    }
    
    /**
     * Update Dynmap border after changes.
     */
    private void updateDynmapBorder(String worldName, BorderData border) {
        // The integration is loaded by name, so this class never refers to its type. A null
        // instance means it is not initialized, and nothing is updated. Other failures are only
        // logged at debug level.
        try {
            Class<?> dynmapClass = Class.forName(
                "com.bellevio.betterwithborder.dynmap.DynmapIntegration"
            );
            Object instance = dynmapClass.getMethod("getInstance").invoke(null);
            if (instance != null) {
                dynmapClass.getMethod("updateBorder", String.class, BorderData.class)
                    .invoke(instance, worldName, border);
            }
        } catch (ClassNotFoundException e) {
            // Dynmap not installed, ignore
        } catch (Exception e) {
            BetterWithBorderMod.LOGGER.debug("Could not update Dynmap border: " + e.getMessage());
        }
    }

    public BorderData getBorder(String worldName) {
        return borders.get(worldName);
    }

    /**
     * Read-only view backed by the live map, so later changes show through.
     */
    public Map<String, BorderData> getAllBorders() {
        return Collections.unmodifiableMap(borders);
    }

    // === Bypass Management ===

    public void addBypass(String playerName) {
        bypassPlayers.add(playerName.toLowerCase());
        save();
    }

    public void removeBypass(String playerName) {
        bypassPlayers.remove(playerName.toLowerCase());
        save();
    }

    public boolean hasBypass(String playerName) {
        return bypassPlayers.contains(playerName.toLowerCase());
    }

    public Set<String> getBypassPlayers() {
        return Collections.unmodifiableSet(bypassPlayers);
    }

    // === Settings ===

    public boolean isShapeRound() {
        return shapeRound;
    }

    public void setShapeRound(boolean round) {
        this.shapeRound = round;
        save();
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
        save();
    }

    public double getKnockback() {
        return knockback;
    }

    public void setKnockback(double knockback) {
        this.knockback = knockback;
        save();
    }

    public boolean isDynmapEnabled() {
        return dynmapEnabled;
    }

    public void setDynmapEnabled(boolean enabled) {
        this.dynmapEnabled = enabled;
        save();
    }

    // === World Fill ===

    /**
     * Start a background fill task for a world.
     * Pre-generates all chunks within the border.
     *
     * @param worldName World to fill
     * @param chunksPerTick Chunks to process per tick
     * @param onComplete Callback when done
     * @param onProgress Callback for progress messages
     * @return The fill task, or null if can't start
     */
    public WorldFillTask startFill(String worldName, int chunksPerTick, Runnable onComplete, Runnable onProgress) {
        // Returns null when the server has not started, the world has no border, a fill for it is
        // running, or no dimension from -1 to 10 has that name.
        if (server == null) return null;

        BorderData border = borders.get(worldName);
        if (border == null) return null;

        // Check if already filling
        if (fillTasks.containsKey(worldName) && fillTasks.get(worldName).isRunning()) {
            return null;
        }

        // Find the world object
        World world = null;
        for (int dim = -1; dim <= 10; dim++) {
            // Exceptions for an unavailable id are swallowed so the scan continues.
            try {
                World w = server.getDimensionWorld(dim);
                if (w != null && getWorldName(w).equals(worldName)) {
                    world = w;
                    break;
                }
            } catch (Exception ignored) {
            }
        }

        if (world == null) return null;

        WorldFillTask task = new WorldFillTask(world, worldName, border, chunksPerTick, onComplete, onProgress);
        fillTasks.put(worldName, task);
        task.start();

        return task;
    }

    /**
     * Cancel a fill task.
     */
    public boolean cancelFill(String worldName) {
        // Returns false when there is no task or it has already stopped.
        WorldFillTask task = fillTasks.get(worldName);
        if (task != null && task.isRunning()) {
            task.cancel();
            return true;
        }
        return false;
    }

    /**
     * Get a fill task (for status checking).
     */
    public WorldFillTask getFillTask(String worldName) {
        return fillTasks.get(worldName);
    }

    /**
     * Get all tracked fill tasks.
     */
    public Map<String, WorldFillTask> getAllFillTasks() {
        return Collections.unmodifiableMap(fillTasks);
    }

    // === Persistence ===

    private void save() {
        // Writes the whole state, and every setter calls this. The concurrent collections are
        // copied into plain ones for Gson. Write errors are logged, not thrown, so the in-memory
        // change stays.
        try {
            configFile.getParentFile().mkdirs();

            ConfigData data = new ConfigData();
            data.shapeRound = shapeRound;
            data.message = message;
            data.knockback = knockback;
            data.timerTicks = timerTicks;
            data.whooshEffect = whooshEffect;
            data.dynmapEnabled = dynmapEnabled;
            data.bypassPlayers = new ArrayList<>(bypassPlayers);

            data.borders = new HashMap<>();
            for (Map.Entry<String, BorderData> entry : borders.entrySet()) {
                BorderData bd = entry.getValue();
                BorderConfig bc = new BorderConfig();
                bc.centerX = bd.getCenterX();
                bc.centerZ = bd.getCenterZ();
                bc.radius = bd.getRadius();
                bc.shapeRound = bd.getShape();
                data.borders.put(entry.getKey(), bc);
            }

            try (Writer writer = new FileWriter(configFile)) {
                gson.toJson(data, writer);
            }
        } catch (IOException e) {
            BetterWithBorderMod.LOGGER.error("Failed to save config", e);
        }
    }

    /**
     * Fields missing from the JSON are null in ConfigData and keep this class's defaults. Only
     * IOException is caught, so Gson's unchecked parse exceptions leave the constructor.
     */
    private void load() {
        if (!configFile.exists()) {
            BetterWithBorderMod.LOGGER.info("No config file found, using defaults");
            return;
        }

        try (Reader reader = new FileReader(configFile)) {
            ConfigData data = gson.fromJson(reader, ConfigData.class);
            // An empty file parses to null, leaving the defaults in place.
            if (data == null) return;

            if (data.shapeRound != null) this.shapeRound = data.shapeRound;
            if (data.message != null) this.message = data.message;
            if (data.knockback != null) this.knockback = data.knockback;
            if (data.timerTicks != null) this.timerTicks = data.timerTicks;
            if (data.whooshEffect != null) this.whooshEffect = data.whooshEffect;
            if (data.dynmapEnabled != null) this.dynmapEnabled = data.dynmapEnabled;

            if (data.bypassPlayers != null) {
                // Lowercased as addBypass does, since lookups lowercase the query.
                for (String name : data.bypassPlayers) {
                    bypassPlayers.add(name.toLowerCase());
                }
            }

            if (data.borders != null) {
                for (Map.Entry<String, BorderConfig> entry : data.borders.entrySet()) {
                    BorderConfig bc = entry.getValue();
                    // Rebuilding through the constructor recomputes the bounds, which are not
                    // persisted.
                    borders.put(entry.getKey(), new BorderData(bc.centerX, bc.centerZ, bc.radius, bc.shapeRound));
                }
            }

            BetterWithBorderMod.LOGGER.info("Loaded " + borders.size() + " world borders");
        } catch (IOException e) {
            BetterWithBorderMod.LOGGER.error("Failed to load config", e);
        }
    }

    // Config data classes
    private static class ConfigData {
        Boolean shapeRound;
        String message;
        Double knockback;
        Integer timerTicks;
        Boolean whooshEffect;
        Boolean dynmapEnabled;
        List<String> bypassPlayers;
        Map<String, BorderConfig> borders;
    }

    private static class BorderConfig {
        double centerX;
        double centerZ;
        int radius;
        /**
         * Boolean, so that null, meaning use the global shape, survives a save and load.
         */
        Boolean shapeRound;
    }
}
