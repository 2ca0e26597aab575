/*
 * Shows several events as an auto-cycling image slider, one slide per event with its photo and
 * promo lead, and reports a tapped slide's event id to the host activity. The event list comes
 * only through the constructor. onAttach casts the activity to EventInterface, which onCreateView
 * uses for fallback images and onSliderClick uses for taps, and onDetach clears it. Cycling starts
 * in onResume and stops in onPause.
 */
package pl.wm.coreguide.events;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.daimajia.slider.library.Animations.DescriptionAnimation;
import com.daimajia.slider.library.Indicators.PagerIndicator;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.TextSliderView;

import java.util.ArrayList;

import pl.wm.coreguide.R;

public class FragmentEventsPager extends Fragment implements BaseSliderView.OnSliderClickListener {

    private SliderLayout mDemoSlider;
    private EventInterface eventInterface;
    private ArrayList<CGEventObject> events;

    /**
     * With this constructor events stays null, and the slider gets no slides.
     */
    public FragmentEventsPager() {
    }

    public FragmentEventsPager(ArrayList<CGEventObject> events) {
        this.events = events;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            eventInterface = (EventInterface) getActivity();
        } catch (Exception e) {
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        eventInterface = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable final Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_events, container, false);
        mDemoSlider = (SliderLayout) v.findViewById(R.id.slider);
        if (events != null) {
            for (CGEventObject event : events) {
                TextSliderView textSliderView = new TextSliderView(getActivity());
                textSliderView.image(event.photo_path);
                // Fallback drawables are set only when the host implements EventInterface;
                // onAttach runs before onCreateView, so the cast result is already known here.
                if (eventInterface != null) {
                    textSliderView.empty(eventInterface.onEventErrorPhoto());
                    textSliderView.error(eventInterface.onEventErrorPhoto());
                }
                textSliderView.description(event.promo_lead).setScaleType(BaseSliderView.ScaleType.CenterCrop)
                        .setOnSliderClickListener(this);
                // Each slide carries its event id in its own bundle under "id", which
                // onSliderClick reads back, so no position-to-event mapping is needed.
                textSliderView.bundle(new Bundle());
                textSliderView.getBundle().putString("id", event.id);
                mDemoSlider.addSlider(textSliderView);
            }
        }
        mDemoSlider.setPresetTransformer(SliderLayout.Transformer.Default);
        mDemoSlider.setPresetIndicator(SliderLayout.PresetIndicators.Center_Bottom);
        mDemoSlider.setCustomAnimation(new DescriptionAnimation());
        mDemoSlider.setCustomIndicator((PagerIndicator) v.findViewById(R.id.custom_indicator2));
        // Switches slides every 6000 ms, that is six seconds, while auto cycling runs.
        mDemoSlider.setDuration(6000);
        return v;
    }

    @Override
    public void onSliderClick(BaseSliderView slider) {
        // Taps are dropped when the host does not implement EventInterface or after onDetach.
        if (eventInterface != null) {
            eventInterface.onEventClicked(slider.getBundle().getString("id"));
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // mDemoSlider is null until onCreateView has run, hence the checks here and in onResume.
        if (mDemoSlider != null) {
            mDemoSlider.stopAutoCycle();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mDemoSlider != null) {
            mDemoSlider.startAutoCycle();
        }
    }
}
