/*
 * Holds one trail as strings, with its ordered points, and passes it between components as a
 * Parcelable. writeToParcel and the Parcel constructor must keep the same field order, because
 * values are read back by position. The getters turn a null name or description into "" and a
 * "NULL" length into null. They also derive display data: the map polyline from the coordinates
 * string, an image file name from the id, and a numbered, styled list of point names.
 */
package pl.wm.coreguide.trail.model;

import android.graphics.Typeface;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;

import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

import pl.wm.coreguide.other.Operations;

/**
 * Klasa przechowujaca informacje o pojedynczym trialu, za tym obiektem przechowywane są ścieżka trailu
 *
 */
public class CGTrailObject implements Parcelable {
    String id;
    String name;
    String description;
    String coordinates;
    String length;
    List<CGTrailPointObject> points;


    public CGTrailObject(String id, String name, String description, String coordinates, String length, List<CGTrailPointObject> points) {
        this.id = id;
        this.name = name;
        this.description = description;
        this.coordinates = coordinates;
        this.points = points;
        this.length = length;
    }


    /**
     * Reads id, name, description, coordinates, length and then the points list, which is the
     * order writeToParcel uses. Points always come back in a new ArrayList.
     */
    public CGTrailObject(Parcel in) {
        this.id = (String) in.readValue(String.class.getClassLoader());
        this.name = (String) in.readValue(String.class.getClassLoader());
        this.description = (String) in.readValue(String.class.getClassLoader());
        this.coordinates = (String) in.readValue(String.class.getClassLoader());
        this.length = (String) in.readValue(String.class.getClassLoader());
        this.points = new ArrayList<>();
        // The point class loader lets readList rebuild each CGTrailPointObject through its
        // CREATOR.
        in.readList(this.points, CGTrailPointObject.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(id);
        dest.writeValue(name);
        dest.writeValue(description);
        dest.writeValue(coordinates);
        dest.writeValue(length);
        dest.writeList(points);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<CGTrailObject> CREATOR = new Creator<CGTrailObject>() {

        @Override
        public CGTrailObject createFromParcel(Parcel source) {
            return new CGTrailObject(source);
        }

        @Override
        public CGTrailObject[] newArray(int size) {
            return new CGTrailObject[size];
        }

    };

    public String getId() {
        return id;
    }

    public List<CGTrailPointObject> getPoints() {
        return points;
    }


    /**
     * Built anew from the raw coordinates string on every call.
     */
    public PolylineOptions getPolyline() {
        return Operations.getTrail(coordinates);
    }

    public String getName() {
        return (name == null) ? "" : name;
    }

    public String getLength() {
        // Null stays null, and the text "NULL" in any letter case also becomes null. Example:
        // "nUlL" returns null, while "4.2" returns "4.2".
        return (length != null) ?((length.equalsIgnoreCase("NULL")) ? (null) : length) : length;
    }

    public String getDescription() {
        return (description == null) ? "" : description;
    }

    public String imageName() {
        // Plain string concatenation: id "17" gives "17_3.png", and a null id gives "null_3.png".
        return id + "_3.png";
    }

    /**
     * Returns null when there are no points. Otherwise each name gets a bold "n. " prefix at 1.1
     * times the size, and lines are joined by newlines with none after the last. Example: points A
     * and B give "1. A\n2. B". points must not be null.
     */
    public CharSequence getTrailPointsDescription() {
        CharSequence description = null;
        if (points.size() == 0)
            description = null;
        else {
            description = "";
            for (int i = 0; i < points.size(); i++) {
                CGTrailPointObject point = points.get(i);
                SpannableString s = new SpannableString((i + 1) + ". ");
                s.setSpan(new StyleSpan(Typeface.BOLD), 0, s.length(), 0);
                s.setSpan(new RelativeSizeSpan(1.1f), 0, s.length(), 0);
                description = TextUtils.concat(description, s, point.getName(), (i != points.size() - 1) ? ("\n") : (""));
            }
        }
        return description;
    }
}
