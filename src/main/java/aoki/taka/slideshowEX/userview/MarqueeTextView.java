/*
 * Scrolls a single line of text sideways inside a TextView when the line is wider than the view.
 * It does this with a Handler that posts timed messages to itself. The view keeps the settings
 * (repeat count, endless loop, round trip, speed) and copies them into its one Marquee before each
 * start. The Marquee owns the stopped, starting, running and retrying states and the current
 * scroll offset. Each tick moves the offset, and invalidate makes onDraw apply it with scrollTo;
 * the fading-edge methods read the same offset. A start needs a layout to measure the text, so a
 * start made without one polls until a layout appears.
 */
package aoki.taka.slideshowEX.userview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import java.lang.ref.WeakReference;

/**
 * MarqueeTextView
 * Android 欧文でのテキストスクロールをやってくれるTextView
 *
 */
@SuppressLint("HandlerLeak")
public class MarqueeTextView extends TextView {


    // マーキーのインスタンス
    private Marquee mMarquee;
    // 繰り返し回数
    private int repeatLimit = 0;
    // 無限ループ
    private boolean repeatInfy = false;
    // トーキーが再度戻ってくるか
    private boolean repeatReverse = false;
    // トーキーのスピード(1フレームあたりのピクセル数)
    private float marqueeSpeed = 0;

    // コンフィグレーション変更中を表す（回転等）
    private boolean isConfigureChange = false;

