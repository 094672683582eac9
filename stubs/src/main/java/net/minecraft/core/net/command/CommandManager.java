// Stand-in for the game's command manager: commands registered before init() are put into one
// dispatcher, which runs the lines typed at the server.
package net.minecraft.core.net.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;
import java.util.List;

public class CommandManager {
    public interface CommandRegistry {
        void register(CommandDispatcher<CommandSource> dispatcher);
    }

    private static final List<CommandRegistry> COMMANDS = new ArrayList<>();
    private static final List<CommandRegistry> SERVER_COMMANDS = new ArrayList<>();

    private final CommandDispatcher<CommandSource> dispatcher = new CommandDispatcher<>();

    public static void registerCommand(CommandRegistry command) {
        COMMANDS.add(command);
    }

    public static void registerServerCommand(CommandRegistry command) {
        SERVER_COMMANDS.add(command);
    }

    public void init() {
        for (CommandRegistry command : COMMANDS) {
            command.register(dispatcher);
        }
        for (CommandRegistry command : SERVER_COMMANDS) {
            command.register(dispatcher);
        }
    }

    public int execute(String command, CommandSource source) throws CommandSyntaxException {
        return dispatcher.execute(command, source);
    }
}
