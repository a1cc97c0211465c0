/*
 * Captures a handwritten signature on an offscreen ARGB bitmap that carries a gray code string
 * centred on it. Touch events build a smoothed path, commit each stroke into the bitmap and record
 * raw points with a stroke-end marker. The bitmap can be exported as a PNG, or packed to one bit
 * per pixel and compressed by the native jbigEncode. init must run before the first touch, and the
 * bitmap exists only after the view has a non-zero size.
 */
package com.oblario.mpos.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Environment;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;
import java.util.Vector;

public class PaintView extends View {

	protected static final Point STROKE_END = new Point(255, 0); // 一笔画的结束标志

	protected static final Point CHAR_END = new Point(255, 255); // 所有点集合结束标志

	private static float mTextSize = 80;

	private Context mContext;
	private List<Point> points;

	/**
	 * Set to false by clear and not read within this class.
	 */
	public boolean cleared = false;

	private Bitmap mBitmap;
	private Canvas mCanvas;
	private Path mPath = new Path();
	private Paint mBitmapPaint = new Paint(Paint.DITHER_FLAG);
	public Paint paintLine;
	private Paint codePaint = new Paint();
	private String sCode;
	private boolean hasSign = false;// 是否签名过
	private boolean isConfirm;// 是否确认过

	/**
	 * Last point committed to the path. It serves as the control point for the next quadratic
	 * segment.
	 */
	private float mX, mY;// 临时点坐标
	private final static float TOUCH_TOLERANCE = 4;
	private int sCodeW;
	private int sCodeH;
	private static final float touchSlop = 4;

	static {
		System.loadLibrary("jbig-jni");
	}

	/**
	 * points is created only here, so a touch before init has nowhere to record. sCode must be
	 * non-null because its length is measured.
	 */
	public void init(String code, Context context) {
		mContext = context;
		sCode = code;
		mPath = new Path();
		mBitmapPaint = new Paint(Paint.DITHER_FLAG);

		points = new Vector<Point>();

		String familyName = "Times New Roman";
		Typeface font = Typeface.create(familyName, Typeface.NORMAL);
		codePaint.setTypeface(font);
		codePaint.setTextSize(50);
		codePaint.setTextAlign(Paint.Align.CENTER);

		codePaint.setColor(0xFF999999);
		Rect boundsd = new Rect();
		codePaint.getTextBounds(code, 0, code.length(), boundsd);
		// Text height is used to centre the baseline vertically. For a view height of 400 and text
		// height 36, the baseline is 218, so the glyphs span roughly 182 to 218 around the middle.
		sCodeH = boundsd.bottom - boundsd.top;
	}

	public PaintView(Context context) {
		this(context, null);
		mContext = context;
	}

	public PaintView(Context context, AttributeSet attrs) {
		this(context, attrs, true);
		mContext = context;
	}

	/**
	 * Sets up a black 5-pixel stroke with round joins and caps. It is used both for the live path
	 * and for strokes committed to the bitmap.
	 */
	public PaintView(Context context, AttributeSet attrs, boolean DrawText) {
		super(context, attrs);
		paintLine = new Paint();
		paintLine.setAntiAlias(true);
		paintLine.setDither(true);
		paintLine.setColor(0xFF000000);
		paintLine.setStyle(Paint.Style.STROKE);
		paintLine.setStrokeJoin(Paint.Join.ROUND);
		paintLine.setStrokeCap(Paint.Cap.ROUND);
		paintLine.setStrokeWidth(5);
	}

	/**
	 * Replaces the drawing with a blank bitmap of the current size and redraws the code text. An
	 * unmeasured view keeps its old bitmap. Recorded points are kept.
	 */
	public void clear() {
		hasSign = false;
		cleared = false;
		int w = getWidth();
		int h = getHeight();
		Log.i("sig", "w:" + w + " h:" + h);
		if (w > 0 && h > 0) {

			mBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			if (mBitmap != null) {
				mCanvas = new Canvas(mBitmap);
				if (mCanvas != null && codePaint != null && sCode != null) {
					mCanvas.drawText(sCode, w / 2, (sCodeH + h) / 2, codePaint);
					this.invalidate();
				}
			}
		}
	}

