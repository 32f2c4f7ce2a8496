package aoki.taka.slideshowEX.main;

import android.opengl.GLSurfaceView;
import android.text.format.Time;

import java.util.Calendar;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Renderer for two stacked sprites: onDrawFrame draws myImg_back and then myImg_fore, and worker
 * threads swap which of the two is the visible layer.
 */
public class MyRenderer implements GLSurfaceView.Renderer , Runnable {

	private GLView glView;
	private MySprite myImg_fore;
	private MySprite myImg_back;
	/**
	 * 1 means myImg_fore is the shown layer and myImg_back is loaded next; 2 is the reverse. Only
	 * run() flips it, and TasckLoop picks its load target from it.
	 */
	int taskNo = 1; // 1:myImg_fore 2:myImg_back

	public int screenW;
	public int screenH;

	public float ratio;
	public float sW;
	public float sH;

	/** when slideshow started, used for judging time across */
	public long startTime;
	/** time of pausing media */
	public long pauseTime;
	int[] textureID =new int[2];

	private boolean isTaskEnd = false;

	/** image count of showing pictures */
	int imageCount = 0;
	int imageCountFore = 0;

	public boolean isNext = false;
	public boolean isPrevious = false;
	public boolean isChangeNo = false;
	public boolean isRefresh = false;
	/** If you cancel slide show, set true */
	private volatile boolean isLoopCancel = false;
	public boolean isMove = false;
	public boolean isPause = false;

	private Thread thread;
	/** The slide's run() thread, waited for by Release. */
	private Thread slideThread;

	/** it used for judging when date changed */
	private Time mTime;
	public long oldDay = -1;

	/** Flag when evalution view is showed or not. */
	public boolean isEvalutionShow = false;

	public boolean isTaskStared = false;

	/** it used for judging time to refresh information */
	public Calendar beforeTime;

	/**
	 * continueCount is the file index to resume from; if it is past the end of fileList, the start
	 * thread resets it to 0.
	 */
	public MyRenderer(GLView _glView,int continueCount) {
		myImg_fore = new MySprite(_glView, true);
		myImg_back = new MySprite(_glView, false);
		imageCount = continueCount;
		mTime = new Time();
		mTime.setToNow();
		oldDay = mTime.monthDay;
		beforeTime = Calendar.getInstance();
		glView = _glView;
		thread = new Thread(new Runnable(){

			@Override
			public void run() {
				while(!isLoopCancel){
					// Both sprites, the view and a non-zero surface size must all be ready before
					// the first texture is set; setting it earlier would load into an unsized
					// surface.
					if(glView.isStanby&&myImg_back.isStandby&&myImg_fore.isStandby&&screenW>0&&screenH>0&&
							myImg_back.isMoveStandby&&myImg_fore.isMoveStandby){
						break;
					}
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}

				if(isLoopCancel)return;

				// This covers a resume index that is now out of range, for example when fileList
				// has shrunk below continueCount.
				if(glView.fileList.size()<=imageCount){
					imageCount = 0;
				}
				myImg_fore.setTexture(glView.fileList.get(imageCount));
				SpriteWait(true);
				imageCount++;
				if(imageCount>=glView.fileList.size()){
					imageCount=0;
				}

				// Setting 2 here makes the first run() toggle to 1, so the preloaded fore sprite
				// becomes the first one shown.
				taskNo = 2;
				TasckLoop();
			}

		});

		thread.start();
	}

