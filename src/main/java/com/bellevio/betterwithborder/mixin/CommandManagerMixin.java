/*
 * Hooks the start of the game's CommandManager.init to add the mod's WorldBorderCommand, but only
 * when running as a dedicated server.
 */
package com.bellevio.betterwithborder.mixin;

import com.bellevio.betterwithborder.BetterWithBorderMod;
import com.bellevio.betterwithborder.command.WorldBorderCommand;

import net.fabricmc.api.EnvType;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.core.net.command.CommandManager;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = CommandManager.class, remap = false)
public class CommandManagerMixin {
    /**
     * Static, so it is shared by all CommandManager instances; once it is set, later init calls
     * skip registration. On a client it is never set, and the environment check keeps failing.
     */
    @Unique
    private static boolean betterwithborder_registered = false;

    @Inject(at = @At("HEAD"), method = "init")
    public void betterwithborder_initInject(CallbackInfo ci) {
        // Register WorldBorder commands once, and only on the server
        if (!betterwithborder_registered && FabricLoader.getInstance().getEnvironmentType() == EnvType.SERVER) {
            BetterWithBorderMod.LOGGER.info("Registering WorldBorder commands...");
            CommandManager.registerCommand(new WorldBorderCommand());
            BetterWithBorderMod.LOGGER.info("WorldBorder commands registered!");
            betterwithborder_registered = true;
        }
    }
}
