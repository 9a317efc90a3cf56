/*
 * A RelativeLayout that paints its own square or rounded fill and border, and that can be moved,
 * faded, rotated and scaled through the Transformable methods. Each geometry, alpha, rotation and
 * scale setter first asks AnimationManager whether a timeline is being recorded. If one is, the
 * setter only records an action from the current value to the new one; otherwise it applies the
 * value at once. The logical position lives in frame, which setBounds keeps and copies into the
 * parent's layout params once setParent has supplied a parent. Children added with addChild get
 * this layout as their parent, so their own setBounds calls reposition them inside it.
 */
package my.android.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;
import android.widget.RelativeLayout;

import my.android.ui.geom.Frame;
import my.android.ui.geom.Point;
import my.android.view.anim.AnimationManager;
import my.android.util.DisplayUtil;
import my.android.util.GameConfig;

public class BorderedLayout extends RelativeLayout implements Transformable {

	public BorderedLayout(Context context) {
		super(context);
	}

	/**
	 * True only for INVISIBLE; a GONE view reports false.
	 */
	public boolean isHidden() {
		return getVisibility() == View.INVISIBLE;
	}

	/**
	 * Keeps the size and shifts the frame so its center lands on (x, y): a frame at (10, 20) sized
	 * 100x50 has its center at (60, 45), so moving it to (100, 100) gives left 50 and top 75. It
	 * goes through setBounds, so the move is only recorded while a timeline is open.
	 */
	public void moveCenterTo(float x, float y) {
		Frame f = getFrame();

		float left = f.getLeft();
		float top = f.getTop();
		float width = f.getWidth();
		float height = f.getHeight();
		float halfWidth = width / 2.0f;
		float halfHeight = height / 2.0f;

		float dx = x - (left + halfWidth);
		float dy = y - (top + halfHeight);

		left += dx;
		top += dy;
		setBounds(left, top, width, height);
	}

	/**
	 * Set by setParent; while it is null, setBounds updates only frame and the view is not moved.
	 */
	protected RelativeLayout parent;

	private float defaultScale = GameConfig
			.getScale();
	/**
	 * Logical bounds in the parent's coordinates; getFrame hands out copies of it.
	 */
	protected Frame frame = new Frame();
	private float borderRadian = 0;
	private int borderColor = Color.TRANSPARENT;
	private float borderWidth = 0;
	private int backgroundColor = Color.TRANSPARENT;
	/**
	 * Held at 0 or 255 by setBackgroundColor. onDraw sets it on the paint after the color, so it
	 * replaces any alpha inside the color.
	 */
	private int backgroundAlpha = 0;

