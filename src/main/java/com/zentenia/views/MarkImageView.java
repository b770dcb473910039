/*
 * Draws a bitmap scaled to fit inside a yellow border and lets the user drag a set of marker lines
 * across it. In horizontal mode there are three vertical lines, starting at quarters of the width;
 * in vertical mode there are four horizontal lines, starting at fifths of the height. Marker
 * positions are kept in view pixels along the active axis, and getPercentPoints turns them into
 * fractions of the view size. setWarpBitmap copies the image and runs init, which builds the
 * paints and resets the markers through setMode. A touch within 25 px of a marker grabs it, and
 * each move shifts it by the finger's delta unless the step would crowd a neighbour or pass an
 * edge.
 */
package com.zentenia.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.milavia.photo.apps.plasticsurgeryfacewarp.R;

import java.util.ArrayList;
import java.util.List;

public class MarkImageView extends View{
	
	private Bitmap bitmap;
	private Paint pointPaint, paint, blackPaint;
	private int mode = DIRECTION_MODE_HORIZONTAL;
	public static final int DIRECTION_MODE_VERTICAL = 0;
	public static final int DIRECTION_MODE_HORIZONTAL = 1;
	
	/**
	 * Handle drawn at the middle of each marker line; the two sizes below hold half its intrinsic
	 * size so the bounds can be centred on a point.
	 */
	private Drawable mAnchor;
	private int mAnchorWidth, mAnchorHeight;
	
	private float scale = 1;
	private float offsetX = 0;
	private float offsetY = 0;
	
	RectF rectBlack = new RectF();
	
	/**
	 * Drag state: whether a marker is held, its index, and the last touch coordinate along the
	 * active axis.
	 */
	private boolean catchDownEvent=false;
	private int catchPoint = 0;
	private float lastPoint = 0;
	
	/**
	 * Marker positions in view pixels: x values in horizontal mode, y values in vertical mode, in
	 * list order.
	 */
	private List<Float> points = new ArrayList<Float>();
	
	private int strokeWidth = 4;
	
	public MarkImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public MarkImageView(Context context) {
		super(context);
	}

	public MarkImageView(Context context, AttributeSet attr) {
		super(context, attr);
	}
	
	@TargetApi(12)
	public void setWarpBitmap(Bitmap bitmap) {
		// Drawing works on a mutable ARGB_8888 copy, so disposeBitmaps recycles only this copy.
		this.bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
		this.bitmap.setHasAlpha(true);
		init();
	}
	
	private void init() {
		setFocusable(true);
		pointPaint = new Paint();
		pointPaint.setStrokeWidth(strokeWidth);
		pointPaint.setColor(Color.rgb(255, 211, 33)); //Bright yellow
		pointPaint.setStrokeCap(Paint.Cap.ROUND);
		pointPaint.setStrokeJoin(Paint.Join.ROUND);
		
		paint = new Paint();
		paint.setColor(Color.TRANSPARENT);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        blackPaint = new Paint();
        blackPaint.setColor(Color.BLACK);
        blackPaint.setStyle(Paint.Style.FILL);
		setMode(DIRECTION_MODE_HORIZONTAL);
    }
	
	private void setAnchor(int resource){
		mAnchor = getResources().getDrawable(resource);
		if (mAnchor != null) {
			mAnchorWidth = mAnchor.getIntrinsicWidth() / 2;
			mAnchorHeight = mAnchor.getIntrinsicHeight() / 2;
		}
	}
	
	/**
	 * Divides each position by the size of the active axis; in a 1080 px wide view, markers at
	 * 270, 540 and 810 give 0.25, 0.5 and 0.75.
	 */
	public List<Float> getPercentPoints(){
		List<Float> out = new ArrayList<Float>();
		for(int i = 0; i < points.size(); i++) {
			if(mode == DIRECTION_MODE_HORIZONTAL)
				out.add(points.get(i) / getWidth());
			else
				out.add(points.get(i) / getHeight());
		}
		
		return out;
	}
	
	public int getMode() {
		return mode;
	}
	
	/**
	 * Positions come from the current view size with integer division, so this needs to run after
	 * layout to spread the markers. For example, a height of 1921 gives 384, 768, 1152 and 1536.
	 */
	public void setMode(int mode) {
		this.mode = mode;
		points.clear();
		if(mode == DIRECTION_MODE_HORIZONTAL) {
			int width = getWidth();
			points.add((float)(width/4));
			points.add((float)(2*width/4));
			points.add((float)(3*width/4));
			setAnchor(R.drawable.thin);
		} else {
			int height = getHeight();
			points.add((float)(height/5));
			points.add((float)(2*height/5));
			points.add((float)(3*height/5));
			points.add((float)(4*height/5));
			setAnchor(R.drawable.tall);
		}
		invalidate();
	}
	
	public void restore() {
		// Rebuilding through init returns to horizontal mode with evenly spaced markers, dropping
		// all drags.
		init();
		invalidate();
	}
	
