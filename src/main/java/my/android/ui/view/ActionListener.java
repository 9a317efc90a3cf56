/*
 * Callback that ButtonView invokes with an ActionEvent when a touch lifts while the button is
 * still pressed.
 */
package my.android.ui.view;

public interface ActionListener {
	void onAction(ActionEvent event);
}
