/*
 * Stand-in for the RongCloud demo app's User answer (io.rong.app.model), used by the app's
 * RongCloudEvent: part of a chat service that can't be had (see io.rong.imkit.RongIM).
 */
package io.rong.app.model;

public class User {

	private int code;
	private ResultEntity result;

	public int getCode() {
		return code;
	}

	public ResultEntity getResult() {
		return result;
	}

	public static class ResultEntity {
		private String id;
		private String username;
		private String portrait;

		public String getId() {
			return id;
		}

		public String getUsername() {
			return username;
		}

		public String getPortrait() {
			return portrait;
		}
	}
}
