/*
 * Shows a single event as a title with a shortened date range over a background image, plus a
 * button that reports the event id to the host activity. newInstance puts the event into the
 * arguments, onCreate reads it back and computes the date text once, and onCreateView builds the
 * view from both. The host is reached through EventInterface, cast in onAttach and cleared in
 * onDetach, so clicks and the fallback image only work while an implementing activity is attached.
 */
package pl.wm.coreguide.events;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import pl.wm.coreguide.R;

public class FragmentEventOnlyOne extends Fragment implements View.OnClickListener {

    CGEventObject event;
    private EventInterface eventInterface;
    String dateText;

    public static FragmentEventOnlyOne newInstance(CGEventObject event) {
        FragmentEventOnlyOne fragmentDemo = new FragmentEventOnlyOne();
        Bundle args = new Bundle();
        // The key "promo" must match the one read back in onCreate.
        args.putParcelable("promo", event);
        fragmentDemo.setArguments(args);
        return fragmentDemo;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        event = getArguments().getParcelable("promo");
        // The date text is computed once per creation, and with no event it stays empty.
        dateText = event == null ? "" : dateString(event.date_from, event.date_to);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.view_event_only_one, container, false);
        Button clickable = (Button) rootView.findViewById(R.id.btnPromo);
        TextView title = (TextView) rootView.findViewById(R.id.title);
        LinearLayout promo_container = (LinearLayout) rootView.findViewById(R.id.promo_container);
        ImageView bg = (ImageView) rootView.findViewById(R.id.tlo);

        // -1 means no fallback drawable is known, and optionsToDisplay then sets no placeholder.
        int error_photo = -1;
        if (eventInterface != null) {
            error_photo = eventInterface.onEventErrorPhoto();
        }
        if (event != null) {
            // A null promo_lead is shown as the text "null".
            title.setText(event.promo_lead + "\n" + dateText);
            ImageLoader.getInstance().displayImage(event.photo_path, bg, optionsToDisplay(error_photo));
            clickable.setOnClickListener(this);
        } else {
            // With no event the click listener is never attached and the title and button
            // container is hidden, leaving only the background image.
            ImageLoader.getInstance().displayImage("-1", bg, optionsToDisplay(error_photo));
            promo_container.setVisibility(View.GONE);
        }
        return rootView;
    }

    @Override
    public void onClick(View v) {
        // Both checks are needed: the host may not implement EventInterface, and the event may be
        // null.
        if (eventInterface != null && event != null) {
            eventInterface.onEventClicked(event.id);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // If the activity does not implement EventInterface, the cast throws, the exception is
            // ignored and eventInterface stays null, which disables clicks and the fallback image.
            eventInterface = (EventInterface) getActivity();
        } catch (Exception e) {
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        eventInterface = null;
    }

    /**
     * Parses both yyyy-MM-dd strings and drops the parts the dates share. Different years give
     * "dd.MM.yyyy - dd.MM.yyyy". A start of day 5, month 3 and an end of day 10, month 4 in the
     * same year give "05.03 - 10.04". Days 5 and 10 of month 3 give "05 - 10.03", and equal dates
     * give "05.03".
     */
    private String dateString(String startDate, String endDate) {
        Calendar cal1 = Calendar.getInstance(TimeZone.getDefault());
        Calendar cal2 = Calendar.getInstance(TimeZone.getDefault());
        SimpleDateFormat formatHeader = new SimpleDateFormat("yyyy-MM-dd", Locale.GERMANY);
        Date start = null, end = null;
        try {
            start = formatHeader.parse(startDate);
            end = formatHeader.parse(endDate);
        } catch (ParseException e) {
        }
        String dateText;
        if (start != null && end != null) {
            cal1.setTime(start);
            cal2.setTime(end);
            if (cal1.get(Calendar.YEAR) != cal2.get(Calendar.YEAR)) {
                SimpleDateFormat simpleDate = new SimpleDateFormat("dd.MM.yyyy", Locale.GERMANY);
                dateText = simpleDate.format(start) + " - " + simpleDate.format(end);
            } else {
                if (cal1.get(Calendar.MONTH) != cal2.get(Calendar.MONTH)) {
                    SimpleDateFormat simpleDate = new SimpleDateFormat("dd.MM", Locale.GERMANY);
                    dateText = simpleDate.format(start) + " - " + simpleDate.format(end);
                } else {
                    if (cal1.get(Calendar.DAY_OF_MONTH) != cal2.get(Calendar.DAY_OF_MONTH)) {
                        dateText = new SimpleDateFormat("dd", Locale.GERMANY).format(start) + " - "
                                + new SimpleDateFormat("dd.MM", Locale.GERMANY).format(end);
                    } else {
                        dateText = new SimpleDateFormat("dd.MM", Locale.GERMANY).format(start);
                    }
                }
            }
        } else {
            dateText = "";
        }
        return dateText;
    }

    private DisplayImageOptions optionsToDisplay(int errorImage) {
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        // Disk caching is always on; the fallback drawable is set only for the loading state and
        // for an empty address.
        builder.cacheOnDisk(true);
        if (errorImage != -1) {
            builder.showImageOnLoading(errorImage);
            builder.showImageForEmptyUri(errorImage);
        }
        return builder.build();
    }
}
