/*
 * Each instance draws one entry of lines through the Valdezo object's drawString. Its height comes
 * from that object's font and ratio, and its colour from coloreds.
 */
package valdezo.valdezo;

import android.graphics.Canvas;
import android.view.View;
import java.util.Vector;

/** One row of a page in the bitmap letters, right to left; index -1 is the blank margin at the top. */
public class TfilaRow extends View {
	Valdezo mgr;
	Vector<String> lines;
	Vector<Colored> coloreds;
	int index;

	public TfilaRow(Valdezo mgr, Vector<String> lines, Vector<Colored> coloreds, int index) {
		super(mgr);
		this.mgr = mgr;
		this.lines = lines;
		this.coloreds = coloreds;
		this.index = index;
	}

	/** Page.contextSelect scrolls by these heights. */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// For example, with font 1 and ratio 2 the top margin is 4 px tall and a text row is
		// letterHeight + 8.
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec),
				index < 0 ? (3 - mgr.font) * mgr.ratio : mgr.letterHeight + (5 - mgr.font) * mgr.ratio);
	}

	/** In the colour of the last Colored that starts at or before this row. */
	@Override
	protected void onDraw(Canvas canvas) {
		if (index < 0) return;
		// When no Colored starts at or before this row, the text is drawn with r, g and b all 0.
		byte r = 0, g = 0, b = 0;
		for (Colored c : coloreds)
			if (c.index <= index) {
				r = c.r;
				g = c.g;
				b = c.b;
			}
		mgr.drawString(lines.elementAt(index), canvas, getWidth() - 10, 0, r, g, b);
	}
}
