/*
 * Keeps one static Handler that postRedraw in the views posts to, so setHandler must run before
 * any redraw is requested.
 */
package my.android.ui;

import android.graphics.Color;
import android.os.Handler;

public class UiContext {

	public static final int ORANGE = Color.rgb(255, 125, 0);
	
	private static android.os.Handler handler;
	
	public static Handler getHandler() {
		return handler;
	}
	
	public static void setHandler(android.os.Handler h){
		handler = h;
	}
}
