/*
 * Hosts a list or grid, found by the id listview, whose rows can be reordered by long press and
 * drag. A long press copies the row's drawing into a tinted image shown in a separate overlay
 * window. The touches this layout intercepts move that window and auto-scroll the list near the
 * top or bottom edge. On release, the dragged entry moves within the map list given to setData.
 * setData must run first, since it installs the long-press listener and the list that drop
 * rewrites.
 */
package aoki.taka.slideshowEX.userview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import aoki.taka.slideshowEX.R;

import java.util.List;
import java.util.Map;

/**
 * 　AbsListViewを継承したクラス(ListView,GridView等）を配置して自由にドラッグアンドドロップ
 * 　フワフワウインドウ(ImageView)をやってくれるレイアウト
 */
public class SortableListViewLayout extends LinearLayout implements AdapterView.OnItemLongClickListener {

    private static final String TAG = SortableListViewLayout.class.getSimpleName();

    // タッチ時のフラグ
    private boolean isDrag = false;

    // DragItem(Imageview)とWindowManagerLayoutParams
    private ImageView mImage;

    private WindowManager.LayoutParams mParams;
    private WindowManager mWm;

    // drag pos
    private int mDragPos = -1;

    // タッチした場所
    private PointF mPoint = new PointF();

    // データ(ArrayListViewの）
    private List<Map<String, Object>> mList;

    /**
     * コンストラクタ
     *
     * @param context
     * @param attrs
     */
    public SortableListViewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * コンストラクタ
     *
     * @param context
     */
    public SortableListViewLayout(Context context) {
        super(context, null);
    }

    /**
     * リストビューのデータを他から設定
     *
     * @param adapter   アダプタ
     * @param mapArrays アダプタに設定したデータのリスト（データ順にかかわらずドラッグアンドドロップするため
     */
    @SuppressLint("NewApi")
    public void setData(ArrayAdapter adapter, List<Map<String, Object>> mapArrays) {
        // Installs this layout as the long-press listener; a long press is the only way a drag
        // starts.
        getListView().setAdapter(adapter);
        getListView().setOnItemLongClickListener(this);

        // 配列データを取り和える
        mList = mapArrays;
    }

    /**
     * ListViewを取得
     *
     * @return
     */
    private AbsListView getListView() {
        // Looked up once and cached. The child with id listview must be an AbsListView.
        if (mListView == null)
            mListView = (AbsListView) findViewById(R.id.listview);
        return mListView;
    }

    private AbsListView mListView;

    /**
     * ドラッグ時の前面に表示するイメージ
     *
     * @return
     */
    private ImageView getDragItem() {
        if (mImage == null) mImage = new ImageView(getContext());
        return mImage;
    }

    /**
     * WindowManagerの取得
     *
     * @return
     */
    private WindowManager getWM() {
        if (mWm == null)
            mWm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        return mWm;
    }

    /**
     * WindowManagerのレイアウトパラメータ取得(フラグ設定）
     *
     * @return
     */
    private WindowManager.LayoutParams getParams() {
        if (mParams == null) {
            mParams = new WindowManager.LayoutParams();
            // Top-left gravity makes x and y absolute screen offsets, which moveDragItem fills in.
            mParams.gravity = Gravity.LEFT | Gravity.TOP;
            mParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            mParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
            // Not touchable and not focusable, so the overlay never takes the touches this layout
            // tracks.
            mParams.flags = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                    WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS |
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
            mParams.format = PixelFormat.TRANSLUCENT;
            // アニメーションを無効性
            mParams.windowAnimations = 0;
            mParams.x = 0;
            mParams.y = 0;
        }
        return mParams;
    }

