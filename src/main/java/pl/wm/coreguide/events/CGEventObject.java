/*
 * Holds one event or promotion as strings and carries it between Android components as a
 * Parcelable. The short constructor fills the fields a list entry needs; the long one chains to it
 * and adds place, text and coordinate fields. writeToParcel and the Parcel constructor must keep
 * the same eleven-field order, because values are read back by position and not by name.
 */
package pl.wm.coreguide.events;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;

public class CGEventObject implements Parcelable {

    public String id, promo_lead, date_from, date_to, photo_path;
    private String id_place_objects, longitude, latitude, placeName;

    public String name, description;

    public CGEventObject(String id, String promo_lead, String date_from, String date_to,
                         String photo_path) {
        this.id = id;
        this.promo_lead = promo_lead;
        this.date_from = date_from;
        this.date_to = date_to;
        this.photo_path = photo_path;
    }

    public CGEventObject(String id, String id_place_objects, String description, String name,
                         String date_from, String date_to, String photo_path, String longitude,
                         String latitude, String placeName) {
        // Chains to the short constructor so the shared fields are set in one place; promo_lead
        // stays null for objects built this way.
        this(id, null, date_from, date_to, photo_path);
        this.id_place_objects = id_place_objects;
        this.description = description;
        this.name = name;
        this.longitude = longitude;
        this.latitude = latitude;
        this.placeName = placeName;
    }

    public CGEventObject(Parcel in) {
        // Reads the fields in exactly the order writeToParcel writes them; readValue restores a
        // null written by writeValue, so fields left unset stay null after the round trip.
        id = (String) in.readValue(String.class.getClassLoader());
        promo_lead = (String) in.readValue(String.class.getClassLoader());
        date_from = (String) in.readValue(String.class.getClassLoader());
        date_to = (String) in.readValue(String.class.getClassLoader());
        photo_path = (String) in.readValue(String.class.getClassLoader());
        id_place_objects = (String) in.readValue(String.class.getClassLoader());
        description = (String) in.readValue(String.class.getClassLoader());
        name = (String) in.readValue(String.class.getClassLoader());
        longitude = (String) in.readValue(String.class.getClassLoader());
        latitude = (String) in.readValue(String.class.getClassLoader());
        placeName = (String) in.readValue(String.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Adding a field means adding it here and in the Parcel constructor at the same position.
        dest.writeValue(id);
        dest.writeValue(promo_lead);
        dest.writeValue(date_from);
        dest.writeValue(date_to);
        dest.writeValue(photo_path);
        dest.writeValue(id_place_objects);
        dest.writeValue(description);
        dest.writeValue(name);
        dest.writeValue(longitude);
        dest.writeValue(latitude);
        dest.writeValue(placeName);
    }

    public static final Parcelable.Creator<CGEventObject> CREATOR = new Parcelable.Creator<CGEventObject>() {
        @Override
        public CGEventObject createFromParcel(Parcel in) {
            return new CGEventObject(in);
        }

        @Override
        public CGEventObject[] newArray(int size) {
            return new CGEventObject[size];
        }
    };

    public String getIdPlaceObjects() {
        // Returns the text "-1" when no place id was set, as with objects from the short
        // constructor.
        return id_place_objects == null ? "-1" : id_place_objects;
    }

    public LatLng getCoordinate() {
        // Needs latitude and longitude set to numeric text; Double.valueOf throws on null or
        // non-numeric input, and the short constructor leaves both null.
        return new LatLng(Double.valueOf(latitude), Double.valueOf(longitude));
    }

    public String getPlaceName() {
        // Falls back to the event name when no place name was given; the result is null if both
        // are null.
        return placeName == null ? name : placeName;
    }
}
