/*
 * Mutable rectangle kept as left, top, width and height; toRectF turns it into edges, so Frame(10,
 * 20, 30, 40) gives RectF(10, 20, 40, 60).
 */
package my.android.ui.geom;

import android.graphics.RectF;

public class Frame {

	private float top, left, width, height;
	
	public Frame() {
		this(0,0,0,0);
	}
	
	public Frame(float left, float top, float width, float height){
		setBounds(left, top, width, height);
	}
	
	public float getHeight() {
		return height;
	}
	
	public void setBounds(float left, float top, float width, float height){
		this.left = left;
		this.top = top;
		this.width = width;
		this.height = height;
	}
	
	public float getWidth() {
		return width;
	}
	
	public float getLeft() {
		return left;
	}
	
	public float getTop() {
		return top;
	}

	public RectF toRectF() {
		return new RectF(left, top, left + width, top + height);
	}
	
	@Override
	public String toString(){
		// Each field is truncated toward zero, so 2.9 prints as 2.
		return ((int)left)+","+((int)top)+","+((int)width)+","+((int)height);
	}
}
