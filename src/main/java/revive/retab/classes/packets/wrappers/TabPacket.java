/*
 * Empty common supertype, so the packet holders can be handled as one type.
 */
package revive.retab.classes.packets.wrappers;

public class TabPacket {
}
