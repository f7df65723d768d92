/* Stand-in for the v1_8_R3 server's world settings, which hold the game modes. */
package net.minecraft.server.v1_8_R3;

public class WorldSettings {
    public enum EnumGamemode {
        SURVIVAL, CREATIVE
    }
}
