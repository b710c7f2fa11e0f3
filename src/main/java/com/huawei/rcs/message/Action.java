/*
 * Declares a single callback, execute, that takes no arguments and returns nothing.
 */
package com.huawei.rcs.message;

public interface Action {
	public void execute();
}
