/*
 * Lets the user browse one of several file sources picked from a side drawer, check files or
 * folders, and hand the checked entries back to the calling activity as its result. The chosen
 * Target's file controller lists a directory on a worker thread, streams each entry back through
 * onFileGeted and ends with onFileListGeted; a finished listing is cached under the target key
 * plus the directory path. The current directory, the stack of parent directories, the listed
 * files, the selection and the isSearching flag are shared between UI-thread handlers and worker
 * threads, so a change of target or directory first waits for any running listing to end.
 * SetAdapter has to run before SetFileList: it authenticates, resolves the start directory and
 * reaches SetFileList through onAuthGeted, which also creates the list adapter. Keyword sources
 * build a search directory from the SearchView, or from a dialog on older platforms.
 */
package aoki.taka.slideshowEX.explorer;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MenuItem.OnMenuItemClickListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import aoki.taka.slideshowEX.MyFile;
import aoki.taka.slideshowEX.MySlideshowEXApp;
import aoki.taka.slideshowEX.R;
import aoki.taka.slideshowEX.StaticFunction;
import aoki.taka.slideshowEX.cast.CastFunction;
import aoki.taka.slideshowEX.castcompanionlibrary.cast.VideoCastManager;
import aoki.taka.slideshowEX.explorer.controler.FileControleListener;
import aoki.taka.slideshowEX.explorer.controler.FileControlerBing;
import aoki.taka.slideshowEX.explorer.controler.FileControlerGoogle;
import aoki.taka.slideshowEX.explorer.targets.Target;
import aoki.taka.slideshowEX.explorer.targets.TargetAdapter;
import aoki.taka.slideshowEX.explorer.targets.TargetDropBox;
import aoki.taka.slideshowEX.explorer.targets.TargetFactory;
import aoki.taka.slideshowEX.explorer.targets.TargetSMB;
import aoki.taka.slideshowEX.main.ListTemplateAdapter;
import aoki.taka.streaming.server.ServerFunction;

import com.google.android.gms.analytics.GoogleAnalytics;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

/**
 * ファイル選択画面の実装
 *
 */
