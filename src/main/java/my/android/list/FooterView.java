/*
 * Builds a list footer row: a horizontal LinearLayout whose height is given in dp and converted to
 * pixels, holding one centered, white, shadowed TextView that setText fills.
 */
package my.android.list;

import android.content.Context;
import android.view.Gravity;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class FooterView extends LinearLayout {

	public FooterView(Context context, int height) {
		super(context);
		// Height is in density-independent units, so 40 at density 1.5 becomes 60 pixels after the
		// int cast truncates.
		float ratio=this.getResources().getDisplayMetrics().density;
		this.setLayoutParams(new AbsListView.LayoutParams(
				LayoutParams.FILL_PARENT, (int) (height*ratio)));
		LayoutParams params=new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		params.gravity=Gravity.TOP;
		params.weight=0.8f; params.leftMargin=10;
		textView=new TextView(context);
		textView.setLayoutParams(params);
		textView.setTextSize(16f);
		textView.setShadowLayer(1, 1, 1, 0xffcccccc);
		textView.setGravity(Gravity.CENTER);
		textView.setTextColor(0xffffffff);
		addView(textView);
	}
	
	public void setText(String text){
		textView.setText(text);
	}
	
	private TextView textView;
}
