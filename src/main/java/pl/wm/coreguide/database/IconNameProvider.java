/*
 * Finds a drawable resource id for a path of category ids, using a tree built from the raw
 * resource map_json. On the first getIcon call, createTree parses the "categorys" object, and
 * check turns every nested JSON object into a Leaf holding its "id" and optional "icon". search
 * then descends one id per level and returns the deepest icon that resolves, or -1. The tree is
 * static and cached; if parsing fails it stays null and the next call tries again.
 */
package pl.wm.coreguide.database;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import pl.wm.coreguide.R;

/**
 * Dobiera ikonę kategorii na podstawie drzewa zbudowanego z pliku map_json.
 */
public class IconNameProvider {
    /**
     * Null until a successful build, and set back to null when reading or parsing fails.
     */
    private static Leaf tree;

    private static boolean createTree(Context context) {
        boolean result = false;
        // The root "0" only holds the top-level categories; search starts at its children, so it
        // is never matched itself.
        tree = new Leaf("0");

        try {
            InputStream is = context.getResources().openRawResource(R.raw.map_json);

            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    is, "ISO-8859-2"), 8);
            StringBuilder sb = new StringBuilder();
            String line = null;
            while ((line = reader.readLine()) != null) {
                sb.append(line + "\n");
            }
            is.close();

            String json = sb.toString();

            JSONObject wyjsciowy = new JSONObject(json);

            JSONObject categorys = wyjsciowy.getJSONObject("categorys");

            check(categorys, tree);

            return true;
        } catch (IOException e) {
            result = false;
            tree = null;
        } catch (JSONException e) {
            result = false;
            tree = null;
        }
        return result;
    }

    /**
     * Przetwarza json i tworzy drzewo kategorii.
     *
     * @param jsonObject
     * @param tree
     */
    private static void check(JSONObject jsonObject, Leaf tree) {
        try {
            Iterator<?> keys = jsonObject.keys();
            Object value;
            String key;

            while (keys.hasNext()) {
                key = (String) keys.next();
                value = jsonObject.get(key);

                if (value instanceof JSONObject) {
                    JSONObject jo = (JSONObject) value;
                    Leaf leaf;

                    try {
                        String icon = jo.getString("icon");
                        leaf = new Leaf(jo.getString("id"), icon);
                    } catch (JSONException e) {
                        leaf = new Leaf(jo.getString("id"));
                    }

                    tree.addChild(leaf);

                    check(jo, leaf);
                }
            }
        } catch (JSONException e) {
        }
    }

    /**
     * Ids run from the top level down, and a trailing "99999" is dropped, so ("5", "12", "99999")
     * searches ["5", "12"]. They are copied into an ArrayList because search removes items, and
     * the fixed-size list from Arrays.asList would throw.
     */
    public static int getIcon(Context context, String... category_ids) {
        int result = -1;
        // If building the tree fails, no search happens and -1 is returned.
        if ((tree != null) || (tree == null && createTree(context))) {

            List<String> ids = new ArrayList<String>(Arrays.asList(category_ids));

            if (ids.size() > 0 && ids.get(ids.size() - 1).equalsIgnoreCase("99999")) {
                ids.remove(ids.size() - 1);
            }

            result = search(tree.childs, ids, context);
        }
        return result;
    }

    private static int search(List<Leaf> leafs, List<String> main, Context context) {
        int ico = -1;
        // schodzi w głąb drzewa po kolejnych id kategorii, zwracając najgłębszą znalezioną ikonę
        for (Leaf leaf : leafs) {
            // Ids are compared ignoring case. The first sibling that matches wins, so a repeated
            // id at one level hides the later leaf.
            if (
                    main.size() > 0 &&
                    leaf.main.equalsIgnoreCase(main.get(0))
                ) {
                if (leaf.icon_name != null) {
                    ico = context.getResources().getIdentifier(leaf.icon_name, "drawable", context.getPackageName());
                }

                if (leaf.childs != null) {
                    // Consumes the matched id so the recursion compares the next one. This also
                    // empties the caller's list as it goes.
                    main.remove(0);
                    // With 5 (icon "a") above 12 (no icon), ids ["5", "12"] resolve "a" first. The
                    // child search then returns -1, which is not above 0, so "a" is kept.
                    int search = search(leaf.childs, main, context);

                    // 0 is a name with no drawable: the parent's icon stays
                    if (search > 0) {
                        ico = search;
                    }
                }

                return ico;
            }
        }
        // Reached when nothing at this level matches or the ids are used up; the parent then keeps
        // its own icon.
        return ico;
    }

    /**
     * Drzewko za pomoca, którego ustalamy ikony.
     */
    private static class Leaf {
        /**
         * icon_name stays null when the JSON has no "icon", and childs stays null until addChild
         * runs. search checks both for null.
         */
        String icon_name;
        String main;
        public List<Leaf> childs;

        public Leaf(String main) {
            this.main = main;
        }

        public Leaf(String main, String icon) {
            this(main);
            icon_name = icon;
        }

        public void addChild(Leaf child) {
            if (childs == null) {
                childs = new ArrayList<Leaf>();
            }

            childs.add(child);
        }
    }
}
