/*
 * Scales a target uniformly between two factors, with priority 4, so it runs after bounds and
 * before rotation.
 */
package my.android.view.anim;

import my.android.ui.view.Transformable;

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

		// Example: from 1 to 2 at 0.5 gives 1.5. A result of 0 or less becomes 1 in the view's
		// setScale.
		float c = from + delta * percentage;

		tar.setScale(c);

	}

	@Override
	public int compareTo(Object o) {
		return compareWith((Action) o);
	}

}
