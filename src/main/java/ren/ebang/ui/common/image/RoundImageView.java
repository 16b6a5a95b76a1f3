/*
 * ImageView that draws its drawable as a circle centered in the view, optionally inside an outer
 * and an inner ring. onDraw paints the outer ring, then the inner one, each a filled circle that
 * shrinks the radius by borderThickness, and fills what remains with a BitmapShader scaled to
 * cover it. Drawables that are not bitmaps are first drawn into a new bitmap.
 */
package ren.ebang.ui.common.image;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import ren.ebang.R;

/**
 * 圆形图片，可带内外两圈边框
 */
public class RoundImageView extends ImageView {

	/**
	 * Width of each ring in pixels; 0 turns both rings off.
	 */
	private int borderThickness;
	private int insideColor;
	private int outsideColor;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Matrix matrix = new Matrix();

	public RoundImageView(Context context) {
		super(context);
	}

	public RoundImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RoundImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.roundedimageview);
		borderThickness = a.getDimensionPixelSize(R.styleable.roundedimageview_border_thickness, 0);
		insideColor = a.getColor(R.styleable.roundedimageview_border_inside_color, 0);
		outsideColor = a.getColor(R.styleable.roundedimageview_border_outside_color, 0);
		a.recycle();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Drawable drawable = getDrawable();
		int w = getWidth();
		int h = getHeight();
		if (drawable == null || w == 0 || h == 0) {
			return;
		}
		Bitmap bitmap = toBitmap(drawable);
		if (bitmap == null) {
			return;
		}
		float cx = w / 2f;
		float cy = h / 2f;
		float radius = Math.min(w, h) / 2f;
		paint.setShader(null);
		paint.setStyle(Paint.Style.FILL);
		// A ring is drawn only when its color is non-zero and the thickness is positive, so a
		// fully transparent color gives no ring.
		boolean inside = insideColor != 0 && borderThickness > 0;
		boolean outside = outsideColor != 0 && borderThickness > 0;
		if (outside) {
			paint.setColor(outsideColor);
			canvas.drawCircle(cx, cy, radius, paint);
			radius -= borderThickness;
		}
		if (inside) {
			paint.setColor(insideColor);
			canvas.drawCircle(cx, cy, radius, paint);
			radius -= borderThickness;
		}
		// Rings as wide as the radius leave no room for the picture.
		if (radius <= 0) {
			return;
		}
		// Uses the larger scale so the picture covers the circle like a center crop. Example:
		// radius 50 on a 200x100 bitmap gives max(0.5, 1.0) = 1.0; the bitmap is then centered and
		// its sides fall outside the circle.
		float scale = Math.max(2 * radius / bitmap.getWidth(), 2 * radius / bitmap.getHeight());
		matrix.setScale(scale, scale);
		matrix.postTranslate(cx - bitmap.getWidth() * scale / 2, cy - bitmap.getHeight() * scale / 2);
		BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		shader.setLocalMatrix(matrix);
		paint.setShader(shader);
		canvas.drawCircle(cx, cy, radius, paint);
		paint.setShader(null);
	}

	private Bitmap toBitmap(Drawable drawable) {
		if (drawable instanceof BitmapDrawable) {
			Bitmap b = ((BitmapDrawable) drawable).getBitmap();
			if (b != null && !b.isRecycled()) {
				return b;
			}
			return null;
		}
		// Drawables without an intrinsic size, such as plain colors, are drawn at the view's size.
		int bw = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : getWidth();
		int bh = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : getHeight();
		Bitmap b = Bitmap.createBitmap(bw, bh, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(b);
		drawable.setBounds(0, 0, bw, bh);
		drawable.draw(c);
		return b;
	}
}
