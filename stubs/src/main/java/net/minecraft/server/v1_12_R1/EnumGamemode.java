/* Stand-in for the v1_12_R1 server's game modes. */
package net.minecraft.server.v1_12_R1;

public enum EnumGamemode {
    SURVIVAL, CREATIVE
}
