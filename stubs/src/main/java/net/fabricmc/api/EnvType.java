// Stand-in for the mod loader's side type.
package net.fabricmc.api;

public enum EnvType {
    CLIENT,
    SERVER
}
