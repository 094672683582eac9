/*
 * Registers the /wb command tree with Brigadier and sends each subcommand to a private handler
 * that reads or changes the state held in the static BetterWithBorderMod.borderManager. Every
 * handler first checks that manager for null. Handlers with an optional world fall back to the
 * sending player's world and refuse a console sender that leaves it out. Handlers return 1 when
 * handled and 0 when refused, and all replies go through sendMessage, which writes either to the
 * player or to the server log. The fill subcommands start, cancel and report WorldFillTask objects
 * that the manager looks up by world name.
 */
package com.bellevio.betterwithborder.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.builder.ArgumentBuilderLiteral;
import com.mojang.brigadier.builder.ArgumentBuilderRequired;
import com.bellevio.betterwithborder.BetterWithBorderMod;
import com.bellevio.betterwithborder.BorderData;
import com.bellevio.betterwithborder.WorldBorderManager;
import com.bellevio.betterwithborder.WorldFillTask;

import java.util.Map;

import net.minecraft.core.entity.player.Player;
import net.minecraft.core.net.command.CommandManager;
import net.minecraft.core.net.command.CommandSource;
import net.minecraft.server.entity.player.PlayerServer;

import static com.mojang.brigadier.arguments.ArgumentTypeInteger.integer;
import static com.mojang.brigadier.arguments.ArgumentTypeString.word;

/**
 * Command handler for /wb commands
 */
public class WorldBorderCommand implements CommandManager.CommandRegistry {
    
