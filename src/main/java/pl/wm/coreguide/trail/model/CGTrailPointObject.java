/*
 * Holds one trail point, with its coordinates and order as strings, parcels it, and turns it into
 * Google Maps marker data. The Parcel layout is positional: writeToParcel and the Parcel
 * constructor list id, latitude, longitude, name, description, order and Object_id in the same
 * order. The map methods parse the coordinate strings only when asked and label each pin with the
 * order text.
 */
package pl.wm.coreguide.trail.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.ui.IconGenerator;

/**
 * Klasa przechowująca informacje o pojedynczym punkcie trasy
 *
 */
public class CGTrailPointObject implements Parcelable {

    String id;
    String latitude;
    String longitude;
    String name;
    String description;
    String order;
    String Object_id;

    /**
     * Takes longitude before latitude, unlike the field and parcel order, so callers must pass the
     * two in this order.
     */
    public CGTrailPointObject(String id, String longitude, String latitude, String name, String description, String order, String Object_id) {
        this.id = id;
        this.latitude = latitude;
        this.longitude = longitude;
        this.name = name;
        this.description = description;
        this.order = order;
        this.Object_id = Object_id;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; changing one side alone
     * shifts every value that follows.
     */
    public CGTrailPointObject(Parcel in) {
        this.id = (String) in.readValue(String.class.getClassLoader());
        this.latitude = (String) in.readValue(String.class.getClassLoader());
        this.longitude = (String) in.readValue(String.class.getClassLoader());
        this.name = (String) in.readValue(String.class.getClassLoader());
        this.description = (String) in.readValue(String.class.getClassLoader());
        this.order = (String) in.readValue(String.class.getClassLoader());
        this.Object_id = (String) in.readValue(String.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(id);
        dest.writeValue(latitude);
        dest.writeValue(longitude);
        dest.writeValue(name);
        dest.writeValue(description);
        dest.writeValue(order);
        dest.writeValue(Object_id);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<CGTrailPointObject> CREATOR = new Creator<CGTrailPointObject>() {
        @Override
        public CGTrailPointObject createFromParcel(Parcel source) {
            return new CGTrailPointObject(source);
        }

        @Override
        public CGTrailPointObject[] newArray(int size) {
            return new CGTrailPointObject[size];
        }
    };

    public String getName() {
        return (name == null) ? "" : name;
    }

    public String getDescription() {
        return (description == null) ? "" : description;
    }

    public LatLng getPosition() {
        // Parses both strings on each call; a non-numeric value throws NumberFormatException and a
        // null one throws NullPointerException. Example: "52.23" and "21.01" give LatLng(52.23,
        // 21.01).
        return new LatLng(Double.valueOf(latitude), Double.valueOf(longitude));
    }

    public MarkerOptions getMarker(Context context) {
        MarkerOptions mo = new MarkerOptions();
        mo.position(getPosition());
        // The icon is rendered here from the blue default pin; getSelectedBitmap supplies the red
        // variant for a selected marker.
        mo.icon(BitmapDescriptorFactory.fromBitmap(getDefaultBitmap(context)));
        return mo;
    }

    public Bitmap getDefaultBitmap(Context context) {
        IconGenerator iconGenerator = new IconGenerator(context);
        iconGenerator.setStyle(IconGenerator.STYLE_BLUE);
        // IconGenerator draws the order text, for example "3", onto a blue bubble bitmap; every
        // call makes a new generator and a new bitmap.
        Bitmap pin = iconGenerator.makeIcon(order);
        return pin;
    }

    public Bitmap getSelectedBitmap(Context context) {
        IconGenerator iconGenerator = new IconGenerator(context);
        iconGenerator.setStyle(IconGenerator.STYLE_RED);
        // Same as getDefaultBitmap but red, so a pin can be swapped for the selected one without
        // changing its label.
        Bitmap pin = iconGenerator.makeIcon(order);
        return pin;
    }
}
