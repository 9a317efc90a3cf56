/*
 * Custom-drawn text view. draw paints a filled, optionally bordered and rounded background, then
 * splits the text on newlines and draws each line one character at a time: an optional stroke
 * pass, a fill pass, and colour spans over matching substrings. Position lives in the frame field
 * and size in width and height. setBounds updates these along with the layout params in the
 * RelativeLayout given to setParent. While AnimationManager is recording, setBounds instead hands
 * it an old/new frame pair and leaves the frame and layout untouched; the alpha, rotation and
 * scale setters follow the same rule. Redraws are posted through the UiContext handler.
 */
package my.android.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.view.View;
import android.widget.RelativeLayout;

import java.util.ArrayList;

import my.android.ui.UiContext;
import my.android.ui.geom.Frame;
import my.android.ui.geom.Point;
import my.android.view.anim.AnimationManager;
import my.android.util.DisplayUtil;

public class TextLabel extends View implements Transformable {

	public enum VerticalAlignment {
		TOP, MIDDLE
	}

	/**
	 * Size used for alignment, auto text sizing and the background; setBounds writes it even while
	 * recording.
	 */
	protected float width;
	protected float height;
	/**
	 * Position in parent coordinates; getFrame returns a new Frame, so callers cannot change this
	 * one.
	 */
	protected Frame frame = new Frame();
	protected VerticalAlignment verticalAlignment = VerticalAlignment.TOP;
	protected RelativeLayout parentLayout;
	private float textSize;
	private float strokeSize;
	/**
	 * Scratch per-character widths shared by drawText and drawLine; it grows to the longest line
	 * measured and is never shrunk.
	 */
	private float[] charWidths;
	private boolean autoAdjustTextSize = false;
	private Align alignment = Align.CENTER;
	private Typeface typeface = null;
	private static Typeface defaultTypeface = Typeface.create("Arial",
			Typeface.NORMAL);
	private ArrayList<TextSpan> spans = new ArrayList<TextLabel.TextSpan>();

	private String text = "";
	private Paint textPaint;
	private Paint strokePaint;

	private Runnable redrawTask = new Runnable() {

		@Override
		public void run() {
			TextLabel.this.invalidate();
		}
	};

	private float borderRadian = 0.0f;
	private int borderColor = 0;
	private float borderWidth = 0.0f;
	/**
	 * backgroundAlpha holds the top byte of backgroundColor and is applied after setColor, because
	 * setColor also replaces the paint's alpha.
	 */
	private int backgroundColor = 0;
	private int backgroundAlpha = 0;

	private Paint backgroundPaint = new Paint();
	private RectF backgroundRect = new RectF();

	public TextLabel(Context context) {
		this(context, null);
	}

	public TextLabel(Context context, Frame frame) {
		super(context);
		if (frame != null)
			this.setFrame(frame);

		textPaint = new Paint();
		textPaint.setAntiAlias(true);
		// drawText sets both paints to the textSize field on every draw, replacing this 30.
		textPaint.setTextSize(30);
		textPaint.setColor(Color.BLACK);
		textPaint.setStyle(Paint.Style.FILL);

		strokePaint = new Paint();
		strokePaint.setAntiAlias(true);
		strokePaint.setTextSize(30);
		strokePaint.setColor(Color.RED);
		strokePaint.setStrokeCap(Paint.Cap.ROUND);
		strokePaint.setStrokeJoin(Paint.Join.ROUND);
		strokePaint.setStyle(Paint.Style.STROKE);
		// Width 0 makes drawLine skip the outline pass; drawText sets it from strokeSize on each
		// draw.
		strokePaint.setStrokeWidth(0);

		textPaint.setTypeface(defaultTypeface);
		strokePaint.setTypeface(defaultTypeface);
	}

	/**
	 * Each character is measured alone, so pair kerning is not included; the array must hold at
	 * least line.length() entries, and that length is returned.
	 */
	private int measureChars(Paint paint, String line, float[] charWidths) {
		for (int i = 0; i < line.length(); i++) {
			charWidths[i] = paint.measureText(Character.toString(line.charAt(i)));

		}
		return line.length();
	}