	/**
	 * One pass per slide: run() fades the layers, then the loop waits while the slide is shown,
	 * then it exits to advance.
	 */
	private void TasckLoop(){
		isTaskStared = true;
		while (!isLoopCancel) {

			isTaskEnd = false;

			// thread started
			slideThread = new Thread(this);
			slideThread.start();

			// if view count is loop count then call evalution listener
			if(!isEvalutionShow && glView.ViewCount>1 && glView.ViewCount%20 == 0){
				glView.mEvalutionListener.onEvalutionChecked();
				isEvalutionShow = true;
			}

			while(true && glView != null){
				try {
					// The next slide does not start until the fade is done and no drag is in
					// progress.
					if(glView.dragListener != null && isTaskEnd && !glView.dragListener.isDrag) break;
					if(isLoopCancel) break;
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if(isLoopCancel)return;
			}

			glView.ViewCount++;

			startTime = System.currentTimeMillis();
			pauseTime = 0;
			boolean isLoad = false;
			boolean isAdview = true;

			while(true && glView != null){

				// sleep loop
				if(isLoopCancel)break;

				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				// if the day changed then refresh calendar data
				mTime.setToNow();
				if(mTime.monthDay != oldDay){
					oldDay = mTime.monthDay;
					glView.RefreshCalendar();
				}

				// if preference refresh interval meets
				// update information
				Calendar cal = Calendar.getInstance();
				// The refresh fires once now minus refreshInterval minutes is later than
				// beforeTime. With an interval of 5, it fires just over 5 minutes after the last
				// refresh.
				cal.add(Calendar.MINUTE, -glView.refreshInterval);
				if(cal.after(beforeTime)){
					beforeTime = Calendar.getInstance();
					glView.RefreshInformation();
				}

				// if dragging, do nothing
				if(glView.dragListener != null && glView.dragListener.isDrag){
					// While dragging, the auto-advance and navigation flags are skipped, but the
					// day and refresh checks above still run every 100 ms.
					continue;
				}

				MySprite target;
				if(taskNo==1) target = myImg_back;
				else target = myImg_fore;

				// auto change
				long currentTime = System.currentTimeMillis();
				// A video never advances on time; it only moves on through isNext, isPrevious or
				// isChangeNo.
				if( ((isPause == false && currentTime-startTime >glView.timespan && ! getCurrentSprite().myFile.isVideo) )){
					break;
				}

				/**
				 *  are you finish sliding of slides?
				 *  yes: performe listener for preparing to next slides
				 */
				if(isAdview && currentTime-startTime > glView.timespan/2 ){
					if(glView.mLoadingListener != null){
						glView.mLoadingListener.onLoading(true);
						isAdview = false;
					}
				}

				if(isNext){
					isNext = false;
					break;
				}

				// back slide
				if(isPrevious){
					int targetImagecount = 0;
					if(glView.renderer.taskNo == 1) targetImagecount = glView.renderer.myImg_fore.myImageCount;
					else targetImagecount = glView.renderer.myImg_back.myImageCount;

					// Going back reloads the image shown before the current one into the hidden
					// layer. imageCount is then left one past it, so forward order resumes from
					// there.
					glView.renderer.imageCount = targetImagecount-1;
					imageCountCheck();
					target.setTexture(glView.fileList.get(glView.renderer.imageCount));
					glView.renderer.imageCount++;
					imageCountCheck();
					isLoad = true;

					isPrevious = false;
				}

				if(isChangeNo){
					if(glView.fileList.size()>glView.renderer.imageCount){
						target.setTexture(glView.fileList.get(glView.renderer.imageCount));
						glView.renderer.imageCount++;
						imageCountCheck();
					}
					isLoad = true;
					isChangeNo = false;
				}

				if(isRefresh){
					target.setTexture(glView.fileList.get(glView.renderer.imageCount));
					isRefresh = false;
				}

				// A manual change breaks the wait only after the hidden sprite reports standby, so
				// run() never fades to a half-loaded texture.
				if(isLoad && target.isStandby)break;
			}

			// This is called without a null check, unlike the call at the half-way point above.
			glView.mLoadingListener.onLoading(false);
			if(isLoopCancel)return;

		}
	}

	/**
	 * Image count will not be over of not beyond limit
	 */
	private void imageCountCheck(){
		if(glView.renderer.imageCount<0){
			glView.renderer.imageCount = glView.fileList.size()-1;
		}
		if(glView.renderer.imageCount>=glView.fileList.size()){
			glView.renderer.imageCount = 0;
		}
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		renderInit(gl);

		myImg_back.draw(gl);
		myImg_fore.draw(gl);
	}

	private void renderInit(GL10 gl){
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
		gl.glClearColor(glView.backgroundColor,glView.backgroundColor,glView.backgroundColor, 1.0f);

		gl.glLoadIdentity();
		// ratio is width/height, so the ortho box is 2 wide and 2/ratio tall. On a 1080x1920
		// surface, sH is about 3.56.
		ratio = (float) screenW/ screenH;
		gl.glOrthof(-1f, 1f, -1f / ratio, 1f / ratio, -1f, 1f);

		sW = 2f;
		sH = 2f / ratio;
	}

	public MySprite getCurrentSprite(){
		if(taskNo==1) return myImg_fore;
		else return myImg_back;
	}

	/**
	 * Called when window size changed ,but first called by system when instantiated
	 * @param gl
	 * @param width
	 * @param height
	 */
	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		// set view coordinate
		screenW = width;
		screenH = height;

		gl.glViewport(0, 0, width, height);

		myImg_fore.InitTexture();
		myImg_back.InitTexture();
	}

