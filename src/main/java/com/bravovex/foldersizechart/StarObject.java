/*
 * Moves one falling star sprite across a View. It starts just above the top edge or at the right
 * edge, at a random spot, and moves left and down by its speed on every step. It reports when it
 * has left the view. The bitmap and random generator are static and created by the first instance,
 * so all stars share them. The view needs nonzero width and height when a star is built, because
 * the start position takes a remainder by them.
 */
package com.bravovex.foldersizechart;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import java.util.Random;

public class StarObject {

	static Bitmap mBitmap = null;
	static Random mRand = null;
	View mView = null;
	float mPosX = 0;
	float mPosY = 0;
	float mSpeed = 0;
	int mCount = 0;
	
	public StarObject(View view) {
		mView = view;
		
		if (mBitmap == null) {
			mBitmap = BitmapFactory.decodeResource(mView.getContext().getResources(), R.drawable.star);
		}
		if (mRand == null) {
			mRand = new Random();
			mRand.setSeed(System.currentTimeMillis());
		}
		
		initPosition();
	}
	
	private void initPosition() {
		mCount = 0;
		// nextInt() % 30 lies in -29..29, so abs gives 0..29 and the speed is 10 to 39 pixels per
		// step.
		mSpeed = Math.abs(mRand.nextInt() % 30) + 10;
		if (mRand.nextBoolean()) {
			// 上から
			mPosY = -mBitmap.getHeight();
			mPosX = Math.abs(mRand.nextInt() % mView.getWidth()) + 1;
		} else {
			// 右から
			mPosX = mView.getWidth();
			mPosY = Math.abs(mRand.nextInt() % mView.getHeight()) + 1;
		}
	}
	
	private boolean isOutOfScope() {
		// Out once fully past the left edge, or once the top lies at least one bitmap height below
		// the bottom edge.
		return (mCount == 0) ?
				false : ((mPosX + mBitmap.getWidth() <= 0f) ? true :
						((mPosY - mBitmap.getHeight() >= mView.getHeight()) ? true : false) 
				);
	}
	
	public boolean makeNextStep() {
		mPosX -= mSpeed;
		mPosY += mSpeed;
		mCount++;
		
		// 画面外まで落ちきったらFalseを返す
		return !isOutOfScope();
	}
	
	public void drawStar(Canvas canvas, Paint paint) {
		canvas.drawBitmap(mBitmap, mPosX, mPosY, paint);
	}
}
