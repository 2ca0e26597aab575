/*
 * Holds a SectionItem header and its Obiekt rows as public fields, storing the given list itself
 * rather than a copy.
 */
package pl.wm.coreguide.main;

import java.util.List;

/**
 * One group of the expandable list: a subcategory header and its objects.
 */
public class GroupItem {

	public SectionItem section;
	public List<Obiekt> items;

	public GroupItem(SectionItem section, List<Obiekt> items) {
		this.section = section;
		this.items = items;
	}
}
