/*
 * Hooks MinecraftServer to drive the mod's border manager and to start Dynmap support. Both doTick
 * hooks run at the head of each tick: one forwards the tick to the border manager, and the other
 * counts ticks and asks the mod to set up Dynmap on the 20th. The startServer hook runs after
 * startup and passes the server to the border manager.
 */
package com.bellevio.betterwithborder.mixin;

import com.bellevio.betterwithborder.BetterWithBorderMod;

import net.minecraft.server.MinecraftServer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = MinecraftServer.class, remap = false)
public class MinecraftServerMixin {
    @Inject(at = @At("HEAD"), method = "doTick")
    private void onServerTick(CallbackInfo ci) {
        // Forward each server tick to the border manager
        if (BetterWithBorderMod.borderManager != null) {
            BetterWithBorderMod.borderManager.onServerTick();
        }
    }

    // Flag to track if we tried to init dynmap
    private static boolean dynmapInitialized = false;
    private static int initAttempts = 0;

    @Inject(at = @At("TAIL"), method = "startServer")
    private void onServerStarted(CallbackInfoReturnable<Boolean> cir) {
        if (BetterWithBorderMod.borderManager != null) {
            // Casting through Object is the usual Mixin idiom, since the compiler does not know
            // this class is merged into MinecraftServer.
            BetterWithBorderMod.borderManager.onServerStarted((MinecraftServer)(Object)this);
        }
    }

    // Try to init dynmap after a few ticks
    @Inject(at = @At("HEAD"), method = "doTick")
    private void tryDynmapInit(CallbackInfo ci) {
        if (!dynmapInitialized && initAttempts < 100) {
            initAttempts++;
            // Wait 20 ticks then try
            if (initAttempts == 20) {
                BetterWithBorderMod.tryInitDynmap();
                // Set right after the attempt, whatever its result, so Dynmap setup is tried only
                // once.
                dynmapInitialized = true;
            }
        }
    }
}
