/*
 * Stand-in for the RongCloud demo app's UserInfos record (io.rong.app.database), used by the app's
 * RongCloudEvent: part of a chat service that can't be had (see io.rong.imkit.RongIM).
 */
package io.rong.app.database;

public class UserInfos {

	private String username;
	private String userid;
	private String portrait;
	private String status;

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getPortrait() {
		return portrait;
	}

	public void setPortrait(String portrait) {
		this.portrait = portrait;
	}

	public void setStatus(String status) {
		this.status = status;
	}
}
