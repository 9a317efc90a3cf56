/*
 * The contract that lets a view be positioned, faded, rotated and scaled by animation actions, and
 * placed by a parent layout through asView and setParent.
 */
package my.android.ui.view;

import android.view.View;
import android.widget.RelativeLayout;

import my.android.ui.geom.Frame;

public interface Transformable {

	public void setBounds(float left, float top, float width, float height);

	public Frame getFrame();

	/**
	 * Default = 1 (No Zoom)
	 */
	public float getScale();

	public View asView();

	public void setALPHA(float ALPHA);

	public void setParent(RelativeLayout parent);

	public void setRotate(float rotate);

	public void setScale(float scale);
}