	public void disposeBitmaps() {
		// After this, onDraw draws nothing, because it checks isRecycled.
		if(bitmap != null && !bitmap.isRecycled())
			bitmap.recycle();
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		// Nothing is drawn until setWarpBitmap has run init, since paint is null before then.
		if(bitmap != null && !bitmap.isRecycled())
			if(paint != null) {
				int viewWidth = getWidth();
				int viewHeight = getHeight();
				
				int width = bitmap.getWidth();
				int height = bitmap.getHeight();
				
				// Scale is the smaller of the view-to-image ratios of the sides, so the whole image
				// fits, centred by the offsets. For a 1080x1920 view and a 1000x2000 image, scale is
				// 0.96, the image is drawn 960x1920 and offsetX is 60.
				scale = Math.min((float) viewWidth / (float) width, (float) viewHeight / (float) height);
			
				offsetX = ((float)viewWidth - ((float) width * scale)) / 2;
				offsetY = ((float)viewHeight - ((float) height * scale)) / 2;
				
				Log.d("skia", "mdx = " + offsetX + "mdy = " + offsetY);
				
		        Matrix matrix = new Matrix();
				matrix.postScale(scale, scale);
				matrix.postTranslate(offsetX, offsetY);
				canvas.drawBitmap(bitmap, matrix, pointPaint);
				
				// The four border lines are inset by half the stroke width, so the 4 px line stays
				// fully inside the view.
				canvas.drawLine(strokeWidth / 2, strokeWidth / 2, strokeWidth / 2, viewHeight - strokeWidth / 2, pointPaint);
				canvas.drawLine(strokeWidth / 2, viewHeight - strokeWidth / 2, viewWidth - strokeWidth / 2, viewHeight - strokeWidth / 2, pointPaint);
				canvas.drawLine(viewWidth - strokeWidth / 2, viewHeight - strokeWidth / 2, viewWidth - strokeWidth / 2, strokeWidth / 2, pointPaint);
				canvas.drawLine(viewWidth - strokeWidth / 2, strokeWidth / 2, strokeWidth / 2, strokeWidth / 2, pointPaint);
				
				for(int i = 0; i < points.size(); i++){
					if(mode == DIRECTION_MODE_HORIZONTAL) {
							canvas.drawLine(points.get(i), 0, points.get(i), viewHeight, pointPaint);
							if (mAnchor != null) {
								// The handle is centred on the line at half the view height.
								mAnchor.setBounds((int) (points.get(i) - mAnchorWidth), (viewHeight / 2) - mAnchorHeight , (int) (points.get(i) + mAnchorWidth), (viewHeight / 2) + mAnchorHeight);
								mAnchor.draw(canvas);
							}
					} else {
							canvas.drawLine(0, points.get(i), viewWidth, points.get(i), pointPaint);
							if (mAnchor != null) {
								// The handle's bounds swap axes here: half its height spans x and
								// half its width spans y around the horizontal line.
								mAnchor.setBounds((viewWidth / 2) - mAnchorHeight, (int) (points.get(i) - mAnchorWidth), (viewWidth / 2) + mAnchorHeight, (int) (points.get(i) + mAnchorWidth));
								mAnchor.draw(canvas);
							}
					}
				}
			}
	}


	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// x and max hold the coordinate and the view size along the active axis, so the rest of
		// the method serves both modes.
		float x = event.getX();
		float max = getWidth();
		if(mode == DIRECTION_MODE_VERTICAL) {
			x = event.getY();
			max = getHeight();
		}
		
		
		if(event.getAction() == MotionEvent.ACTION_DOWN) {
			// Grabs the first marker in list order within 25 px; lastPoint starts at the touch
			// position rather than at the marker.
			for(int i = 0; i < points.size(); i++) {
				if(Math.abs(points.get(i) - x) < 25) {
					catchDownEvent = true;
					catchPoint = i;
					lastPoint = x;
					break;
				}
			}
		}
		
		if(event.getAction() == MotionEvent.ACTION_UP) {
			// Clearing the flag here means the up event itself never moves a marker.
			catchDownEvent = false;
		}
		
		if(catchDownEvent) {
			// The marker moves by the finger's delta instead of jumping to it. A marker at 270
			// touched at 280 and then moved to 300 gives dx = -20 and newPos = 290.
			float dx = lastPoint - x;
			// lastPoint is updated even when the step is rejected below, so a rejected step is
			// lost rather than carried over.
			lastPoint = x;
			
			float newPos = points.get(catchPoint) - dx;
			
			boolean cancel = false;
			
			for(int i = 0; i < points.size(); i++) {
				// A step is rejected if it would land within mAnchorWidth + strokeWidth of any
				// other marker.
				if(i != catchPoint && Math.abs(newPos - points.get(i)) < mAnchorWidth + strokeWidth){
					cancel = true;
					break;
				}
			}
		
			// The first marker stops at (mAnchorWidth + strokeWidth) / 2 in integer math, for
			// example 12 when mAnchorWidth is 20. The last marker stops at max - mAnchorWidth.
			if((catchPoint == 0 && newPos < (mAnchorWidth + strokeWidth) / 2) || ((catchPoint == points.size() - 1 && newPos > (max - mAnchorWidth))))
				cancel = true;
			
			if(!cancel)
				points.set(catchPoint, newPos);
		}
		
		invalidate();
		// Returning true on every event, including ACTION_DOWN, keeps the rest of the gesture
		// coming to this view.
		return true;
	}

}
