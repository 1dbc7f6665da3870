/*
 * Runs a live wallpaper that cross-fades through a slideshow of drawables named image1 onward.
 * Each surface change resets the fade state, loads the first two images at once after a memory
 * check, and paints the first. It then starts a worker thread that appends the rest and posts the
 * start of the fade. The fade task runs on DrawingHandler, stepping two paint alphas every 50 ms
 * and asking the same handler to redraw through message 0. It then moves to the next image and
 * waits the number of seconds stored in shared preferences.
 */
package com.albemex.sexyasslwp;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Debug;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

public class MainWallpaperService extends WallpaperService {
	@Override public Engine onCreateEngine() {
		return new WallpaperEngine();
	}

	@SuppressLint("HandlerLeak")
	private class WallpaperEngine extends Engine {
		private int NUMBER_OF_IMAGES = 5;
		private ArrayList<Bitmap> listOfImages  = new ArrayList<Bitmap>();
		private int waitTimeInSeconds = 1;
		/**
		 * Index in listOfImages of the image behind during a fade; after each fade it moves one
		 * step on and wraps to 0 at the end of the list.
		 */
		private int countOfTheFadingImages = 0;
		private Paint mForeGroundPaint = new Paint();
		private Paint mBackGroundPaint = new Paint();
		private boolean visible;
		private SurfaceHolder holder;
		private Canvas canvas;
		private Bitmap foregroundImage;
		private Bitmap backgroundImage;
		/**
		 * Foreground and background alphas move in opposite steps of 16, so while a fade runs they
		 * sum to 255.
		 */
		private int foregroundAlpha = 255;
		private int backgroundAlpha = 0;
		/**
		 * Built on the thread that creates the engine, so the fade task and the redraw messages
		 * both run there; a null handler makes the fade task stop re-posting itself.
		 */
		private DrawingHandler mHandler = new DrawingHandler();
		private Runnable mAnimationTask;
		private float lastX;
        private float lastLastX;
        private boolean isTouching = false;
        private SharedPreferences prefs;
        private int drawableId;
        private int screenWidth;
        private int screenHeight;

		/**
		 * Builds the fade task without starting it; the task is first posted by the loader thread
		 * in onSurfaceChanged.
		 */
		public WallpaperEngine() {
			super();
			System.gc();
			Runtime.getRuntime().gc();
			prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
			screenWidth = getApplicationContext().getResources().getDisplayMetrics().widthPixels;
			screenHeight = getApplicationContext().getResources().getDisplayMetrics().heightPixels;
			fadeEffect();
		}

		/**
		 * Paints the background and then the foreground over it, each with its own paint alpha, so
		 * the pair shows the current fade step. While hidden nothing is drawn, though the fade
		 * task keeps advancing.
		 */
		private void draw(float x) {
            if (visible) {
                try {
                    holder = getSurfaceHolder();
                    canvas = holder.lockCanvas();
                    if (canvas != null) {
                    	canvas.translate(x, 0);
                        canvas.drawBitmap(backgroundImage, x, 0, mBackGroundPaint);
                        canvas.drawBitmap(foregroundImage, x, 0, mForeGroundPaint);
                    }
                } finally {
                    if (canvas != null) {
                        holder.unlockCanvasAndPost(canvas);
                    }
                }
            }
        }
	
		/**
		 * Fits a source image, assumed to be 1440x854, to the screen and returns a copy decoded
		 * from an 80-quality JPEG of the result. On a landscape screen narrower than 1440 no
		 * scaling happens and the bitmap recycled below is the input itself; at 1440 wide or more
		 * the image is stretched to the exact screen size.
		 */
		private Bitmap compressAndScaleABitmap(Bitmap bitmap) {
			Bitmap workingBitmap = bitmap;
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inTempStorage = new byte[16*1024]; 
			double height = screenHeight;
			double aspectInverse = 1.0 / 854;
			if(screenWidth < 1440) { // Image size in pixels: 1440x854
				// Scale the image so that its height matches the wallpaper height
				if(screenWidth < screenHeight){ // portrait
					// Example on a 720x1280 portrait screen: the factor is 1280/854, about 1.499,
					// giving roughly a 2158x1280 image.
					workingBitmap = Bitmap.createScaledBitmap(workingBitmap, (int) (1440 * (height * aspectInverse)),
																(int) (854 * (height * aspectInverse)), true);
					// Crop the horizontal center of the image to the screen width
					int startPointForCropping = (workingBitmap.getWidth() / 2) - (screenWidth / 2);
					// Continuing the example, the crop starts at 2158/2 - 720/2 = 719 and keeps
					// 720 columns.
					workingBitmap = Bitmap.createBitmap(workingBitmap, startPointForCropping, 0, screenWidth, workingBitmap.getHeight());	
				}
			} else {
				// Scale to the screen size
				workingBitmap = Bitmap.createScaledBitmap(workingBitmap, screenWidth, screenHeight, true);
			}
			// Compress bitmap
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			workingBitmap.compress(Bitmap.CompressFormat.JPEG, 80, os);
			// Release the uncompressed bitmap
			workingBitmap.recycle();
			byte[] array = os.toByteArray();
			return BitmapFactory.decodeByteArray(array, 0, array.length, options);
		}
	
