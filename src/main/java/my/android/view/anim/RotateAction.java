/*
 * Rotates a target linearly between two angles in radians, with priority 6 so it runs last in a
 * group.
 */
package my.android.view.anim;

import my.android.ui.view.Transformable;

public class RotateAction implements Comparable, Action {

	public RotateAction(float from, float to, float target) {
		this.from = from;
		delta = to - from;
		this.target = target;
	}

	@Override
	public int getPriority() {

		return 6;
	}

	private float from;
	private float delta;
	private float target;

	public int compareWith(Action a) {

		return getPriority() - a.getPriority();
	}

	@Override
	public void apply(Transformable tar, float percentage) {

		// At exactly 1.0, the target value is set directly rather than the interpolated one, so
		// the animation ends on the target even if it differs from the end value.
		if (percentage == 1.0f) {
			tar.setRotate(target);
		} else {
			float c = from + delta * percentage;
			tar.setRotate(c);
		}
	}

	@Override
	public int compareTo(Object o) {
		return compareWith((Action) o);
	}

}
