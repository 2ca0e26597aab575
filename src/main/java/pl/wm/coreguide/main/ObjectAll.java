/*
 * Shared by reference, so whoever assigns it last decides what the pager shows.
 */
package pl.wm.coreguide.main;

import java.util.ArrayList;

/**
 * The object list last shown by the category screen; ActivityObjects pages through it.
 */
public class ObjectAll {

	public static ArrayList<Item> items;
}