        private void fadeEffect() { 
			mAnimationTask = new Runnable() {
				public void run() {
					if (foregroundAlpha > 0) {
						// From 255 the foreground goes 239, 223 and so on; the 16th step leaves
						// -1, which skips the redraw, and the run 50 ms later does the swap, about
						// 800 ms after the first step.
						foregroundAlpha = foregroundAlpha-16;
						backgroundAlpha = backgroundAlpha+16;
						if(foregroundAlpha>0) {
							// The redraw is queued as message 0 and runs after this task returns,
							// by which time the new alphas below are already on the paints.
							if( (isTouching==false && (lastLastX>=lastX || lastLastX<0) &&  mHandler != null )) { 
								mHandler.sendEmptyMessage(0);
							}
							mForeGroundPaint.setAlpha(foregroundAlpha);
							mBackGroundPaint.setAlpha(backgroundAlpha);
						}
						if (mHandler != null) {
							mHandler.postDelayed(mAnimationTask, 50);
						}
					} else {
						// With five loaded images the index runs 1, 2, 3, 4 and then wraps to 0;
						// the old background becomes the new foreground, so the image that just
						// faded in stays fully shown.
						countOfTheFadingImages++;
						if(countOfTheFadingImages<listOfImages.size()) {
							foregroundImage = backgroundImage;
							backgroundImage = listOfImages.get(countOfTheFadingImages);
						} else {
							countOfTheFadingImages=0;
							foregroundImage = backgroundImage;
							backgroundImage = listOfImages.get(countOfTheFadingImages);
						}
						foregroundAlpha=255;
						backgroundAlpha=0;
						if( (isTouching==false && (lastLastX>=lastX || lastLastX<0) && mHandler != null )) {
							mHandler.sendEmptyMessage(0);
						}
						mForeGroundPaint.setAlpha(foregroundAlpha);
						mBackGroundPaint.setAlpha(backgroundAlpha);
						// Read again after every fade so a value saved in the settings screen
						// applies to the next pause; 10 is used when nothing is stored, and 30
						// gives a 30000 ms wait.
						waitTimeInSeconds = prefs.getInt("waitTimeInSeconds", 10);
						if (mHandler != null) {
							mHandler.postDelayed(mAnimationTask, waitTimeInSeconds*1000);
						}
					}
				} 
			};
        }

		@Override public void onVisibilityChanged(boolean visible) {
			this.visible = visible;
		}

		@Override public void onDestroy() {
			if(mHandler != null) {
				mHandler.post(null);
				if(mAnimationTask != null) {
					mHandler.removeCallbacks(mAnimationTask);
				}
				// A null handler also stops the fade task from re-posting and keeps the loader
				// thread from posting the fade start.
				mHandler = null;
			}
			// Recycled bitmaps can no longer be drawn; onSurfaceChanged makes and fills a new list
			// before drawing again.
			if(listOfImages != null) {
				for(int i=0; i<listOfImages.size(); i++) {
					if(listOfImages.get(i) != null) {
						listOfImages.get(i).recycle();
					}
				}
			}
			System.gc();
			Runtime.getRuntime().gc();
			super.onDestroy();
		}
		
		@Override public void onSurfaceDestroyed(SurfaceHolder holder) {
			super.onSurfaceDestroyed(holder);
			if(mHandler != null) {
				mHandler.post(null);
				if(mAnimationTask != null) {
					mHandler.removeCallbacks(mAnimationTask);
				}
				mHandler = null;
			}
			if(listOfImages != null) {
				for(int i=0; i<listOfImages.size(); i++) {
					if(listOfImages.get(i) != null) {
						listOfImages.get(i).recycle();
					}
				}
			}
			System.gc();
			Runtime.getRuntime().gc();
		}
		
        /**
         * Estimates whether one more bitmap fits: its bytes plus the native heap already allocated
         * plus a pad must stay below the maximum heap less that same pad.
         */
        public boolean checkBitmapFitsInMemory(long bmpwidth,long bmpheight,int bytesPerPixel){
            long reqsize=bmpwidth*bmpheight*bytesPerPixel;
            long allocNativeHeap = Debug.getNativeHeapAllocatedSize();
            long heapPad=(long) Math.max(4 * 1024 * 1024, Runtime.getRuntime().maxMemory() * 0.1); // Padding of 10% of the max heap, but at least 4 MB
            // Example with a 64 MB maximum heap: the pad is 6,710,886 bytes and a 720x1280 bitmap
            // at 3 bytes per pixel needs 2,764,800, so it fits while the native heap holds under
            // about 50.9 million bytes.
            if ((reqsize + allocNativeHeap + heapPad) >= Runtime.getRuntime().maxMemory() - heapPad) {
                return false;
            } else {
                return true;
            }
          }

