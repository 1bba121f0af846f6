/*
 * Draws a night-sky background and falling stars, driven by a Handler that reruns this view's
 * run() every 100 ms after an 800 ms first delay. Each tick adds a star until there are 20 and
 * advances every star. Stars that left the view are replaced in their slot, and the view is
 * invalidated so onDraw repaints. Two default shared preferences, read on every draw and each true
 * when unset, turn the background and the stars on and off. The loop runs until stopFallingStars
 * removes the pending callback and empties the list.
 */
package com.bravovex.foldersizechart;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

public class StarView extends View implements Runnable {
	
	final int TIMER_INTERVAL_1ST = 800;	// 最初のタイマー間隔
	final int TIMER_INTERVAL = 100;
	// 同時に表示する星の最大数
	final int MAX_NUM_STARS = 20;
	ArrayList<StarObject> mStars = new ArrayList<StarObject>();
	Handler mHandler = new Handler();

	public StarView(Context context) {
		super(context);
	}
	
	public StarView(Context context, AttributeSet attr) {
		super(context, attr);
	}
	
	public StarView(Context context, AttributeSet attr, int defaultStyle) {
		super(context, attr, defaultStyle);
	}
	
	public void startFallingStars() {
		mHandler.postDelayed(this, TIMER_INTERVAL_1ST);
	}
	
	public void stopFallingStars() {
		// removeCallbacks drops every pending post of this Runnable, which is what ends the
		// self-reposting loop in run().
		mHandler.removeCallbacks(this);
		mStars.clear();
	}
	
	/*
	 * (非 Javadoc)
	 * @see android.view.View#onDraw(android.graphics.Canvas)
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		// 設定に従って背景と星のアニメーションを描画
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getContext());
		// Background and moon are also drawn when no preferences are available, while the stars
		// are drawn only when they can be read.
		if (pref == null || pref.getBoolean("pref_key_show_background", true)) {
            drawGradationBackground(canvas);
            drawMoon(canvas);
		}
		if (pref != null && pref.getBoolean("pref_key_do_animation", true)) {
            drawStars(canvas);
		}
	}
	
	protected void drawGradationBackground(Canvas canvas) {
        GradientDrawable gradient1 = new GradientDrawable(
                GradientDrawable.Orientation.TOP_BOTTOM, 
                new int[] {0xff000000, 0xff000099});
        // The upper half is left undrawn; with a height of 800 the first gradient covers 400 to
        // 600 and the second 600 to 800, darkening toward the top.
        gradient1.setBounds(new Rect(0, getHeight()*2/4, getWidth(), getHeight()*3/4));
        gradient1.draw(canvas);

        GradientDrawable gradient2 = new GradientDrawable(
                GradientDrawable.Orientation.TOP_BOTTOM, 
                new int[] {0xff000099, 0xff0099ff});
        gradient2.setBounds(new Rect(0, getHeight()*3/4, getWidth(), getHeight()));
        gradient2.draw(canvas);
	}
	
	protected void drawMoon(Canvas canvas) {
        Paint paint = new Paint();
        // The moon bitmap is decoded on every draw and recycled right after. Its top-left corner
        // is placed at an offset equal to its own width and height.
        Bitmap bmp = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.moon);
        canvas.drawBitmap(bmp, bmp.getWidth(), bmp.getHeight(), paint );
        bmp.recycle();
	}
	
	protected void drawStars(Canvas canvas) {
        Paint paint = new Paint();
		for (StarObject star : mStars) {
			star.drawStar(canvas, paint);
		}
	}
	
	/* (非 Javadoc)
	 * @see java.lang.Runnable#run()
	 */
	@Override
	public void run() {
		// Before layout the size is zero and a StarObject cannot place itself, so no star is
		// created or moved until then, yet the tick still reposts.
		if (getWidth() != 0 && getHeight() != 0) {
			// 新しい星を加え
			if (mStars.size() < MAX_NUM_STARS)
				mStars.add(new StarObject(this));
			// 全星座標を次のステップへ
			for (int ix = 0; ix < mStars.size(); ix++) {
				// Replacing in place keeps indexes valid during the loop, so once 20 stars exist
				// the count stays at 20.
				if (!mStars.get(ix).makeNextStep())
					// 画面外まで来たのでインデックス値を同じにして新しいもので代替する
					mStars.set(ix, new StarObject(this));
			}
			invalidate();
		}
		mHandler.postDelayed(this, TIMER_INTERVAL);
	}
}
