/*
 * Deforms a bitmap through a 101x101-vertex mesh drawn with drawBitmapMesh, moving vertices as the
 * user drags a finger. setWarpBitmap copies the bitmap and fills both the live mesh and a copy of
 * its starting grid. onTouchEvent maps each touch from view space into bitmap pixels and passes it
 * to the brush chosen by mode; the brushes shift interior vertices lying within 50 px. onDraw fits
 * the warped image centred in the view with black bars and an optional grid. recalcAndDraw
 * rescales the mesh to a new bitmap and renders the warp into bitmapSave, which getWarpBitmap
 * returns.
 */
package com.zentenia.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class WarpView extends View {
	public static final int MODE_WARP_MOVE = 2;

	public static final int MODE_WARP_ERASER = 3;

	public static final int MODE_WARP_PULL = 0;

	public static final int MODE_WARP_PUSH = 1;

	private int mode = MODE_WARP_MOVE;

	public boolean showGrid = false;

	private static final int WIDTH = 100;

	private static final int HEIGHT = 100;

	private static final int GRID = 100;

	/**
	 * A grid of WIDTH x HEIGHT cells has one more vertex per side: 101 * 101 = 10201 vertices,
	 * stored as x,y pairs in 20402 floats.
	 */
	private static final int COUNT = (WIDTH + 1) * (HEIGHT + 1);

	private Bitmap bitmap, bitmapSave;

	/**
	 * Live vertex positions in bitmap pixels; mOrig keeps the undeformed grid so the eraser can
	 * pull vertices back to it.
	 */
	private final float[] mVerts = new float[COUNT * 2];
	private final float[] mOrig = new float[COUNT * 2];
	/**
	 * Points at mVerts once init has run, so brush edits land in the drawn mesh; while it is null
	 * every brush returns at once.
	 */
	private float[] dst;

	private final Matrix mInverse = new Matrix();
	private int mLastWarpX = -9999, mLastWarpY;

	private Paint pointPaint, paint, blackPaint;

	/**
	 * Fit scale and centring offsets computed by draw and reused by onTouchEvent, so touch mapping
	 * follows the most recent draw.
	 */
	private float sc = 1f, mdx = 0f, mdy = 0f;

	public WarpView(Context context) {
		super(context);
	}

	public WarpView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public WarpView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
	public void setWarpBitmap(final Bitmap bitmap) {
		// The mesh renders from this mutable ARGB_8888 copy, never from the bitmap passed in.
		this.bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
		this.bitmap.setHasAlpha(true);
		init();
	}

	public Bitmap getWarpBitmap() {
		// Null until recalcAndDraw has run; after that it holds the last rendered warp.
		return bitmapSave;
	}

	/**
	 * Rebuilds the paints and resets both arrays to an even grid over the bitmap, so all warping
	 * is discarded; for a 500 px wide bitmap, column 10 sits at x 50.
	 */
	private void init() {
		setFocusable(true);
		pointPaint = new Paint();
		pointPaint.setStrokeWidth(1);
		pointPaint.setColor(Color.BLACK);
		pointPaint.setStrokeCap(Paint.Cap.ROUND);
		pointPaint.setStrokeJoin(Paint.Join.ROUND);
		// draw treats a null paint as a sign that init has not run.
		paint = new Paint();
		paint.setColor(Color.TRANSPARENT);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		blackPaint = new Paint();
		blackPaint.setColor(Color.BLACK);
		blackPaint.setStyle(Paint.Style.FILL);

		float w = bitmap.getWidth();
		float h = bitmap.getHeight();
		int index = 0;
		for (int y = 0; y <= HEIGHT; y++) {
			float fy = h * y / HEIGHT;
			for (int x = 0; x <= WIDTH; x++) {
				float fx = w * x / WIDTH;
				setXY(mVerts, index, fx, fy);
				setXY(mOrig, index, fx, fy);
				index += 1;
				dst = mVerts;
			}
		}
	}

	public void toggleGrid() {
		showGrid = !showGrid;
		invalidate();
	}

	public void restore() {
		init();
		invalidate();
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	/**
	 * Vertex i occupies slots 2i and 2i+1.
	 */
	private static void setXY(float[] array, int index, float x, float y) {
		array[index * 2 + 0] = x;
		array[index * 2 + 1] = y;
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
	public void recalcAndDraw(Bitmap bitmap) {
		// The old size is read before disposeBitmaps recycles the bitmap; the ratios rescale the
		// mesh and the eraser's original positions, so going from 500 to 1000 px wide doubles
		// every x.
		float oldw = this.bitmap.getWidth();
		float oldh = this.bitmap.getHeight();
		disposeBitmaps();
		this.bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
		this.bitmap.setHasAlpha(true);
		// A blank bitmap of the same size, so that only the warped mesh is drawn into it.
		bitmapSave = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		bitmapSave.setHasAlpha(true);
		float w = bitmapSave.getWidth();
		float h = bitmapSave.getHeight();
		float wr = w / oldw;
		float hr = h / oldh;

		// Rescales mesh and originals by the size ratios so the warp keeps its shape on the new
		// bitmap.
		for (int i = 0; i < COUNT * 2; i += 2) {
			mVerts[i + 0] = mVerts[i + 0] * wr;
			mVerts[i + 1] = mVerts[i + 1] * hr;
			mOrig[i + 0] = mOrig[i + 0] * wr;
			mOrig[i + 1] = mOrig[i + 1] * hr;
		}
		// With save true only bitmapSave is painted; the new Canvas argument is not drawn on.
		draw(new Canvas(), true);
	}

	/**
	 * After this, draw renders nothing, because it checks isRecycled first.
	 */
	public void disposeBitmaps() {
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
		if (bitmapSave != null && !bitmapSave.isRecycled()) {
			bitmapSave.recycle();
		}
	}

	/**
	 * With save false it paints the fitted mesh onto the view canvas; with true it renders the
	 * mesh into bitmapSave at bitmap resolution, unscaled.
	 */
	public void draw(Canvas canvas, boolean save) {
		if (bitmap != null && !bitmap.isRecycled() && paint != null) {
			if (!save) {
				int w = getWidth();
				int h = getHeight();
				int iw = bitmap.getWidth();
				int ih = bitmap.getHeight();
				// This scales by the smaller of the side ratios, so the whole bitmap fits: a 1000x500
				// bitmap in a 1080x1920 view gets sc 1.08, mdx 0 and mdy 690.
				sc = Math.min(w / (float) iw, h / (float) ih);
				mdx = (w - iw * sc) / 2f;
				mdy = (h - ih * sc) / 2f;
				Log.d("skia", "mdx = " + mdx + "mdy = " + mdy);
				Matrix matrix = new Matrix();
				matrix.postScale(sc, sc);
				matrix.postTranslate(mdx, mdy);
				// Lets the mesh be given in bitmap coordinates while it appears scaled and centred
				// on screen.
				canvas.concat(matrix);
				canvas.drawBitmapMesh(bitmap, WIDTH, HEIGHT, mVerts, 0, null,
						0, null);
				// The bars are set in view coordinates, but the canvas already carries matrix, so
				// each rect is mapped back through its inverse; when mdx is 0 the side bars have
				// zero width.
				Matrix mInverse = new Matrix(matrix);
				mInverse.invert(mInverse);
				rectBlack.set(0, 0, mdx, h);
				mInverse.mapRect(rectBlack);
				canvas.drawRect(rectBlack, blackPaint);
				rectBlack.set(w - mdx, 0, w, h);
				mInverse.mapRect(rectBlack);
				canvas.drawRect(rectBlack, blackPaint);
				rectBlack.set(0, 0, w, mdy);
				mInverse.mapRect(rectBlack);
				canvas.drawRect(rectBlack, blackPaint);
				rectBlack.set(0, h - mdy, w, h);
				mInverse.mapRect(rectBlack);
				canvas.drawRect(rectBlack, blackPaint);

				if (showGrid) {
					int cnt = 1;
					// cnt numbers vertices from 1; when it is a multiple of 101 the vertex ends
					// its row, so no line joins it to the next row's first vertex.
					for (int m = 0; m < mVerts.length - 2; m += 2) {
						if (cnt % (WIDTH + 1) != 0) {

							canvas.drawLine(mVerts[m + 0], mVerts[m + 1],
									mVerts[m + 2], mVerts[m + 3], pointPaint);
						}
						cnt++;
					}
					// Every vertex above the last row joins the one below it, the last column too.
					for (int m = 0; m < mVerts.length - (HEIGHT + 1) * 2 - 1; m += 2) {
						canvas.drawLine(mVerts[m + 0], mVerts[m + 1],
								mVerts[m + (HEIGHT + 1) * 2], mVerts[m
										+ (HEIGHT + 1) * 2 + 1], pointPaint);
					}
					canvas.drawPoints(mVerts, pointPaint);
				}
			} else {
				Canvas c = new Canvas(bitmapSave);
				c.drawBitmapMesh(bitmap, WIDTH, HEIGHT, mVerts, 0, null, 0,
						null);
			}
		}

	}

	@Override
	protected void onDraw(Canvas canvas) {
		draw(canvas, false);
	}

	/**
	 * Draws interior vertices within 50 px toward the touch by 5% of the gap, scaled by falloff; a
	 * vertex 25 px away gets dd 0.5 and p 0.025, moving 0.625 px.
	 */
	private void warpPull(float fx, float fy) {
		if (dst == null)
			return;
		float dx, dy;
		int index;
		float[] verts = dst;
		int i;
		// border rows and columns of the mesh stay fixed
		for (i = WIDTH * 2 + 2; i < HEIGHT * (WIDTH + 1) * 2; i += 2) {
			// A row spans 202 floats, so remainder 0 is a row's first vertex and 200 its last.
			if (i % (WIDTH * 2 + 2) == 0 || i % (WIDTH * 2 + 2) == WIDTH * 2)
				continue;
			index = i;
			float x = verts[index + 0];
			float y = verts[index + 1];
			dx = fx - x;
			dy = fy - y;
			float dd = (float) Math.sqrt(dx * dx + dy * dy);

			dd = 1 - dd / 50;
			if (dd < 0) {
				dd = 0;
			}
			float p = .05f * dd;
			if (p >= 1f) {
				dst[index + 0] = fx;
				dst[index + 1] = fy;
			} else {
				dst[index + 0] = x + dx * p;
				dst[index + 1] = y + dy * p;
			}
		}
	}

	/**
	 * Same falloff as warpPull with the direction reversed, so repeated touches spread vertices
	 * outward.
	 */
	private void warpPush(float fx, float fy) {
		if (dst == null)
			return;
		float dx, dy;
		int index;

		float[] verts = dst;

		int i;
		// border rows and columns of the mesh stay fixed
		for (i = WIDTH * 2 + 2; i < HEIGHT * (WIDTH + 1) * 2; i += 2) {
			if (i % (WIDTH * 2 + 2) == 0 || i % (WIDTH * 2 + 2) == WIDTH * 2)
				continue;
			index = i;
			float x = verts[index + 0];
			float y = verts[index + 1];
			dx = fx - x;
			dy = fy - y;
			float dd = (float) Math.sqrt(dx * dx + dy * dy);

			dd = 1 - dd / 50;
			if (dd < 0) {
				dd = 0;
			}
			float p = .05f * dd;
			dst[index + 0] = x - dx * p;
			dst[index + 1] = y - dy * p;
		}

	}

	/**
	 * p reaches 1 at the touch point, so a vertex there snaps fully back to mOrig, while one 25 px
	 * away moves halfway back.
	 */
	private void warpEraser(float fx, float fy) {
		if (dst == null)
			return;
		float dx, dy;
		float Dx, Dy;
		int index;

		float[] verts = dst;

		int i;
		// border rows and columns of the mesh stay fixed
		for (i = WIDTH * 2 + 2; i < HEIGHT * (WIDTH + 1) * 2; i += 2) {
			if (i % (WIDTH * 2 + 2) == 0 || i % (WIDTH * 2 + 2) == WIDTH * 2)
				continue;
			index = i;
			float x = verts[index + 0];
			float y = verts[index + 1];
			dx = fx - x;
			dy = fy - y;
			float dd = (float) Math.sqrt(dx * dx + dy * dy);
			Dx = mOrig[index + 0] - x;
			Dy = mOrig[index + 1] - y;

			dd = 1 - dd / 50;
			if (dd < 0) {
				dd = 0;
			}
			float p = 1f * dd;
			dst[index + 0] = x + Dx * p;
			dst[index + 1] = y + Dy * p;
		}

	}

	/**
	 * Recent touch positions of the current drag, cleared on ACTION_DOWN and capped at 10 by
	 * warpMove.
	 */
	private List<PointF> points = new ArrayList<PointF>();

	private void warpMove(float fx, float fy) {
		if (dst == null)
			return;
		points.add(new PointF(fx, fy));
		if (points.size() > 10) {
			points.remove(0);
		}
		// A drag's first point gives no direction yet.
		if (points.size() < 2)
			return;

		float dx, dy;
		int index;

		float[] verts = dst;

		int i;

		// Successive deltas sum to last minus first, then are divided by the point count; 10
		// points spanning 90 px to the right give ax 9.
		float lx = points.get(0).x;
		float ly = points.get(0).y;
		float maxx = 0;
		float maxy = 0;
		for (i = 1; i < points.size(); i++) {
			float px = points.get(i).x;
			float py = points.get(i).y;
			maxx += px - lx;
			maxy += py - ly;
			lx = px;
			ly = py;
		}
		float ax = maxx / points.size();
		float ay = maxy / points.size();
		// border rows and columns of the mesh stay fixed
		for (i = WIDTH * 2 + 2; i < HEIGHT * (WIDTH + 1) * 2; i += 2) {
			if (i % (WIDTH * 2 + 2) == 0 || i % (WIDTH * 2 + 2) == WIDTH * 2)
				continue;
			index = i;
			float x = verts[index + 0];
			float y = verts[index + 1];
			dx = fx - x;
			dy = fy - y;
			float dd = (float) Math.sqrt(dx * dx + dy * dy);

			dd = 1 - dd / 50;
			if (dd < 0) {
				dd = 0;
			}
			// The vertex under the finger moves half the averaged delta, 4.5 px when ax is 9.
			float p = .5f * dd;

			dst[index + 0] = x + ax * p;

			dst[index + 1] = y + ay * p;
		}

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			points.clear();
		}
		// Undoes centring and scale: with sc 1.08 and mdy 690, a touch at y 960 maps to bitmap y
		// 250.
		float[] pt = { (-mdx / sc) + event.getX() / sc, (-mdy / sc)
				+ event.getY() / sc };
		mInverse.mapPoints(pt);
		int x = (int) pt[0];
		int y = (int) pt[1];
		mLastWarpX = x;
		mLastWarpY = y;
		// A mode matching none of the constants edits nothing, though the view still redraws.
		if (mode == MODE_WARP_PUSH)
			warpPush(pt[0], pt[1]);
		if (mode == MODE_WARP_PULL)
			warpPull(pt[0], pt[1]);
		if (mode == MODE_WARP_MOVE)
			warpMove(pt[0], pt[1]);
		if (mode == MODE_WARP_ERASER)
			warpEraser(pt[0], pt[1]);
		invalidate();
		// Returning true keeps the view receiving the gesture's later move events.
		return true;
	}

	/**
	 * Scratch rect reused for each of the four bars.
	 */
	RectF rectBlack = new RectF();
}
