/*
 * Reads the current display's height and width in pixels from the context's resource display
 * metrics.
 */
package pl.wm.coreguide.utilities;

import android.content.Context;

public class ScreenUtil {

    public static int screenHeight(Context context)
    {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int screenWidth(Context context)
    {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
