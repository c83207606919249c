/*
 * Draws an ImageView with rounded corners by clipping the canvas to a rounded rectangle the size
 * of the view before the normal image drawing. The corner radii come from the roundWidth and
 * roundHeight attributes, and fall back to 5dp converted to pixels.
 */
package com.welvolix.yunchebao.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.welvolix.yunchebao.R;

/**
 * 圆角图片: 按 roundWidth / roundHeight 裁掉四角 (默认 5dp)
 */
public class RoundAngleImageView extends ImageView {

	private float roundWidth;
	private float roundHeight;
	private final Path clipPath = new Path();
	private final RectF rect = new RectF();

	public RoundAngleImageView(Context context) {
		super(context);
		init(context, null);
	}

	public RoundAngleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public RoundAngleImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs) {
		float density = context.getResources().getDisplayMetrics().density;
		// At xhdpi, where density is 2.0, the fallback radius is 5 × 2 = 10 pixels on each axis.
		roundWidth = 5 * density;
		roundHeight = 5 * density;
		if (attrs != null) {
			TypedArray a = context.obtainStyledAttributes(attrs,
					R.styleable.RoundAngleImageView);
			roundWidth = a.getDimension(
					R.styleable.RoundAngleImageView_roundWidth, roundWidth);
			roundHeight = a.getDimension(
					R.styleable.RoundAngleImageView_roundHeight, roundHeight);
			a.recycle();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The path is rebuilt on every draw from the current size, so it follows size changes. The
		// Path and RectF fields are reused so drawing allocates nothing.
		rect.set(0, 0, getWidth(), getHeight());
		clipPath.reset();
		clipPath.addRoundRect(rect, roundWidth, roundHeight, Path.Direction.CW);
		// Restoring to the saved count removes the clip again, so later drawing on the same canvas
		// is not cut to the rounded shape.
		int save = canvas.save();
		canvas.clipPath(clipPath);
		super.onDraw(canvas);
		canvas.restoreToCount(save);
	}
}