	public float drawLine(Canvas canvas, Paint mainPaint, Paint strokePaint,
			float top, String line) {
		// An empty line is drawn as a single space.
		if (line.equals(""))
			line = " ";

		if (charWidths == null) {
			charWidths = new float[line.length()];
		} else if (charWidths.length < line.length()) {
			charWidths = new float[line.length()];
		}

		int charCount = measureChars(mainPaint, line, charWidths);
		// Left alignment starts half the stroke width in, so the outline is not cut off at the
		// left edge.
		float left = strokeSize / 2;

		if (alignment == Align.CENTER) {
			float totalChars = 0;
			for (int i = 0; i < charCount; i++) {
				totalChars += charWidths[i];
			}
			// Width 100 and a measured line of 60 give left (100 - 60) / 2 = 20; RIGHT gives 40.
			// Neither subtracts strokeSize.
			left = (int) ((width - totalChars) / 2);
		} else if (alignment == Align.RIGHT) {
			float totalChars = 0;
			for (int i = 0; i < charCount; i++) {
				totalChars += charWidths[i];
			}
			left = (int) (width - totalChars);
		}

		float offset = 0.0f;
		// The outline is drawn before the fill, so the fill covers its inner half.
		if (strokePaint.getStrokeWidth() > 0) {
			for (int i = 0; i < charCount; i++) {
				offset = 0.0f;
				for (int j = 0; j < line.length(); j++) {
					canvas.drawText(Character.toString(line.charAt(j)), left
							+ offset, top, strokePaint);

					offset += charWidths[j];
				}

			}
		}

		offset = 0.0f;
		for (int i = 0; i < line.length(); i++) {
			canvas.drawText(Character.toString(line.charAt(i)), left + offset,
					top, mainPaint);

			offset += charWidths[i];
		}

		// Spans redraw matching substrings over the fill in their own colour, reusing this line's
		// widths; the paint's colour is restored afterwards.
		int color = mainPaint.getColor();
		TextSpan span;
		if (spans.size() > 0) {
			for (int k = 0; k < spans.size(); k++) {
				span = spans.get(k);
				int c = span.color;
				offset = -1;
				String subLine = span.text;
				String text;
				int count = 0;
				// Each search resumes after the previous match, so matches never overlap: "aa" in
				// "aaa" matches once.
				while ((offset = line.indexOf(subLine, (int) offset)) >= 0) {
					float matchLeft = 0;
					// Summing the widths before the match puts the overlay on the same positions
					// the fill used.
					for (int i = 0; i < offset; i++) {
						matchLeft += charWidths[i];
					}

					mainPaint.setColor(c);
					float charOffset = 0;
					for (int j = 0; j < subLine.length(); j++) {
						text = Character.toString(subLine.charAt(j));
						canvas.drawText(text, matchLeft + left + charOffset, top,
								mainPaint);
						charOffset += charWidths[(int) (offset + j)];
					}

					offset += subLine.length();

					count++;
					// maxMatches of 0 or less means no limit; addHighlight passes 0.
					if (span.maxMatches > 0 && count >= span.maxMatches)
						break;
				}
			}
		}
		mainPaint.setColor(color);

		// The line step is 1.2 times the text size, truncated, so size 20 moves top down by 24.
		return (int) (top + mainPaint.getTextSize() * 1.2);
	}

	/**
	 * Keeps the size and moves the centre to (x, y): frame 0, 0, 100, 50 moved to (100, 100) gets
	 * left 50 and top 75.
	 */
	public void moveCenterTo(float x, float y) {
		Frame s = getFrame();
		float left = s.getLeft();
		float top = s.getTop();
		float w = s.getWidth();
		float h = s.getHeight();
		float offsetX = x - (left + w / 2);
		float offsetY = y - (top + h / 2);
		setBounds(left + offsetX, top + offsetY, w, h);
	}

