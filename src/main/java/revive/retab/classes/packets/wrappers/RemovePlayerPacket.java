/*
 * Holds the profile id of the tab entry to remove, the same kind of id that AddPlayerPacket carries.
 */
package revive.retab.classes.packets.wrappers;

import java.util.UUID;

public class RemovePlayerPacket extends TabPacket {
    private UUID profileId;

    public RemovePlayerPacket(UUID profileId) {
        this.profileId = profileId;
    }

    public UUID getProfileId() {
        return profileId;
    }

    public void setProfileId(UUID profileId) {
        this.profileId = profileId;
    }
}
