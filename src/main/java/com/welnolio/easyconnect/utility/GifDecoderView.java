package com.welnolio.easyconnect.utility;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.Log;
import android.widget.ImageView;

import java.io.InputStream;

import unnamed.GifDecoder;

/**
 * Shows a GIF by decoding it up front and feeding frames from a background thread.
 */
public class GifDecoderView extends ImageView {
	private volatile boolean mIsPlayingGif = false;

	private GifDecoder mGifDecoder;

	private Bitmap mTmpBitmap;

	public final Handler mHandler = new Handler();

	public final Runnable mUpdateResults = new Runnable() {
		public void run() {
			// The decoder may yield no frame for an index, and a recycled bitmap cannot be drawn.
			if (mTmpBitmap != null && !mTmpBitmap.isRecycled()) {
				GifDecoderView.this.setImageBitmap(mTmpBitmap);
			}
		}
	};

	public GifDecoderView(Context context, InputStream stream) {
		super(context);
		playGif(stream);
	}

	private void playGif(InputStream stream) {
		mGifDecoder = new GifDecoder();
		mGifDecoder.read(stream);

		mIsPlayingGif = true;

		new Thread(new Runnable() {
			public void run() {
				final int n = mGifDecoder.getFrameCount();
				final int ntimes = mGifDecoder.getLoopCount();

				int repetitionCounter = 0;
				// A loop count of 0 repeats the animation until the view leaves its window
				do {
					for (int i = 0; i < n; i++) {
						mTmpBitmap = mGifDecoder.getFrame(i);
						int t = mGifDecoder.getDelay(i);
						Log.i("", "Frame " + i + " and time is: " + t);
						// The handler belongs to the thread that built the view, so the image is
						// set there; each frame shows for its own delay.
						mHandler.post(mUpdateResults);
						try {
							Thread.sleep(t);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					if (ntimes != 0) {
						repetitionCounter++;
						Log.i("",
								"Repetition Counter : " + repetitionCounter
										+ "and ntimes is " + ntimes);
						// With a loop count of 2 the frames play twice, then the thread ends.
						if (repetitionCounter >= ntimes) {
							break;
						}
					}
				} while (mIsPlayingGif);
			}
		}).start();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// A view taken off its window is done: the thread ends after the pass under way.
		mIsPlayingGif = false;
	}
}
