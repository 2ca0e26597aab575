/*
 * Full-screen translucent dialog showing a trail's name, its description with tags stripped, an
 * optional points description and an optional length. Content is set up in onCreate, which Dialog
 * runs on the first show, so show starts its enter animations only after super.show has created
 * the views. Touches on the backdrop outside the content panel call dismiss. Dismiss plays exit
 * animations and closes the window only when the content animation ends.
 */
package pl.wm.coreguide.trail;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import pl.wm.coreguide.R;
import pl.wm.coreguide.trail.model.CGTrailObject;
import pl.wm.coreguide.utilities.CGTextUtils;

public class TrailPointDescriptionDialog extends Dialog {

    private View backView;
    private View view;
    /**
     * Used to load the animations in show and dismiss.
     */
    Context context;
    private CGTrailObject trail;

    public TrailPointDescriptionDialog(Context context, CGTrailObject trail) {
        super(context, android.R.style.Theme_Translucent);
        this.context = context;
        this.trail = trail;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must come before setContentView, because window features cannot be requested once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_trail);
        initView();
        setup();

    }

    private void initView() {
        view = findViewById(R.id.contentView);
        backView = findViewById(R.id.backView);
        backView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Compares the touch position with the content panel's four edges, and a touch
                // past any edge dismisses. Returning false leaves the event unconsumed.
                if(event.getX()<view.getLeft() ||event.getX() > view.getRight() ||event.getY()>view.getBottom() ||event.getY()<view.getTop()){
                    dismiss();
                }
                return false;
            }
        });
    }

    private void setup() {
        TextView titleView = (TextView) findViewById(R.id.title);
        TextView descriptionView = (TextView) findViewById(R.id.description);
        View pointsContainer = findViewById(R.id.pointsContainer);

        CharSequence pointsDescription = trail.getTrailPointsDescription();
        // With no points description, the whole points section is hidden rather than left empty.
        if(pointsDescription == null){
            pointsContainer.setVisibility(View.GONE);
        }else{
            TextView pointsDescriptionView = (TextView) findViewById(R.id.pointsDescription);
            pointsDescriptionView.setText(pointsDescription);
        }

        String length = trail.getLength();
        // With no length, the length view keeps whatever text the layout gives it.
        if(length != null){
            TextView lengthView = (TextView) findViewById(R.id.length);
            lengthView.setText("Długość szlaku: "+length);
        }

        titleView.setText(trail.getName());
        descriptionView.setText(CGTextUtils.textWithoutTags(trail.getDescription()));
    }

    /**
     * True while the exit animation runs, so repeated dismiss calls, such as several backdrop
     * touches, start no second animation.
     */
    private boolean hideAnimationStart = false;

    @Override
    public void show() {
        super.show();
        view.startAnimation(AnimationUtils.loadAnimation(context, R.anim.dialog_main_show_amination));
        backView.startAnimation(AnimationUtils.loadAnimation(context, R.anim.dialog_root_show_amin));
    }

    @Override
    public void dismiss() {
        if(!hideAnimationStart) {
            hideAnimationStart = true;
            Animation mainAnim = AnimationUtils.loadAnimation(context, R.anim.dialog_main_hide_amination);
            mainAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The real dismissal is posted to the content view's queue so it runs after
                    // this animation callback returns. The flag is then reset so a later show can
                    // be dismissed again.
                    view.post(new Runnable() {
                        @Override
                        public void run() {
                            TrailPointDescriptionDialog.super.dismiss();
                            hideAnimationStart = false;
                        }
                    });
                }
            });

            Animation backAnim = AnimationUtils.loadAnimation(context, R.anim.dialog_root_hide_amin);
            view.startAnimation(mainAnim);
            backView.startAnimation(backAnim);
        }
    }


}
