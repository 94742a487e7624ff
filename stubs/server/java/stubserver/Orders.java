/*
 * Part of the replacement API server (see Server.java).
 */
package stubserver;

public class Orders {
	static void register(Server s) {
	}
}
