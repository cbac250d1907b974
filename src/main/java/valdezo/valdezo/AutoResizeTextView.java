package valdezo.valdezo;

import android.content.Context;
import android.util.TypedValue;
import android.widget.TextView;

/** A one-line TextView whose text size shrinks until the text fits its width. */
public class AutoResizeTextView extends TextView {
	public AutoResizeTextView(Context context) {
		super(context);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec) - getCompoundPaddingLeft() - getCompoundPaddingRight();
		if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED)
			while (getTextSize() > 8 && getPaint().measureText(getText().toString()) > width)
				setTextSize(TypedValue.COMPLEX_UNIT_PX, getTextSize() - 1);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