    /**
     * Builds one tree under the literal wb. Each optional trailing argument is a child node with
     * its own executes: the shorter form passes null for the world and the longer form passes the
     * parsed name. Subcommands guarded by requires(hasAdmin) are only usable by admin sources,
     * while the bare command, list and fillstatus have no such guard.
     */
    @Override
    public void register(CommandDispatcher<CommandSource> dispatcher) {
        dispatcher.register(literal("wb")
            // /wb - show help
            .executes(ctx -> {
                // Any sender can reach the help text, and this branch returns 1 without touching
                // the manager.
                Player sender = ctx.getSource().getSender();
                sendHelp(sender);
                return 1;
            })
            
            // /wb set <radius> [world]
            .then(literal("set")
                .requires(source -> source.hasAdmin())
                .then(argument("radius", integer(1))
                    .executes(ctx -> {
                        Player sender = ctx.getSource().getSender();
                        // integer(1) makes Brigadier reject radii below 1 while parsing, before
                        // this lambda runs, so setRadius never receives zero or a negative value.
                        int radius = ctx.getArgument("radius", Integer.class);
                        // A null world tells setRadius to use the sender's own world.
                        return setRadius(sender, null, radius);
                    })
                    .then(argument("world", word())
                        .executes(ctx -> {
                            Player sender = ctx.getSource().getSender();
                            int radius = ctx.getArgument("radius", Integer.class);
                            // word() reads a single unquoted token, so a world name containing
                            // spaces cannot be given here.
                            String world = ctx.getArgument("world", String.class);
                            return setRadius(sender, world, radius);
                        })
                    )
                )
            )
            
            // /wb setcorners <x1> <z1> <x2> <z2> [world]
            .then(literal("setcorners")
                .requires(source -> source.hasAdmin())
                .then(argument("x1", integer())
                    .then(argument("z1", integer())
                        .then(argument("x2", integer())
                            .then(argument("z2", integer())
                                .executes(ctx -> {
                                    Player sender = ctx.getSource().getSender();
                                    int x1 = ctx.getArgument("x1", Integer.class);
                                    int z1 = ctx.getArgument("z1", Integer.class);
                                    int x2 = ctx.getArgument("x2", Integer.class);
                                    int z2 = ctx.getArgument("z2", Integer.class);
                                    // The corners may be typed in either order, because setCorners
                                    // works from their midpoint and absolute spans.
                                    return setCorners(sender, null, x1, z1, x2, z2);
                                })
                                .then(argument("world", word())
                                    .executes(ctx -> {
                                        Player sender = ctx.getSource().getSender();
                                        int x1 = ctx.getArgument("x1", Integer.class);
                                        int z1 = ctx.getArgument("z1", Integer.class);
                                        int x2 = ctx.getArgument("x2", Integer.class);
                                        int z2 = ctx.getArgument("z2", Integer.class);
                                        String world = ctx.getArgument("world", String.class);
                                        return setCorners(sender, world, x1, z1, x2, z2);
                                    })
                                )
                            )
                        )
                    )
                )
            )
            
            // /wb radius <radius> [world]
            .then(literal("radius")
                .requires(source -> source.hasAdmin())
                .then(argument("radius", integer(1))
                    .executes(ctx -> {
                        Player sender = ctx.getSource().getSender();
                        int radius = ctx.getArgument("radius", Integer.class);
                        // Unlike set, this keeps the stored centre and only works when a border
                        // already exists.
                        return changeRadius(sender, null, radius);
                    })
                    .then(argument("world", word())
                        .executes(ctx -> {
                            Player sender = ctx.getSource().getSender();
                            int radius = ctx.getArgument("radius", Integer.class);
                            String world = ctx.getArgument("world", String.class);
                            return changeRadius(sender, world, radius);
                        })
                    )
                )
            )
            
            // /wb clear [world]
            .then(literal("clear")
                .requires(source -> source.hasAdmin())
                .executes(ctx -> {
                    Player sender = ctx.getSource().getSender();
                    return clearBorder(sender, null);
                })
                .then(argument("world", word())
                    .executes(ctx -> {
                        Player sender = ctx.getSource().getSender();
                        String world = ctx.getArgument("world", String.class);
                        // Same null-versus-named convention as the other optional world arguments.
                        return clearBorder(sender, world);
                    })
                )
            )
            
            // /wb list
            .then(literal("list")
                .executes(ctx -> {
                    // This is a read-only listing with no admin requirement.
                    Player sender = ctx.getSource().getSender();
                    return listBorders(sender);
                })
            )
            
            // /wb shape <round|square>
            .then(literal("shape")
                .requires(source -> source.hasAdmin())
                .then(literal("round")
                    .executes(ctx -> {
                        Player sender = ctx.getSource().getSender();
                        // true selects round and false selects square. The flag goes straight to
                        // the manager, and the reply calls it the default shape.
                        return setShape(sender, true);
                    })
                )
                .then(literal("square")
                    .executes(ctx -> {
                        Player sender = ctx.getSource().getSender();
                        return setShape(sender, false);
                    })
                )
            )
            
            // /wb bypass <player>
            .then(literal("bypass")
                .requires(source -> source.hasAdmin())
                .then(argument("player", word())
                    .executes(ctx -> {
                        Player sender = ctx.getSource().getSender();
                        String player = ctx.getArgument("player", String.class);
                        // The name is passed to toggleBypass exactly as typed, without any lookup
                        // of an online player.
                        return toggleBypass(sender, player);
                    })
                )
            )
            
            // /wb bypasslist
            .then(literal("bypasslist")
                .requires(source -> source.hasAdmin())
                .executes(ctx -> {
                    Player sender = ctx.getSource().getSender();
                    return listBypass(sender);
                })
            )
            
            // /wb knockback <distance>
            .then(literal("knockback")
                .requires(source -> source.hasAdmin())
                .then(argument("distance", integer(1, 10))
                    .executes(ctx -> {
                        // integer(1, 10) enforces the range 1 to 10, so input outside it fails
                        // while parsing and setKnockback is never called.
                        Player sender = ctx.getSource().getSender();
                        int distance = ctx.getArgument("distance", Integer.class);
                        return setKnockback(sender, distance);
                    })
                )
            )
            
            // /wb dynmap <on|off>
            .then(literal("dynmap")
                .requires(source -> source.hasAdmin())
                .then(literal("on")
                    .executes(ctx -> {
                        Player sender = ctx.getSource().getSender();
                        return setDynmap(sender, true);
                    })
                )
                .then(literal("off")
                    .executes(ctx -> {
                        Player sender = ctx.getSource().getSender();
                        return setDynmap(sender, false);
                    })
                )
            )
            
            // /wb fill [chunksPerTick] [world]
            .then(literal("fill")
                .requires(source -> source.hasAdmin())
                .executes(ctx -> {
                    // With no arguments the fill runs at 5 chunks per tick. An explicit value is
                    // limited to 1 through 50 by the argument type.
                    Player sender = ctx.getSource().getSender();
                    return startFill(sender, null, 5);
                })
                .then(argument("chunksPerTick", integer(1, 50))
                    .executes(ctx -> {
                        Player sender = ctx.getSource().getSender();
                        int chunksPerTick = ctx.getArgument("chunksPerTick", Integer.class);
                        return startFill(sender, null, chunksPerTick);
                    })
                    .then(argument("world", word())
                        .executes(ctx -> {
                            Player sender = ctx.getSource().getSender();
                            int chunksPerTick = ctx.getArgument("chunksPerTick", Integer.class);
                            String world = ctx.getArgument("world", String.class);
                            return startFill(sender, world, chunksPerTick);
                        })
                    )
                )
            )
            
            // /wb cancelFill [world]
            .then(literal("cancelFill")
                .requires(source -> source.hasAdmin())
                .executes(ctx -> {
                    // A null world makes cancelFill resolve the sender's own world.
                    Player sender = ctx.getSource().getSender();
                    return cancelFill(sender, null);
                })
                .then(argument("world", word())
                    .executes(ctx -> {
                        Player sender = ctx.getSource().getSender();
                        String world = ctx.getArgument("world", String.class);
                        return cancelFill(sender, world);
                    })
                )
            )
            
            // /wb fillstatus
            .then(literal("fillstatus")
                .executes(ctx -> {
                    // Like list, the status report has no admin requirement.
                    Player sender = ctx.getSource().getSender();
                    return fillStatus(sender);
                })
            )
        );
    }
    