    /**
     * ドラッグ開始(Windowをセット）
     *
     * @param parent
     * @param view
     * @param pos
     * @param id
     * @return
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int pos, long id) {
        Log.d(TAG, "start drag");
        // getbitmap
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache();
        // The drawing cache holds the pressed row as a bitmap; the red LIGHTEN filter marks the
        // floating copy.
        getDragItem().setImageBitmap(view.getDrawingCache());
        getDragItem().setColorFilter(Color.RED, PorterDuff.Mode.LIGHTEN);
        // Called while isDrag is still false, so moveDragItem adds the window here; every later
        // call only moves it.
        moveDragItem();
        mDragPos = pos;
        isDrag = true;
        return true;
    }

    /**
     * タッチイベント
     *
     * @param event
     * @return
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {

        switch (event.getAction()) {

            // タッチ開始時
            case MotionEvent.ACTION_DOWN:
                // Positions are in this layout's coordinates. They are recorded on every action so
                // that moveDragItem and drop read the latest point.
                mPoint.x = event.getX();
                mPoint.y = event.getY();
                break;

            // タッチ終了時
            case MotionEvent.ACTION_UP:
                mPoint.x = event.getX();
                mPoint.y = event.getY();
                // ドラッグ中の場合
                if (isDrag) {
                    // Scrolling stops before the drop, so no queued scroll moves the list after
                    // the target row is read.
                    stopScroll();
                    drop();
                }
                break;

            // ドラッグ時
            case MotionEvent.ACTION_MOVE:
                mPoint.x = event.getX();
                mPoint.y = event.getY();
                // ドラッグ中の場合
                if (isDrag) {
                    // アイテムを移動
                    moveDragItem();
                    // A running scroll re-posts itself, so only the first event at an edge starts
                    // one.
                    // 上じゃSCROLL
                    if (mPoint.y - getDragItem().getHeight() / 2 < 0) {
                        // Example: a 100 px tall image at y = 30 gives 30 - 50 < 0, so the list
                        // scrolls up.
                        if (!isLoop) startPrevScroll();
                        isLoop = true;
                        // 下でSCROLL
                    } else if (mPoint.y + getDragItem().getHeight() / 2 > getHeight()) {
                        if (!isLoop) startNextScroll();
                        isLoop = true;
                    } else {
                        // Leaving both edge zones clears isLoop, so reaching an edge again starts
                        // a new chain.
                        stopScroll();
                    }
                }
                break;

            // ドラッグ中止時（ビューを消して並べ替えない）
            case MotionEvent.ACTION_CANCEL:
                if (isDrag) {
                    stopScroll();
                    // Cancel removes the overlay without touching mList.
                    getWM().removeView(getDragItem());
                    isDrag = false;
                }
                break;
        }
        // Returns the parent's result, which normally leaves the events to the list.
        return super.onInterceptTouchEvent(event);
    }


    /**
     * ドラッグ中のアイテムをタッチ位置へ移動（未表示なら追加）
     */
    private void moveDragItem() {
        // The window is placed in screen coordinates, so the layout's own position is added.
        int[] loc = new int[2];
        getLocationOnScreen(loc);
        // Centres the image on the finger. Example: layout at screen x 40, touch x 100 and an
        // image 200 px wide give x = 40 + 100 - 100 = 40.
        getParams().x = loc[0] + (int) mPoint.x - getDragItem().getWidth() / 2;
        getParams().y = loc[1] + (int) mPoint.y - getDragItem().getHeight() / 2;
        if (!isDrag) {
            getWM().addView(getDragItem(), getParams());
        } else {
            getWM().updateViewLayout(getDragItem(), getParams());
        }
    }


    /**
     * ドラッグ終了
     */
    private void drop() {

        // ビューを消す
        getWM().removeView(getDragItem());

        // リストを入れ替え
        final AbsListView listView = getListView();
        // pointToPosition gives -1 when no row is under the point, and the range check treats that
        // as outside.
        final int pos = getListView().pointToPosition((int) mPoint.x, (int) mPoint.y);
        Log.d(TAG, "pos:" + pos);
        // 範囲内の場合は入れ替え、範囲外の場合は通知
        if (pos < mList.size() && pos >= 0) {
            // Removing first shifts later entries up, then inserting at pos places the item there.
            // Example: in 5 entries, dragging entry 1 to row 3 leaves it at index 3.
            Map<String, Object> item = mList.remove(mDragPos);
            mList.add(pos, item);
        } else {
            Toast.makeText(getContext(), "範囲外です", Toast.LENGTH_SHORT).show();
        }

        // The drag ends whether or not the list changed, and the rows are then redrawn.
        isDrag = false;

        // 反映
        listView.invalidateViews();
    }

    /**
     * True while an edge-scroll chain runs; the move handler sets it and only stopScroll clears
     * it.
     */
    private boolean isLoop = false;

    /**
     * 前ページスクロール開始
     */
    private void startPrevScroll() {
        // Each run re-posts itself while isLoop is true, so scrolling repeats every 200 ms until
        // stopScroll runs and removes the pending run.
        getHandler().postDelayed(prevScroll, 200);
    }

    /**
     * 次ページスクロール開始
     */
    private void startNextScroll() {
        getHandler().postDelayed(nextScroll, 200);
    }

    /**
     * スクロール停止
     */
    private void stopScroll() {
        isLoop = false;
        // Removing the pending runs ends either chain, since each run continues only by posting
        // the next one.
        removeCallbacks(prevScroll);
        removeCallbacks(nextScroll);
    }

    private Runnable prevScroll = new Runnable() {
        @Override
        public void run() {
            // Scrolls 100 px toward the start over 400 ms; a new run comes every 200 ms while the
            // finger stays at the top edge.
            getListView().smoothScrollBy(-100, 400);
            if (isLoop) {
                startPrevScroll();
            }
        }
    };

    private Runnable nextScroll = new Runnable() {
        @Override
        public void run() {
            // Same as prevScroll, but 100 px toward the end of the list.
            getListView().smoothScrollBy(100, 400);
            if (isLoop) {
                startNextScroll();
            }
        }
    };
}
