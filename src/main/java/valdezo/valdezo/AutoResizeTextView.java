/*
 * Before the normal measure, onMeasure lowers the text size one pixel at a time until the text
 * fits the bounded dimensions, stopping once the size is 8 px or less.
 */
package valdezo.valdezo;

import android.content.Context;
import android.graphics.Paint;
import android.util.TypedValue;
import android.widget.TextView;

/** A one-line TextView whose text size shrinks until the text fits its width and height. */
public class AutoResizeTextView extends TextView {
	public AutoResizeTextView(Context context) {
		super(context);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec) - getCompoundPaddingLeft() - getCompoundPaddingRight();
		int height = MeasureSpec.getSize(heightMeasureSpec) - getCompoundPaddingTop() - getCompoundPaddingBottom();
		// An UNSPECIFIED spec sets no bound, so that dimension is not checked.
		boolean fitWidth = MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED;
		boolean fitHeight = MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED;
		// For example, text measuring 120 px in a 100 px content width at size 20 drops to 19,
		// then 18 and so on until it fits. Sizes only go down here; nothing restores a larger
		// size.
		while (getTextSize() > 8 && (fitWidth && getPaint().measureText(getText().toString()) > width
				|| fitHeight && lineHeight() > height))
			setTextSize(TypedValue.COMPLEX_UNIT_PX, getTextSize() - 1);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	/** The height a line takes with the font's top and bottom padding. */
	private int lineHeight() {
		Paint.FontMetricsInt fm = getPaint().getFontMetricsInt();
		return fm.bottom - fm.top;
	}
}