    // Builder helpers typed to CommandSource
    private static ArgumentBuilderLiteral<CommandSource> literal(String name) {
        // Fixing the source type here lets the long builder chain in register type-check as
        // CommandSource without an explicit type witness on each call.
        return ArgumentBuilderLiteral.literal(name);
    }
    
    /**
     * T is the parsed value type of the ArgumentType, for example Integer for integer(). It
     * matches the class that the lambdas later pass to ctx.getArgument.
     */
    private static <T> ArgumentBuilderRequired<CommandSource, T> argument(String name, ArgumentType<T> type) {
        return ArgumentBuilderRequired.argument(name, type);
    }
    
    /**
     * Prints one line per subcommand. For a console sender each line goes to the log. This text
     * must be kept in step with the nodes built in register.
     */
    private void sendHelp(Player sender) {
        sendMessage(sender, "WorldBorder Commands:");
        sendMessage(sender, "/wb set <radius> [world] - Set border at your position");
        sendMessage(sender, "/wb setcorners <x1> <z1> <x2> <z2> [world] - Set border by corners");
        sendMessage(sender, "/wb radius <radius> [world] - Change border radius");
        sendMessage(sender, "/wb clear [world] - Remove border");
        sendMessage(sender, "/wb list - List all borders");
        sendMessage(sender, "/wb shape <round|square> - Set default shape");
        sendMessage(sender, "/wb bypass <player> - Toggle bypass for player");
        sendMessage(sender, "/wb bypasslist - List bypass players");
        sendMessage(sender, "/wb knockback <distance> - Set knockback distance");
        sendMessage(sender, "/wb dynmap <on|off> - Toggle Dynmap integration");
        sendMessage(sender, "/wb fill [chunksPerTick] [world] - Pre-generate chunks inside border");
        sendMessage(sender, "/wb cancelFill [world] - Cancel chunk generation");
        sendMessage(sender, "/wb fillstatus - Show fill progress");
    }
    
    /**
     * Creates a border centred on the sender's current position with the given radius, replacing
     * through setBorder whatever the manager held for that world.
     */
    private int setRadius(Player sender, String worldName, int radius) {
        WorldBorderManager manager = BetterWithBorderMod.borderManager;
        // The manager is read from a static field on every call and may be null. In that case
        // nothing changes and 0 is returned.
        if (manager == null) {
            sendMessage(sender, "WorldBorder not initialized");
            return 0;
        }
        
        // Without a named world, only an in-game PlayerServer can supply one. A console sender
        // gets 0 and no border is changed.
        if (worldName == null) {
            if (!(sender instanceof PlayerServer)) {
                sendMessage(sender, "Must specify world name from console");
                return 0;
            }
            // The player's world is turned into its key through WorldBorderManager.getWorldName,
            // the same helper every handler here uses, so the subcommands agree on keys.
            worldName = WorldBorderManager.getWorldName(((PlayerServer) sender).world);
        }
        
        // Use player's current position as center
        double x = sender instanceof PlayerServer ? ((PlayerServer) sender).x : 0;
        // A console sender that names a world has no position, so its border is centred at 0, 0.
        double z = sender instanceof PlayerServer ? ((PlayerServer) sender).z : 0;
        
        // Uses the setBorder overload that takes raw centre and radius, whereas setCorners builds
        // a BorderData itself.
        manager.setBorder(worldName, x, z, radius);
        sendMessage(sender, "Border set for " + worldName + " with radius " + radius + 
            " at " + WorldBorderManager.COORD_FORMAT.format(x) + ", " + WorldBorderManager.COORD_FORMAT.format(z));
        return 1;
    }
    
