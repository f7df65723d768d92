/* Stand-in for CraftBukkit's server of v1_8_R3: its package is the server's version. */
package org.bukkit.craftbukkit.v1_8_R3;

import java.io.File;
import java.util.UUID;

import org.bukkit.Server;
import org.bukkit.craftbukkit.v1_8_R3.entity.CraftPlayer;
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
