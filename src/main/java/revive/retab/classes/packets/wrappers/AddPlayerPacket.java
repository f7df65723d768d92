/*
 * Carries the data for adding one tab list entry: display name, profile id, skin and ping. All
 * fields are mutable. The three-argument constructor assigns a fresh random profile id, so a
 * caller must read it back with getProfileId to address the entry later.
 */
package revive.retab.classes.packets.wrappers;

import java.util.UUID;

import revive.retab.classes.skin.Skin;

public class AddPlayerPacket extends TabPacket {
    private String name;
    private UUID profileId;
    private Skin skin;
    private int ping;

    public String getName() {
        return name;
    }
    public UUID getProfileId() {
        return profileId;
    }
    public int getPing() {
        return ping;
    }
    public Skin getSkin() {
        return skin;
    }

    public void setProfileId(UUID profileId) {
        this.profileId = profileId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPing(int ping) {
        this.ping = ping;
    }

    public void setSkin(Skin skin) {
        this.skin = skin;
    }

    public AddPlayerPacket(String name, Skin skin, int ping) {
        this.name = name;
        this.skin = skin;
        this.ping = ping;
        // A random id means two packets built this way never share a profile, even when they have
        // the same name.
        this.profileId = UUID.randomUUID();
    }

    public AddPlayerPacket(String name, UUID profileId, Skin skin, int ping) {
        this.name = name;
        this.profileId = profileId;
        this.skin = skin;
        this.ping = ping;
    }
}
