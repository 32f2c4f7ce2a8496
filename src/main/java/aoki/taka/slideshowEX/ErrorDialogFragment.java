package aoki.taka.slideshowEX;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

public class ErrorDialogFragment extends DialogFragment {

    private Dialog mDialog = null;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
    	// Returns whatever setDialog stored, so setDialog must be called before the fragment is
    	// shown. A fragment the system made again (after a rotation) has none and shows nothing.
    	if (mDialog == null) setShowsDialog(false);
    	return mDialog;
    }

    public void setDialog(Dialog dialog) {
    	mDialog = dialog;
    }
	
}
