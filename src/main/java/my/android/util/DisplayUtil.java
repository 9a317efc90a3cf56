/*
 * Static helpers for converting angles, getting an activity's default Display and holding a
 * process-wide multi flag.
 */
package my.android.util;

import android.app.Activity;
import android.content.Context;
import android.view.Display;
import android.view.WindowManager;

public class DisplayUtil {
  
  public static float toDegrees(float value) {
    // Multiplies by about 180/π, so 1 radian gives about 57.3 degrees.
    return 57.29578F * value;
  }

  public static Display getDisplay(Activity activity) {
    return ((WindowManager)activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
  }

  private static boolean multi = false;

  public static void setMulti(boolean multi) {
    DisplayUtil.multi = multi;
  }

  public static float toRadians(float value) {
    // Multiplies by about π/180, so 90 gives about 1.5708.
    return 0.017453292F * value;
  }
  
}
