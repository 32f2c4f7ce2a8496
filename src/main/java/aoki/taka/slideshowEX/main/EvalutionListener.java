package aoki.taka.slideshowEX.main;

/**
 * 評価ダイアログの表示タイミングの通知
 * The renderer calls it once the slideshow has shown enough images; MainActivity then offers the
 * rating dialog unless it was answered before.
 */
public interface EvalutionListener {
	/**
	 * Takes no arguments; whether the dialog is shown is left to the implementation.
	 */
	public void onEvalutionChecked();
}
