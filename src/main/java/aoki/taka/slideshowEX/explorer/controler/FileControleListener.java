package aoki.taka.slideshowEX.explorer.controler;

import android.widget.CheckBox;

import aoki.taka.slideshowEX.MyFile;

import java.util.Collection;

/**
 * Callbacks from a source (Target and its FileControler) to the screen that lists it: the
 * explorer, the slideshow (GLView) and the BGM listing (MainActivity).
 */
public interface FileControleListener {
	/** Sign-in finished; the listing can start (again). */
	public void onAuthGeted();
	/** One file or folder was found while listing. */
	public boolean onFileGeted(MyFile myFile);
	/** The listing ended (also after a cancel) with every file found. */
	public void onFileListGeted(Collection<MyFile> files);
	/** A row's check box changed; path is the row's getPathAndFileName(). */
	public void onChecked(boolean state, String path);
	/** A row asks for the check state of path. */
	public void onGetCheckBox(CheckBox check, String path);
	/** The source needs a dialog or an account chooser (ExplorerBase.POP_*). */
	public void onStartPopup(int result, Object o);
	/** A single entry is picked as the result: "path\tfilename\tfolder(icon)\tcheck". */
	public void onReturnResult(String path, String filename, String folder, String icon, String title, boolean onCheck);
	/** A special folder (e.g. the Picasa album lists) was picked. */
	public void onSpecialDirSelected(MyFile file);
	/**
	 * A failure while signing in or listing. It can arrive off the UI thread (CastPlayer calls it
	 * from its listing thread), and mes may be null.
	 */
	public void onError(String mes);
	/** A file (not a folder) was picked. */
	public void onFileSelected(MyFile file);
}
