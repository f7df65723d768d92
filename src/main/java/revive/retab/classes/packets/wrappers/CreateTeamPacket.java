/*
 * Holds the name of a team to create; the adapters also use it as the team's display name.
 */
package revive.retab.classes.packets.wrappers;

public class CreateTeamPacket extends TabPacket {
    private String name;

    public CreateTeamPacket(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
