// Stand-in for the mod loader's entrypoint type: the loader calls onInitialize on each mod's "main" entrypoint.
package net.fabricmc.api;

public interface ModInitializer {
    void onInitialize();
}
