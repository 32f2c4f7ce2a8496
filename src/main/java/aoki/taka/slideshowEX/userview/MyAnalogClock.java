/*
 * Lets code resize an AnalogClock by scaling a fixed 60 dp base size.
 */
package aoki.taka.slideshowEX.userview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AnalogClock;
import android.widget.LinearLayout;

/**
 * MyAnalogClock
 * サイズ設定できるようにしたアナログクロック
 */
public class MyAnalogClock extends AnalogClock {

    // 元の横幅（サイズ設定の基点）
    private int originalWidth;

    // 元の縦幅（サイズ設定の基点）
    private int originalHeight;

    /**
     * コンストラクタ
     *
     * @param context
     * @param attrs
     */
    public MyAnalogClock(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * 元の設定（大きさのみ）取得
     */
    private void init() {
        // The 60 dp base is converted to pixels once, and SetSize always scales from it, so
        // repeated calls don't compound. Example: density 2 gives 120 px, and a rate of 1.5 gives
        // 180 px.
        float density = getContext().getResources().getDisplayMetrics().density;
        // ここの値はandroid:layout_width="60dp"　と android:layout_height="60dp" 必ずあわせる
        originalWidth = (int) (60 * density);
        originalHeight = (int) (60 * density);
    }

    /**
     * サイズ設定
     *
     * @param rate サイズのレート
     */
    public void SetSize(float rate) {

        // パラメータ設定
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                (int) (originalWidth * rate),
                (int) (originalHeight * rate));

        // パラメータ反映
        setLayoutParams(param);
    }
}
