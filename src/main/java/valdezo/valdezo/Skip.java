/*
 * A plain mutable pair; nothing checks that index names an existing row.
 */
package valdezo.valdezo;

/** A heading of a page: its row and its title in the skip menu. */
public class Skip {
	public int index;
	public String text;

	public Skip(int index, String text) {
		this.index = index;
		this.text = text;
	}
}
