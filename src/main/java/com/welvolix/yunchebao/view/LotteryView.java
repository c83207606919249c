package com.welvolix.yunchebao.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 抽奖转盘: 按 initAll 给的奖项和角度画扇形, 顶部指针.
 * rotateEnable() 后按 setDirection 的速度转动; setAwards(i) + setRoating(true) 后减速,
 * 再转 group 圈停在第 i 项的中间, 然后回调 RotateListener.showEndRotate(奖项名).
 */
public class LotteryView extends View {

	/** 每帧间隔 (毫秒) */
	private static final int FRAME_DELAY = 20;

	private static final int[] SECTOR_COLORS = { 0xFFFFD54F, 0xFFFFF3C4 };

	private String[] names = new String[0];
	private int[] degrees = new int[0];
	private float totalDegree = 360;

	private RotateListener mRotateListener;

	/** 转盘当前角度 (顺时针, 0-360) */
	private float angle = 0;
	/** 每帧转过的角度 */
	private float speed = 10;
	/** 停下前再转的圈数 */
	private int group = 1;

	private boolean started = false;
	private boolean rotateEnabled = false;
	/** 正在减速停止 */
	private boolean isRoating = false;
	private int awards = 0;

	private float stopStartAngle;
	private float stopDistance;
	private int stopFrames;
	private int stopFrame;

	private final Paint sectorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint pointerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();
	private final Path pointer = new Path();

	private final Runnable frame = new Runnable() {
		@Override
		public void run() {
			nextFrame();
			if (rotateEnabled && started) {
				postDelayed(this, FRAME_DELAY);
			}
		}
	};

	public LotteryView(Context context) {
		super(context);
		init();
	}

	public LotteryView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		float density = getResources().getDisplayMetrics().density;
		linePaint.setColor(0xFFE0A800);
		linePaint.setStyle(Paint.Style.STROKE);
		linePaint.setStrokeWidth(density);
		textPaint.setColor(0xFF795548);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setTextSize(12 * density);
		pointerPaint.setColor(0xFFE53935);
	}

	/**
	 * 奖项名称和各自的角度 (合计 360)
	 */
	public void initAll(String[] names, int[] degrees) {
		this.names = names;
		this.degrees = degrees;
		int sum = 0;
		for (int d : degrees) {
			sum += d;
		}
		totalDegree = sum > 0 ? sum : 360;
		invalidate();
	}

	public void setRotateListener(RotateListener listener) {
		mRotateListener = listener;
	}

	/**
	 * 开始绘制循环 (转动要等 rotateEnable)
	 */
	public void start() {
		started = true;
		invalidate();
		if (rotateEnabled) {
			removeCallbacks(frame);
			post(frame);
		}
	}

	public void setDirection(float speed, int group, boolean isRoating) {
		this.speed = speed;
		this.group = group;
		this.isRoating = isRoating;
	}

	public void rotateEnable() {
		rotateEnabled = true;
		if (started) {
			removeCallbacks(frame);
			post(frame);
		}
	}

	public void rotateDisable() {
		rotateEnabled = false;
		isRoating = false;
		started = false;
		removeCallbacks(frame);
	}

	public boolean isRotateEnabled() {
		return rotateEnabled;
	}

	public boolean isRoating() {
		return isRoating;
	}

	public void setAwards(int index) {
		awards = index;
	}

	/**
	 * true: 从当前角度开始减速, 停在 setAwards 指定的奖项
	 */
	public void setRoating(boolean roating) {
		isRoating = roating;
		if (roating) {
			stopStartAngle = angle;
			float target = (360 - centerOf(awards)) % 360;
			float delta = (target - angle) % 360;
			if (delta < 0) {
				delta += 360;
			}
			stopDistance = 360 * Math.max(group, 0) + delta;
			float v = Math.max(Math.abs(speed), 1);
			// 速度从 v 均匀减到 0 走完 stopDistance
			stopFrames = Math.max(1, Math.round(2 * stopDistance / v));
			stopFrame = 0;
		}
	}

	/** 第 index 项中线相对转盘零点的角度 */
	private float centerOf(int index) {
		float start = 0;
		for (int i = 0; i < index && i < degrees.length; i++) {
			start += degrees[i] * 360f / totalDegree;
		}
		float sweep = index < degrees.length ? degrees[index] * 360f / totalDegree : 0;
		return start + sweep / 2;
	}

	private void nextFrame() {
		if (!rotateEnabled) {
			return;
		}
		if (isRoating) {
			stopFrame++;
			float t = Math.min(1f, (float) stopFrame / stopFrames);
			float moved = stopDistance * (1 - (1 - t) * (1 - t));
			angle = (stopStartAngle + moved) % 360;
			if (t >= 1f) {
				rotateEnabled = false;
				isRoating = false;
				invalidate();
				if (mRotateListener != null && awards >= 0
						&& awards < names.length) {
					mRotateListener.showEndRotate(names[awards]);
				}
				return;
			}
		} else {
			angle = (angle + Math.abs(speed)) % 360;
		}
		invalidate();
	}

	@Override
	protected void onDetachedFromWindow() {
		removeCallbacks(frame);
		super.onDetachedFromWindow();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int w = getWidth() - getPaddingLeft() - getPaddingRight();
		int h = getHeight() - getPaddingTop() - getPaddingBottom();
		float radius = Math.min(w, h) / 2f;
		if (radius <= 0) {
			return;
		}
		float cx = getPaddingLeft() + w / 2f;
		float cy = getPaddingTop() + h / 2f;
		oval.set(cx - radius, cy - radius, cx + radius, cy + radius);

		// 扇形: 转盘零点朝上, 顺时针排列
		float start = angle;
		for (int i = 0; i < degrees.length; i++) {
			float sweep = degrees[i] * 360f / totalDegree;
			sectorPaint.setColor(SECTOR_COLORS[i % SECTOR_COLORS.length]);
			canvas.drawArc(oval, start - 90, sweep, true, sectorPaint);
			canvas.drawArc(oval, start - 90, sweep, true, linePaint);
			if (i < names.length) {
				float mid = start + sweep / 2;
				canvas.save();
				canvas.rotate(mid, cx, cy);
				canvas.drawText(names[i], cx, cy - radius * 0.65f, textPaint);
				canvas.restore();
			}
			start += sweep;
		}

		// 中心和指针
		float r = radius * 0.18f;
		pointer.reset();
		pointer.moveTo(cx, cy - r * 2.2f);
		pointer.lineTo(cx - r * 0.6f, cy - r * 0.5f);
		pointer.lineTo(cx + r * 0.6f, cy - r * 0.5f);
		pointer.close();
		canvas.drawPath(pointer, pointerPaint);
		canvas.drawCircle(cx, cy, r, pointerPaint);
	}
}
