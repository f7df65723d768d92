/*
 * Stand-in for the v1_8_R3 server's team packet: a name, display name, prefix, suffix, name-tag rule,
 * colour, members, mode (0 create, 3 add members) and options.
 */
package net.minecraft.server.v1_8_R3;

import java.util.ArrayList;
import java.util.Collection;

public class PacketPlayOutScoreboardTeam implements Packet<Object> {
    private String a;
    private String b;
    private String c;
    private String d;
    private String e;
    private int f;
    private Collection<String> g = new ArrayList<>();
    private int h;
    private int i;
}