    /**
     * Turns two opposite corners into one centre and a single radius, then stores them as a
     * BorderData for the world.
     */
    private int setCorners(Player sender, String worldName, int x1, int z1, int x2, int z2) {
        WorldBorderManager manager = BetterWithBorderMod.borderManager;
        if (manager == null) {
            sendMessage(sender, "WorldBorder not initialized");
            return 0;
        }
        
        if (worldName == null) {
            if (!(sender instanceof PlayerServer)) {
                sendMessage(sender, "Must specify world name from console");
                return 0;
            }
            worldName = WorldBorderManager.getWorldName(((PlayerServer) sender).world);
        }
        
        // Calculate center and radius
        double centerX = (x1 + x2) / 2.0;
        // Dividing by 2.0 keeps half-block centres. Example: x1 = -10 and x2 = 10 give centreX
        // 0.0, and z1 = 0 and z2 = 5 give centreZ 2.5.
        double centerZ = (z1 + z2) / 2.0;
        // The span plus one is halved with integer division. For the example, |10 - (-10)| = 20
        // gives 21 / 2 = 10, and |5 - 0| = 5 gives 6 / 2 = 3.
        int radiusX = (Math.abs(x2 - x1) + 1) / 2;
        int radiusZ = (Math.abs(z2 - z1) + 1) / 2;
        // Use the larger radius to ensure all corners are within bounds
        int radius = Math.max(radiusX, radiusZ);
        
        // For the example the stored radius is max(10, 3) = 10, so along z the border reaches 2.5
        // ± 10, well beyond the given corners. The fourth constructor argument is passed as false.
        manager.setBorder(worldName, new BorderData(centerX, centerZ, radius, false));
        // The reply echoes the corners as typed, not the derived centre and radius.
        sendMessage(sender, "Border set for " + worldName + " from (" + x1 + "," + z1 + ") to (" + x2 + "," + z2 + ")");
        return 1;
    }
    
    /**
     * Changes only the radius of an existing border and keeps its centre.
     */
    private int changeRadius(Player sender, String worldName, int radius) {
        WorldBorderManager manager = BetterWithBorderMod.borderManager;
        if (manager == null) {
            sendMessage(sender, "WorldBorder not initialized");
            return 0;
        }
        
        if (worldName == null) {
            if (!(sender instanceof PlayerServer)) {
                sendMessage(sender, "Must specify world name from console");
                return 0;
            }
            worldName = WorldBorderManager.getWorldName(((PlayerServer) sender).world);
        }
        
        // With no border for the world there is nothing to resize. The handler returns 0 instead
        // of creating one, so set or setcorners must run first.
        BorderData existing = manager.getBorder(worldName);
        if (existing == null) {
            sendMessage(sender, "No border set for " + worldName);
            return 0;
        }
        
        // Mutates the BorderData returned by getBorder, then hands that same object back to
        // setBorder, so the update goes through the same call that set and setcorners use.
        existing.setRadius(radius);
        manager.setBorder(worldName, existing);
        sendMessage(sender, "Border radius changed to " + radius + " for " + worldName);
        return 1;
    }
    
    /**
     * Removes the border for the named or current world. The success reply is sent without
     * checking whether a border existed.
     */
    private int clearBorder(Player sender, String worldName) {
        WorldBorderManager manager = BetterWithBorderMod.borderManager;
        if (manager == null) {
            sendMessage(sender, "WorldBorder not initialized");
            return 0;
        }
        
        if (worldName == null) {
            if (!(sender instanceof PlayerServer)) {
                sendMessage(sender, "Must specify world name from console");
                return 0;
            }
            worldName = WorldBorderManager.getWorldName(((PlayerServer) sender).world);
        }
        
        manager.removeBorder(worldName);
        sendMessage(sender, "Border removed for " + worldName);
        return 1;
    }
    
