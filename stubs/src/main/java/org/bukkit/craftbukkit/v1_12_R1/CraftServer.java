/* Stand-in for CraftBukkit's server of v1_12_R1: its package is the server's version. */
package org.bukkit.craftbukkit.v1_12_R1;

import java.io.File;
import java.util.UUID;

import org.bukkit.Server;
import org.bukkit.craftbukkit.v1_12_R1.entity.CraftPlayer;
import org.bukkit.entity.Player;

public class CraftServer extends Server {

    public CraftServer(File folder) {
        super(folder);
    }

    @Override
    protected Player createPlayer(UUID id, String name, int ping) {
        return new CraftPlayer(id, name, ping);
    }
}
