/*
 * Part of the replacement API server (see Server.java).
 */
package stubserver;

public class Catalog {
	static void register(Server s) {
	}
}
