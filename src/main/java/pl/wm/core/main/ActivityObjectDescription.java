/*
 * Builds the single page of the object pager from the launching intent. The object's row is looked
 * up by id and view type, then wrapped as an Obiekt with distance 0 and image name
 * "<id>_<view_type>.png", and handed to FragmentObjects.
 */
package pl.wm.core.main;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import pl.wm.core.fragments.ActivityObjects;
import pl.wm.core.fragments.FragmentObjects;
import pl.wm.coreguide.database.DatabaseControlReadOnly;
import pl.wm.coreguide.main.Obiekt;
import pl.wm.coreguide.main.OpisObiektu;

/**
 * One object's page opened from a map, with the menu, favourite, map and gallery of
 * ActivityObjects. The object comes from the "id" and "view_type" extras (Strings).
 */
public class ActivityObjectDescription extends ActivityObjects {

	@Override
	protected List<Fragment> getFragments() {
		List<Fragment> fragments = new ArrayList<Fragment>();
		Bundle extras = getIntent().getExtras();
		String id = extras.getString("id");
		String viewType = extras.getString("view_type");
		OpisObiektu opis = new DatabaseControlReadOnly(this).getObject(id, viewType);
		// An unknown id or view type gives an empty list rather than a null fragment.
		if (opis != null)
			fragments.add(FragmentObjects.newInstance(new Obiekt(opis.getId(), opis.getViewType(), opis.getMainOId(),
					opis.getTitle(), id + "_" + viewType + ".png", 0)));
		return fragments;
	}
}