	@Override
	public void setBounds(float left, float top, float width, float height) {

		float right = left + width;
		float bottom = top + height;

		float newWidth = right - left;
		float newHeight = bottom - top;

		// While recording, frame stays unchanged and the change from the current frame to the
		// requested one becomes a BoundsAction, which is later replayed through this same method.
		if (AnimationManager.isRecording()) {
			AnimationManager.addFrame(this,
					new Frame(frame.getLeft(), frame.getTop(), frame.getWidth(),
							frame.getHeight()), new Frame(left, top, newWidth,
							newHeight));
		} else {
			frame.setBounds(left, top, width, height);

			// Layout params take whole pixels and the cast truncates, so left 10.7 gives a margin
			// of 10.
			if (parent != null) {
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						(int) newWidth, (int) newHeight);
				params.leftMargin = (int) left;
				params.topMargin = (int) top;
				parent.updateViewLayout(this, params);
			}
		}
		this.invalidate();
	}

	/**
	 * Adopts the child so its later setBounds calls update its layout params here, then places it
	 * using its current frame.
	 */
	public void addChild(Transformable tf) {
		tf.setParent(this);
		Frame f = tf.getFrame();
		float left = f.getLeft();
		float top = f.getTop();
		float width = f.getWidth();
		float height = f.getHeight();

		// The width is measured between the truncated right and left edges: left 10.6 with width
		// 20.6 gives 31 - 10 = 21 pixels, where casting the width alone would give 20.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				(int) (width + left) - (int) (left), (int) (top + height)
						- (int) (top));
		params.leftMargin = (int) f.getLeft();
		params.topMargin = (int) f.getTop();
		addView(tf.asView(), params);
	}

	/**
	 * Whether this layout takes part in play; game views override it.
	 */
	public boolean isInteractive() {
		return false;
	}

	public float getALPHA() {
		return getAlpha();
	}

	public int getBorderColor() {
		return borderColor;
	}

	/**
	 * Computed from the stored frame, not from the measured layout.
	 */
	public Point getCenter() {

		float left = frame.getLeft();
		float top = frame.getTop();
		float width = frame.getWidth();
		float height = frame.getHeight();

		return new Point(left + width / 2.0f, top + height / 2.0f);
	}

	@Override
	public Frame getFrame() {
		// Returns a new Frame, so changing it does not move the view; use setFrame or setBounds
		// for that.
		return new Frame(frame.getLeft(), frame.getTop(), frame.getWidth(),
				frame.getHeight());
	}

	/**
	 * The view stores rotation in degrees, while this API works in radians.
	 */
	public float getRotate() {
		return DisplayUtil.toRadians(getRotation());
	}

	@Override
	public float getScale() {
		// Reports only the X scale; setScale always sets X and Y together.
		return getScaleX();
	}

	@Override
	public View asView() {
		return this;
	}

	@Override
	public void invalidate() {
		// Repaints every direct child before this layout itself.
		int n = this.getChildCount();
		for (int i = 0; i < n; i++) {
			View v = this.getChildAt(i);
			v.invalidate();
		}
		super.invalidate();
	}

	private Paint paint = new Paint();
	private RectF rect = new RectF();

	@Override
	public void onDraw(Canvas canvas) {
		canvas.save();

		paint.setAntiAlias(true);

		paint.setAlpha(backgroundAlpha);

		paint.setColor(this.backgroundColor);
		// With a border, the fill and the stroke share one rect inset by half the border width, so
		// the stroke, which is centered on the rect edge, ends exactly at the view edge: a 4-pixel
		// border on a 100x50 view uses rect (2, 2, 98, 48).
		if (borderWidth > 0) {
			// 边框有宽度
			rect.left = this.borderWidth / 2.0f;
			rect.top = this.borderWidth / 2.0f;
			rect.right = this.getWidth() - this.borderWidth / 2.0f;
			rect.bottom = this.getHeight() - this.borderWidth / 2.0f;
			paint.setStyle(Paint.Style.FILL);
			paint.setStrokeWidth(0);

			paint.setColor(backgroundColor);
			paint.setAlpha(backgroundAlpha);

			if (borderRadian == 0) {
				canvas.drawRect(rect, paint);

			} else {
				canvas.drawRoundRect(rect, borderRadian, borderRadian,
						paint);
			}

			paint.setColor(borderColor);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(this.borderWidth);
			paint.setStrokeCap(Paint.Cap.ROUND);
			paint.setStrokeJoin(Paint.Join.ROUND);
			// A transparent border is drawn with alpha 0; any other border color is drawn fully
			// opaque, whatever its own alpha.
			if (borderColor == Color.TRANSPARENT) {
				paint.setAlpha(0);
			} else {
				paint.setAlpha(255);

			}

			if (borderRadian == 0) {
				canvas.drawRect(rect, paint);
			} else {
				canvas.drawRoundRect(rect, borderRadian, borderRadian,
						paint);

			}
		} else {
			// Without a border, the fill covers the whole view.
			rect.left = 0;
			rect.top = 0;
			rect.right = this.getWidth();
			rect.bottom = this.getHeight();
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(this.backgroundColor);
			paint.setAlpha(backgroundAlpha);
			if (borderRadian == 0) {
				canvas.drawRect(rect, paint);
			} else {
				canvas.drawRoundRect(rect, borderRadian, borderRadian,
						paint);
			}
		}
		canvas.restore();
	}

	@Override
	public void setALPHA(float ALPHA) {
		if (AnimationManager.isRecording()) {
			AnimationManager.addAlpha(this, getAlpha(), ALPHA);
		} else {
			setAlpha(ALPHA);
		}
	}

	@Override
	public void setBackgroundColor(int backgroundColor) {
		this.backgroundColor = backgroundColor;

		// Any non-transparent color gets backgroundAlpha 255 and is painted by onDraw.
		if (backgroundColor == Color.TRANSPARENT) {
			this.backgroundAlpha = 0;
		} else {
			this.backgroundAlpha = 255;
		}
		super.setBackgroundColor(backgroundColor);
		// the background is painted in onDraw, so hide the default one
		super.getBackground().setAlpha(0);
	}

	public void setBorderColor(int borderColor) {
		this.borderColor = borderColor;
		this.invalidate();
	}

	public void setBorderRadian(float radian) {
		// Only stores the radius; it shows on the next redraw.
		this.borderRadian = radian;
	}

	public void setBorderWidth(float width) {
		this.borderWidth = width;
		this.invalidate();
	}

	public void setCenter(Point point) {
		moveCenterTo(point.getX(), point.getY());
	}

	public void setFrame(Frame frame) {
		setBounds(frame.getLeft(), frame.getTop(), frame.getWidth(),
				frame.getHeight());
	}

	public void setHidden(boolean hidden) {
		if (hidden) {
			// INVISIBLE keeps the space the layout takes up.
			setVisibility(View.INVISIBLE);
		} else {
			setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void setParent(RelativeLayout parent) {
		this.parent = parent;
	}

	@Override
	public void setRotate(float rotate) {
		// The rotate argument is in radians; the recorded action's final value equals the target.
		if (AnimationManager.isRecording()) {
			AnimationManager.addRotate(this, getRotate(), rotate, rotate);
		} else {
			setRotation(DisplayUtil.toDegrees(rotate));
		}
	}

	@Override
	public void setScale(float scale) {
		// A zero or negative scale is treated as 1, so setScale(0) restores normal size.
		if (scale <= 0) {
			scale = 1.0f;
		}
		if (AnimationManager.isRecording()) {
			AnimationManager.addScale(this, getScale(), scale);
		} else {
			this.setScaleX(scale);
			this.setScaleY(scale);
		}
	}
}