	/**
	 * First writes the JBIG-encoded data via JBig_Encode, then a full-size PNG to bitName. If the
	 * file cannot be opened, no PNG is written.
	 */
	public void saveMyBitmap(String bitName) {
		mCanvas.save(Canvas.ALL_SAVE_FLAG);
		mCanvas.restore();
		JBig_Encode();

		File f = new File(bitName);
		try {
			f.createNewFile();
		} catch (IOException e) {
			Log.i("err save pic", e.toString());
		}
		FileOutputStream fOut = null;
		try {
			fOut = new FileOutputStream(f);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return;
		}
		mBitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
		try {
			fOut.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			fOut.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public byte[] getBitmapByte() {

		mCanvas.save(Canvas.ALL_SAVE_FLAG);
		mCanvas.restore();
		Bitmap resizeBmp = small(mBitmap);
		int W = resizeBmp.getWidth();
		int H = resizeBmp.getHeight();
		int D = resizeBmp.getByteCount();
		// Row width in bytes, rounded up. For W=300 this gives Wb=38, and the last 4 bits of each
		// row are padding.
		int Wb = (W + 7) / 8;
		Log.d("sig", "W:" + W + "Wb" + Wb + " H:" + H + " D:" + D);
		byte[] src = null;
		try {
			src = new byte[Wb * H];

			for (int y = 0; y < H; y++) {
				for (int x = 0; x < Wb; x++) {
					src[Wb * y + x] = 0;
				}
			}
			// pack non-transparent pixels into a 1-bit-per-pixel bitmap, MSB first
			for (int y = 0; y < H; y++) {
				for (int x = 0; x < W; x++) {
					int clr = resizeBmp.getPixel(x, y);
					if (clr != 0) {
						// Any non-zero ARGB pixel, including the gray code text, counts as ink.
						// For x=10 the bit goes into byte 1 of the row with mask 0x20.
						src[Wb * y + x / 8] |= (1 << (7 - x % 8));
					}

				}
			}
			byte[] dest = new byte[4096];
			int en_len = jbigEncode(src, W, H, dest);
			Log.i("sig", "java en_len:" + en_len);
			// Encoded results of 2000 bytes or more are rejected with null, as is any exception.
			if (en_len > 1999) {
				return null;
			}
			byte[] dd = new byte[en_len];
			System.arraycopy(dest, 0, dd, 0, en_len);
			return dd;
		} catch (Exception e) {
			return null;
		}
	}

	public boolean hasSign() {

		return hasSign;
	}

	/**
	 * Returns the backing bitmap itself, because small passes it through.
	 */
	public Bitmap getBitmap() {
		mCanvas.save(Canvas.ALL_SAVE_FLAG);
		mCanvas.restore();
		Bitmap resizeBmp = small(mBitmap);
		return resizeBmp;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The committed strokes come from the bitmap, and the stroke in progress is drawn over
		// them from mPath.
		canvas.drawColor(Color.TRANSPARENT);
		canvas.drawBitmap(mBitmap, 0, 0, mBitmapPaint);
		canvas.drawPath(mPath, paintLine);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// A zero dimension is ignored. Any real resize allocates a new bitmap, discarding strokes
		// drawn before it.
		if (w <= 0 || h <= 0) {
			return;
		}
		mBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		if (mBitmap != null) {
			mCanvas = new Canvas(mBitmap);
			if (mCanvas != null && sCode != null && codePaint != null) {
				mCanvas.drawText(sCode, w / 2, (sCodeH + h) / 2, codePaint);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Once confirmed, touches are consumed but change nothing.
		if (isConfirm) {
			return true;
		}
		float x = event.getX();
		float y = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			touch_start(x, y);
			invalidate();
			break;
		case MotionEvent.ACTION_MOVE:
			touch_move(x, y);
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
			touch_up();
			invalidate();
			break;
		}
		return true;

	}

	private void touch_start(float x, float y) {
		mPath.reset();
		mPath.moveTo(x, y);
		mX = x;
		mY = y;
		points.add(new Point((int) x, (int) y));
	}

	/**
	 * Every move is recorded, but the path advances only after at least 4 pixels in x or y. For
	 * example, going from (100,100) to (102,103) adds a point without a segment. Each segment
	 * curves to the midpoint using the last point as control, which smooths the line.
	 */
	private void touch_move(float x, float y) {
		float dx = Math.abs(x - mX);
		float dy = Math.abs(y - mY);
		points.add(new Point((int) x, (int) y));
		if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
			mPath.quadTo(mX, mY, (x + mX) / 2, (y + mY) / 2);
			mX = x;
			mY = y;
		}

	}

	/**
	 * Closes the stroke at the last control point and bakes it into the bitmap. drawPoint leaves a
	 * dot even for a tap with no movement. Then the stroke-end marker is appended to points.
	 */
	private void touch_up() {
		mPath.lineTo(mX, mY);
		// commit the path to our offscreen
		mCanvas.drawPath(mPath, paintLine);
		mCanvas.drawPoint(mX, mY, paintLine);
		// kill this so we don't double draw
		mPath.reset();
		points.add(STROKE_END);
		hasSign = true;
	}

	/**
	 * Returns its input unchanged, so encoding works at full view resolution.
	 */
	private static Bitmap small(Bitmap bitmap) {
		return bitmap;
	}

	/**
	 * Encodes the 1-bit image src of W by H pixels into dest and returns the number of bytes
	 * written.
	 */
	public native int jbigEncode(byte[] src, int W, int H, byte[] dest);

	/**
	 * Packs the bitmap the same way as getBitmapByte and writes the encoded bytes to bmp.txt in
	 * external storage. Every exception is swallowed, and the stream is closed in finally.
	 */
	private void JBig_Encode() {
		Bitmap resizeBmp = small(mBitmap);
		int W = resizeBmp.getWidth();
		int H = resizeBmp.getHeight();
		int D = resizeBmp.getByteCount();
		int Wb = (W + 7) / 8;
		Log.d("sig", "W:" + W + "Wb" + Wb + " H:" + H + " D:" + D);
		OutputStream fos1 = null;
		byte[] src = new byte[Wb * H];
		try {
			fos1 = new FileOutputStream(
					Environment.getExternalStorageDirectory().getPath()
							+ "/bmp.txt");

			for (int y = 0; y < H; y++) {
				for (int x = 0; x < Wb; x++) {
					src[Wb * y + x] = 0;
				}
			}
			for (int y = 0; y < H; y++) {
				for (int x = 0; x < W; x++) {
					int clr = resizeBmp.getPixel(x, y);
					if (clr != 0) {
						src[Wb * y + x / 8] |= (1 << (7 - x % 8));
					}

				}
			}

			byte[] dest = new byte[4096];

			int en_len = jbigEncode(src, W, H, dest);

			Log.d("sig", "java en_len:" + en_len);

			fos1.write(dest, 0, en_len);

			fos1.close();
		} catch (Exception e) {
		} finally {
			if (fos1 != null) {
				try {
					fos1.close();
				} catch (IOException e) {
				}
			}
		}

	}

	public boolean getIsConfirm() {
		return isConfirm;
	}

	/**
	 * Setting this to true freezes drawing, as checked in onTouchEvent.
	 */
	public void setIsConfirm(boolean isConfirm) {
		this.isConfirm = isConfirm;
	}

}
