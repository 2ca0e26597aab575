/*
 * Value object for one list row, set once in the constructor and only read through getters
 * afterwards. It reports itself as a non-section Item. clone gives a field-by-field copy, which
 * already separates the rows because no field is a mutable object.
 */
package pl.wm.coreguide.main;

import java.io.Serializable;

/**
 * One object row of a list (place, lake or trail). Only primitive and String fields, so it can be
 * put into a Bundle as Serializable.
 */
public class Obiekt implements Item, Serializable, Cloneable {

	/**
	 * A fixed value keeps serialized rows readable as long as the fields stay the same.
	 */
	private static final long serialVersionUID = 1L;

	private int id;
	private int viewType;
	private int mainOId;
	private String title;
	private String imagePath;
	/** Distance from the reference point in km. */
	private double lenght;

	public Obiekt(int id, int viewType, int mainOId, String title, String imagePath, double lenght) {
		this.id = id;
		this.viewType = viewType;
		this.mainOId = mainOId;
		this.title = title;
		this.imagePath = imagePath;
		this.lenght = lenght;
	}

	public int getId() { return id; }
	public int getViewType() { return viewType; }
	public int getMainOId() { return mainOId; }
	public String getTitle() { return title; }
	/** File name under data/data/<pkg>/temp/, e.g. "12_1.png". */
	public String getImagePath() { return imagePath; }
	public double getLenght() { return lenght; }

	@Override
	public boolean isSection() {
		return false;
	}

	/**
	 * Public so callers outside the package can copy a row; implementing Cloneable keeps
	 * Object.clone from throwing.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
}
