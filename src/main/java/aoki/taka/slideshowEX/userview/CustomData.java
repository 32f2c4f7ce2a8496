/*
 * Pairs a name with a View in two public fields and has no behaviour.
 */
package aoki.taka.slideshowEX.userview;

import android.view.View;

public class CustomData {
	  public String name;
	  public View view;
}
