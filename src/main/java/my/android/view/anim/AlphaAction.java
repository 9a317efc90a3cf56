/*
 * Fades a target's alpha linearly between two values. Priority 1 makes it the first action applied
 * in a group.
 */
package my.android.view.anim;

import my.android.ui.view.Transformable;

public class AlphaAction implements Comparable, Action {

	public AlphaAction(float from, float to) {
		this.from = from;
		delta = to - from;
	}

	@Override
	public int getPriority() {

		return 1;
	}

	private float from;
	private float delta;

	public int compareWith(Action a) {

		return getPriority() - a.getPriority();
	}

	@Override
	public void apply(Transformable tar, float percentage) {

		// Example: from 0 to 1 at percentage 0.25 gives alpha 0.25.
		float c = from + delta * percentage;
		tar.setALPHA(c);
	}

	@Override
	public int compareTo(Object o) {
		return compareWith((Action) o);
	}

}
