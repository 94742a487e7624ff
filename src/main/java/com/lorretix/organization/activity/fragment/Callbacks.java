/*
 * Declares a single callback that receives an int total and an int position.
 */
package com.lorretix.organization.activity.fragment;

public interface Callbacks {
		public void getTotal(int total,int pos);
}
