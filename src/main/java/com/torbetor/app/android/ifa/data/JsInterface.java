/*
 * Object with one JavaScript-callable method, which returns the fixed name injectedObject.
 */
package com.torbetor.app.android.ifa.data;

import android.webkit.JavascriptInterface;

public class JsInterface {

	@JavascriptInterface
	public String toString() { return "injectedObject"; }
}
