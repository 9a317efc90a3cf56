package my.android.view.anim;

import my.android.ui.geom.Frame;
import my.android.ui.view.Transformable;

/**
 * Priority 4, after bounds and before rotate.
 */
public class ScaleAction implements Comparable, Action {

	public ScaleAction(float from, float to) {
		this.from = from;
		delta = to - from;
	}

	@Override
	public int getPriority() {

		return 4;
	}

	private float from;
	private float delta;

	public int compareWith(Action a) {

		return getPriority() - a.getPriority();
	}

	@Override
	public void apply(Transformable tar, float percentage) {

		float curScale = tar.getScale();
		Frame f = tar.getFrame();
		float width = f.getWidth();
		float height = f.getHeight();
		float halfWidth = width / 2.0f;
		float halfHeight = height / 2.0f;

		float cx = f.getLeft() + halfWidth;
		float cy = f.getTop() + halfHeight;

		float c = from + delta * percentage;

		float nw = width * c;
		float nh = height * c;

		// Only the View scale changes; the frame stays as it is. Example: 1 to 2 at 0.5 gives 1.5.
		// In the shown views, a non-positive result becomes 1.
		tar.setScale(c);

	}

	@Override
	public int compareTo(Object o) {
		return compareWith((Action) o);
	}

}
