/*
 * Holds the callback contract that the trail content fragment implements. Through it the map,
 * pager and slide fragments reach the trail data, the drag panel and each other.
 */
package pl.wm.coreguide.trail;

import pl.wm.coreguide.trail.model.CGTrailObject;
import pl.wm.coreguide.widget.dragtoplayout.DragTopLayout;

public class ITrailInterface {

    public interface ITrailContentInterface {
        public CGTrailObject trailObject();
        public void onMarkerPointClicked(int position);
        public void onSlidePointSelected(int position);
        public void onTouchModeChange(boolean state);
        public DragTopLayout.PanelState panelState();
        public void onClickView();
    }

}
