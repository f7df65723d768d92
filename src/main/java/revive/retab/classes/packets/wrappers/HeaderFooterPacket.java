/*
 * Holds the text shown above and below the tab list.
 */
package revive.retab.classes.packets.wrappers;

public class HeaderFooterPacket extends TabPacket {
    private String header;
    private String footer;

    /**
     * TabList.show fills both from the plugin's header and footer messages, which come back as
     * empty strings, not null, when a key is unset.
     */
    public HeaderFooterPacket(String header, String footer) {
        this.header = header;
        this.footer = footer;
    }

    public String getHeader() {
        return header;
    }
    public String getFooter() {
        return footer;
    }

    public void setHeader(String header) {
        this.header = header;
    }
    public void setFooter(String footer) {
        this.footer = footer;
    }
}
