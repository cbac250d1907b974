/*
 * Every scroll change, every touch release and every mySmoothScrollTo reposts a 100 ms delayed
 * check. The check calls onScrollFinished only if no finger is down when it runs. The listener
 * therefore hears of a stop only after both movement and touch have ceased for that long.
 */
package valdezo.valdezo;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.ScrollView;

/** A ScrollView that tells its listener of each scroll and of the moment scrolling stops. */
public class ObservableScrollView extends ScrollView {
	/** Set before a jump that must leave the bar shown; the listener clears it when the scroll stops. */
	public boolean showBarAtFinish;
	private ScrollViewListener listener;
	private boolean touching;
	private final Runnable finished = new Runnable() {
		public void run() {
			if (!touching && listener != null) listener.onScrollFinished(ObservableScrollView.this);
		}
	};

	public ObservableScrollView(Context context) {
		super(context);
	}

	public void setScrollViewListener(ScrollViewListener listener) {
		this.listener = listener;
	}

	public ScrollViewListener getScrollViewListener() {
		return listener;
	}

	@Override
	protected void onScrollChanged(int x, int y, int oldx, int oldy) {
		super.onScrollChanged(x, y, oldx, oldy);
		if (listener != null) listener.onScrollChanged(this, x, y, oldx, oldy);
		awaitStop();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Any action other than down or move, such as up or cancel, counts as the finger being
		// lifted.
		touching = ev.getActionMasked() == MotionEvent.ACTION_DOWN || ev.getActionMasked() == MotionEvent.ACTION_MOVE;
		if (!touching) awaitStop();
		return super.onTouchEvent(ev);
	}

	/** A smooth scroll, after which onScrollFinished fires. */
	public void mySmoothScrollTo(int x, int y) {
		smoothScrollTo(x, y);
		// Posting here too means onScrollFinished fires even when the view is already at the
		// target and no scroll change follows.
		awaitStop();
	}

	private void awaitStop() {
		removeCallbacks(finished);
		postDelayed(finished, 100);
	}
}
