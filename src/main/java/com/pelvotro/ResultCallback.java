/*
 * Callback that takes a numeric type code and an untyped result object.
 */
package com.pelvotro;

public interface ResultCallback {
	void onResult(int callbackType, Object obj);
}
