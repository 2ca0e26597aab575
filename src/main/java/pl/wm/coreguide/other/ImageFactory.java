/*
 * Process-wide cache of drawables, keyed by resource id as decimal text and held by one eagerly
 * created instance. Both lookup methods load a drawable through the given context's resources on a
 * miss and store it. Later calls with the same id then return that same Drawable object until
 * clear empties the map.
 */
package pl.wm.coreguide.other;

import android.content.Context;
import android.graphics.drawable.Drawable;

import java.util.HashMap;

import pl.wm.coreguide.R;

public class ImageFactory {
    private static ImageFactory instance = new ImageFactory();

    private HashMap<String, Drawable> imageMap;

    private ImageFactory() {
        imageMap = new HashMap<String, Drawable>();
    }

    public static ImageFactory getInstance() {
        return instance;
    }

    /**
     * Returns the cached drawable for res_id, loading and storing it on the first request.
     */
    public Drawable getImage(int res_id, Context context) {
        Drawable image = imageMap.get(Integer.toString(res_id));
        if(image == null) {
            image = context.getResources().getDrawable(res_id);
            imageMap.put(Integer.toString(res_id), image);
        }

        return image;
    }

    /**
     * Maps a category id to its thumbnail. Ids 1 to 6 pick fixed drawables, and any other value,
     * including 0 or negatives, falls back to the same drawable as 6. The chosen id then goes
     * through the same cache as getImage.
     */
    public Drawable getImageCategory(int main_id, Context c) {
        Drawable image;
        int stub_id = R.drawable.mini_ciekawe_2;

        switch (main_id) {
            case 1:
                stub_id = R.drawable.mini_nocleg_2;
                break;
            case 2:
                stub_id = R.drawable.mini_gastro_2;
                break;
            case 3:
                stub_id = R.drawable.mini_handel_2;
                break;
            case 4:
                stub_id = R.drawable.mini_woda_2;
                break;
            case 5:
                stub_id = R.drawable.mini_lad_2;
                break;
            case 6:
                stub_id = R.drawable.mini_ciekawe_2;
                break;
        }

        image = imageMap.get(Integer.toString(stub_id));
        if(image == null) {
            image = c.getResources().getDrawable(stub_id);
            imageMap.put(Integer.toString(stub_id), image);
        }

        return image;
    }

    public void clear() {
        this.imageMap.clear();
    }

}
