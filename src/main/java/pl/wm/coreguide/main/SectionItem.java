/*
 * List entry whose isSection always returns true; it carries a title and an int shadow value,
 * which getShagow returns.
 */
package pl.wm.coreguide.main;

public class SectionItem implements Item{
	
    private final String title;
    private final int shadow;
    
    public SectionItem(String title, int shadow) {
        this.title = title;
        this.shadow = shadow;
    }

    public int getShagow() { return this.shadow; }
    
    public String getTitle() { return title; }

    @Override
    public boolean isSection() {
        return true;
    }

}
