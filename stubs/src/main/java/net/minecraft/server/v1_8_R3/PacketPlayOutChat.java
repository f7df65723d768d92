/* Stand-in for the v1_8_R3 server's chat packet: a component and its position (2: action bar). */
package net.minecraft.server.v1_8_R3;

public class PacketPlayOutChat implements Packet<Object> {
    private IChatBaseComponent a;
    private byte b;

    public PacketPlayOutChat(IChatBaseComponent a, byte b) {
        this.a = a;
        this.b = b;
    }
}
