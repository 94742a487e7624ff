/*
 * Stand-in for the networking library bundled with the RongCloud demo (com.sea_monster.exception):
 * part of a chat service that can't be had (see io.rong.imkit.RongIM).
 */
package com.sea_monster.exception;

public class BaseException extends Exception {
}
