/*
 * Builds a list section header: a grey horizontal LinearLayout sized from a dp height, with one
 * large white shadowed TextView whose layout collapses to nothing when there is no text to show.
 */
package my.android.list;

import android.content.Context;
import android.view.Gravity;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class HeaderView extends LinearLayout {

	public HeaderView(Context context, int height) {
		super(context);
		float ratio=this.getResources().getDisplayMetrics().density;
		setLayoutParams(new AbsListView.LayoutParams(
				LayoutParams.FILL_PARENT, (int) (height*ratio)));
		LayoutParams params=new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		params.gravity=Gravity.CENTER;
		
		textView=new TextView(context);
		textView.setLayoutParams(params);
		textView.setTextSize(23f);
		textView.setShadowLayer(2, 2, 2, 0xff000000);
		// This margin still takes effect because the same params object is handed to addView on
		// the next lines.
		params.leftMargin=5;
		textView.setTextColor(0xffffffff);
		addView(textView, params);
		setBackgroundColor(0xff5e5e5e);
	}
	
	public TextView getTextUI(){
		return textView;
	}
	
	public void setText(String text){
		LayoutParams params;
		// Null or empty text shrinks the label to zero size, so an untitled header shows only its
		// grey background; any other text restores a full-width centered label.
		if (text==null||"".equals(text)){
			params=new LayoutParams(0, 0);
			params.gravity=Gravity.CENTER;
			updateViewLayout(textView, params);
		}else{
			params=new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			params.gravity=Gravity.CENTER;
			updateViewLayout(textView, params);
		}
		textView.setText(text);
	}
	
	private TextView textView;
}
