/*
 * Stand-in for the networking library bundled with the RongCloud demo (com.sea_monster.network):
 * part of a chat service that can't be had (see io.rong.imkit.RongIM). The app only holds a
 * never-assigned field of this type.
 */
package com.sea_monster.network;

public abstract class AbstractHttpRequest<T> {
}
