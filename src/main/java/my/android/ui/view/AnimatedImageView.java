/*
 * Draws one of three bitmap sets (normal, highlight, disabled), each a single image plus an
 * optional frame list. draw picks the set from the pressed, highlighted, selected and enabled
 * state, and drawFrame scales the chosen bitmap into the view. startAnimation runs a background
 * thread that advances frameIndex every frameDelay milliseconds and posts redraws through the
 * UiContext handler. drawFrame, on the drawing thread, computes frameDelay, wraps the index and
 * counts completed loops. The animating flag and the lock object let stopAnimation block until
 * that thread has exited. TextLabel's background is painted under the image and its text over it.
 */
package my.android.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Handler;

import java.util.ArrayList;

import my.android.ui.UiContext;
import my.android.ui.geom.Point;

public class AnimatedImageView extends TextLabel implements Transformable {

	private Bitmap disableImage;

	/**
	 * Falls back to the first disabled frame when no single disabled image is set, and returns
	 * null when neither exists.
	 */
	public Bitmap getDisableImage() {
		if (this.disableImage != null)
			return this.disableImage;
		else if (this.disableImages != null && this.disableImages.size() != 0)
			return this.disableImages.get(0);
		return null;
	}

	/**
	 * Posts through the static mainHandler, which is bound to the looper of the thread that first
	 * loaded this class, rather than through the UiContext handler that postRedraw uses.
	 */
	public void setDisableImage(Bitmap disableImage) {
		this.disableImage = disableImage;
		if ((this.isShown())) {
			mainHandler.post(redrawTask);
		}
	}

	public Bitmap getHighlightImage() {
		if (this.highlightImage != null)
			return this.highlightImage;
		else if (highlightImages != null && this.highlightImages.size() != 0)
			return this.highlightImages.get(0);
		return null;
	}

	public void setHighlightImage(Bitmap image) {
		this.highlightImage = image;
		if ((this.isShown())) {
			postRedraw();
		}
	}

	public Bitmap getHighlightedImage() {
		return getHighlightImage();
	}

	public void setHighlightedImage(Bitmap image) {
		this.setHighlightImage(image);
	}

	/**
	 * ScaleApectFit keeps the bitmap's aspect ratio and centres it; ScaleToFill stretches each
	 * axis separately to the view size.
	 */
	public enum ScaleMode {
		ScaleApectFit, ScaleToFill
	};

	/**
	 * Written by ButtonView's touch listener; pressed, highlighted or isSelected each make draw
	 * choose the highlight set.
	 */
	protected boolean pressed;
	private boolean highlighted = false;

	private ArrayList<Bitmap> images;
	private ArrayList<Bitmap> highlightImages;
	private ArrayList<Bitmap> disableImages;
	private Matrix matrix = new Matrix();
	private ScaleMode scaleMode = ScaleMode.ScaleToFill;
	private Bitmap highlightImage;
	private Bitmap image;
	/**
	 * Advanced by the animation thread and wrapped back to 0 by drawFrame once it reaches the
	 * frame count.
	 */
	private int frameIndex = 0;
	/**
	 * Seconds for one pass through the frames; drawFrame divides it by the frame count to get
	 * frameDelay.
	 */
	private float animationDuration = 300/1000f;
	/**
	 * 0 means loop until stopped; otherwise it is the number of full passes before the thread
	 * ends.
	 */
	private int animationRepeatCount = 0;
	private ArrayList<Bitmap> frames;
	/**
	 * Passes completed, incremented by drawFrame on each wrap, but only when a repeat count is
	 * set.
	 */
	private int loopCount;
	/**
	 * Milliseconds per frame; it is -1 until the first animated draw computes it, and until then
	 * the thread polls every 30 ms without advancing.
	 */
	private int frameDelay;
	private Runnable redrawTask = new Runnable() {
		@Override
		public void run() {
			AnimatedImageView.this.invalidate();
		}
	};
	/**
	 * Written by both the caller's thread and the animation thread; the thread clears it inside
	 * lock when it finishes, which is what wakes stopAnimation.
	 */
	private boolean animating = false;

	private Thread animationThread;
	private Object lock = new Object();

	private static Handler mainHandler = new Handler();

	public AnimatedImageView(Context context) {
		super(context, null);
	}

