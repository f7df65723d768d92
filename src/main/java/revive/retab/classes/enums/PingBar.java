/*
 * Lists six bar levels, each holding a fixed int that getPing returns; NO_BARS holds -1.
 */
package revive.retab.classes.enums;

public enum PingBar {
	
	FIVE_BARS(149),
	FOUR_BARS(299),
	THREE_BARS(599),
	TWO_BARS(999),
	ONE_BAR(1100),
	NO_BARS(-1);
	
	int ping;
	
	public int getPing() {
		return ping;
	}

	private PingBar(int ping) {
		this.ping = ping;
	}
}
