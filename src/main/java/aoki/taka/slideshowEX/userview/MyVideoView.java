package aoki.taka.slideshowEX.userview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * MyVideoView
 * A VideoView whose measured size can be limited to a given box (the slideshow area after a
 * rotation).
 */
public class MyVideoView extends VideoView {

	// 0 means not set: the VideoView measures itself as usual
	private int mForceWidth = 0;
	private int mForceHeight = 0;

	public MyVideoView(Context context) {
		super(context);
	}

	public MyVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyVideoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Sets the box the video is measured into; the VideoView keeps the video's aspect ratio
	 * inside it.
	 */
	public void setDimensions(int w, int h) {
		mForceWidth = w;
		mForceHeight = h;
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Both sides must be set; if either is 0 the view measures as usual.
		if (mForceWidth > 0 && mForceHeight > 0) {
			// The smaller of the box and the parent's offer; an UNSPECIFIED spec has no size, so
			// the box is used.
			int w = Math.min(mForceWidth, sizeOf(widthMeasureSpec, mForceWidth));
			int h = Math.min(mForceHeight, sizeOf(heightMeasureSpec, mForceHeight));
			// AT_MOST lets the VideoView come out smaller on one side to keep the aspect ratio.
			widthMeasureSpec = MeasureSpec.makeMeasureSpec(w, MeasureSpec.AT_MOST);
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(h, MeasureSpec.AT_MOST);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	private static int sizeOf(int measureSpec, int force) {
		if (MeasureSpec.getMode(measureSpec) == MeasureSpec.UNSPECIFIED) return force;
		return MeasureSpec.getSize(measureSpec);
	}
}
