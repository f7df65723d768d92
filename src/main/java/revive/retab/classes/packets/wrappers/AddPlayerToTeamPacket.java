/*
 * Holds a team name and the entry name to add to that team, set through the constructor or the
 * setters.
 */
package revive.retab.classes.packets.wrappers;

public class AddPlayerToTeamPacket extends TabPacket {
    private String teamname;
    private String toAdd;

    public AddPlayerToTeamPacket(String teamname, String toAdd) {
        this.teamname = teamname;
        this.toAdd = toAdd;
    }

    public String getTeamname() {
        return teamname;
    }
    public String getToAdd() {
        return toAdd;
    }

    public void setTeamname(String teamname) {
        this.teamname = teamname;
    }
    public void setToAdd(String toAdd) {
        this.toAdd = toAdd;
    }
}
