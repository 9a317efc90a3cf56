/*
 * Pairs the object that raised an event with a value given when it is built; callers read the
 * source through getSource.
 */
package my.android.ui.view;

/**
 * A button tap, sent by ButtonView to its ActionListener.
 */
public class ActionEvent {

	private Object source;
	private Object value;

	public ActionEvent(Object source, Object value) {
		this.source = source;
		this.value = value;
	}

	public Object getSource() {
		return source;
	}
}
