/*
 * Part of the replacement API server (see Server.java).
 */
package stubserver;

public class Accounts {
	static void register(Server s) {
	}
}
