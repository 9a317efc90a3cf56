/*
 * Writes non-null messages at warning level under the MyLog tag.
 */
package my.android.util;

import android.util.Log;

public class Logger {
	public static void log(Object text) {
		if (text != null) {
			Log.w("MyLog", text.toString());
		}
	}
}
