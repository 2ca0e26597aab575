/*
 * Hands out typefaces from one shared instance. getFont first checks the map under the caller's
 * name, then tries load with the fonts/ prefix, then the bare name. Only successful loads are
 * stored, so a name that fails is looked up in the assets again on every call.
 */
package pl.wm.coreguide.other;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;

/**
 * Process-wide cache of typefaces loaded from assets, looked up first under fonts/ and then at the
 * assets root. A null name, or a font that cannot be loaded, gives Typeface.DEFAULT.
 */
public class FontFactory {
	private static FontFactory instance = new FontFactory();

	private HashMap<String, Typeface> fontMap;

	private FontFactory() {
		fontMap = new HashMap<String, Typeface>();
	}

	public static FontFactory getInstance() {
		return instance;
	}

	public Typeface getFont(String name, Context context) {
		if (name == null)
			return Typeface.DEFAULT;

		Typeface font = fontMap.get(name);
		if (font == null) {
			font = load(context, "fonts/" + name);
			if (font == null)
				font = load(context, name);
			if (font == null)
				return Typeface.DEFAULT;
			// Keyed by the name as given rather than the path that worked, so later calls skip
			// both asset lookups.
			fontMap.put(name, font);
		}
		return font;
	}

	private Typeface load(Context context, String path) {
		try {
			return Typeface.createFromAsset(context.getAssets(), path);
		} catch (Exception e) {
			return null;
		}
	}
}
