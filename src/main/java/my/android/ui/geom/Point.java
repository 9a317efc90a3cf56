/*
 * Holds a position as two floats, set by the constructor and read back through the getters.
 */
package my.android.ui.geom;

/**
 * A position in layout coordinates.
 */
public class Point {

	private float x, y;

	public Point(float x, float y) {
		this.x = x;
		this.y = y;
	}

	public float getX() {
		return x;
	}

	public float getY() {
		return y;
	}
}
