/*
 * Shows a bitmap centred in the view and builds stretched copies of a source image. setBitmap
 * stores two copies: an untouched source and the bitmap that is displayed. setStretchFactor cuts
 * the source into bands at the given fractions, scales every band except the first and last by the
 * factor, and joins the pieces into a new bitmap. That bitmap replaces the displayed one and is
 * what getStretchBitmap returns. Before setBitmap is called, the view shows a default drawable
 * resource.
 */
package com.zentenia.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.milavia.photo.apps.plasticsurgeryfacewarp.R;

import java.util.List;

public class StretchView extends View {

	private Bitmap mBitmap;
	/**
	 * Source for every stretch, so repeated setStretchFactor calls start again from the original
	 * instead of compounding.
	 */
	private Bitmap bitmap;
	private Paint paintRect;
	private int viewWidth, viewHeight;
	private RectF picRect;
	private Matrix mapMat;
	private boolean markerAllowed;

	private int stretchType;
	private float stretchFactor;

	private RectF[] parts;
	private Paint bmpPaint;

	public StretchView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public StretchView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public StretchView(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context) {
		mBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.stretch_default);
		paintRect = new Paint();
		paintRect.setColor(Color.RED);
		paintRect.setStrokeWidth(5);
		paintRect.setStyle(Paint.Style.STROKE);
		bmpPaint = new Paint();
	}

	public void drawMarkers(boolean enable) {
		markerAllowed = enable;
		invalidate();
	}

	/**
	 * Horizontal stretches the inner bands' widths; otherwise their heights are stretched.
	 */
	public void setStretchFactor(List<Float> parts, boolean horizontal, float stretchFactor) {
		if(horizontal)
			this.mBitmap = getHorizontalStretchedPicture(bitmap, parts, stretchFactor);
		else
			this.mBitmap = getVerticalStretchedPicture(bitmap, parts, stretchFactor);
		invalidate();
	}

	public Bitmap getStretchBitmap() {
		return mBitmap;
	}

	/**
	 * n fractions give n + 1 bands, and at least two fractions are needed, because the last band
	 * is only filled in the else branch. For a 1000 px wide image, parts 0.25, 0.5 and 0.75 give
	 * bands 0-250, 250-500, 500-750 and 750-1000. With a factor of 1.2 the output is 250 + 300 +
	 * 300 + 250 = 1100 px wide.
	 */
	public Bitmap getHorizontalStretchedPicture(Bitmap bitmap, List<Float> parts, float stretchFactor) {
		RectF bands[] = new RectF[parts.size() + 1];

		for (int i = 0; i < parts.size(); i++) {
			if (i == 0) {
				bands[i] = new RectF();
				bands[i].left = 0;
				bands[i].top = 0;
				bands[i].right = parts.get(i) * bitmap.getWidth();
				bands[i].bottom = bitmap.getHeight();
			} else {
				bands[i] = new RectF();
				bands[i].left = parts.get(i-1) * bitmap.getWidth();
				bands[i].top = 0;
				bands[i].right = parts.get(i) * bitmap.getWidth();
				bands[i].bottom = bitmap.getHeight();
				if (i == parts.size()-1) {
					bands[i + 1] = new RectF();
					bands[i + 1].left = parts.get(i) * bitmap.getWidth();
					bands[i + 1].top = 0;
					bands[i + 1].right = bitmap.getWidth();
					bands[i + 1].bottom = bitmap.getHeight();
				}
			}
		}

		float width = 0;
		for (int i = 0; i < bands.length; i++) {
			float scale = 1.0f;
			if (i != 0 && i < bands.length - 1)
				scale = stretchFactor;

			width += bands[i].width() * scale;
		}

		// The summed width is truncated to an int, and the height stays that of the source.
		Bitmap finalBmp = Bitmap.createBitmap((int) width, bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(finalBmp);
		// Clearing to transparent leaves no stale pixels where pieces do not reach.
		canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

		int w = 0;
		Bitmap partBmp = null;
		RectF part = null;
		for (int i = 0; i < bands.length; i++) {
			Matrix matr = new Matrix();
			if (i != 0 && i < bands.length - 1)
				matr.setScale(stretchFactor, 1);
			else
				matr.setScale(1, 1);

			part = bands[i];

			// Band edges are truncated to whole pixels, and the matrix scales the cropped band
			// with filtering.
			partBmp = Bitmap.createBitmap(bitmap, (int) bands[i].left, (int) bands[i].top, (int) bands[i].width(), (int) bands[i].height(),
					matr, true);
			canvas.drawBitmap(partBmp, w, 0, null);
			// w advances by each piece's actual width, so pieces sit edge to edge whatever
			// rounding createBitmap applied.
			w += partBmp.getWidth();
		}
		if(part != null && !partBmp.isRecycled())
			partBmp.recycle();
		return finalBmp;
	}

	/**
	 * Works like the horizontal version along y. For a 2000 px tall image with parts 0.2, 0.4, 0.6
	 * and 0.8 and a factor of 0.5, the three inner 400 px bands become 200 px, giving 1400 px in
	 * all.
	 */
	public Bitmap getVerticalStretchedPicture(Bitmap bitmap, List<Float> parts, float stretchFactor) {
		RectF bands[] = new RectF[parts.size() + 1];

		for (int i = 0; i < parts.size(); i++) {
			if (i == 0) {
				bands[i] = new RectF();
				bands[i].left = 0;
				bands[i].top = 0;
				bands[i].right = bitmap.getWidth();
				bands[i].bottom = parts.get(i) * bitmap.getHeight();
			} else {
				bands[i] = new RectF();
				bands[i].left = 0;
				bands[i].top = parts.get(i-1) * bitmap.getHeight();
				bands[i].right = bitmap.getWidth();
				bands[i].bottom = parts.get(i) * bitmap.getHeight();
				if (i == parts.size()-1) {
					bands[i + 1] = new RectF();
					bands[i + 1].left = 0;
					bands[i + 1].top = parts.get(i) * bitmap.getHeight();
					bands[i + 1].right = bitmap.getWidth();
					bands[i + 1].bottom = bitmap.getHeight();
				}
			}
		}

		float height = 0;
		for (int i = 0; i < bands.length; i++) {
			float scale = 1.0f;
			if (i != 0 && i < bands.length - 1)
				scale = stretchFactor;

			height += bands[i].height() * scale;
		}

		Bitmap finalBmp = Bitmap.createBitmap(bitmap.getWidth(), (int) height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(finalBmp);
		canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

		int h = 0;
		Bitmap partBmp = null;
		RectF part = null;
		for (int i = 0; i < bands.length; i++) {
			Matrix matr = new Matrix();
			if (i != 0 && i < bands.length - 1)
				matr.setScale(1, stretchFactor);
			else
				matr.setScale(1, 1);

			part = bands[i];

			partBmp = Bitmap.createBitmap(bitmap, (int) bands[i].left, (int) bands[i].top, (int) bands[i].width(), (int) bands[i].height(),
					matr, true);
			canvas.drawBitmap(partBmp, 0, h, null);
			h += partBmp.getHeight();
		}
		
		if(part != null && !partBmp.isRecycled())
			partBmp.recycle();
		return finalBmp;
	}

	public int getViewHeight() {
		return viewHeight;
	}

	public int getViewWidth() {
		return viewWidth;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mBitmap != null) {
			// The image is centred on the stored view size; an image larger than the view gets
			// negative offsets and is cropped evenly, so 1100 px in a 1080 px view starts at -10.
			canvas.drawBitmap(mBitmap, (viewWidth / 2) - (mBitmap.getWidth() / 2), (viewHeight / 2) - (mBitmap.getHeight() / 2), null);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// The measured size is cached for onDraw and the getters; onSizeChanged refreshes it too.
		viewWidth = getMeasuredWidth();
		viewHeight = getMeasuredHeight();
		setMeasuredDimension(viewWidth, viewHeight);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		viewWidth = w;
		viewHeight = h;
	}

	public void setBitmap(Bitmap bitmap) {
		// Two separate copies, so stretching never touches the source and the caller's bitmap is
		// not shared.
		mBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
		this.bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
	}

}
