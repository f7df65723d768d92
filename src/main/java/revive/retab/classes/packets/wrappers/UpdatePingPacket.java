/*
 * Holds a new ping value for the tab entry keyed by a profile id, the same kind of id that
 * AddPlayerPacket carries.
 */
package revive.retab.classes.packets.wrappers;

import java.util.UUID;

public class UpdatePingPacket extends TabPacket {
    private UUID profileId;
    private int newPing;

    public UpdatePingPacket(UUID profileId, int newPing) {
        this.profileId = profileId;
        this.newPing = newPing;
    }

    public int getNewPing() {
        return newPing;
    }
    public UUID getProfileId() {
        return profileId;
    }

    public void setProfileId(UUID profileId) {
        this.profileId = profileId;
    }
    public void setNewPing(int newPing) {
        this.newPing = newPing;
    }
}
