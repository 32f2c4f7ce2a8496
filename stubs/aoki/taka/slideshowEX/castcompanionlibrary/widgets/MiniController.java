package aoki.taka.slideshowEX.castcompanionlibrary.widgets;

/*
 * Stand-in for the Cast Companion Library's MiniController (relocated under
 * aoki.taka.slideshowEX.castcompanionlibrary): the small bar's type, with the listener type a
 * VideoCastManager is; no listener is ever added, so removing one does nothing.
 */

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class MiniController extends TextView {

	public interface OnMiniControllerChangedListener {
	}

	public MiniController(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void removeOnMiniControllerChangedListener(OnMiniControllerChangedListener listener) {
	}
}
