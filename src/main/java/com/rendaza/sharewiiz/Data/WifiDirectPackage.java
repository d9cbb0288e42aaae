/*
 * Wraps a single string-to-string map and has no behaviour of its own.
 */
package com.rendaza.sharewiiz.Data;

import java.util.HashMap;

public class WifiDirectPackage 
{
	public HashMap<String, String> Data;
}
