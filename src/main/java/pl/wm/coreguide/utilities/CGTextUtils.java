/*
 * Turns stored HTML into plain text, mapping the custom line marker to <br> before Html.fromHtml
 * parses it, so the marker survives as a line break.
 */
package pl.wm.coreguide.utilities;

import android.text.Html;

/**
 * Text helpers for the HTML held in the guide database.
 */
public class CGTextUtils {

	/**
	 * Plain text of an HTML fragment: tags removed, entities decoded, "&newline&" kept as a line
	 * break, ends trimmed. Null gives "".
	 */
	public static CharSequence textWithoutTags(String html) {
		if (html == null)
			return "";
		return Html.fromHtml(html.replace("&newline&", "<br>")).toString().trim();
	}
}
