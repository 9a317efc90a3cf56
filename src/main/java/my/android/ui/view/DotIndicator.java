/*
 * A view that draws one dot per page in a horizontal row centered in its bounds, with the current
 * page's dot in its own color. Its drawing size comes from setBounds, which stores width and
 * height in fields. Like the layout, setBounds records a BoundsAction instead of moving the view
 * while AnimationManager has a timeline open. Page setters only store values; setCurrentPage also
 * schedules a repaint through UiContext's handler when the view is shown. The other Transformable
 * methods fade, rotate and scale the view in the same record-or-apply way.
 */
package my.android.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;
import android.widget.RelativeLayout;

import my.android.ui.UiContext;
import my.android.ui.geom.Frame;
import my.android.ui.geom.Point;
import my.android.view.anim.AnimationManager;
import my.android.util.DisplayUtil;

public class DotIndicator extends View implements Transformable {

	private Frame frame = new Frame();
	/**
	 * The size used by draw, set by setBounds and 0 until it is first called.
	 */
	private float width;
	private float height;

	/**
	 * One reusable task, so each redraw request posts the same invalidate.
	 */
	private Runnable redrawTask = new Runnable() {
		@Override
		public void run() {
			invalidate();
		}
	};

	public void redraw() {
		// Defers invalidate to the thread that runs UiContext's handler instead of calling it on
		// the caller's thread.
		UiContext.getHandler().post(redrawTask);
	}

	public DotIndicator(Context context) {
		super(context);
	}

	private int pageCount;
	/**
	 * A zero-based index compared against each dot; a value outside 0 to pageCount-1 leaves every
	 * dot in the other color.
	 */
	private int currentPage;

	private float dotSize = 7;
	private float dotSpace = 8;
	private int currentDotColor = Color.WHITE;
	private int otherDotColor = Color.argb(0x66, 0xff, 0xff, 0xff);

	public void setNumberOfPage(int numberOfPage) {
		this.pageCount = numberOfPage;
	}

	public void setCurrentPage(int currentPage) {
		this.currentPage = currentPage;
		// Skips the repaint when this view or an ancestor is not visible.
		if (this.isShown()) {
			this.redraw();
		}
	}

	public void setDotColorCurrentPage(int dotColorCurrentPage) {
		this.currentDotColor = dotColorCurrentPage;
	}

	public void setDotColorOtherPage(int dotColorOtherPage) {
		this.otherDotColor = dotColorOtherPage;
	}

	public void setDotSize(float dotSize) {
		this.dotSize = dotSize;
	}

	public void setDotSpace(float dotSpace) {
		this.dotSpace = dotSpace;
	}

	/**
	 * Keeps the size and moves the center to (x, y) through setBounds.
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

	private RelativeLayout parent;

	@Override
	public void setBounds(float left, float top, float width, float height) {

		float right = left + width;
		float bottom = top + height;

		float newWidth = right - left;
		float newHeight = bottom - top;
		// Stored before the recording check, so draw uses the new size at once even when the move
		// itself is only recorded.
		this.width = newWidth;
		this.height = newHeight;

		if (AnimationManager.isRecording()) {
			AnimationManager.addFrame(this,
					new Frame(frame.getLeft(), frame.getTop(), frame.getWidth(),
							frame.getHeight()), new Frame(left, top, newWidth,
							newHeight));
		} else {
			frame.setBounds(left, top, width, height);

			if (parent != null) {
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						(int) newWidth, (int) newHeight);
				params.leftMargin = (int) left;
				params.topMargin = (int) top;
				parent.updateViewLayout(this, params);
			}
		}
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);

		// The width of the full row at the configured size: 5 pages of 7-pixel dots with 8-pixel
		// gaps need 35 + 32 = 67 pixels. No gap is counted for zero or one page.
		float totalDotWidth = dotSize * pageCount;
		float totalGapWidth = dotSpace * Math.max(0, pageCount - 1);
		float totalWidth = totalDotWidth + totalGapWidth;

		float diameter = dotSize;
		float gap = dotSpace;

		// shrink dots and gaps to fit into the view width
		if (totalWidth > width) {
			// Dots and gaps shrink by the same factor, so a 67-pixel row in a 50-pixel view scales
			// by about 0.75 and fills the width exactly.
			float scale = width / totalWidth;
			totalWidth *= scale;
			gap *= scale;
			diameter *= scale;
		}

		// Centers the row: a 67-pixel row in a 100-pixel view starts at 16.5. The value t centers
		// the dots vertically.
		float l = (width - totalWidth) / 2;
		float t = (height - diameter) / 2;
		float toRight = diameter + gap;

		Paint p = new Paint();
		p.setAntiAlias(true);
		p.setStyle(Paint.Style.FILL);

		// With pageCount 0, nothing is drawn.
		for (int i = 0; i < pageCount; i++) {

			if (i == currentPage) {
				p.setColor(currentDotColor);
			} else {
				p.setColor(otherDotColor);
			}
			canvas.drawOval(new RectF(l, t, l + diameter, t + diameter), p);
			l += toRight;
		}

	}

	public float getALPHA() {
		return getAlpha();
	}

	public Point getCenter() {

		float left = frame.getLeft();
		float top = frame.getTop();
		float width = frame.getWidth();
		float height = frame.getHeight();

		return new Point(left + width / 2.0f, top + height / 2.0f);
	}

	@Override
	public Frame getFrame() {
		return new Frame(frame.getLeft(), frame.getTop(), frame.getWidth(),
				frame.getHeight());
	}

	public float getRotate() {
		return DisplayUtil.toRadians(getRotation());
	}

	@Override
	public float getScale() {
		return getScaleX();
	}

	@Override
	public void setALPHA(float ALPHA) {
		if (AnimationManager.isRecording()) {
			AnimationManager.addAlpha(this, getALPHA(), ALPHA);
		} else {
			setAlpha(ALPHA);
		}
	}

	@Override
	public View asView() {
		return this;
	}

	public void setFrame(Frame frame) {
		setBounds(frame.getLeft(), frame.getTop(), frame.getWidth(),
				frame.getHeight());
	}

	public void setHidden(boolean hidden) {
		if (hidden) {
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
		if (AnimationManager.isRecording()) {
			AnimationManager.addRotate(this, getRotate(), rotate, rotate);
		} else {
			setRotation(DisplayUtil.toDegrees(rotate));
		}
	}

	@Override
	public void setScale(float scale) {
		if (scale <= 0) {
			scale = 1.0f;
		}
		// Records a scale from the current X scale while a timeline is open.
		if (AnimationManager.isRecording()) {
			AnimationManager.addScale(this, getScale(), scale);
		} else {
			this.setScaleX(scale);
			this.setScaleY(scale);
		}
	}
}
