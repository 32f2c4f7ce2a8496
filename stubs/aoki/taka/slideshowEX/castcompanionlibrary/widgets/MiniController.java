package aoki.taka.slideshowEX.castcompanionlibrary.widgets;

/*
 * Stand-in for the Cast Companion Library's MiniController (relocated under
 * aoki.taka.slideshowEX.castcompanionlibrary): a small bar that, when tapped, asks its listener
 * (the VideoCastManager) to open the cast controller activity.
 */

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

public class MiniController extends TextView {

	public interface OnMiniControllerChangedListener {
		void onTargetActivityInvoked(Context context);
	}

	private OnMiniControllerChangedListener mListener;

	public MiniController(Context context) {
		this(context, null);
	}

	public MiniController(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null) mListener.onTargetActivityInvoked(getContext());
			}
		});
	}

	public void removeOnMiniControllerChangedListener(OnMiniControllerChangedListener listener) {
		if (mListener == listener) mListener = null;
	}
}