    private int listBorders(Player sender) {
        WorldBorderManager manager = BetterWithBorderMod.borderManager;
        if (manager == null) {
            sendMessage(sender, "WorldBorder not initialized");
            return 0;
        }
        
        // The listing follows the iteration order of the map returned by getAllBorders.
        Map<String, BorderData> borders = manager.getAllBorders();
        // An empty map still returns 1; only the message differs from the populated case.
        if (borders.isEmpty()) {
            sendMessage(sender, "No borders defined");
            return 1;
        }
        
        sendMessage(sender, "World Borders:");
        for (Map.Entry<String, BorderData> entry : borders.entrySet()) {
            BorderData bd = entry.getValue();
            // Each line gives the world key, the centre formatted with COORD_FORMAT, and the
            // radius printed as returned by getRadius.
            sendMessage(sender, "  " + entry.getKey() + ": center=(" + 
                WorldBorderManager.COORD_FORMAT.format(bd.getCenterX()) + "," + 
                WorldBorderManager.COORD_FORMAT.format(bd.getCenterZ()) + ") radius=" + bd.getRadius());
        }
        return 1;
    }
    
    /**
     * Takes no world argument, so it changes a single manager-wide setting rather than one world's
     * border.
     */
    private int setShape(Player sender, boolean round) {
        WorldBorderManager manager = BetterWithBorderMod.borderManager;
        if (manager == null) {
            sendMessage(sender, "WorldBorder not initialized");
            return 0;
        }
        
        manager.setShapeRound(round);
        sendMessage(sender, "Default border shape set to " + (round ? "round" : "square"));
        return 1;
    }
    
    private int toggleBypass(Player sender, String playerName) {
        WorldBorderManager manager = BetterWithBorderMod.borderManager;
        if (manager == null) {
            sendMessage(sender, "WorldBorder not initialized");
            return 0;
        }
        
        // Toggle: a name that already has bypass is removed, otherwise it is added. Running the
        // command twice for the same name therefore restores the starting state.
        if (manager.hasBypass(playerName)) {
            manager.removeBypass(playerName);
            sendMessage(sender, "Bypass removed for " + playerName);
        } else {
            manager.addBypass(playerName);
            sendMessage(sender, "Bypass enabled for " + playerName);
        }
        return 1;
    }
    
    private int listBypass(Player sender) {
        WorldBorderManager manager = BetterWithBorderMod.borderManager;
        if (manager == null) {
            sendMessage(sender, "WorldBorder not initialized");
            return 0;
        }
        
        // The players are joined with ", ", so two names a and b print as "Players with bypass: a,
        // b".
        if (manager.getBypassPlayers().isEmpty()) {
            sendMessage(sender, "No players with bypass");
        } else {
            sendMessage(sender, "Players with bypass: " + String.join(", ", manager.getBypassPlayers()));
        }
        return 1;
    }
    
    /**
     * The distance arrives already limited to 1 through 10 by the argument type and is handed to
     * the manager without further checks here.
     */
    private int setKnockback(Player sender, int distance) {
        WorldBorderManager manager = BetterWithBorderMod.borderManager;
        if (manager == null) {
            sendMessage(sender, "WorldBorder not initialized");
            return 0;
        }
        
        manager.setKnockback(distance);
        sendMessage(sender, "Knockback distance set to " + distance);
        return 1;
    }
    
    /**
     * Only sets the manager's Dynmap flag. Any effect of that flag happens inside the manager.
     */
    private int setDynmap(Player sender, boolean enabled) {
        WorldBorderManager manager = BetterWithBorderMod.borderManager;
        if (manager == null) {
            sendMessage(sender, "WorldBorder not initialized");
            return 0;
        }
        
        manager.setDynmapEnabled(enabled);
        sendMessage(sender, "Dynmap integration " + (enabled ? "enabled" : "disabled"));
        return 1;
    }
    