		@Override
		public void onSurfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
			super.onSurfaceChanged(holder, format, width, height);
			countOfTheFadingImages = 0;
			foregroundAlpha = 255;
			backgroundAlpha = 0;
			// Recreated after a destroy callback nulled it; any queued fade task is removed so
			// only one fade chain runs after the restart.
			if(mHandler == null) {
				mHandler = new DrawingHandler();
			}
			if(mAnimationTask!=null) {
				mHandler.removeCallbacks(mAnimationTask);
			}
			screenWidth = width;
			screenHeight = height;
			drawableId = getResources().getIdentifier("image" + 1, "drawable", getPackageName());
			// A fresh list each time; a loader thread from an earlier surface change keeps filling
			// its own list, which the identity check in its posted task then ignores.
			listOfImages = new ArrayList<Bitmap>();
			if(checkBitmapFitsInMemory(screenWidth, screenHeight, 3)) {
				// Image 1
				listOfImages.add(compressAndScaleABitmap(BitmapFactory.decodeResource(getResources(), drawableId)));
			}
			boolean loadTwo = false;
			if(checkBitmapFitsInMemory(screenWidth, screenHeight, 3)) {
				// Taken before image 2 is added, so it is true only when image 1 loaded and image
				// 2 passed its memory check.
				loadTwo = !listOfImages.isEmpty();
				// Image 2
				drawableId = getResources().getIdentifier("image" + 2, "drawable", getPackageName());
				listOfImages.add(compressAndScaleABitmap(BitmapFactory.decodeResource(getResources(), drawableId)));
			}
			try {
                holder = getSurfaceHolder();
                canvas = holder.lockCanvas();
                mForeGroundPaint.setAlpha(255);
                if (canvas != null && !listOfImages.isEmpty()) {
                	canvas.translate(0, 0);
                	canvas.drawBitmap(listOfImages.get(0), 0, 0, mForeGroundPaint);
                }
            } finally {
                if (canvas != null) {
                    holder.unlockCanvasAndPost(canvas);
                }
            	// Images 3 to N load on a worker thread, with a 3 s sleep before each, into the list
            	// that this call made. Any image that fails the memory check is skipped, so list
            	// positions need not match image numbers.
            	final ArrayList<Bitmap> images = listOfImages;
            	final boolean loadedTwo = loadTwo;
            	new Thread(new Runnable() {
            		public void run() {
            			for (int i = 3;i <= NUMBER_OF_IMAGES; i++) { // Start from 3 since 1 and 2 are added already
            				try { 
            					// With five images the three pauses add up to about 9 s before the
            					// fade can start.
            					Thread.sleep(3000);
            				} catch (InterruptedException e) {
            					e.printStackTrace();
            				}
            				if(checkBitmapFitsInMemory(screenWidth, screenHeight, 3)) {
            					int drawableId = getResources().getIdentifier("image" + i, "drawable", getPackageName());
            					images.add(compressAndScaleABitmap(BitmapFactory.decodeResource(getResources(), drawableId)));
            				}
            			}
            			// The fade starts on the main thread, unless a later surface change made a new list.
            			Handler handler = mHandler;
            			if (handler != null) {
            				handler.post(new Runnable() {
            					public void run() {
            						if (images != listOfImages || images.isEmpty()) {
            							return;
            						}
            						// countOfTheFadingImages is 0 here, so the first loaded image starts in front.
            						// It then names the index behind, as the fade task expects.
            						foregroundImage = listOfImages.get(countOfTheFadingImages);
            						if(loadedTwo) {
            							backgroundImage = listOfImages.get(++countOfTheFadingImages);
            						} else {
            							// With one loaded image, that image is both front and back
            							// for the first fade.
            							backgroundImage = listOfImages.get(countOfTheFadingImages);
            						}
            						if (mHandler != null) {
            							mHandler.post(mAnimationTask);
            						}
            					}
            				});
            			}
            		}
            	}).start();
            }
		}
		
		@Override public void onOffsetsChanged(float xOffset, float yOffset, float xStep, float yStep, int xPixels, int yPixels) { 
			// Offsets are not used
		}
		
		/**
		 * Only a finger lift is handled, clearing isTouching; every other action leaves the flag
		 * as it is.
		 */
		@Override public void onTouchEvent(MotionEvent event) {
			switch(event.getAction()) {
				case MotionEvent.ACTION_UP:
	                isTouching = false;
					break;
				default:
					break;
			}
		}
		
		private class DrawingHandler extends Handler {
			@Override
			public void handleMessage(Message m) {
				if (m.what == 0) {
					draw(lastX);
				}
			}
		}
	}
}
