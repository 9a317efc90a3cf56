/*
 * Moves and resizes a target by interpolating each edge value linearly, then calling setBounds.
 * Priority 2 applies it after alpha and before scale and rotation.
 */
package my.android.view.anim;

import my.android.ui.view.Transformable;

public class BoundsAction implements Comparable, Action {

	public BoundsAction(float left, float top, float width, float height,
			float nl, float nt, float nw, float nh) {
		this.startLeft = left;
		this.startTop = top;
		this.startWidth = width;
		this.startHeight = height;
		deltaLeft = nl - left;
		deltaTop = nt - top;
		deltaWidth = nw - width;
		deltaHeight = nh - height;
	}

	@Override
	public int getPriority() {

		return 2;
	}

	private float startLeft;
	private float startTop;
	private float startWidth;
	private float startHeight;

	private float deltaLeft;
	private float deltaTop;
	private float deltaWidth;
	private float deltaHeight;

	public int compareWith(Action a) {

		return getPriority() - a.getPriority();
	}

	@Override
	public void apply(Transformable tar, float percentage) {

		// Example: from (0, 0, 100, 50) to (100, 0, 200, 50) at 0.5 gives left 50, top 0, width
		// 150 and height 50.
		tar.setBounds(startLeft + deltaLeft * percentage, startTop + deltaTop
				* percentage, startWidth + deltaWidth * percentage, startHeight
				+ deltaHeight * percentage);
	}

	@Override
	public int compareTo(Object o) {
		return compareWith((Action) o);
	}

}
