/*
 * Holds a new display name for the tab entry keyed by a profile id, the same kind of id that
 * AddPlayerPacket carries.
 */
package revive.retab.classes.packets.wrappers;

import java.util.UUID;

public class UpdateNamePacket extends TabPacket {
    private UUID profileId;
    private String newName;

    public UpdateNamePacket(UUID profileId, String newName) {
        this.profileId = profileId;
        this.newName = newName;
    }

    public UUID getProfileId() {
        return profileId;
    }
    public void setProfileId(UUID profileId) {
        this.profileId = profileId;
    }
    public String getNewName() {
        return newName;
    }

    public void setNewName(String newName) {
        this.newName = newName;
    }
}
