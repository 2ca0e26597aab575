/*
 * Decodes an image file from the app's temp folder at a reduced size. A first pass reads only the
 * image's dimensions, and a sample size worked out from them and the requested size is then used
 * for the real decode.
 */
package pl.wm.coreguide.utilities;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import pl.wm.coreguide.other.Operations;

public class CGResourceUtils {

    public static Bitmap bitmapForPath(Context context, String path, int with, int height)
    {
        return decodeSampledBitmapFromResource(context, path, with, height);
    }

    public static Bitmap decodeSampledBitmapFromResource(Context context, String filename, int reqWidth, int reqHeight) {

        final BitmapFactory.Options options = new BitmapFactory.Options();
        // In bounds-only mode no pixels are allocated; only the options' outWidth and outHeight
        // are filled in.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile("data/data/"+context.getPackageName()+"/temp/" + filename, options);

        options.inSampleSize = Operations.calculateInSampleSize(options, reqWidth, reqHeight);

        // Must be reset, or the second decode would also return no bitmap.
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile("data/data/"+context.getPackageName()+"/temp/" + filename, options);
    }
}
