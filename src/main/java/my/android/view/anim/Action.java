/*
 * One property change, applied to a target at a progress fraction.
 */
package my.android.view.anim;

import my.android.ui.view.Transformable;

public interface Action {

	public int getPriority();
	
	public void apply(Transformable tar, float percentage);

}
