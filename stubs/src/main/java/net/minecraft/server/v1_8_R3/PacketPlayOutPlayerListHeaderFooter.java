/* Stand-in for the v1_8_R3 server's tab header and footer packet. */
package net.minecraft.server.v1_8_R3;

public class PacketPlayOutPlayerListHeaderFooter implements Packet<Object> {
    private IChatBaseComponent a;
    private IChatBaseComponent b;
}
