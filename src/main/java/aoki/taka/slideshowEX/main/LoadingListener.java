package aoki.taka.slideshowEX.main;

/**
 * Called by the renderer around each slide change: true half way through a slide, while the next
 * one is being prepared, and false once the change is done.
 */
interface LoadingListener {
	/**
	 * isStart is true when preparing the next slide begins and false when the change ends.
	 */
	void onLoading(boolean isStart);
}