@TargetApi(11)
public class ExplorerBase extends ActionBarActivity implements
		FileControleListener, OnClickListener, SearchView.OnQueryTextListener {
	/**
	 * The OK button's label also serves as a mode flag: while it reads the search string, onClick
	 * submits the query instead of returning the selection.
	 */
	Button btn_ok;
	Button btn_canceled;

	// ポップアップ種別 (リクエストコードにも使用)
	public static final int POP_PICK_ACCOUNT_GOOGLE = 0;
	/**
	 * Codes that file controllers pass to onStartPopup; the account-picker codes are also used as
	 * startActivityForResult request codes, which onActivityResult passes back to mTarget.
	 */
	public static final int POP_PICASA_SEARCH_DIALOG = 1;
	public static final int POP_BING_SEARCH_DIALOG = 2;
	public static final int POP_PICK_ACCOUNT_DRIVE = 3;
	public static final int POP_PICK_ACCOUNT_SMB = 4;
	public static final int POP_YOUTUBE_SEARCH_DIALOG = 5;
	public static final int POP_PICK_ACCOUNT_ONEDRIVE = 6;
	public static final int POP_PICK_ACCOUNT_BOX = 7;
	
	// 認証画面のリクエストコード
	public static final int SHOW_PICASA_AUTHORIZATION = 10;
	/**
	 * Request codes of the authorization screens; onActivityResult handles them together with the
	 * account picks.
	 */
	public static final int SHOW_DRIVE_AUTHORIZATION = 11;
	
	/**
	 * Created with the activity on the main thread, so the runnables that worker threads post
	 * through it run on the UI thread, where views may be touched.
	 */
	private Handler handle = new Handler();

	private ExplorerBase me;
	private View mWait;
	private TextView mWaitMsg;
	private ProgressBar mProgress;
	private TextView mEmpty;
	private ListTemplateAdapter mFileAdapter;
	/**
	 * Entries of the current directory, appended by onFileGeted from the listing thread and shown
	 * through mFileAdapter; every SetFileList call clears it first.
	 */
	private List<MyFile> mFiles = new ArrayList<MyFile>();
	private MyFile mCurrDirectory = null;
	/**
	 * Parent directories of the current one: SetFileList pushes when going down, and the back key
	 * pops.
	 */
	private Stack<MyFile> mDirectorys = new Stack<MyFile>();
	private DrawerLayout mDrawerLayout;
	private ListView mDrawerList;
	private ListView mContentList;
	private ActionBarDrawerToggle mDrawerToggle;
	/**
	 * Selected entries, each the string from getPathAndFileName; onGetCheckBox reads it to draw
	 * row checkboxes, and OK returns it under "filelist".
	 */
	private List<String> mSelectFile = new ArrayList<String>();
	private List<Target> mTargets;
	private ActionBar mActionBar;
	private Target mTarget;
	public boolean isImageOpen;
	private ServerFunction mServer;
	/**
	 * Finished listings keyed by getCacheFileKey. Each value is a separate copy, so the next
	 * mFiles.clear() leaves it intact. SetAdapter empties the map, and so does a failed listing.
	 */
	private Map<String, List<MyFile>> cachFileMap = new HashMap<String, List<MyFile>>();
	/**
	 * Set by a back press at the top directory; a second press while it is still true leaves the
	 * activity.
	 */
	private boolean isWaitExit;
	private MenuItem acountMenuItem;
	private MenuItem nowDirMenuItem;
	private Menu myMenu;
	private SearchView sv;
	private MenuItem sv_item;
	/**
	 * Last state requested from Progress; the delayed "show" step checks it, so a Progress(false)
	 * that comes in time keeps the wait bar hidden.
	 */
	private boolean isOnProgress;
	/**
	 * Start location from the intent, as two tab-separated parts that SetAdapter splits; a change
	 * of target sets it to null.
	 */
	private String start_Path;
	public SharedPreferences sp;

	private VideoCastManager mCastManager;
	private CastFunction mCastFunction;

	@Override
	protected void onCreate(Bundle savedstate) {
		super.onCreate(savedstate);
		
		// 引数を解析する。
		Intent intent = getIntent();
		
		// Chooses image sources or music sources. The choice decides the target list and the
		// preference key under which the last source is saved. Default true.
		isImageOpen = intent.getBooleanExtra("is_image", true);
		start_Path = intent.getStringExtra("start_path");
		List<String> files = intent.getStringArrayListExtra("select_files");
		// The previously selected paths start out checked (a start without select_files has none).
		if (files != null) mSelectFile.addAll(files);

		// 設定を取得する。
		sp = PreferenceManager.getDefaultSharedPreferences(this);
		mServer = MySlideshowEXApp.getServer(getApplicationContext());
		mCastFunction = new CastFunction(this);
		me = this;
		cachFileMap = new HashMap<String, List<MyFile>>();

		setContentView(R.layout.explorer);
		
		// ActionBar の設定。
		mActionBar = getSupportActionBar();
		mActionBar.setDisplayShowTitleEnabled(true);

		// 状況表示用フィールドを取得する。
		mWait = findViewById(R.id.waitbar);
		mWaitMsg = (TextView) findViewById(R.id.wait_msg);
		mProgress = (ProgressBar) findViewById(R.id.progress);
		mEmpty = (TextView) findViewById(R.id.empty);

		// 準備中の表示を初期化する。
		mEmpty.setVisibility(View.VISIBLE);
		mEmpty.setText(getString(R.string.fileplace));
		mProgress.setVisibility(View.GONE);
		mWait.setVisibility(View.GONE);

		// ボタンのリスナーを登録する。
		btn_ok = (Button) findViewById(R.id.ok);
		btn_canceled = (Button) findViewById(R.id.cancel);
		btn_ok.setOnClickListener(this);
		btn_canceled.setOnClickListener(this);

		// ActionBar を設定する。
		mActionBar.setDisplayHomeAsUpEnabled(true);
		mActionBar.setHomeButtonEnabled(true);

		// Drawer の影を設定する。
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow,
				GravityCompat.START);

		// Drawer の設定
				mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout,
						R.drawable.ic_drawer, R.string.drawer_open,
						R.string.drawer_close) {

					public void onDrawerClosed(View view) {
						Log.d("ActionBarDrawerToggle", "onDrawerClosed");
					}

					public void onDrawerOpened(View drawerView) {
						Log.d("ActionBarDrawerToggle", "onDrawerOpened");
					}

					@Override
					public void onDrawerSlide(View drawerView, float slideOffset) {
						super.onDrawerSlide(drawerView, slideOffset);
						Log.d("ActionBarDrawerToggle", "onDrawerSlide : " + slideOffset);						
					}

					@Override
					public void onDrawerStateChanged(int newState) {
						Log.d("ActionBarDrawerToggle", "onDrawerStateChanged state : " + newState);						
					}
				};
		mDrawerLayout.setDrawerListener(mDrawerToggle);

		// Drawer のView の設定
		mDrawerList = (ListView) findViewById(R.id.left_drawer);
		// One Target per entry of the string array, built by index through TargetFactory; only the
		// array's length is used here, so a drawer position is also the index into mTargets.
		mTargets = new ArrayList<Target>();

		String[] targetName;
		
		if (isImageOpen) {
			targetName = getResources().getStringArray(R.array.list_target);
		} else {
			targetName = getResources().getStringArray(R.array.list_target_mp3);
		}
		for (int i = 0; i < targetName.length; i++) {
			Target target = TargetFactory.CreateTargetFromIndex(this, this, isImageOpen, i);
			mTargets.add(target);
		}
		TargetAdapter adapter = new TargetAdapter(this, 0, mTargets);
		mDrawerList.setAdapter(adapter);
		mDrawerList.setOnItemClickListener(mOnItemClickListener);

		// その他ビューの設定
		mContentList = (ListView) findViewById(R.id.content_list);
		mContentList.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {
				MyFile item = (MyFile) parent.getItemAtPosition(pos);
				// A directory is entered with isDown true, which pushes the current one; a file is
				// handed to the target's controller.
				if (item.isDir) {
					SetFileList(item, true);
				} else {
					mTarget.getFileControler().selectFile(item);
				}
			}
		});

		// Cast の設定
		
		mCastManager = MySlideshowEXApp.getCastManager(getApplicationContext());
		ActionBar actionBar = getSupportActionBar();
		setupActionBar(actionBar);
		setupMiniController();
		
		// Reopens the source last confirmed through SaveTargetKey; with none saved, the drawer
		// opens for a choice and the server starts without a target.
		if (isImageOpen) {
			targetValue = sp.getString("target_key", null);
		}else{
			targetValue = sp.getString("target_mp3_key", null);
		}

		if (targetValue == null) {
			mDrawerLayout.openDrawer(Gravity.LEFT);
			mServer.startServer(null);
		}

		else {
			mTarget = getTargetFromValue(targetValue);
			Progress(true);
			SetAdapter(this, start_Path);
		}
	}

    private void setupActionBar(ActionBar actionBar) {
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
    }
		
	private String targetValue;

	/**
	 * Matches on Target.Value, the same string SaveTargetKey stores.
	 */
	private Target getTargetFromValue(String value) {
		for (final Target target : mTargets) {
			if (target.Value.equals(value)) {
				return target;
			}
		}
		// An unknown saved value opens the first source, as TargetFactory falls back to index 0.
		return mTargets.get(0);
	}

	private OnItemClickListener mOnItemClickListener = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			setTarget(mTargets.get(position));
		}
	};

	/**
	 * Called on the UI thread: shows progress and requests a cancel right away, then waits on a
	 * worker thread, because CancelAndSearchWait polls and would block the UI.
	 */
	private void setTarget(final Target target) {
		Progress(true);
		Cancel();
		mDrawerLayout.closeDrawer(mDrawerList);
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The previous listing must finish before the shared state is reset. Otherwise its
				// late callbacks would add files to the lists of the new target. The reset runs on
				// the UI thread, which reads these lists.
				CancelAndSearchWait();
				handle.post(new Runnable() {
					@Override
					public void run() {
						mDirectorys.clear();
						mSelectFile.clear();
						mFiles.clear();
						mCurrDirectory = null;
						start_Path = null;
						ExplorerBase.this.mTarget = target;
						SetAdapter(me, null);
					}
				});
			}
		}).start();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mServer == null) {
			mServer = MySlideshowEXApp.getServer(getApplicationContext());
		}
		mServer.startServer(mTarget);
		// onPause takes this count off again
		mCastManager.incrementUiCounter();
		
		// isPickAccount marks a return from an account step. For Dropbox, a true result from
		// DBAuth.onResume means the sign-in completed, so the helper is dropped and listing
		// resumes through onAuthGeted.
		if (mTarget != null && mTarget.isPickAccount) {
			mTarget.isPickAccount = false;
			if (mTarget.Value.equals("DROPBOX")) {
				TargetDropBox targetDBX = (TargetDropBox) mTarget;
				// targetDBX.DBAuthの稼働が正常であることを確認してから
				if (targetDBX.DBAuth != null && targetDBX.DBAuth.onResume()) {
					targetDBX.DBAuth = null;
					onAuthGeted();
				}
			}
		}
	}

	@Override
	protected void onActivityResult(int request, int result, Intent intent) {
		// Only successful results are handled; a cancelled pick leaves the state as it was.
		// Request 99 cancels the running listing.
		if (result == Activity.RESULT_OK) {
			switch (request) {
			case POP_PICK_ACCOUNT_GOOGLE:
			case POP_PICK_ACCOUNT_DRIVE:
			case POP_PICK_ACCOUNT_BOX:
			case SHOW_PICASA_AUTHORIZATION:
			case SHOW_DRIVE_AUTHORIZATION:
				mTarget.onActivityResult(request, result, intent);
				onAuthGeted();
				break;
			case 99:
				Cancel();
				break;
			}
		}
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Sync the toggle state after onRestoreInstanceState has occurred.
		mDrawerToggle.syncState();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		mDrawerToggle.onConfigurationChanged(newConfig);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = true;
		// Activate the navigation drawer toggle
		if (!mDrawerToggle.onOptionsItemSelected(item)) {
			switch (item.getItemId()) {
			
			// Toggles the selection of the current directory itself. addSelectFile sets the "on"
			// icon; the uncheck branch sets the "off" icon.
			case R.id.now_dir:
				item.setChecked(!item.isChecked());
				if (item.isChecked()) {
					addSelectFile(mCurrDirectory.getPathAndFileName());
				} else {
					removeSelectFile(mCurrDirectory.getPathAndFileName());
					nowDirMenuItem.setIcon(android.R.drawable.checkbox_off_background);
				}
				break;
			case R.id.account:
				mTarget.PickAcount();
				break;
			// Adds only checkable entries (onCheck) that aren't selected yet; the adapter refresh
			// redraws the checkboxes through onGetCheckBox.
			case R.id.all_check:
				for (final MyFile file : mFiles) {
					if (file.onCheck && !mSelectFile.contains(file.getPathAndFileName())) {
						mSelectFile.add(file.getPathAndFileName());
					}
				}
				mFileAdapter.notifyDataSetChanged();
				break;
			case R.id.all_uncheck:
				for (final MyFile file : mFiles) {
					if (file.onCheck && mSelectFile.contains(file.getPathAndFileName())) {
						mSelectFile.remove(file.getPathAndFileName());
					}
				}
				mFileAdapter.notifyDataSetChanged();
				break;
			// Drops the whole selection, including entries picked in other directories, not just
			// the current listing.
			case R.id.all_clear:
				nowDirMenuItem.setChecked(false);
				nowDirMenuItem.setIcon(android.R.drawable.checkbox_off_background);
				mSelectFile.clear();
				mFileAdapter.notifyDataSetChanged();
				break;
			default:
				ret = super.onOptionsItemSelected(item);
				break;
			}
		}
		return ret;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 戻るキーを押すと一つ前の状態に戻す。
		switch (keyCode) {
		// Back cancels any work, then goes up one directory if the stack has one; otherwise it
		// takes two presses to leave.
		case KeyEvent.KEYCODE_BACK:
			Cancel();
			
			if (mDirectorys != null && mDirectorys.size() > 0) {
				isWaitExit = false;
				// Popped here, where the size was checked, so a second quick press sees the stack
				// as it is now.
				final MyFile parent = mDirectorys.pop();
				new Thread(new Runnable() {
					@Override
					public void run() {
						// Waits for any running listing before the popped directory becomes current.
						// The list is then rebuilt on the UI thread with isDown false, so the popped
						// directory is not pushed back.
						CancelAndSearchWait();
						
						mCurrDirectory = parent;
						handle.post(new Runnable() {
							@Override
							public void run() {
								SetFileList(mCurrDirectory, false);
							}
						});
					}
				}).start();
			} else if (isWaitExit) {
				return super.onKeyDown(keyCode, event);				
			} else {
				isWaitExit = true;
				Toast.makeText(this, getString(R.string.backkey_again),
						Toast.LENGTH_SHORT).show();
				// Resets the flag after 3000 ms, so the two presses must come within about three
				// seconds.
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							Thread.sleep(3000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						isWaitExit = false;
					}
				}).start();
			}
			// The back key is consumed here unless the exit branch above returned.
			return false;
		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Stops the adapter's tasks and, while a listing runs, asks the controller to stop. The
	 * listing still ends through onFileListGeted, which clears isSearching and acknowledges the
	 * cancel through cancelFinish.
	 */
	private void Cancel() {
		//タスクキャンセル
		if (mFileAdapter != null) {
			mFileAdapter.TaskCancel();
		}
		if (isSearching) {
			mTarget.getFileControler().requestCancel();
			mWaitMsg.setText(getString(R.string.canceling));
		}
	}

	/**
	 * Blocks the calling thread, polling every 100 ms until isSearching is false, so callers run
	 * it off the UI thread. With no target it returns at once.
	 */
	private void CancelAndSearchWait() {
		if (mTarget != null) {
			while (isSearching) {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Must run on the UI thread, since it touches views. isSearching is set first; onFileListGeted
	 * clears it on every path. With isDown true, the current directory is pushed along with its
	 * first visible row and that row's offset, which onFileListGeted restores after a later back
	 * step.
	 */
	public void SetFileList(final MyFile myFile, boolean isDown) {
		isSearching = true;
		Progress(true);

		//現在のスクロール位置を取得して保持し、メイン位置を変更し古いカレントをスタックへしまう。
		if (isDown) {
			// Going down needs a current directory, which onAuthGeted or an earlier listing has
			// already set.
			mDirectorys.push(mCurrDirectory);
			mCurrDirectory.scrollPosition = mContentList
					.getFirstVisiblePosition();
			if (mContentList.getChildAt(0) != null)
				mCurrDirectory.scrollY = mContentList.getChildAt(0).getTop();
		}

		//action bar
		mActionBar.setTitle(myFile.FileName + " - " + myFile.OrijinalPath);
		mActionBar.setIcon(mTarget.IconID);
		mActionBar.setDisplayShowTitleEnabled(true);

		//非同期処理
		mFiles.clear();
		mCurrDirectory = myFile;

		// On a cache hit, mFiles fills synchronously. onFileListGeted still sorts, but it finds
		// the key present and stores nothing new. Progress(false) follows at once, so the delayed
		// wait bar never shows.
		if (cachFileMap.containsKey(getCacheFileKey())) {
			mFiles.addAll(cachFileMap.get(getCacheFileKey()));
			onFileListGeted(mFiles);
			Progress(false);
		} else {
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						// When Auth returns false, no listing is requested. The listing then ends
						// here as a failed one does, so isSearching is cleared and nothing is
						// cached.
						if (mTarget.Auth()) {
							List<MyFile> targets = new ArrayList<MyFile>();
							targets.add(myFile);
							mTarget.getFileControler().getFileList(targets,
									isImageOpen);
						} else {
							// The argument is ignored: onFileListGeted works on mFiles. Clearing
							// the cache makes the next visit list again.
							onFileListGeted(null);
							cachFileMap.clear();
						}
					} catch (final Exception e) {
						e.printStackTrace();
						handle.post(new Runnable() {
							@Override
							public void run() {
								// Takes the localized message, then the plain message, then
								// toString, so the toast is never empty for a message-less
								// exception.
								String mes = (e.getLocalizedMessage() != null) ? 
										e.getLocalizedMessage() : 
										(e.getMessage() != null) ? 
												e.getMessage() : 
												e.toString();
								Toast.makeText(me.getApplicationContext(), mes, Toast.LENGTH_LONG)
								.show();
								onFileListGeted(null);
								cachFileMap.clear();
							}
						});
					}
				}
			}).start();
		}
	}
	
	/**
	 * When Auth returns false, nothing further starts here. Otherwise it binds the streaming
	 * server to the target and drops the cache. A worker thread then resolves the start directory
	 * and calls listener.onAuthGeted, which continues on the UI thread.
	 */
	private void SetAdapter(final FileControleListener listener, final String startPath) {
		if (mTarget.Auth()) {
			mServer.setSteramTarget(mTarget);
			cachFileMap.clear();
			new Thread(new Runnable() {
				@Override
				public void run() {
					if (startPath == null) {
						mCurrDirectory = mTarget.getStartFile(null, null);
						
						// A search-type start directory opens the search box. The menu may not
						// exist yet, so this waits, polling every 100 ms, until
						// onCreateOptionsMenu sets sv_item.
						if (mCurrDirectory.isSearch){
							new Thread(new Runnable() {
								@Override
								public void run() {
									while (sv_item == null) {
										try {
											Thread.sleep(100);
										} catch (InterruptedException e) {
											e.printStackTrace();
										}
									}
									handle.post(new Runnable() {
										@Override
										public void run() {
											sv_item.setVisible(true);											
				    						sv.setFocusable(true);
				    						sv.setIconified(false);
				    						sv.requestFocusFromTouch();
										}
									});									
								}
							}).start();
						}
					} else {
						// The parts are passed in swapped order: "a\tb" gives getStartFile("b",
						// "a"). A string without a tab uses the target's default start.
						String[] line = startPath.split("\t");
						if (line.length > 1) {
							mCurrDirectory = mTarget.getStartFile(line[1], line[0]);
						} else {
							mCurrDirectory = mTarget.getStartFile(null, null);
						}
					}
					listener.onAuthGeted();
				}
			}).start();
		}
	}

	@Override
	public void onAuthGeted() {
		handle.post(new Runnable() {
			@Override
			public void run() {
				if (mCurrDirectory == null) {
					SetAdapter(me, start_Path);
				} else {
					mFileAdapter = new ListTemplateAdapter(me, mTarget
							, 0, me, mFiles);
					mContentList.setAdapter(mFileAdapter);
					SetFileList(mCurrDirectory, false);
				}
			}
		});
	}

	@Override
	public boolean onFileGeted(MyFile myFile) {
		mFiles.add(myFile);
		return true;
	}

	@Override
	public void onFileListGeted(Collection<MyFile> files) {
		isSearching = false;
		if (mTarget.getFileControler().isCanceled()) {
			mTarget.getFileControler().cancelFinish();
		} else {
			if (mFiles.size() > 0) {
				Collections.sort(mFiles, new ExplorerFileSort());
			}
			if (!cachFileMap.containsKey(getCacheFileKey())) {
				List<MyFile> cachfiles = new ArrayList<MyFile>();
				cachfiles.addAll(mFiles);
				cachFileMap.put(getCacheFileKey(), cachfiles);
			}
		}

		handle.post(new Runnable() {
			@Override
			public void run() {
				mFileAdapter.notifyDataSetChanged();
				if (mCurrDirectory != null) {
					mContentList.setSelectionFromTop(
							mCurrDirectory.scrollPosition, mCurrDirectory.scrollY);
				}
				Progress(false);
			}
		});
	}

	@Override
	public void onStart() {
		super.onStart();
		mServer.startServer(mTarget);
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
		// Only a running listing is cancelled: onFileListGeted clears the request, and a request
		// left over would cut the next listing short.
		if (isSearching && mTarget != null && mTarget.getFileControler() != null) {
			mTarget.getFileControler().requestCancel();
		}
	}

	@Override
	public void onChecked(boolean state, String path) {
		if (state) {
			mSelectFile.add(path);
		} else {
			mSelectFile.remove(path);
		}
	}

	@Override
	public void onGetCheckBox(CheckBox check, String path) {
		if (mSelectFile.contains(path)) {
			check.setChecked(true);
		} else {
			check.setChecked(false);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		myMenu = menu;
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.explorer, myMenu);

		mCastManager.addMediaRouterButton(myMenu, R.id.media_route_menu_item);

		//検索処理実装
		sv_item = myMenu.findItem(R.id.search);
		sv = new SearchView(this);
		sv.setOnQueryTextListener(this);
        sv.setQueryHint(getString(R.string.picasa_keyword));
        sv.setOnSearchClickListener(this);
        sv.setImeOptions(EditorInfo.IME_ACTION_SEARCH | EditorInfo.IME_FLAG_NO_EXTRACT_UI);
		
		// API 11 以降は SearchView をアクションビューとして使い、それ以前はダイアログで入力する
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
			// Gaining focus puts OK into search mode and fills the query with the current
			// directory's name, unless a listing runs. Losing focus switches OK back and collapses
			// the search view. Both hide the soft keyboard.
			sv.setOnQueryTextFocusChangeListener(new OnFocusChangeListener() {
				@SuppressLint("NewApi")
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					//キーボードコントロール
	    			InputMethodManager inputMethodManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
					inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
					if (hasFocus) {
						if (!isSearching) {
							btn_ok.setText(getString(R.string.search));
		    				sv.setQuery(mCurrDirectory.FileName, false);
						}
					}else{
						btn_ok.setText(getString(R.string.ok));
	    				sv.setFocusable(false);
	    				sv.setIconified(true);
	    				sv_item.collapseActionView();
					}
				}
			});
			sv_item.setActionView(sv);
		}else{
			sv_item.setOnMenuItemClickListener(new OnMenuItemClickListener() {
				@Override
				public boolean onMenuItemClick(MenuItem item) {
					// Before API 11 the search item opens the keyword dialog, prefilled with the
					// current directory's name.
					ShowKeywordDialog(mCurrDirectory.FileName);
					return false;
				}
			});
		}
		
		
		acountMenuItem = menu.findItem(R.id.account);
		acountMenuItem.setVisible(false);
		nowDirMenuItem = menu.findItem(R.id.now_dir);
		nowDirMenuItem.setVisible(false);
		
		myMenu.setGroupVisible(R.id.group1, false);
		return true;
	}

	@Override
	public void onClick(View v) {
		// In search mode OK submits the query. Otherwise it needs at least one selected entry,
		// returns the list with the target's icon name and title, and finishes.
		if (v.equals(btn_ok)) {
			if (btn_ok.getText().equals(getString(R.string.search))) {
				onQueryTextSubmit(sv.getQuery().toString());
			} else {
				if (mSelectFile.size() > 0) {
					Intent data = new Intent();
					Bundle bundle = new Bundle();
					bundle.putStringArrayList("filelist",
							(ArrayList<String>) mSelectFile);
					bundle.putString("icon", mTarget.IconName);
					bundle.putString("title", mTarget.Title);
					data.putExtras(bundle);
					setResult(RESULT_OK, data);
					finish();
					// Saves the source under target_key or target_mp3_key, so the next start
					// reopens it.
					SaveTargetKey();
				} else {
					String mes;
					if (isImageOpen) {
						mes = getString(R.string.select_image_dir);	
					}else{
						mes = getString(R.string.select_music_file);
					}
					Toast.makeText(this, mes, Toast.LENGTH_SHORT).show();
				}
			}
		} else if (v.equals(btn_canceled)) {
			// In search mode Cancel only hides the keyboard; otherwise it finishes with
			// RESULT_CANCELED.
			if (btn_ok.getText().equals(getString(R.string.search))) {
				btn_ok.setFocusable(true);
				InputMethodManager inputMethodManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				inputMethodManager.hideSoftInputFromWindow(sv.getWindowToken(), 0);
			}else{
				setResult(RESULT_CANCELED, null);
				finish();
			}
		}
	}
	
	public void SaveTargetKey(){
		if (isImageOpen) {
			sp.edit().putString("target_key", mTarget.Value).commit();
		}else{
			sp.edit().putString("target_mp3_key", mTarget.Value).commit();
		}
	}

	@Override
	public void onStartPopup(int result, Object o) {
		Progress(false);
		switch (result) {
		case POP_PICK_ACCOUNT_GOOGLE:
			startActivityForResult((Intent) o, POP_PICK_ACCOUNT_GOOGLE);
			break;
		case POP_PICASA_SEARCH_DIALOG:
		case POP_BING_SEARCH_DIALOG:
			// A null keyword counts as an empty one.
			String word = (o == null) ? "" : (String) o;
			if(word == null || word.equals("")){
				if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
					handle.post(new Runnable() {
						@Override
						public void run() {
							sv_item.setVisible(true);											
		    				sv.setFocusable(true);
		    				sv.setIconified(false);
		    				sv.requestFocusFromTouch();
		    				sv.setQuery(null, false);
						}
					});									
				} else {
					ShowKeywordDialog(word);
				}

				// An empty keyword starts no listing. The current directory is pushed, so back
				// returns, and an empty search directory marked as root is set up, which hides
				// now_dir, while the search box opens.
				mFiles.clear();
				mFileAdapter.notifyDataSetChanged();
				mDirectorys.push(mCurrDirectory);
				String path = "";
				// "cat" on GOOGLE gives PICASAALL_URL + "?q=cat"; other targets get the Bing URL
				// with a quoted, URL-encoded query, so "red car" ends in "Query=%27red+car%27".
				if (mTarget.Value.equals("GOOGLE")) {
					path = FileControlerGoogle.PICASAALL_URL + "?q=" + word;
				}else{
					try {
						path = FileControlerBing.BING_URL + "?$format=json&Query=%27" + URLEncoder.encode(word, "utf-8") + "%27";
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();						
					}
				}
				mCurrDirectory = mTarget.getStartFile(path, word);
				mCurrDirectory.isRootDir = true;
				
				Progress(false);
				
			}else{
				// A non-empty keyword goes straight in; setQuery with submit true calls
				// onQueryTextSubmit.
				if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
					sv.setQuery(word, true);
				}else{
					ShowKeywordDialog(word);
				}
			}
			break;
		case POP_PICK_ACCOUNT_DRIVE:
			startActivityForResult((Intent) o, POP_PICK_ACCOUNT_DRIVE);
			break;
		case POP_PICK_ACCOUNT_SMB:
			handle.post(new Runnable() {
				@Override
				public void run() {
					ShowSmbDialog();
				}
			});
			break;
		case POP_PICK_ACCOUNT_ONEDRIVE:
			handle.post(new Runnable() {
				@Override
				public void run() {
					mTarget.PickAcount();
				}
			});
			break;
		}		
	}
	
	@Override
	public void onReturnResult(String path, String filename, String folder, String icon, String title,
			boolean onCheck){
			Intent data = new Intent();
			Bundle bundle = new Bundle();
			ArrayList<String> list = new ArrayList<String>();
			String line = path + "\t" + filename + "\t" + folder + "\t"
					+ onCheck;
			list.add(line);
			bundle.putStringArrayList("filelist", list);
			bundle.putString("icon", icon);
			bundle.putString("title", title);
			data.putExtras(bundle);
			setResult(RESULT_OK, data);
			finish();
			SaveTargetKey();
	}

	@Override
	public boolean onQueryTextChange(String newText) {
		return false;
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		if (!isSearching) {
			isSearching = true;
			sv.onActionViewCollapsed();
			sv.clearFocus();

			btn_ok.setText(getString(R.string.ok));
			String path = "";
			if (mTarget.Value.equals("GOOGLE")) {
				path = FileControlerGoogle.PICASAALL_URL + "?q=" + query;
			} else {
				try {
					path = FileControlerBing.BING_URL
							+ "?$format=json&Query=%27"
							+ URLEncoder.encode(query, "utf-8") + "%27";
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
			MyFile search = mTarget.getStartFile(path, query);
			search.setIcon(this, "search");
			search.isSearch = true;
			
			SetFileList(search, true);
			
			if (!query.equals("")) {
				addSelectFile(search.getPathAndFileName());
			}
			InputMethodManager inputMethodManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			inputMethodManager.hideSoftInputFromWindow(sv.getWindowToken(), 0);
		}
		return false;
	}

	@Override
	public void onSpecialDirSelected(MyFile file) {
		SetFileList(file, true);
	}

	/**
	 * Adds the path only once. The now_dir icon turns "on" even when the path is not the current
	 * directory's.
	 */
	private void addSelectFile(String path) {
		if (!mSelectFile.contains(path)) {
			mSelectFile.add(path);
		}
		nowDirMenuItem.setIcon(android.R.drawable.checkbox_on_background);
	}

	private void removeSelectFile(String path) {
		mSelectFile.remove(path);
		nowDirMenuItem.setIcon(android.R.drawable.checkbox_off_background);
	}

	private boolean isSearching = false;

	/**
	 * Turning on shows the wait bar only after a 100 ms delay, and only if no off call has come
	 * since; quick steps such as cache hits never flash it. Turning off restores the list and
	 * buttons. It also refreshes the menu for the current directory: now_dir hidden at a root and
	 * checked if selected, the empty-list text, and the search item shown only for search
	 * directories.
	 */
	private void Progress(final boolean isOn) {
		isOnProgress = isOn;
		mEmpty.setVisibility(View.GONE);

		if (isOn) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						Thread.sleep(100);
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					}

					handle.post(new Runnable() {
						@Override
						public void run() {
							if (isOnProgress) {
								mWaitMsg.setText(getString(R.string.processing));
								mContentList.setVisibility(View.GONE);
								mProgress.setVisibility(View.VISIBLE);
								mWait.setVisibility(View.VISIBLE);
								mEmpty.setVisibility(View.GONE);
								
								btn_ok.setEnabled(false);
								btn_canceled.setEnabled(false);
								
								if (acountMenuItem != null) {
									acountMenuItem.setVisible(false);									
								}
								if (myMenu != null) {
									myMenu.setGroupVisible(R.id.group1, false);									
								}
							}
						}
					});
				}
			}).start();
		} else {
			handle.post(new Runnable() {
				@Override
				public void run() {
					if (myMenu != null) {
						myMenu.setGroupVisible(R.id.group1, true);
					}
					
					mContentList.setVisibility(View.VISIBLE);
					mProgress.setVisibility(View.GONE);
					mWait.setVisibility(View.GONE);

					btn_ok.setEnabled(true);
					btn_canceled.setEnabled(true);
					
					if (mCurrDirectory == null) {
						return;						
					} else {
						nowDirMenuItem.setVisible(!mCurrDirectory.isRootDir);
						acountMenuItem.setVisible(mTarget.isAccount);
						if (mSelectFile.contains(mCurrDirectory
								.getPathAndFileName())) {
							nowDirMenuItem
									.setIcon(android.R.drawable.checkbox_on_background);
							nowDirMenuItem.setChecked(true);
						} else {
							nowDirMenuItem
									.setIcon(android.R.drawable.checkbox_off_background);
							nowDirMenuItem.setChecked(false);
						}
						if (mFiles.size() == 0) {
							mEmpty.setVisibility(View.VISIBLE);
							if (mCurrDirectory.isSearch) {
								mEmpty.setText(getString(R.string.picasa_keyword_input));								
							} else {
								mEmpty.setText(getString(R.string.empty));
							}
						}
						if (mCurrDirectory.isSearch) {
							sv_item.setVisible(true);											
						} else {
							sv_item.setVisible(false);
						}
					}
				}
			});
		}
	}

	/**
	 * Target key followed by the current directory's path, e.g. key "K" and path "/a" give "K/a";
	 * mCurrDirectory must be set.
	 */
	public String getCacheFileKey() {
		return mTarget.getOrijinalKey() + mCurrDirectory.Path;
	}

	/**
	 * Prefills the server, user, password and guest fields from preferences; checking guest
	 * disables the user and password fields. OK casts mTarget to TargetSMB, since this dialog is
	 * reached from the POP_PICK_ACCOUNT_SMB case, and restarts listing through SetAdapter. Cancel
	 * does nothing.
	 */
	private void ShowSmbDialog() {
		Progress(false);
		LayoutInflater factory = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = factory.inflate(R.layout.activity_smbselect,
				(ViewGroup) findViewById(R.id.layout_root));

		final EditText editServer = (EditText) layout
				.findViewById(R.id.editText1);
		final EditText editUser = (EditText) layout
				.findViewById(R.id.editText2);
		final EditText editPass = (EditText) layout
				.findViewById(R.id.editText3);
		final CheckBox guestcheck = (CheckBox) layout
				.findViewById(R.id.guestcheck);
		final TextView tv2 = (TextView) layout.findViewById(R.id.textView2);
		final TextView tv3 = (TextView) layout.findViewById(R.id.textView3);

		editServer.setText(sp.getString("smb_computer_key", ""));
		editUser.setText(sp.getString("smb_username_key", ""));
		editPass.setText(sp.getString("smb_pass_key", ""));
		guestcheck.setChecked(sp.getBoolean("smb_guest_key", false));

		boolean check = guestcheck.isChecked();

		editUser.setEnabled(!check);
		editPass.setEnabled(!check);
		tv2.setEnabled(!check);
		tv3.setEnabled(!check);

		guestcheck.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				final CheckBox cb = (CheckBox) v;
				editUser.setEnabled(!cb.isChecked());
				editPass.setEnabled(!cb.isChecked());
				tv2.setEnabled(!cb.isChecked());
				tv3.setEnabled(!cb.isChecked());
			}
		});

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getResources().getString(R.string.smb_server));
		builder.setIcon(R.drawable.smb);
		builder.setView(layout);
		builder.setPositiveButton(
				getResources().getString(R.string.ok),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface edit, int whichButton) {
						String server = editServer.getText().toString();
						String username = editUser.getText().toString();
						String pass = editPass.getText().toString();
						TargetSMB smbTarget = (TargetSMB) mTarget;
						smbTarget.SetAccount(server, username, pass,
								guestcheck.isChecked());
						// Changing the account restarts the listing from the new server's start
						// directory, without the previous server's folders to go back to.
						mDirectorys.clear();
						SetAdapter(me, null);
					}
				});
		builder.setNegativeButton(
				getResources().getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {					
					}
				});
		builder.create().show();
	}

	/**
	 * Used before API 11 in place of the SearchView; OK submits the typed keyword through
	 * onQueryTextSubmit.
	 */
	public void ShowKeywordDialog(String keyword) {
		LayoutInflater factory = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = factory.inflate(R.layout.picasa_keyword,
				(ViewGroup) findViewById(R.id.layout_root));
		final EditText editKeyword = (EditText) layout
				.findViewById(R.id.editKeyword);
		editKeyword.setText(keyword);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getResources().getString(R.string.picasa_keyword));
		builder.setIcon(R.drawable.search);
		builder.setView(layout);
		builder.setPositiveButton(
				getResources().getString(R.string.ok),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface edit, int whichButton) {
						me.onQueryTextSubmit(editKeyword.getText().toString());
					}
				});
		builder.setNegativeButton(
				getResources().getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {					
					}
				});
		builder.create().show();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mCastManager != null) {
			mCastManager.decrementUiCounter();
		}
	}

	private void setupMiniController() {
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mCastManager != null) {
			mCastManager.clearContext(this);
		}
	}

	@Override
	public void onError(String mes) {
		Toast.makeText(this, mes, Toast.LENGTH_LONG).show();
		Progress(false);
		mDrawerLayout.openDrawer(Gravity.LEFT);
	}

	@Override
	public void onFileSelected(MyFile file) {
		if (mCastManager.isConnected()) {
			mCastFunction.loadRemoteMedia(file, 0, true, 0, true);
		} else {
			StaticFunction.PlayExternal(this, mTarget, file);
		}
	}
}
