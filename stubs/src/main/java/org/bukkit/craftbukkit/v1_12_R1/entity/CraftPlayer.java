/* Stand-in for CraftBukkit's player of v1_12_R1: a Player with its server handle. */
package org.bukkit.craftbukkit.v1_12_R1.entity;

import java.util.List;
import java.util.UUID;

import com.mojang.authlib.GameProfile;

import net.minecraft.server.v1_12_R1.EntityPlayer;

import org.bukkit.entity.Player;

public class CraftPlayer extends Player {
    private final EntityPlayer handle;

    public CraftPlayer(UUID id, String name, int ping) {
        super(id, name);
        handle = new EntityPlayer(new GameProfile(id, name), ping);
    }

    public EntityPlayer getHandle() {
        return handle;
    }

    @Override
    public List<Object> getSentPackets() {
        // Real connections send packets out and keep no such list.
        return handle.playerConnection.sent;
    }
}