	@Override
	public void setBounds(float left, float top, float width, float height) {
		float w = left + width - left;
		float h = top + height - top;

		this.width = w;
		this.height = h;

		// While recording, the old and new frames go to AnimationManager, and the frame and layout
		// are not touched here.
		if (AnimationManager.isRecording()) {
			AnimationManager.addFrame(this, new Frame(frame.getLeft(),
					frame.getTop(), frame.getWidth(), frame.getHeight()),
					new Frame(left, top, w, h));
		} else {
			frame.setBounds(left, top, width, height);

			if (parentLayout != null) {
				// Size and position are truncated to int and passed as the size and margins that
				// place the view in the RelativeLayout.
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						(int) w, (int) h);
				params.leftMargin = (int) left;
				params.topMargin = (int) top;
				parentLayout.updateViewLayout(this, params);
			}
		}
		this.invalidate();
	}

	/**
	 * Paints in view coordinates. With a border, the fill and stroke rectangles are inset by half
	 * the border width so the stroke fits inside the view: border 10 on a 100x50 view gives 5, 5
	 * to 95, 45.
	 */
	protected void drawBackground(Canvas canvas) {
		canvas.save();
		backgroundPaint.setAntiAlias(true);
		backgroundPaint.setAlpha(backgroundAlpha);

		backgroundPaint.setColor(backgroundColor);
		if (borderWidth > 0) {
			backgroundRect.left = borderWidth / 2f;
			backgroundRect.top = borderWidth / 2f;
			backgroundRect.right = getWidth() - borderWidth / 2f;
			backgroundRect.bottom = getHeight() - borderWidth / 2f;

			backgroundPaint.setStyle(Style.FILL);
			backgroundPaint.setStrokeWidth(0);
			// Colour is set before alpha because setColor replaces the paint's alpha.
			backgroundPaint.setColor(backgroundColor);
			backgroundPaint.setAlpha(backgroundAlpha);

			if (borderRadian == 0) {
				canvas.drawRect(backgroundRect, backgroundPaint);
			} else {
				canvas.drawRoundRect(backgroundRect, borderRadian, borderRadian,
						backgroundPaint);
			}

			backgroundPaint.setColor(borderColor);
			backgroundPaint.setStyle(Style.STROKE);
			backgroundPaint.setStrokeWidth(borderWidth);
			backgroundPaint.setStrokeCap(Paint.Cap.ROUND);
			backgroundPaint.setStrokeJoin(Paint.Join.ROUND);
			// borderColor 0 hides the border by drawing it fully transparent; any other colour is
			// drawn opaque, whatever its own alpha.
			if (borderColor == 0) {
				backgroundPaint.setAlpha(0);
			} else {
				backgroundPaint.setAlpha(255);
			}

			if (borderRadian == 0) {
				canvas.drawRect(backgroundRect, backgroundPaint);
			} else {
				canvas.drawRoundRect(backgroundRect, borderRadian, borderRadian,
						backgroundPaint);
			}

		} else {
			backgroundRect.left = 0;
			backgroundRect.top = 0;
			backgroundRect.right = getWidth();
			backgroundRect.bottom = getHeight();

			backgroundPaint.setStyle(Style.FILL);
			backgroundPaint.setColor(backgroundColor);
			backgroundPaint.setAlpha(backgroundAlpha);

			if (borderRadian == 0) {
				canvas.drawRect(backgroundRect, backgroundPaint);
			} else {
				canvas.drawRoundRect(backgroundRect, borderRadian, borderRadian,
						backgroundPaint);
			}
		}
		canvas.restore();
	}

	public void addHighlight(String sub, int color) {
		// Colours every occurrence of sub, because maxMatches 0 means unlimited.
		addSpan(sub, color, -1, 0);
	}

	public void addSpan(String sub, int color, int flag, int maxMatches) {
		// An empty substring would match at every index, so null and "" are ignored.
		if (sub != null && !"".equals(sub)) {

			TextSpan s = new TextSpan();
			s.text = sub;
			s.color = color;
			s.flags = flag;
			s.maxMatches = maxMatches;// 有效匹配最大数，即查找多少个

			spans.add(s);
		}
	}

	protected void drawText(Canvas canvas) {
		// Size and stroke setters take effect only here, on the next draw.
		strokePaint.setStrokeWidth(strokeSize);
		strokePaint.setTextSize(textSize);
		textPaint.setTextSize(textSize);

		float top = 0.0f;
		String[] arr = this.text.split("\n");
		// Measures the widest line and shrinks both paints in proportion only if it is wider than
		// the view: widest 200 at size 30 in width 100 gives 15. Text is never enlarged.
		if (autoAdjustTextSize) {
			float w = 0;
			for (int i = 0; i < arr.length; i++) {
				if (charWidths == null) {
					charWidths = new float[arr[i].length()];
				} else if (charWidths.length < arr[i].length()) {
					charWidths = new float[arr[i].length()];
				}

				int charCount = measureChars(textPaint, arr[i], charWidths);
				float left = 0.0f;
				for (int j = 0; j < charCount; j++) {
					left += charWidths[j];
				}
				if (left > w) {
					w = left;
				}

			}
			if (w > this.width) {
				textPaint.setTextSize(textSize * width / w);
				strokePaint.setTextSize(textSize * width / w);
			}

		}

		if (this.verticalAlignment == VerticalAlignment.TOP) {
			top = 0.0f;
		} else {
			// For example, height 100, size 20 and 2 lines give (100 - 40 - 4) / 2 - 2 = 26.
			top = (height - strokePaint.getTextSize() * (arr.length) - strokePaint
					.getTextSize() * 0.2f * (arr.length - 1)) / 2;
			top -= strokePaint.getTextSize() * 0.1f;
		}
		// The first baseline sits 0.9 of the text size below the start, truncated; size 20 adds
		// 18.
		top += (int) (strokePaint.getTextSize() * 0.9f);

		// Each drawLine call returns the next line's baseline.
		for (String s : arr) {
			top = drawLine(canvas, textPaint, strokePaint, top, s);
		}
	}

	@Override
	public void draw(Canvas canvas) {
		// Background first, then text; AnimatedImageView overrides this to put images between the
		// two.
		drawBackground(canvas);
		drawText(canvas);
	}

	/**
	 * Handler.post may be called from any thread, so this works off the UI thread once UiContext's
	 * handler is set.
	 */
	public void postRedraw() {
		UiContext.getHandler().post(redrawTask);
	}

	public float getALPHA() {
		return this.getAlpha();
	}

	public int getBorderColor() {
		return borderColor;
	}

	public Point getCenter() {
		return new Point(frame.getLeft() + frame.getWidth() / 2, frame.getTop()
				+ frame.getHeight() / 2);
	}

	@Override
	public Frame getFrame() {
		return new Frame(frame.getLeft(), frame.getTop(), frame.getWidth(),
				frame.getHeight());
	}

	/**
	 * The View stores rotation in degrees; this API uses radians, converted through DisplayUtil.
	 */
	public float getRotate() {
		float d = this.getRotation();
		return DisplayUtil.toRadians(d);
	}

	@Override
	public float getScale() {
		return this.getScaleX();
	}

	public float getStrokeSize() {
		return this.strokeSize;
	}

	public String getText() {
		return text;
	}

	public int getTextColor() {
		return this.textPaint.getColor();
	}

	public float getTextSize() {
		return this.textSize;
	}

	public VerticalAlignment getVAlignment() {
		return this.verticalAlignment;
	}

	@Override
	public View asView() {
		return this;
	}

	public void clearSpans() {
		this.spans.clear();
	}

	@Override
	public void setALPHA(float alpha) {
		if (AnimationManager.isRecording()) {
			AnimationManager.addAlpha(this, this.getALPHA(), alpha);
		} else {
			this.setAlpha(alpha);
		}
	}

	public void setAdjustsFontSizeToFitWidth(boolean b) {
		this.setAutoAdjustTextSize(b);
	}

	public void setAlignment(Align align) {
		this.alignment = align;
	}

	public void setAutoAdjustTextSize(boolean autoAdjustTextSize) {
		// Redraws only when the flag actually changes and the view is shown.
		boolean redraw = (autoAdjustTextSize != this.autoAdjustTextSize);
		this.autoAdjustTextSize = autoAdjustTextSize;
		if (redraw)
			if (this.isShown())
				this.postRedraw();
	}

	@Override
	public void setBackgroundColor(int color) {
		this.backgroundColor = color;
		
		if(color == 0){
			this.backgroundAlpha = 0;
		} else {
			// The alpha is the top byte, so 0x80FF0000 gives 128.
			this.backgroundAlpha = color>>>24;
		}
		
		super.setBackgroundColor(color);
		// The View's own background drawable is made transparent, so only drawBackground shows the
		// colour, with its radius and border.
		super.getBackground().setAlpha(0);
	}

	public void setBorderColor(int borderColor) {
		this.borderColor = borderColor;
		this.invalidate();
	}

	public void setBorderRadian(float radian) {
		this.borderRadian = radian;
	}

	public void setBorderWidth(float width) {
		this.borderWidth = width;
		this.invalidate();
	}

	public void setCenter(Point center) {
		this.moveCenterTo(center.getX(), center.getY());
	}

	public void setFont(Typeface typeface) {
		this.typeface = typeface;
		textPaint.setTypeface(this.typeface);
		strokePaint.setTypeface(this.typeface);
	}

	public void setFrame(Frame frame) {
		this.setBounds(frame.getLeft(), frame.getTop(), frame.getWidth(),
				frame.getHeight());
	}

	public void setHidden(boolean h) {
		if (h)
			this.setVisibility(View.INVISIBLE);
		else
			this.setVisibility(View.VISIBLE);

	}

	@Override
	public void setParent(RelativeLayout layout) {
		this.parentLayout = layout;
	}

	@Override
	public void setRotate(float radian) {
		if (AnimationManager.isRecording()) {
			AnimationManager
					.addRotate(this, this.getRotate(), radian, radian);
		} else {
			float degrees = DisplayUtil.toDegrees(radian);
			this.setRotation(degrees);
		}
	}

	@Override
	public void setScale(float scale) {
		// Zero or negative scales become 1.
		if (scale <= 0)
			scale = 1;
		if (AnimationManager.isRecording()) {
			AnimationManager.addScale(this, this.getScale(), scale);
		} else {
			this.setScaleX(scale);
			this.setScaleY(scale);
			if (this.isShown())
				this.postRedraw();
		}
	}

	public void setStrokeColor(int color) {
		this.strokePaint.setColor(color);
	}

	public void setStrokeSize(float strokeSize) {
		this.strokeSize = strokeSize;
	}

	public void setText(String text) {
		this.text = text == null ? "" : text;
		// Off screen, postInvalidate still schedules a redraw.
		if (this.isShown())
			this.postRedraw();
		else{
			this.postInvalidate();
		}
	}

	public void setTextColor(int color) {
		this.textPaint.setColor(color);
		if (this.isShown())
			this.postRedraw();
	}

	/**
	 * Used from the next draw on; no redraw is requested here.
	 */
	public void setTextSize(float textsize) {
		this.textSize = textsize;
	}

	public void setUnderline(boolean b) {
		if (b) {
			// setFlags replaces every flag, so the constructor's anti-alias flag is set again.
			textPaint.setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
		} else {
			textPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
		}
	}

	public void setVAlignment(VerticalAlignment v) {
		this.verticalAlignment = v;
	}

	/**
	 * One coloured substring added by addSpan; maxMatches caps how many occurrences per line are
	 * coloured.
	 */
	private class TextSpan {
		String text;
		int color;
		int flags;
		int maxMatches;
	}

}