	/**
	 * called when instantiated at the beginning
	 * not called after that
	 */
	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		renderInit(gl);
		gl.glEnable(GL10.GL_ALPHA_TEST);
		gl.glEnable(GL10.GL_BLEND);
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glEnable(GL10.GL_DEPTH_TEST);
		gl.glDepthFunc(GL10.GL_LEQUAL);

		// generate texture slot
		textureID = new int[2];
		gl.glGenTextures(2, textureID, 0);

		myImg_fore.textureNo = textureID[0];
		myImg_back.textureNo = textureID[1];

		myImg_fore.gl = gl;
		myImg_back.gl = gl;

		myImg_fore.StartMoveThread();
		myImg_back.StartMoveThread();
	}

	/**
	 * Blocks until the chosen sprite is in standby, or until Release cancels the loop.
	 */
	private void SpriteWait(boolean isFore){
		while(isLoopCancel==false){
			if(isFore){
				if(myImg_fore.isStandby) break;
			}else{
				if(myImg_back.isStandby==true) break;
			}
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Manage for changing image and video
	 * Change media when finish current slide
	 */
	@Override
	public void run() {

		// wait ready loading of initial screen and size setting
		while(true && glView != null){
			if(isLoopCancel)break;
			if(glView.isStanby&&screenW>0&&screenH>0) break;
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		// initial screen is showed, so close dialog
		if(glView != null){
			glView.CloseDialog();
		}else{
			return;
		}

		if(myImg_fore == null || myImg_back == null)return;

		// toggle change taskNo
		if(taskNo==1){
			taskNo = 2;
		}else{
			taskNo =1;
		}

		if(taskNo==1){
			// remember image count of the shown layer
			imageCountFore = myImg_fore.myImageCount;

			// fade out and fade in opacity
			myImg_back.cnt_fadeOut = 1;

			// video start
			if(myImg_fore.myFile != null && myImg_fore.myFile.isVideo){
				glView.StartVideo(0);
			// image start
			}else{
				glView.StartImage();
			}

			// start fade in for new media
			myImg_back.isStandby = false;
			myImg_fore.cnt_fadeIn = 1;

			// Preparing next media
			myImg_fore.InitTexture();
			SpriteWait(false);
		}else if(taskNo ==2){
			imageCountFore = myImg_back.myImageCount;

			myImg_fore.cnt_fadeOut = 1;

			// video start
			if(myImg_back.myFile != null && myImg_back.myFile.isVideo){
				glView.StartVideo(0);
			// image start
			}else {
				glView.StartImage();
			}

			myImg_fore.isStandby = false;

			myImg_back.cnt_fadeIn = 1;

			myImg_back.InitTexture();
			SpriteWait(true);
		}
		// flag changed
		isTaskEnd = true;
	}

	public void Release(){
		// stop rendering threads
		isLoopCancel = true;
		if(null != thread){
			// Release waits for the start thread and the slide's thread to exit before the sprites
			// are nulled, because those threads dereference them.
			while(thread.isAlive() || (slideThread != null && slideThread.isAlive())){
				try{
					Thread.sleep(100);
				}catch(InterruptedException e){
					e.printStackTrace();
				}
			}
			thread = null;
		}

		// delete reference for collecting by Java garbage collector
		beforeTime = null;
		mTime = null;
		textureID = null;
		myImg_fore.Release();
		myImg_back.Release();
		myImg_fore = null;
		myImg_back = null;
		System.gc();
	}
}
