/*
 * Holds one slideshow image as an OpenGL texture and animates it. setTexture starts a loader
 * thread (run) that decodes the image, copies it into a square RGB_565 bitmap and records in
 * textXPos/textYPos how much of that square the image fills. The upload itself happens in draw, on
 * the GL thread, through BindTexture, and only once run has set isStandby and InitTexture has set
 * isTextureStandby. A separate move thread calls move every anime_speed milliseconds, changing
 * public size, position, alpha and rotation fields that draw then reads. When a fade-out ends,
 * move loads the next entry of glView.fileList and advances the shared imageCount. Release stops
 * both threads and drops all references.
 */
package aoki.taka.slideshowEX.main;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.opengl.GLUtils;
import android.widget.Toast;

import aoki.taka.slideshowEX.GraphicUtil;
import aoki.taka.slideshowEX.ImageLoader;
import aoki.taka.slideshowEX.MathUtil;
import aoki.taka.slideshowEX.MyFile;
import aoki.taka.slideshowEX.R;

import javax.microedition.khronos.opengles.GL10;

// スライドショーで表示する各画像（テクスチャ）を管理するクラス
public class MySprite implements Runnable{
	// X軸座標
	public float x;
	// Y軸座標
	public float y;
	// 横スクロール
	public boolean isYokoScroll;
	/**
	 * Fraction of the square texture that the image covers, used as texture coordinates and as the
	 * aspect ratio in Ajust and MoveJust; a 600x400 image in a 1024 square gives about 0.586 and
	 * 0.391.
	 */
	float textXPos, textYPos;
	public float width, height;
	private float alpha = 1.0f;
	/**
	 * Offset from dragging, inertia and edge correction, added to x and y when drawing; initSize
	 * resets it to zero.
	 */
	public float currentX = 0.0f;
	public float currentY = 0.0f;
	public float kanseiX = 0.0f;	// 移動方向への慣性:X軸方向
	public float kanseiY = 0.0f;	// 移動方向への慣性:Y軸方向
	public float hoseiX = 0.0f;		// 画面はみ出しの補正:X軸方向
	public float hoseiY = 0.0f;		// 画面はみ出しの補正:Y軸方向
	/**
	 * Scroll step per tick, set by Init_dx_dy; its sign flips at each end of a back-and-forth
	 * pass.
	 */
	public float dx, dy;
	public float m_scale = 1.0f;	// スケール
	public float x_rotate = 0.0f;	// X軸回りの回転
	public float y_rotate = 0.0f;	// Y軸回りの回転
	public float z_rotate = 0.0f;	// Z軸回りの回転
	public float moveX = 0.0f;
	public boolean isOutOfMemory = false;
	/**
	 * Zero means no fade-in is running; setting it to 1 starts one, and move counts it up until
	 * alpha reaches 1.
	 */
	public int cnt_fadeIn = 0;
	public int cnt_fadeOut = 0;
	public int cnt_stop = 0;
	public int cnt_Rate = 0; // パンズーム用カウンタ
	public boolean visible = false;
	public boolean isStandby = true;
	public boolean isMoveStandby = true;
	public int myImageCount;
	public MyFile myFile;	// 画像ファイル情報
	public float rate;
	/**
	 * Volatile so the move loop sees the flag set by Release on another thread.
	 */
	private volatile boolean isCancel;
	public int textureNo;	// 表示するテクスチャ番号
	private Bitmap bitmap=null;
	private Bitmap src=null;
	/**
	 * Tells draw that a texture upload is pending.
	 */
	private boolean isTextureStandby=false;
	private Thread thread;
	private Context context;
	private boolean isFore;
	private Thread moveThread;
	public GL10 gl;
	private ImageLoader mLoader;
	private GLView glView;
	// コンストラクタ
	public MySprite(GLView _glView,boolean _fore){
		glView = _glView;
		isFore = _fore;
		rate = 1.0f;
		context = glView.getContext();
		mLoader = glView.mImageLoader;
		isCancel = false;
		// The delay is read once, so later changes to anime_speed do not affect a loop that is
		// already running.
		moveThread = new Thread(new Runnable() {
			public void run() {
				int wait = glView.anime_speed;
				while (!isCancel) {
					move();
					try {
						Thread.sleep(wait);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}); 
		moveThread.setPriority(Thread.MAX_PRIORITY);
	}
	public void StartMoveThread(){
		// A Thread can be started only once, so repeated calls are ignored while the loop is
		// alive.
		if (!moveThread.isAlive()) {
			moveThread.start();
		}
	}
	public void setTexture(MyFile _myFile){
		isStandby = false;
		myFile = _myFile;
		glView.LoadFileInfo(myFile);
		myImageCount = glView.renderer.imageCount; 
		if(_myFile.isVideo){
			// ビデオファイルの場合は、表示するテクスチャを用意しない
			isStandby = true;
			isTextureStandby = true;
		} else {
			isTextureStandby = false;
			// Waits for the previous load to finish so it cannot write to bitmaps that are about
			// to be recycled.
			if(thread != null){
				try {
					thread.join();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			if (src != null) {
				src.recycle();
				src = null;
			}
			if (bitmap != null) {
				bitmap.recycle();
				bitmap = null;
			}
			// isStandby stays false until run finishes, so draw never uploads a half-built bitmap.
			thread = new Thread(this);
			thread.setPriority(Thread.MAX_PRIORITY);
			thread.start();
		}
	}

	/**
	 * One animation tick, run on the move thread. Steps run in this order: fit the size, pan-zoom,
	 * compute scroll bounds, fade in or out, scroll, drag or edge correction, then inertia.
	 */
	private void move() {
		// 画像のサイズを調整
		if(glView.isMove){
			MoveJust();
		} else {
			Ajust();
		}
		// パンズーム
		if(glView.isPanZoom && !glView.renderer.isPause){
			// One pan-zoom cycle is 1600 ticks. Ticks 1–199 add about 0.1 to rate, 200–599 add 0.4
			// and 600–799 add about 0.1, so rate peaks near 1.6. It then falls back by the same
			// amounts, and the counter resets at 1600.
			cnt_Rate++;
			if (cnt_Rate < 200) {
				// 加速しながら拡大
				rate += (0.001 * ((float) cnt_Rate / 200));
			} else if (cnt_Rate < 600){
				// 一定速度で拡大
				rate += 0.001f;
			} else if (cnt_Rate < 800) {
				// 減速しながら拡大
				rate += (0.001 * (1.0f - (float) (cnt_Rate - 600) / 200));
			}else if (cnt_Rate < 1000) {
				// 加速しながら縮小
				rate -= 0.001f * ((float) (cnt_Rate - 800) / 200);
			}else if (cnt_Rate < 1400) {
				// 一定速度で縮小
				rate -= 0.001f;
			}else if (cnt_Rate < 1600) {
				// 減速しながら縮小
				rate -= 0.001f * (1.0f - (float) (cnt_Rate - 1400) / 200);
			}else {
				cnt_Rate = 0;
			}
		}
		// パンニング用
		float left = 0.0f;
		float right = 0.0f;
		float top = 0.0f;
		float bottom = 0.0f;
		// With the screen centred on 0, x between left and right keeps a wider image covering the
		// screen. With sW=1000 and sWidth=1500, left is -250 and right is 250.
		float sWidth = (width*m_scale*rate);
		float sHeight = (height*m_scale*rate);
		left = glView.renderer.sW/2.0f - sWidth/2.0f;
		right = sWidth/2.0f - glView.renderer.sW/2.0f;
		top = glView.renderer.sH/2.0f - sHeight/2.0f;
		bottom = sHeight/2.0f - glView.renderer.sH/2.0f;
		// フェードイン
		if (cnt_fadeIn > 0) {
			// The first fade-in tick resets the geometry. The list selection and file info are
			// updated through the handler because views may only be touched on the UI thread.
			if (cnt_fadeIn == 1) {
				initSize();
				// 画像リストの選択とファイル情報を更新
				if(glView != null){
					glView.handler.post(new Runnable(){
						@Override
						public void run() {
							if(glView != null){
								if(!glView.isImageListClick){
									glView.mImageList.getRefreshableView().setSelection(glView.renderer.imageCountFore+1);
								}
								glView.isImageListClick = false;
								glView.SetFileInfo(myFile);
							}
						}
					});
				}
			}
			// At 0.01 per tick a fade from 0 takes about 100 ticks. Without fading, initSize sets
			// alpha to 1, so this step ends the fade-in after one tick.
			alpha += 0.01f;
			cnt_fadeIn++;
			if (alpha > 1.0f) {
				alpha = 1.0f;
				cnt_fadeIn = 0;
			}
			visible = true;
		}
		// フェードアウト
		if (cnt_fadeOut > 0 && cnt_fadeIn == 0) {
			if (cnt_fadeOut == 1) {
				// Without fading, alpha starts at 0, so it drops below 0 on the first tick and the
				// next image loads at once.
				if (glView.isFadeInOut) {
					alpha = 1.0f;
				} else {
					alpha = 0.0f;
				}					
			}
			alpha -= 0.01f;
			cnt_fadeOut++;
			if (alpha < 0.0f) {
				alpha = 0.0f;
				cnt_fadeOut = 0;
				visible = false;
				moveX = 0.0f;
				// 次の画像ファイルがあれば変更する
				if(glView.renderer.imageCount < glView.fileList.size()){
					setTexture(glView.fileList.get(glView.renderer.imageCount));
				}
				glView.renderer.imageCount++;
				if (glView.renderer.imageCount >= glView.fileList.size()) {
					glView.renderer.imageCount = 0;
				}
			}
		}
		// 移動
		if (!glView.renderer.isPause) {
			if(glView.isMove){
				if (cnt_stop == 0) {
					// 反対方向：右端
					if (dx > 0 && x  > right-(dx*100)) {
						isMoveStandby = true;
						cnt_stop = 1;
					}
					// 反対方向：左端
					if (dx < 0 && x  < left-(dx*100)) {
						isMoveStandby = true;
						cnt_stop = 1;
					}
					// 反対方向：下端
					if (dy > 0 && y  > bottom-(dy*100)) {
						isMoveStandby = true;
						cnt_stop = 1;
					}
					// 反対方向：上端
					if (dy < 0 && y  < top-(dy*100)) {
						isMoveStandby = true;
						cnt_stop = 1;
					}
				}
				if (cnt_stop == 0) {
					x += dx;
					y += dy;
				} else {
					// The stop phase decelerates from full speed to zero over ticks 1–199, holds
					// over 200–400, and speeds up in reverse over 401–599. After 600 the direction
					// flips and normal scrolling resumes.
					if(cnt_stop < 200){
						// 端に行くごとに、移動スピードを 1.0 から 0.0 にしていく
						x += dx*(1-((float)cnt_stop / 200));
						y += dy*(1-((float)cnt_stop / 200));
					} else if(cnt_stop > 400 && cnt_stop < 600){
						// 200〜400はステイし、その後 0.0 から -1.0 にしていく
						x += dx*-((float)(cnt_stop-400) / 200);
						y += dy*-((float)(cnt_stop-400) / 200);
					}
					cnt_stop++;
					if (cnt_stop > 600) {
						dx *= -1;
						dy *= -1;
						cnt_stop = 0;
					}
				}
			}
		}
		// While renderer.isMove is false, a nonzero moveX slides the sprite sideways and turns it
		// 2 degrees per tick. Otherwise hoseiX/hoseiY pull an image that has moved out of bounds
		// back toward them.
		if (!glView.renderer.isMove) {
			if (moveX != 0.0f) {
				dx = 0.0f;
				dy = 0.0f;
				cnt_stop = 0;
				currentX += moveX;
				if (moveX > 0.0f) {
					z_rotate -= 2.0f;
				} else {
					z_rotate += 2.0f;
				}
			} else {
				hoseiX = 0.0f;
				hoseiY = 0.0f;
				float hX = x + currentX;
				float hY = y + currentY;
				if(sWidth > glView.renderer.sW){
					// X軸方向の画面はみ出し
					if (hX > right) {
						// The correction is a tenth of the overflow relative to the screen size.
						// If hX is 100 past right with sW=1000, hoseiX is 0.01 per tick.
						hoseiX = (right - hX) / glView.renderer.sW / 10.0f;
					}
					if (hX < left) {
						hoseiX = (left - hX) / glView.renderer.sW / 10.0f;
					}
				}else{
					// When the image is smaller than the screen, the bounds swap sign so that the
					// whole image stays on screen.
					if (hX < -left) {
						hoseiX = (-left - hX) / glView.renderer.sW / 10.0f;
					}
					if (hX > -right) {
						hoseiX = (-right - hX) / glView.renderer.sW / 10.0f;
					}
				}
				if(sHeight > glView.renderer.sH){
					// Y軸方向の画面はみ出し
					if (hY > bottom) {
						hoseiY = (bottom - hY) / glView.renderer.sH / 10.0f;
					}
					if (hY < top) {
						hoseiY = (top - hY) / glView.renderer.sH / 10.0f;
					}
				}else{
					if (hY < -top) {
						hoseiY = (-top - hY) / glView.renderer.sH / 10.0f;
					}
					if (hY > -bottom) {
						hoseiY = (-bottom - hY) / glView.renderer.sH / 10.0f;
					}
				}
			}
		}
		if (kanseiX != 0.0f) {
			// Inertia decays by 5% per tick and is snapped to zero below 0.0001, so it stops.
			kanseiX *= 0.95;
			currentX += kanseiX;
			if (Math.abs(kanseiX) < 0.0001) {
				kanseiX = 0;
			}
		}
		if (kanseiY != 0.0f) {
			kanseiY *= 0.95;
			currentY += kanseiY;
			if (Math.abs(kanseiY) < 0.0001) {
				kanseiY = 0;
			}
		}
		if (hoseiX != 0.0f) {
			currentX += hoseiX;
		}
		if (hoseiY != 0.0f) {
			currentY += hoseiY;
		}
	}
	
	// 画像描画
	public void draw(GL10 gl) {
		gl.glEnable(GL10.GL_BLEND);
		gl.glPushMatrix();
		gl.glTranslatef(x + currentX, y + currentY, 0);
		gl.glRotatef(x_rotate, 1, 0, 0);
		gl.glRotatef(y_rotate, 0, 1, 0);
		gl.glRotatef(z_rotate, 0, 0, 1);
		gl.glScalef(m_scale*rate,m_scale*rate,1.0f);
		if(visible){
			GraphicUtil.drawTexture(gl, 0.0f, 0.0f, width, height,
					textureNo, 0.0f, 0.0f, textXPos, textYPos, 1.0f, 1.0f, 1.0f, alpha);
		}
		gl.glPopMatrix();
		gl.glDisable(GL10.GL_BLEND);
		// The upload is done here because GL calls must run on the thread that owns the GL
		// context.
		if(isStandby && isTextureStandby){
			BindTexture(gl);
			isTextureStandby = false;
		}
	}
	/**
	 * Resets zoom, offsets, rotation and counters. It then places the sprite at its start
	 * position, using the scroll bounds for the unscaled size.
	 */
	public void initSize(){
		m_scale = 1.0f;
		rate = 1.0f;
		currentX = 0.0f;
		currentY = 0.0f;
		x_rotate = 0.0f;
		y_rotate = 0.0f;
		z_rotate = 0.0f;
		cnt_stop = 0;
		cnt_Rate = 0;
		rate = 1.0f;
		dx = 0.0f;
		dy = 0.0f;
		x = 0.0f;
		y = 0.0f;
		if(glView != null){
			float left = 0.0f;
			float right = 0.0f;
			float top = 0.0f;
			float bottom = 0.0f;
			left = glView.renderer.sW/2.0f - width/2.0f;
			right = width/2.0f - glView.renderer.sW/2.0f;
			top = glView.renderer.sH/2.0f - height/2.0f;
			bottom = height/2.0f - glView.renderer.sH/2.0f;
			// 透明度
			if(glView.isFadeInOut){
				alpha = 0.0f;
			}else{
				alpha = 1.0f;
			}
			// 初期位置
			if(glView.isMove){
				// 移動設定の場合
				Init_dx_dy();
				// The front sprite starts at the left or top bound, and Init_dx_dy gives it a
				// positive step. The other sprite starts at the opposite bound with a negative
				// step; a landscape image narrower than the screen starts centred.
				if(isFore){
					// 前面スプライトの場合
					if(isYokoScroll){
						// 横スクロールの場合
						x = left;
						y = 0.0f;
					}else{
						// 縦スクロールの場合
						x = 0.0f;
						y = top;
					}
				}else{
					// それ以外の場合
					if(isYokoScroll){
						// 横スクロールの場合
						if(width < glView.renderer.sW){
							x = 0.0f;
						}else{
							x = right;
						}
						y = 0.0f;
					}else{
						// 縦スクロールの場合
						x = 0.0f;
						y = bottom;
					}
				}
			}
		}
	}
	/**
	 * Fits the whole image inside the screen, keeping its aspect ratio. With sW=1080, sH=1920 and
	 * ratios 0.586/0.391, full height would be about 2877 wide, so width becomes 1080 and height
	 * about 720.
	 */
	private void Ajust(){
		float weight = glView.renderer.sH/textYPos;
		float kW = textXPos *weight;
		float kH = glView.renderer.sH;
		if(kW < glView.renderer.sW){
			width  = kW;
			height = kH;
		}else{
			weight = glView.renderer.sW/textXPos;
			width  = glView.renderer.sW;
			height = textYPos*weight;
		}
	}
	/**
	 * Fills the screen on both axes, keeping the aspect ratio. It scrolls sideways when the image
	 * is wider than the screen, otherwise vertically.
	 */
	private void MoveJust(){
		if(glView.renderer.sW>glView.renderer.sH ){
			// 横長の画面
			width  = glView.renderer.sW;
			height = textYPos / textXPos * glView.renderer.sW;
			isYokoScroll = false;
			if (height < glView.renderer.sH) {
				height = glView.renderer.sH;
				width = textXPos / textYPos * glView.renderer.sH;
				isYokoScroll = true;
			}
		}else{
			// 縦長の画面
			height = glView.renderer.sH;
			width = textXPos / textYPos * glView.renderer.sH;
			isYokoScroll = true;
			if (width < glView.renderer.sW) {
				width  = glView.renderer.sW;
				height = textYPos / textXPos * glView.renderer.sW;
				isYokoScroll = false;
			}
		}
	}
	/**
	 * The step is 0.1% of the image size relative to the screen, per tick; a width of 2000 on
	 * sW=1000 gives dx=0.002.
	 */
	public void Init_dx_dy(){
		if(isFore){
			// 前面スプライトの場合
			if(isYokoScroll){
				// 横スクロールの場合
				dx = width*(0.001f)/ glView.renderer.sW;
				dy = 0.0f;
			}else{
				// 縦スクロールの場合
				dx = 0.0f;
				dy = height*(0.001f)/ glView.renderer.sH;
			}
		}else{
			// それ以外の場合
			if(isYokoScroll){
				// 横スクロールの場合
				dx = width*-(0.001f)/ glView.renderer.sW;
				dy = 0.0f;
			}else{
				// 縦スクロールの場合
				dx = 0.0f;
				dy = height*-(0.001f)/ glView.renderer.sH;
			}
		}
	}
	@Override
	public void run() {
		 try {
			// iRequire is passed to GetImage and is true when either the map or the size text
			// exists.
			boolean iRequire = glView.mMap != null || glView.mDispSizeText != null ;
			if(!myFile.isVideo){
				src = mLoader.GetImage(myFile, glView.quality, glView.renderer.screenW, glView.renderer.screenH, false, iRequire);
				glView.SaveFileInfo(myFile);
				if(src != null){
					// テクスチャのサイズを2の累乗に合わせる
					int w = src.getWidth();
					int h = src.getHeight();
					width  = src.getWidth();
					height = src.getHeight();
					// RGB_565 uses two bytes per pixel and no alpha. If allocation fails, it
					// retries once after a GC; a second failure reaches the outer OutOfMemoryError
					// handler.
					int len = MathUtil.padToPowerOfTwo(w, h);
					try {
						bitmap = Bitmap.createBitmap(len, len,
								Bitmap.Config.RGB_565);
					} catch (OutOfMemoryError e) {
						System.gc();
						bitmap = Bitmap.createBitmap(len, len,
								Bitmap.Config.RGB_565);
					}
					Canvas offScreen = new Canvas(bitmap);
					offScreen.drawBitmap(src, 0, 0, null);
					textXPos = (float) w / len;
					textYPos = (float) h / len;
				}
			}
		} catch (OutOfMemoryError e) {
			// Failures are reported with a toast posted to the UI thread.
			System.gc();
			if (glView != null) {
				glView.handler.post(new Runnable() {
					@Override
					public void run() {
						if (glView != null)
							Toast.makeText(
									glView.getContext(),
									glView.getContext().getResources().getString(
											R.string.memory_error),
									Toast.LENGTH_SHORT).show();
					}
				});
			}
		} catch (final Exception ex) {
			if (glView != null) {
				glView.handler.post(new Runnable() {
					@Override
					public void run() {
						if (context != null)
							Toast.makeText(context, ex.getMessage(),
									Toast.LENGTH_SHORT).show();
					}
				});
			}
		}
		// isStandby is set even after a failure, so draw is never blocked waiting for this sprite.
		isStandby = true;
	}

	// テクスチャ初期化（次の描画時にテクスチャを再設定する）
	public void InitTexture() {
		isTextureStandby = true;
	}

	/**
	 * textureNo is used as the texture name. Both bitmaps are recycled after the upload, so
	 * uploading again needs a new setTexture.
	 */
	private void BindTexture(GL10 gl) {
		// 作成した空のテクスチャに対し、bitmapの内容をテクスチャとして割り当てる
		gl.glBindTexture(GL10.GL_TEXTURE_2D, textureNo);
		if (bitmap != null && !bitmap.isRecycled()) {
			GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
		}
		gl.glTexParameterx(GL10.GL_TEXTURE_2D,
				GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
		gl.glTexParameterx(GL10.GL_TEXTURE_2D,
				GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
		// テクスチャ登録したのでbitmapは不要
		if(src != null){
			src.recycle();
		}
		if(bitmap != null){
			bitmap.recycle();
		}
	}
	/**
	 * Polls every 100 ms until both threads have ended. The loader is not interrupted, so this
	 * blocks until a running load finishes.
	 */
	public void Release(){
		isCancel = true;
		if(moveThread!=null){
			while(moveThread.isAlive()){
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		moveThread = null;
		if(thread!=null){
			while(thread.isAlive()){
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		thread = null;
		glView = null;
		mLoader = null;
		context = null;
		if (src != null) {
			src.recycle();
			src = null;
		}
		if (bitmap != null) {
			bitmap.recycle();
			bitmap = null;
		}
	}
}
