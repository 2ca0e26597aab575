/*
 * Public mutable record of a subcategory's id, name and marker, with status set to true on
 * construction.
 */
package pl.wm.coreguide.main;

public class Podkategoria {
	
	public String id;
	public String name;
	public boolean status;
	public int marker;

	public Podkategoria(String id, String name, int marker) {
		this.id = id;
		this.name = name;
		this.status = true;
		this.marker = marker;
	}
}
