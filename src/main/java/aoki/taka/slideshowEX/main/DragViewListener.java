package aoki.taka.slideshowEX.main;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

/**
 * Places the information panel in one of the four docks of main_layout (a RelativeLayout) and lets
 * the user drag it to another one.
 * <ul>
 * <li>slot 1: left edge, a full-height column</li>
 * <li>slot 2: top edge, a full-width row</li>
 * <li>slot 3: right edge, a full-height column (the default)</li>
 * <li>slot 4: bottom edge, a full-width row</li>
 * </ul>
 * With isOverlay the panel lies over the picture and the slideshow surface keeps the whole
 * screen; without it the surface is laid out beside the panel, so the panel takes its own strip
 * of the screen (while the panel is hidden the surface takes the whole screen again).
 * The panel's gravity (info_panel_gravity_key) places the widgets inside the dock.
 */
public class DragViewListener implements View.OnTouchListener {

	public static final int SLOT_LEFT = 1;
	public static final int SLOT_TOP = 2;
	public static final int SLOT_RIGHT = 3;
	public static final int SLOT_BOTTOM = 4;

	private MainActivity mActivity;
	private LinearLayout mPanel;

	/** the current slot, saved by MainActivity as info_panel_no */
	public int myLayoutt_no = SLOT_RIGHT;
	/** over the picture (true) or beside it (false), read from the isoverlay preference */
	public boolean isOverlay = true;
	/** true while the panel follows the finger; the renderer holds the slide change meanwhile */
	public boolean isDrag = false;

	private float startX, startY;
	private int touchSlop;

	public DragViewListener(MainActivity activity, LinearLayout panel) {
		mActivity = activity;
		mPanel = panel;
		touchSlop = ViewConfiguration.get(activity).getScaledTouchSlop();
	}

	/**
	 * Puts the panel into the given slot; an unknown number gives the default slot 3.
	 */
	public void SetInfomationPanel(int no) {
		// An out-of-range number, such as 0, gives slot 3.
		if (no < SLOT_LEFT || no > SLOT_BOTTOM) no = SLOT_RIGHT;
		myLayoutt_no = no;

		RelativeLayout.LayoutParams panelParams;
		int surfaceRule;
		// Side docks stack the widgets in a column, top and bottom docks in a row.
		if (no == SLOT_LEFT || no == SLOT_RIGHT) {
			panelParams = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
			mPanel.setOrientation(LinearLayout.VERTICAL);
		} else {
			panelParams = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			mPanel.setOrientation(LinearLayout.HORIZONTAL);
		}
		switch (no) {
		case SLOT_LEFT:
			panelParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			surfaceRule = RelativeLayout.RIGHT_OF;
			break;
		case SLOT_TOP:
			panelParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			surfaceRule = RelativeLayout.BELOW;
			break;
		case SLOT_BOTTOM:
			panelParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			surfaceRule = RelativeLayout.ABOVE;
			break;
		default:
			panelParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			surfaceRule = RelativeLayout.LEFT_OF;
			break;
		}
		// Clears the offset left by a drag, or the panel would stay shifted from its new dock.
		mPanel.setTranslationX(0);
		mPanel.setTranslationY(0);
		mPanel.setLayoutParams(panelParams);

		// The slideshow surface fills the screen, or the rest of it beside the panel.
		View surface = mActivity.mSurface;
		if (surface != null) {
			// New params each time, so no rule from the previous slot remains.
			RelativeLayout.LayoutParams surfaceParams = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			// This rule refers to the panel's id, so the panel must have one for the surface to
			// sit beside it.
			if (!isOverlay) surfaceParams.addRule(surfaceRule, mPanel.getId());
			surface.setLayoutParams(surfaceParams);
		}
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			startX = event.getRawX();
			startY = event.getRawY();
			// Each touch starts as a tap; only moving past the slop turns it into a drag.
			isDrag = false;
			return true;
		case MotionEvent.ACTION_MOVE:
			// Raw screen coordinates, since the view itself moves during the drag and its local
			// coordinates would move with it.
			float dx = event.getRawX() - startX;
			float dy = event.getRawY() - startY;
			// A move within the touch slop is still a tap.
			if (!isDrag && (Math.abs(dx) > touchSlop || Math.abs(dy) > touchSlop)) {
				isDrag = true;
			}
			if (isDrag) {
				// The translation is from the panel's laid-out position, which stays put until the
				// drop.
				view.setTranslationX(dx);
				view.setTranslationY(dy);
			}
			return true;
		case MotionEvent.ACTION_UP:
		// A cancelled gesture is dropped like a release, so the panel never stays floating.
		case MotionEvent.ACTION_CANCEL:
			if (isDrag) {
				int slot = getNearestSlot(view);
				// Clamps the slot and updates myLayoutt_no, which is what is saved next.
				SetInfomationPanel(slot);
				// Saved at once, since the show reapplies the saved slot each time its list is
				// refreshed.
				mActivity.sp.edit().putInt("info_panel_no", myLayoutt_no).commit();
				isDrag = false;
			}
			return true;
		// Every event is consumed, so the parent never takes a gesture that began on the panel.
		default:
			return true;
		}
	}

	/**
	 * The slot of the screen edge nearest to the centre of the dragged panel, measured as a
	 * fraction of the screen's width or height.
	 */
	private int getNearestSlot(View view) {
		View parent = (View) view.getParent();
		float parentW = parent.getWidth();
		float parentH = parent.getHeight();
		// Before the first layout the size is 0; keeping the current slot avoids dividing by zero.
		if (parentW <= 0 || parentH <= 0) return myLayoutt_no;

		// The centre as a fraction of the parent, e.g. left 900, translation -700, width 100,
		// parent width 1000 gives (900 - 700 + 50) / 1000 = 0.25.
		float cx = (view.getLeft() + view.getTranslationX() + view.getWidth() / 2.0f) / parentW;
		float cy = (view.getTop() + view.getTranslationY() + view.getHeight() / 2.0f) / parentH;

		// The comparisons are strict, so a tie goes to the earlier slot in the order left, top,
		// right, bottom.
		int slot = SLOT_LEFT;
		float min = cx;
		if (cy < min) { min = cy; slot = SLOT_TOP; }
		if (1.0f - cx < min) { min = 1.0f - cx; slot = SLOT_RIGHT; }
		if (1.0f - cy < min) { min = 1.0f - cy; slot = SLOT_BOTTOM; }
		return slot;
	}
}
