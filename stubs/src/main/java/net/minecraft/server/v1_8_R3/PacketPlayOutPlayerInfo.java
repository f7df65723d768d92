/* Stand-in for the v1_8_R3 server's player-info packet: an action and its entries. */
package net.minecraft.server.v1_8_R3;

import java.util.ArrayList;
import java.util.List;

import com.mojang.authlib.GameProfile;

public class PacketPlayOutPlayerInfo implements Packet<Object> {
    private EnumPlayerInfoAction a;
    private List<PlayerInfoData> b = new ArrayList<>();

    public PacketPlayOutPlayerInfo() {
    }

    /** The players' real entries, under their own profiles. */
    public PacketPlayOutPlayerInfo(EnumPlayerInfoAction action, EntityPlayer... players) {
        this.a = action;
        // Here every entry gets SURVIVAL and no display name, whereas the server's constructor
        // takes each player's own game mode and list name.
        for (EntityPlayer p : players)
            b.add(new PlayerInfoData(p.getProfile(), p.ping, WorldSettings.EnumGamemode.SURVIVAL, null));
    }

    public enum EnumPlayerInfoAction {
        ADD_PLAYER, UPDATE_LATENCY, UPDATE_DISPLAY_NAME, REMOVE_PLAYER
    }

    public class PlayerInfoData {
        private final GameProfile profile;
        private final int ping;
        private final WorldSettings.EnumGamemode gamemode;
        private final IChatBaseComponent name;

        public PlayerInfoData(GameProfile profile, int ping, WorldSettings.EnumGamemode gamemode, IChatBaseComponent name) {
            this.profile = profile;
            this.ping = ping;
            this.gamemode = gamemode;
            this.name = name;
        }
    }
}
