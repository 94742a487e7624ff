/*
 * Changes only the endpoint and the heading. The password form, its checks and closing on code "1"
 * come from the parent.
 */
package com.lorretix.organization.activity;

import com.lorretix.organization.client.Constants;

/** The forgotten-password end of RegisterActivity: the same form, sent to the reset path. */
public class ResetPasswordActivity extends RegisterCommitActivity {
	@Override
	protected String methodName() {
		return Constants.RESETPASSWORD;
	}

	@Override
	protected String title() {
		return "重置密码";
	}
}
