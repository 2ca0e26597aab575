/*
 * Adapters and click handlers call isSection to tell headers from object rows before casting.
 */
package pl.wm.coreguide.main;

/**
 * A row of the object lists: a section header (SectionItem) or an object (Obiekt).
 */
public interface Item {

	boolean isSection();
}
