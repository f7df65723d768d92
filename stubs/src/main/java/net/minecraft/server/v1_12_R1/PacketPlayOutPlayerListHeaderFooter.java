/* Stand-in for the v1_12_R1 server's tab header and footer packet. */
package net.minecraft.server.v1_12_R1;

public class PacketPlayOutPlayerListHeaderFooter implements Packet<Object> {
    private IChatBaseComponent a;
    private IChatBaseComponent b;
}
