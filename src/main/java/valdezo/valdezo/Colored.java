/*
 * TfilaRow.onDraw applies the last Colored, in list order, whose index is at or before its row.
 */
package valdezo.valdezo;

/** A text colour that holds from row index of a page on. */
public class Colored {
	public int index;
	public byte r, g, b;

	public Colored(int index, byte r, byte g, byte b) {
		this.index = index;
		this.r = r;
		this.g = g;
		this.b = b;
	}
}
