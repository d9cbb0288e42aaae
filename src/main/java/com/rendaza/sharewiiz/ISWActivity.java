/*
 * Lets an activity receive a named message with an object array.
 */
package com.rendaza.sharewiiz;

public interface ISWActivity {
	void SendMessage(String _msg, Object[] _data);
}
