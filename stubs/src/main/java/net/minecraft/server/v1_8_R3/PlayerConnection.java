/* Stand-in for the v1_8_R3 server's connection to a player: keeps every packet it is sent. */
package net.minecraft.server.v1_8_R3;

import java.util.ArrayList;
import java.util.List;

public class PlayerConnection {
    public final List<Object> sent = new ArrayList<>();

    public void sendPacket(Packet<?> packet) {
        sent.add(packet);
    }
}
