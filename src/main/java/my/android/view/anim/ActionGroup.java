/*
 * Bundles one target's actions and applies them together at the same progress, in ascending
 * priority order.
 */
package my.android.view.anim;

import java.util.TreeSet;

import my.android.ui.view.Transformable;

public class ActionGroup implements Action {

	public ActionGroup() {

	}

	/**
	 * Ordered by each action's compareTo, so an action whose priority equals one already held is
	 * not added.
	 */
	private TreeSet<Action> actions = new TreeSet<Action>();

	@Override
	public int getPriority() {

		return 3;
	}

	public void add(Action a) {
		this.actions.add(a);
	}

	@Override
	public void apply(Transformable tar, float percentage) {
		for (Action a : this.actions) {
			a.apply(tar, percentage);
		}

	}

}
