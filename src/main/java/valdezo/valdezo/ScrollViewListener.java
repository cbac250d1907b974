/*
 * Callbacks of ObservableScrollView, which calls onScrollFinished 100 ms after the last movement
 * or touch.
 */
package valdezo.valdezo;

public interface ScrollViewListener {
	void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx, int oldy);

	/** The scroll has stopped: no finger on the view and no movement for a moment. */
	void onScrollFinished(ObservableScrollView scrollView);

	void showBar();
}
