/*
 * Turns AnimatedImageView into a button. A touch listener installed in the constructor keeps the
 * pressed flag in step with the finger, and draw uses that flag to pick the highlight images. When
 * the finger lifts while still pressed, it fires the ActionListener with the stored actionValue.
 * onPress and onRelease are empty hooks, called as the pressed state changes. Touches are examined
 * only while the view is enabled.
 */
package my.android.ui.view;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import my.android.ui.geom.Frame;

public class ButtonView extends AnimatedImageView implements Transformable {

	private Object actionValue;
	/**
	 * When true, events the button does not handle are still reported as consumed.
	 */
	private boolean exclusiveTouch = false;
	private ActionListener actionListener;

	public ButtonView(Context context) {
		this(context, null);
	}

	public ButtonView(Context context, Frame frame) {
		super(context);
		if (frame != null)
			this.setFrame(frame);
		this.setOnTouchListener(new View.OnTouchListener() {

			// Set on DOWN so that the first MOVE inside the bounds calls onPress again even though
			// pressed did not change; it is cleared by that call.
			boolean dirty = false;

			@Override
			public boolean onTouch(View v, MotionEvent e) {
				// While disabled, consumed stays true, so the view swallows every event.
				boolean consumed = true;
				int at = e.getAction();
				if(ButtonView.this.isEnabled()){
					if (v == ButtonView.this) {
						// record button press
						if (at == MotionEvent.ACTION_DOWN) {
							dirty = true;
							ButtonView.this.pressed = true;
							ButtonView.this.onPress();
							ButtonView.this.invalidate();
							
						} else if (at == MotionEvent.ACTION_OUTSIDE) {
							ButtonView.this.pressed = false;
							ButtonView.this.onRelease();
							ButtonView.this.invalidate();
							
						} else if (at == MotionEvent.ACTION_UP) {
							// The action fires only if the last MOVE left the finger inside the
							// bounds; sliding out and then lifting fires nothing.
							if(pressed && actionListener != null)
								actionListener.onAction(new ActionEvent(ButtonView.this, actionValue));
							
							
							ButtonView.this.pressed = false;
							ButtonView.this.onRelease();
							ButtonView.this.invalidate();
							
						} else if (at == MotionEvent.ACTION_CANCEL) {
							ButtonView.this.pressed = false;
							ButtonView.this.onRelease();
							ButtonView.this.invalidate();
							
						} else if (at == MotionEvent.ACTION_MOVE) {
							// Positions are in view coordinates; anything from 0 to getWidth and
							// from 0 to getHeight, edges included, counts as inside.
							float x = e.getX();
							float y = e.getY();
							boolean oldPressed = ButtonView.this.pressed;
							// follow finger swipe
							if (x < 0)
								ButtonView.this.pressed = false;
							else if (x > ButtonView.this.getWidth())
								ButtonView.this.pressed = false;
							else if (y < 0)
								ButtonView.this.pressed = false;
							else if (y > ButtonView.this.getHeight())
								ButtonView.this.pressed = false;
							else
								ButtonView.this.pressed = true;
							// Hooks run and the view redraws only on an actual change, or on the
							// first move after DOWN.
							if (dirty || ButtonView.this.pressed != oldPressed) {
								if (pressed) {
									ButtonView.this.onPress();
									dirty = false;
								} else
									ButtonView.this.onRelease();
								ButtonView.this.invalidate();
							}							
							
						} else {
							// Any other action clears pressed without onRelease or a redraw, and
							// is reported unconsumed unless exclusiveTouch is set.
							ButtonView.this.pressed = false;
							if (!exclusiveTouch)
								consumed = false;
						}
					} else {
						if (!exclusiveTouch)
							consumed = false;
					}
				}
				return consumed;
			}
		});

	}
	
	public void onRelease() {
	}


	public void setAction(ActionListener actionListener, Object actionValue) {
		this.actionListener = actionListener;
		this.actionValue = actionValue;
	}

	public void onPress() {
	}
	
	public void setActionListener(ActionListener actionListener) {
		// Clears any value set by setAction, so later events carry null.
		this.actionValue = null;
		this.actionListener = actionListener;
	}
	
	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		// Drops a press in progress, so a later UP does not fire the action.
		pressed = false;
	}
	
	public void setExclusiveTouch(boolean exclusiveTouch) {
		this.exclusiveTouch = exclusiveTouch;
	}

}