	/**
	 * Draws stateImage, or during animation the current frame of stateFrames, scaled into width x
	 * height.
	 */
	private void drawFrame(Bitmap stateImage, ArrayList<Bitmap> stateFrames,
			Canvas canvas, Paint paint) {
		// The matrix field is reused on every draw, so it is cleared before this frame's transform
		// is built.
		matrix.reset();

		float scaleX = 1.0f, scaleY = 1.0f;
		float centerX = width / 2.0f;
		float centerY = height / 2.0f;

		// Frames play only while animating, and the list passed in decides which state animates,
		// so a state change mid-animation switches frame lists.
		if (animating && stateFrames != null && stateFrames.size() > 0) {
			frames = stateFrames;
			if (frameDelay == -1) {
				// Duration 0.3 s over 10 frames gives (int)(300 / 10) = 30 ms; over 400 frames it
				// gives (int)0.75 = 0, which becomes 30.
				frameDelay = (int) (animationDuration * 1000 / frames.size());
				if (frameDelay <= 0) {
					frameDelay = 30;
				}
			}
			// Wrapping happens here rather than in the thread, so loopCount only rises when a draw
			// sees the index past the end.
			if (frameIndex >= frames.size()) {
				if (animationRepeatCount > 0) {
					loopCount++;
				}
				frameIndex = 0;
			}
			// Once the last loop has run, the passed stateImage is drawn instead of a frame.
			if (animationRepeatCount == 0 || loopCount < animationRepeatCount){
				// The animation thread may have moved frameIndex on since the check above
				stateImage = frames.get(frameIndex % frames.size());
			}

		} else {
			// With no frames to play, animating is cleared here, which also ends the animation
			// thread's loop on its next check.
			animating = false;
			// A state with no single image shows its first frame as a still.
			if (stateImage == null && stateFrames != null && stateFrames.size() > 0) {
				stateImage = stateFrames.get(0);
			}
		}

		if (stateImage != null) {
			// 设置标准尺寸
			if (scaleMode == ScaleMode.ScaleApectFit) {
				// Fit uses the smaller ratio for both axes: a 200x100 bitmap in a 100x100 view
				// gives 0.5 and 1.0, both become 0.5, and the image is drawn 100x50.
				scaleX = width / stateImage.getWidth();
				scaleY = height / stateImage.getHeight();
				if (scaleX > scaleY) {
					scaleX = scaleY;
				} else {
					scaleY = scaleX;
				}
			} else {
				// Fill scales each axis on its own, so the bitmap covers exactly width by height.
				scaleX = width / stateImage.getWidth();
				scaleY = height / stateImage.getHeight();
			}

			// 执行缩放
			matrix.setScale(scaleX, scaleY);

			// 执行旋转
			matrix.postRotate(0, centerX, centerY);

			if (scaleMode == ScaleMode.ScaleApectFit) {
				float imageHeight = stateImage.getHeight() * scaleY;
				float imageWidth = stateImage.getWidth() * scaleX;
				
				// Centres the fitted image; in the 100x50 example it moves down by (100 - 50) / 2
				// = 25.
				matrix.postTranslate((width - imageWidth) / 2,(height - imageHeight) / 2);
			}

			canvas.drawBitmap(stateImage, matrix, paint);
		}
	}

	public boolean isAnimating() {
		return animating;
	}

