package my.android.view.anim;

import my.android.ui.view.Transformable;

/**
 * Priority 2, after alpha and before scale. Example: left 0 to 100 at 0.25 gives left 25.
 */
public class BoundsAction implements Comparable, Action {

	public BoundsAction(float left, float top, float width, float height,
			float nl, float nt, float nw, float nh) {
		this.startLeft = left;
		this.startTop = top;
		// Despite their names, these hold the start width and height. apply passes them to
		// setBounds as width and height.
		this.startRight = width;
		this.startBottom = height;
		deltaLeft = nl - left;
		deltaTop = nt - top;
		deltaRight = nw - width;
		deltaBottom = nh - height;
	}

	@Override
	public int getPriority() {

		return 2;
	}

	private float startLeft;
	private float startTop;
	private float startRight;
	private float startBottom;

	private float deltaLeft;
	private float deltaTop;
	private float deltaRight;
	private float deltaBottom;

	public int compareWith(Action a) {

		return getPriority() - a.getPriority();
	}

	@Override
	public void apply(Transformable tar, float percentage) {

		tar.setBounds(startLeft + deltaLeft * percentage, startTop + deltaTop
				* percentage, startRight + deltaRight * percentage, startBottom
				+ deltaBottom * percentage);
	}

	@Override
	public int compareTo(Object o) {
		return compareWith((Action) o);
	}

}
