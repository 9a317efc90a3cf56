/*
 * Builds a title bar as a white horizontal LinearLayout with a fixed 80-pixel height that is not
 * scaled by density. It holds a left button, a centered single-line title that takes the remaining
 * width, and a right button. Both buttons start invisible, and the setters show or hide them, set
 * their text, enabled state and click listeners, and change the title text and color.
 */
package my.android.list;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class TitleBarView extends LinearLayout {

	public TitleBarView(Context context) {
		super(context);
		this.setLayoutParams(new AbsListView.LayoutParams(
				LayoutParams.FILL_PARENT, 80));
		this.setBackgroundColor(0xffffffff);
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		params.gravity=Gravity.CENTER;
		params.leftMargin=5;params.topMargin=5;params.bottomMargin=5;
		
		leftButton=new Button(context);
		leftButton.setBackgroundColor(0xff444444);
		leftButton.setTextColor(0xffffffff);leftButton.setLayoutParams(params);
		// INVISIBLE, unlike GONE, keeps the button's space, so the title keeps its place whether
		// or not a button shows.
		leftButton.setVisibility(View.INVISIBLE);
		this.addView(leftButton);
		leftButton.setTextSize(18);
		
		params=new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		params.gravity= Gravity.CENTER;
		// As the only weighted child, the title stretches across the width left between the two
		// buttons.
		params.weight=0.8f;
		
		title=new TextView(context);
		title.setSingleLine(true);
		// Long titles stay on one line and are cut with an ellipsis at the end.
		title.setEllipsize(TextUtils.TruncateAt.END);
		title.setText("");
		title.setTextColor(0xff000000);
		title.setTextSize(22);
		title.setGravity(Gravity.CENTER);
		title.setLayoutParams(params);
		addView(title);
		
		params=new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.gravity=Gravity.CENTER;
		params.rightMargin=5;params.topMargin=5;params.bottomMargin=5;
		
		rightButton=new Button(context);
		rightButton.setBackgroundColor(0xff444444);
		rightButton.setTextColor(0xffffffff);rightButton.setLayoutParams(params);
		rightButton.setVisibility(View.INVISIBLE);
		this.addView(rightButton);
		rightButton.setTextSize(18);
	}
	
	public void setLeftButtonEnabled(boolean enabled){
		leftButton.setEnabled(enabled);
	}
	
	public void setLeftButtonOnClickListener(OnClickListener listener){
		leftButton.setOnClickListener(listener);
	}

	public void setLeftButtonText(String text){
		leftButton.setText(text);
	}
	
	/**
	 * Hiding uses INVISIBLE rather than GONE, so the button's width stays reserved and the title
	 * does not shift.
	 */
	public void setLeftButtonVisible(boolean b){
		leftButton.setVisibility(b?View.VISIBLE:View.INVISIBLE);
	}
	public void setRightButtonEnabled(boolean enabled){
		rightButton.setEnabled(enabled);
	}
	
	public void setRightButtonOnClickListener(OnClickListener listener){
		rightButton.setOnClickListener(listener);
	}

	public void setRightButtonText(String text){
		rightButton.setText(text);
	}
	
	/**
	 * Mirrors the left button: hiding keeps the right button's space reserved.
	 */
	public void setRightButtonVisible(boolean b){
		rightButton.setVisibility(b?View.VISIBLE:View.INVISIBLE);
	}
	
	public void setTitle(String text){
		title.setText(text);
	}
	
	public void setTitleColor(int color){
		title.setTextColor(color);
	}

	private Button leftButton, rightButton;
	
	private TextView title;
}