	/**
	 * A running animation is stopped first; stopAnimation blocks until that thread signals it has
	 * finished.
	 */
	public void startAnimation() {
		if (animating)
			stopAnimation();

		animating = true;
		frameIndex = 0;
		loopCount = 0;
		frames = null;
		// -1 makes the next animated draw recompute the delay for the current frame list and
		// duration.
		frameDelay = -1;

		animationThread = new Thread() {
			@Override
			public void run() {
				// Runs until stopped, or until drawFrame has counted animationRepeatCount passes;
				// a count of 0 loops until stopped.
				while (animating
						&& (loopCount < animationRepeatCount || animationRepeatCount == 0)) {
					AnimatedImageView.this.postRedraw();
					try {
						if (frameDelay == -1) {
							Thread.sleep(30);
						} else {
							Thread.sleep(frameDelay);
							frameIndex++;
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				// Clearing the flag under lock and notifying wakes any stopAnimation caller
				// waiting on the same monitor.
				synchronized (lock) {
					animating = false;
					lock.notifyAll();
				}
				// A final redraw lets draw show the still image now that animating is false.
				AnimatedImageView.this.postRedraw();
			}
		};
		animationThread.start();
	}

	@Override
	public void draw(Canvas canvas) {
		// Only TextLabel's background painter is called here, so the image lands on the background
		// and drawText paints the text over the image.
		super.drawBackground(canvas);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);

		boolean drawHighlight = pressed || highlighted || this.isSelected();
		// Highlight wins only while enabled, and falls back to the normal set when there is no
		// highlight image and no highlight frames.
		if (drawHighlight && isEnabled()) {
			if (highlightImage == null
					&& (highlightImages == null || highlightImages.size() == 0))
				drawFrame(image, images, canvas, paint);
			else
				drawFrame(highlightImage, highlightImages, canvas, paint);
		} else {
			// A disabled view uses the disabled set whenever it has a disabled image or frames.
			if (isEnabled()) {
				drawFrame(image, images, canvas, paint);
			} else if (disableImage == null
					&& (disableImages == null || disableImages.size() == 0)) {
				// A disabled view with no disabled image or frames still shows a single highlight
				// bitmap, but not a highlight frame list.
				if (drawHighlight) {
					if (highlightImage != null) {
						drawFrame(highlightImage, highlightImages, canvas, paint);
					} else {
						drawFrame(image, images, canvas, paint);
					}
				} else {
					drawFrame(image, images, canvas, paint);
				}
			} else {
				drawFrame(disableImage, disableImages, canvas, paint);
			}
		}
		drawText(canvas);

	}

	/**
	 * Returns at once when not animating; otherwise it waits on lock until the animation thread's
	 * final notify, which can take up to one frameDelay sleep.
	 */
	public void stopAnimation() {
		synchronized (lock) {
			if (animating) {
				animating = false;
				try {
					lock.wait();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/** 保持主Activity 更新的专用方法 */
	@Override
	public void postRedraw() {
		// Handler.post may be called from any thread, so the animation thread can request redraws
		// here, provided UiContext's handler has been set.
		UiContext.getHandler().post(redrawTask);

	}

	public boolean isHighlighted() {
		return highlighted;
	}

	public float getAnimationDuration() {
		return animationDuration;
	}

	public int getAnimationRepeatCount() {
		return animationRepeatCount;
	}

	public Bitmap getImage() {
		if (image != null)
			return image;
		else if (images != null && images.size() != 0)
			return images.get(0);
		return null;
	}

	public void setAnimationDuration(float duration) {
		this.animationDuration = duration;
	}

	public void setAnimationRepeatCount(int repeatCount) {
		// Negative counts become 0, meaning loop until stopped.
		this.animationRepeatCount = repeatCount < 0 ? 0 : repeatCount;
	}

	@Override
	public void setCenter(Point position) {
		this.moveCenterTo(position.getX(), position.getY());
	}

	/**
	 * A null array leaves the existing disabled frames unchanged, and null entries are kept,
	 * whereas setImages and setHighlightImages clear on null and skip null entries.
	 */
	public void setDisableImages(Bitmap[] images_) {
		if (images_ == null)
			return;
		if (disableImages == null) {
			disableImages = new ArrayList<Bitmap>();
		} else {
			disableImages.clear();
		}

		for (Bitmap b : images_) {
			disableImages.add(b);
		}

		if (this.isShown()) {
			mainHandler.post(redrawTask);
		}

	}

	/**
	 * Replaces the highlight frames in place and skips null entries; a null array empties the
	 * list.
	 */
	public void setHighlightImages(Bitmap[] images_) {
		if (highlightImages == null) {
			highlightImages = new ArrayList<Bitmap>();
		} else {
			highlightImages.clear();
		}
		if (images_ != null) {
			for (Bitmap b : images_) {
				if (b != null)
					highlightImages.add(b);
			}
		}
		if (this.isShown()) {
			postRedraw();
		}

	}

	public void setHighlighted(boolean b) {
		this.highlighted = b;
		if (this.isShown()) {
			postRedraw();
		}

	}

	public void setHighlightedImages(Bitmap[] images_) {
		this.setHighlightImages(images_);
	}

	public void setImage(Bitmap image) {
		this.image = image;
		if (this.isShown()) {
			postRedraw();
		}
	}

	/**
	 * Follows the same replace-and-skip-null rule as setHighlightImages, for the normal frames.
	 */
	public void setImages(Bitmap[] images_) {
		if (images == null) {
			images = new ArrayList<Bitmap>();
		} else {
			images.clear();
		}
		if (images_ != null) {
			for (Bitmap b : images_) {
				if (b != null)
					images.add(b);
			}
		}
		if (this.isShown()) {
			postRedraw();
		}
	}

	public void setPaintType(ScaleMode sm) {
		// Null falls back to ScaleToFill.
		this.scaleMode = sm == null ? ScaleMode.ScaleToFill : sm;
	}
}
