/*
 * Stand-in for the v1_12_R1 server's team packet: a name, display name, prefix, suffix, name-tag and
 * collision rules, colour, members, mode (0 create, 3 add members) and options.
 */
package net.minecraft.server.v1_12_R1;

import java.util.ArrayList;
import java.util.Collection;

public class PacketPlayOutScoreboardTeam implements Packet<Object> {
    private String a;
    private String b;
    private String c;
    private String d;
    private String e;
    private String f;
    private int g;
    private Collection<String> h = new ArrayList<>();
    private int i;
    private int j;
}