    /**
     * Starts a world fill task.
     * 
     * @param sender The player/source initiating the fill
     * @param worldName The world to fill (null = use sender's world)
     * @param chunksPerTick Number of chunks to generate per tick
     * @return Command result code
     */
    private int startFill(Player sender, String worldName, int chunksPerTick) {
        // The steps run in order: the manager guard, resolving the world, requiring a border,
        // rejecting a duplicate running task, and only then asking the manager to start.
        WorldBorderManager manager = BetterWithBorderMod.borderManager;
        if (manager == null) {
            sendMessage(sender, "WorldBorder not initialized");
            return 0;
        }
        
        if (worldName == null) {
            if (!(sender instanceof PlayerServer)) {
                sendMessage(sender, "Must specify world name from console");
                return 0;
            }
            worldName = WorldBorderManager.getWorldName(((PlayerServer) sender).world);
        }
        
        // Check if border is set
        if (manager.getBorder(worldName) == null) {
            // A fill needs a border to bound it, so without one the handler returns 0 before any
            // task is created.
            sendMessage(sender, "No border set for " + worldName);
            return 0;
        }
        
        // Check if fill is already running
        WorldFillTask existingTask = manager.getFillTask(worldName);
        // Only a task that is still running blocks a new start, so a finished or cancelled task
        // kept by the manager does not. Progress is shown with one decimal, for example 37.26
        // prints as 37.3%.
        if (existingTask != null && existingTask.isRunning()) {
            sendMessage(sender, "Fill already running for " + worldName + " (" + 
                String.format("%.1f", existingTask.getProgress()) + "% complete)");
            return 0;
        }
        
        // Create completion callback that notifies the sender
        final String finalWorldName = worldName;
        // worldName is reassigned above, so it is not effectively final and cannot be captured by
        // the lambda; the final copy exists for that. The callback runs when the task completes,
        // after this command has returned.
        WorldFillTask task = manager.startFill(worldName, chunksPerTick, 
            () -> sendMessage(sender, "Fill completed for " + finalWorldName), null);
        
        // A null task means the manager did not start a fill. The sender is told, but the command
        // still returns 1, as it does on success.
        if (task != null) {
            sendMessage(sender, "Started filling " + worldName + 
                " (" + task.getTotalChunks() + " chunks, " + chunksPerTick + " chunks/tick)");
        } else {
            sendMessage(sender, "Failed to start fill for " + worldName);
        }
        
        return 1;
    }
    
    /**
     * Cancels a running fill task.
     */
    private int cancelFill(Player sender, String worldName) {
        // Resolves the world the same way as startFill, then leaves the decision to the manager.
        WorldBorderManager manager = BetterWithBorderMod.borderManager;
        if (manager == null) {
            sendMessage(sender, "WorldBorder not initialized");
            return 0;
        }
        
        if (worldName == null) {
            if (!(sender instanceof PlayerServer)) {
                sendMessage(sender, "Must specify world name from console");
                return 0;
            }
            worldName = WorldBorderManager.getWorldName(((PlayerServer) sender).world);
        }
        
        // The boolean from cancelFill only picks the message; both outcomes return 1.
        if (manager.cancelFill(worldName)) {
            sendMessage(sender, "Fill cancelled for " + worldName);
        } else {
            sendMessage(sender, "No fill running for " + worldName);
        }
        
        return 1;
    }
    
    /**
     * Shows status of all running fill tasks.
     */
    private int fillStatus(Player sender) {
        WorldBorderManager manager = BetterWithBorderMod.borderManager;
        if (manager == null) {
            sendMessage(sender, "WorldBorder not initialized");
            return 0;
        }
        
        // Reports across every world the manager tracks, not only the sender's world.
        Map<String, WorldFillTask> tasks = manager.getAllFillTasks();
        boolean hasRunning = false;
        
        for (Map.Entry<String, WorldFillTask> entry : tasks.entrySet()) {
            WorldFillTask task = entry.getValue();
            // Tasks that are no longer running are skipped, so only active fills are printed.
            if (task.isRunning()) {
                // hasRunning records whether any line was printed, so the fallback message appears
                // only when the loop printed nothing.
                hasRunning = true;
                // Example: a task reporting progress 37.5 with 150 of 400 chunks done prints
                // "name: 37.5% (150/400 chunks)".
                sendMessage(sender, entry.getKey() + ": " + 
                    String.format("%.1f", task.getProgress()) + "% " +
                    "(" + task.getCompletedChunks() + "/" + task.getTotalChunks() + " chunks)");
            }
        }
        
        if (!hasRunning) {
            sendMessage(sender, "No fill tasks running");
        }
        
        return 1;
    }
    
    /**
     * PlayerServer senders receive text in game; replies to any other sender, such as the console,
     * go to the server's log.
     */
    private void sendMessage(Player player, String message) {
        // instanceof is false for null as well, so replies meant for a null sender are written to
        // the log instead of being dropped.
        if (player instanceof PlayerServer) {
            ((PlayerServer) player).sendMessage(message);
        } else {
            BetterWithBorderMod.LOGGER.info(message);
        }
    }
}
