/*
 * Stand-in for the RongCloud IM library's Conversation (io.rong.imlib.model): a chat service that
 * can't be had (see io.rong.imkit.RongIM). The app only declares a field of ConversationType; the
 * stand-in's conversations are all private ones.
 */
package io.rong.imlib.model;

public class Conversation {

	public static enum ConversationType {
		/**
		 * Only PRIVATE is defined; the library's enum also lists group, discussion, chat room and
		 * system types.
		 */
		PRIVATE
	}
}
