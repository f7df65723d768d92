/* Stand-in for the v1_8_R3 server's player entity: its profile, latency and connection. */
package net.minecraft.server.v1_8_R3;

import com.mojang.authlib.GameProfile;

public class EntityPlayer {
    public final PlayerConnection playerConnection = new PlayerConnection();
    public int ping;
    private final GameProfile profile;

    public EntityPlayer(GameProfile profile, int ping) {
        this.profile = profile;
        this.ping = ping;
    }

    public GameProfile getProfile() {
        return profile;
    }
}
