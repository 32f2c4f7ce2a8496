/*
 * Callback interface notified when the slideshow pauses or starts.
 */
package aoki.taka.slideshowEX.main;

interface SlideshowStartListener {
    void onPaused();
    void onSlideshowStarted();
}
