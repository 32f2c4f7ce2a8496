package aoki.taka.slideshowEX;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;

/**
 * ホーム画面ウィジェット
 * Each widget is drawn by MyWidgetService, which is started once per widget id.
 */
public class MyWidgetProvider extends AppWidgetProvider {

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		// The base call does nothing here.
		super.onUpdate(context, appWidgetManager, appWidgetIds);
		for (int id : appWidgetIds) {
			Intent intent = new Intent(context, MyWidgetService.class);
			// Each start gives the same service one more command, carrying this widget's id.
			intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
			context.startService(intent);
		}
	}
}