    /**
     * コンストラクタ
     *
     * @param context
     * @param attrs
     */
    public MarqueeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // ビューツリー（ビューの階層構造）オブザーバーより、
        // コンフィグレーション変更時を取得してスクロールを再開する
        ViewTreeObserver vto = getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Runs once per configuration change: the flag set in onConfigurationChanged is
                // cleared here, so later layouts do not restart the marquee. Stopping first resets
                // the scroll. The retrying start then measures the text against the new width and
                // stops the marquee if the text now fits. Nothing restarts if no Marquee was ever
                // created.
                if (isConfigureChange) {
                    if (mMarquee != null) {
                        stopMarquee();
                        startMarqueeAndRetry();
                    }
                    isConfigureChange = false;
                }
            }
        });
    }

    /**
     * 描写
     *
     * @param canvas
     */
    @Override
    protected void onDraw(Canvas canvas) {

        // マーキーのスクロール値を設定して描写
        if (mMarquee != null && mMarquee.isRunning()) {
            // Only a running marquee moves the text. During the 1200 ms start delay the view keeps
            // the position that the last stop or restart reset it to.
            scrollTo((int) mMarquee.mScroll, 0);
        }
        super.onDraw(canvas);
    }

    /**
     * 左フェード
     *
     * @return
     */
    @Override
    protected float getLeftFadingEdgeStrength() {
        // マーキー中はスクロール位置からフェードの強さを求める
        return mMarquee != null && !mMarquee.isStopped() ? mMarquee.mScroll
                / getHorizontalFadingEdgeLength() : super.getLeftFadingEdgeStrength();
    }

    /**
     * 右フェード
     *
     * @return
     */
    @Override
    protected float getRightFadingEdgeStrength() {
        // マーキー中はスクロール位置からフェードの強さを求める
        return mMarquee != null && !mMarquee.isStopped() ? (mMarquee.mMaxScroll - mMarquee.mScroll)
                / getHorizontalFadingEdgeLength() : super.getRightFadingEdgeStrength();
    }

    /**
     * ウィンドウから外れた時（画面を閉じた時等）はマーキーを停止
     */
    @Override
    protected void onDetachedFromWindow() {
        // Stopping before detaching clears every queued START, TICK, RESTART and RETRY message, so
        // none of them runs for a view that has left its window.
        stopMarquee();
        super.onDetachedFromWindow();
    }

    /**
     * 画面回転時
     *
     * @param newConfig
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Only marks the change here; the layout listener set up in the constructor does the
        // restart once the new layout exists.
        isConfigureChange = true;
    }

    /**
     * テキストを設定
     *
     * @param text
     */
    public void setMarqueeText(CharSequence text) {
        super.setText(text);
        // refreshMarqueeParams measures the text just set, so setText has to come first. It reads
        // mMarquee, so a start must already have created the Marquee.
        mMarquee.refreshMarqueeParams();
    }

    /**
     * テキストの幅が長いことの判断(親のTextViewより大きい場合はオーバーしてるとして判断)
     *
     * @return 幅オーバー時、true
     */
    public boolean isOverTextWidth() {
        // Only the first line's width is compared. With no layout yet, the text counts as fitting.
        return (getLayout() != null && getLayout().getLineWidth(0) > getWidth()) ? true : false;
    }

    /**
     * 繰り返し回数の設定
     *
     * @param repeatLimit
     */
    public void setRepeatLimit(int repeatLimit) {
        // Negative counts become 0. A count of 0 makes start stop at once, so the marquee then
        // runs only in endless-loop mode.
        this.repeatLimit = (repeatLimit < 0 ? 0 : repeatLimit);
    }

    /**
     * 無限ループの設定
     *
     * @param infy
     */
    public void setRepeatInfy(boolean infy) {
        repeatInfy = infy;
        if (mMarquee != null) {
            // Pushed into a live Marquee at once; a running loop reads the new value at its next
            // RESTART.
            mMarquee.setRepeatInfy(repeatInfy);
        }
    }

    /**
     * マーキーテキストの往復スクロール
     *
     * @param setReverse
     */
    public void setRepeatReverse(boolean setReverse) {
        repeatReverse = setReverse;
        if (mMarquee != null) {
            mMarquee.setRepeatReverse(setReverse);
        }
    }

    /**
     * マーキー速度の設定
     *
     * @param marqueeSpeed
     */
    void setMarqueeSpeed(float marqueeSpeed) {
        // The value is pixels moved per 33 ms tick. It reaches a live Marquee at once, where 0 or
        // less falls back to the density default and values below 0.1 are raised to 0.1.
        this.marqueeSpeed = marqueeSpeed;
        if (mMarquee != null) {
            mMarquee.setMarqueeSpeed(marqueeSpeed);
        }
    }

    /**
     * 再度、マーキーのスクロールを開始させます。
     */
    public void startMarquee() {

        // マーキーがない場合やマーキーが停止している場合にマーキー用のクラスの情報をセットして再度スクロール
        if (mMarquee == null || mMarquee.isStopped()) {
            // The Marquee is created once and reused, so settings changed while it was stopped are
            // copied in before each start.
            if (mMarquee == null) mMarquee = new Marquee(this);
            mMarquee.setMarqueeSpeed(marqueeSpeed);
            mMarquee.setRepeatReverse(repeatReverse);

            // 無限ループの場合は繰り返し回数設定を無視する
            mMarquee.setRepeatInfy(repeatInfy);
            // The endless loop passes 1 so that start does not stop at once; each restart starts
            // again with 1 instead of counting down.
            if (repeatInfy) {
                mMarquee.start(1);
            } else {
                mMarquee.start(repeatLimit);
            }
        }
    }

    /**
     * テキストの幅でスクロール開始判断
     * 親のTextViewの幅をオーバーしてる場合はスクロールを開始する
     */
    public void startMarqueeIfTextWidthLarger() {
        // Before the first layout isOverTextWidth is false, so nothing starts;
        // startMarqueeAndRetry instead waits for a layout.
        if (isOverTextWidth()) startMarquee();
    }

    /**
     * マーキーの開始と、停止時にはリトライを試みる（サイズが設定されてない時等）
     */
    private void startMarqueeAndRetry() {

        // マーキーがない場合やマーキーが停止している場合にマーキー用のクラスの情報をセットして再度スクロール
        if (mMarquee == null || mMarquee.isStopped()) {
            // Same setup as startMarquee, except that startAndRetry checks the width first and
            // stops the marquee when the text fits.
            if (mMarquee == null) mMarquee = new Marquee(this);
            mMarquee.setMarqueeSpeed(marqueeSpeed);
            mMarquee.setRepeatReverse(repeatReverse);

            // 無限ループの場合は繰り返し回数設定を無視する
            mMarquee.setRepeatInfy(repeatInfy);
            if (repeatInfy) {
                mMarquee.startAndRetry(1);
            } else {
                mMarquee.startAndRetry(repeatLimit);
            }
        }
    }

    /**
     * マーキーの停止
     */
    public void stopMarquee() {
        // Only a marquee that is not stopped is stopped, so the scroll reset is not repeated.
        if (mMarquee != null && !mMarquee.isStopped()) {
            mMarquee.stop();
        }
    }

    /**
     * マーキー用のクラス
     */
    final class Marquee extends Handler {
        /**
         * STOPPED means no message is pending, STARTING means a START is queued, RUNNING means
         * ticks are posting, and RETRYING means it is polling for a layout.
         */
        private static final byte MARQUEE_STOPPED = 0x0;
        private static final byte MARQUEE_STARTING = 0x1;
        private static final byte MARQUEE_RUNNING = 0x2;
        private static final byte MARQUEE_RETRYING = 0x3;
        private static final int MESSAGE_START = 0x1;
        private static final int MESSAGE_TICK = 0x2;
        private static final int MESSAGE_RESTART = 0x3;
        private static final int MESSAGE_RETRY = 0x4;
        /**
         * All three waits are 1200 ms: before the first tick, at the end of each pass, and between
         * layout polls.
         */
        private static final int MARQUEE_DELAY = 1200;
        private static final int MARQUEE_RESTART_DELAY = 1200;
        private static final int MARQUEE_RETRY_DELAY = 1200;
        /**
         * Integer division makes this 33 ms, about 30 ticks a second.
         */
        private static final int MARQUEE_RESOLUTION = 1000 / 30;
        private static final int MARQUEE_PIXELS_PER_SECOND = 30;
        /**
         * A weak reference; Marquee is an inner class and so still holds the view, which stops
         * the marquee when it leaves its window so that no message stays queued.
         */
        private final WeakReference<TextView> mView;
        // ステータス
        private byte mStatus = MARQUEE_STOPPED;
        // 繰り返し回数
        private int mRepeatLimit;
        // 無限ループ
        private boolean mRepeatInfy;
        // マーキーの往復スクロールの有無
        private boolean mRepeatReverse;
        // スクロールのスピード
        private float mScrollSpeed;
        // 現在のスクロール位置
        float mScroll;
        // 最大サイズ    
        private float mMaxScroll;
        // 反転
        private boolean reverse;

        /**
         * コンストラクタ
         *
         * @param v
         */
        Marquee(TextView v) {
            // Default step is 30 * density / 33 px per tick. Example: density 2 gives about 1.82
            // px every 33 ms, roughly 55 px a second.
            final float density = v.getContext().getResources().getDisplayMetrics().density;

            // スクロールのスピードを解像度に依存しない形で取得
            // ( 1000 / scrollSpeed )
            mScrollSpeed = MARQUEE_PIXELS_PER_SECOND * density / MARQUEE_RESOLUTION;
            mView = new WeakReference<>(v);
        }

        /**
         * 各種メッセージハンドル
         *
         * @param msg
         */
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {

                // 開始
                case MESSAGE_START:
                    // START arrives 1200 ms after start. Only from here on does onDraw apply the
                    // scroll.
                    mStatus = MARQUEE_RUNNING;
                    tick();
                    break;
                // 処理
                case MESSAGE_TICK:
                    tick();
                    break;
                // 再起動
                case MESSAGE_RESTART:
                    // Ignored unless running, so a RESTART that outlives a change of state does
                    // nothing.
                    if (mStatus == MARQUEE_RUNNING) {
                        // リストの表示箇所をリセット
                        final TextView textView = mView.get();
                        if (textView != null) {
                            textView.scrollTo(0, 0);
                        }

                        // 無限ループの場合
                        if (mRepeatInfy) {
                            start(1);
                            // 繰り返し回数の場合
                        } else {
                            // Counts down one pass per restart; start stops when it gets 0.
                            // Example: a limit of 3 runs passes with counts 3, 2 and 1, then
                            // start(0) stops.
                            if (mRepeatLimit >= 0) {
                                mRepeatLimit--;
                            }
                            start(mRepeatLimit);
                        }
                    }
                    break;

                // リトライ
                case MESSAGE_RETRY:
                    retry();
                    break;

            }
        }

        /**
         * スクロール処理
         */
        void tick() {

            if (mStatus == MARQUEE_RUNNING) {

                // 過去の情報を削除する
                removeMessages(MESSAGE_TICK);
                final TextView textView = mView.get();
                if (textView != null) {

                    // マーキーの往復スクロールの場合
                    if (reverse) {
                        // This is the backward half of a round trip. At 0 it flips direction and
                        // ends the pass with a RESTART, which counts one repeat.
                        mScroll -= mScrollSpeed;
                        // スクロールの最小値を越えたらリバース
                        if (mScroll < 0.0F) {
                            mScroll = 0.0F;
                            reverse = !reverse;
                            sendEmptyMessageDelayed(MESSAGE_RESTART, MARQUEE_RESTART_DELAY);
                            // マーキー
                        } else {
                            sendEmptyMessageDelayed(MESSAGE_TICK, MARQUEE_RESOLUTION);
                        }

                        // マーキーの往復スクロールがない場合
                    } else {
                        mScroll += mScrollSpeed;
                        // スクロールの最大値を越えたら文頭に戻す
                        if (mScroll > mMaxScroll) {
                            // The offset is clamped so the last frame sits exactly at the end of
                            // the range.
                            mScroll = mMaxScroll;

                            // マーキーを往復スクロールする場合はリバース
                            if (mRepeatReverse) {
                                // After a 1200 ms pause, the next tick scrolls back instead of
                                // restarting, so one whole round trip counts as a single repeat.
                                reverse = !reverse;
                                sendEmptyMessageDelayed(MESSAGE_TICK, MARQUEE_RESTART_DELAY);

                                // マーキーの往復スクロールがない場合は繰り返し回数の設定に従う
                            } else {
                                sendEmptyMessageDelayed(MESSAGE_RESTART, MARQUEE_RESTART_DELAY);
                            }
                            // マーキー
                        } else {
                            sendEmptyMessageDelayed(MESSAGE_TICK, MARQUEE_RESOLUTION);
                        }
                    }
                    // Redraws so that onDraw applies the new mScroll.
                    textView.invalidate();
                } else {
                    // The view has been collected, so there is nothing left to scroll.
                    stop();
                }
            }
        }

        /**
         * マーキーの停止
         */
        void stop() {

            // ステータスを停止状態にセット
            mStatus = MARQUEE_STOPPED;

            // 過去のペンディング情報をクリア(期限切れのメッセージ)
            removeMessages(MESSAGE_START);
            // Clearing every message type makes the stop final; a queued START, RESTART or RETRY
            // would otherwise bring the marquee back.
            removeMessages(MESSAGE_RESTART);
            removeMessages(MESSAGE_RETRY);
            removeMessages(MESSAGE_TICK);
            // スクロール位置を消去
            resetScroll();
        }

        /**
         * スクロール停止の際のスクロール位置をクリアする
         */
        private void resetScroll() {
            // スクロールの調整
            mScroll = 0.0F;
            // スクロールの再調整（やらないと残る場合あり）
            TextView tv = mView.get();
            if (tv != null) {
                // scrollTo is needed besides mScroll = 0, because onDraw only scrolls while
                // running and the view would otherwise keep its last offset.
                tv.scrollTo(0, 0);
                tv.invalidate();
            }
        }

        /**
         * テキストをリトライ（レイアウトが初期化されてない場合は遅延させて設定する）
         */
        private void retry() {

            // 過去のペンディング情報をクリア(期限切れのメッセージ)
            removeMessages(MESSAGE_RETRY);

            // Reached from startAndRetry and from start when no layout exists. Each call ends in
            // start, stop or another poll.
            TextView tv = mView.get();
            // レイアウトが空の場合
            if (tv.getLayout() == null) {
                // ステータスをリトリーにして再度遅延開始
                mStatus = MARQUEE_RETRYING;
                // Polls every MARQUEE_RETRY_DELAY ms until a layout exists. When the text fits,
                // the marquee stops, so that startMarquee can start it again.
                sendEmptyMessageDelayed(MESSAGE_RETRY, MARQUEE_RETRY_DELAY);

                // テキストの幅がビューの幅を超える場合は開始
            } else if (tv.getLayout().getLineWidth(0) > tv.getWidth()) {
                // Uses the count saved before the polling began.
                start(mRepeatLimit);
            } else {
                stop();
            }
        }

        /**
         * 繰り返し回数をセットするとともにリトライをセットする
         *
         * @param repeatLimit
         */
        private void startAndRetry(int repeatLimit) {
            // The count is saved here because retry takes no parameter and later passes this field
            // to start.
            mRepeatLimit = repeatLimit;
            retry();
        }

        /**
         * マーキーの開始
         *
         * @param repeatLimit 繰り返し回数
         */
        void start(int repeatLimit) {

            // 繰り返し回数が0の場合は、停止
            if (repeatLimit == 0) {
                // A count of 0 means no passes remain; this is how a counted loop ends.
                stop();
                return;
            }

            // 繰り返し回数の設定
            mRepeatLimit = repeatLimit;

            TextView v = mView.get();
            // レイアウトがまだない場合はリトライで開始を待つ
            if (v != null && v.getLayout() == null) {
                // Without a layout the text can't be measured, so retry polls and calls start
                // again once a layout exists.
                retry();
                return;
            }
            if (v != null) {

                // ステータスを開始状態にセット
                mStatus = MARQUEE_STARTING;

                // スクロール位置を初期化
                mScroll = 0.0F;

                // スクロールの調整（テキストの幅－ビュー幅の1/3）
                final int textWidth = (int) v.getLayout().getLineWidth(0);
                // The end of the text stops one third of the way across the view. Example: 900 px
                // of text in a 600 px view gives 900 - 200 = 700 px of scroll.
                final float lineWidth = v.getWidth() / 3.f;
                mMaxScroll = textWidth - lineWidth;

                // マーキーの再描写
                v.invalidate();

                // 遅延ハンドラセット
                sendEmptyMessageDelayed(MESSAGE_START, MARQUEE_DELAY);
            }
        }

        /**
         * マーキーの表示情報の設定
         */
        void refreshMarqueeParams() {
            TextView v = mView.get();
            // A starting or running marquee starts over at the head of the new text; a stopped one
            // stays stopped until startMarquee.
            if (mStatus == MARQUEE_STARTING || mStatus == MARQUEE_RUNNING) {
                // Stopping resets the scroll and START delay, so the new text starts from its
                // head.
                stop();
                start(mRepeatLimit);
            }
            mScroll = 0.0F;
            // Measures the new text the same way start does, so the range matches the text just
            // set.
            final int textWidth = (int) v.getLayout().getLineWidth(0);
            final float lineWidth = v.getWidth() / 3.f;
            mMaxScroll = textWidth - lineWidth;
        }

        /**
         * マーキーが実行中かの判断
         *
         * @return 実行中の場合は、true
         */
        boolean isRunning() {
            return mStatus == MARQUEE_RUNNING;
        }

        /**
         * マーキーが停止中か判断
         *
         * @return 停止中の場合、true
         */
        boolean isStopped() {
            return mStatus == MARQUEE_STOPPED;
        }

        /**
         * マーキーがリトライ中か判断
         *
         * @return リトライ中の場合、true
         */
        boolean isRetryed() {
            return mStatus == MARQUEE_RETRYING;
        }

        /**
         * マーキーの往復スクロールの設定
         *
         * @param setReverse
         */
        void setRepeatReverse(boolean setReverse) {
            mRepeatReverse = setReverse;
        }

        /**
         * マーキーの無限ループの設定
         *
         * @param infy
         */
        void setRepeatInfy(boolean infy) {
            mRepeatInfy = infy;
        }

        /**
         * マーキーのスピードの設定
         *
         * @param marqueeSpeed
         */
        void setMarqueeSpeed(float marqueeSpeed) {

            // 値が不正の場合は、デフォルト値に設定
            if (marqueeSpeed <= 0) {

                // スクロールのスピードを解像度に依存しない形で取得
                // ( 1000 / scrollSpeed )
                final float density = mView.get().getContext().getResources().getDisplayMetrics().density;
                // 0 or less restores the same density default that the constructor sets.
                mScrollSpeed = MARQUEE_PIXELS_PER_SECOND * density / MARQUEE_RESOLUTION;

                // 小さすぎる値の場合は下限値
            } else if (marqueeSpeed < 0.1) {

                // Example: 0.05 becomes 0.1 px per tick, the slowest step allowed.
                mScrollSpeed = (float) 0.1;

                // 設定ある値の場合
            } else {
                // Any value of 0.1 or more is used directly as pixels per tick, with no density
                // scaling.
                mScrollSpeed = marqueeSpeed;
            }
        }
    }
}
