package com.bellevio.betterwithborder;

import com.bellevio.betterwithborder.command.WorldBorderCommand;

import net.fabricmc.api.ModInitializer;
import net.minecraft.core.net.command.CommandManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BetterWithBorderMod implements ModInitializer {

    public static final String MOD_ID = "better_with_border";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);
    public static final String VERSION = "1.0.0";

    /**
     * Null until onInitialize runs.
     */
    public static WorldBorderManager borderManager;

    @Override
    public void onInitialize() {
        LOGGER.info("Better With Border initializing...");

        // Initialize manager
        borderManager = new WorldBorderManager();

        // Register commands
        CommandManager.registerServerCommand(new WorldBorderCommand());
        LOGGER.info("WorldBorder commands registered");

        LOGGER.info("Better With Border initialized!");
    }

    /**
     * Attempt to initialize Dynmap integration if Dynmap is present.
     * Uses reflection to check if Dynmap classes are available at runtime.
     */
    public static void tryInitDynmap() {
        // The Dynmap API class is probed first, so its absence ends in the ClassNotFoundException
        // branch with an info line, not a warning.
        try {
            // Check if Dynmap API is available
            Class.forName("org.dynmap.DynmapCommonAPIListener");
            
            // Load our Dynmap integration class
            Class<?> dynmapClass = Class.forName(
                "com.bellevio.betterwithborder.dynmap.DynmapIntegration"
            );
            
            // Call the init method
            dynmapClass.getMethod("init").invoke(null);
            
            LOGGER.info("Dynmap integration listener registered");
        } catch (ClassNotFoundException e) {
            LOGGER.info("Dynmap not available, border markers disabled");
        } catch (Exception e) {
            // Any other failure, such as a missing init method or one that throws, is logged and
            // swallowed so startup continues.
            LOGGER.warn("Failed to initialize Dynmap integration: " + e.getMessage());
        }
    }
}
