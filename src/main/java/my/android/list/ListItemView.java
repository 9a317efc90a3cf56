/*
 * Builds a configurable list row as a horizontal LinearLayout whose children run left to right: an
 * image, a container for an optional front view, the center text (alone, or stacked over a smaller
 * grey detail line when detail is true), an extra layout in two-column mode, and finally any
 * accessory view. Sizes are given in dp and scaled by screen density. The setters forward text,
 * colors, sizes and bitmaps to those children and swap the front and accessory views in their
 * slots.
 */
package my.android.list;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ListItemView extends LinearLayout {

	/**
	 * Uses an 80 dp row height and a single center column.
	 */
	public ListItemView(Context context, boolean detail) {
		this(context, detail, 80, false);
	}

	public ListItemView(Context context, boolean detail, int height) {
		this(context, detail, height, false);
	}
	
	public ListItemView(Context context, boolean detail, int height,
			boolean twoColumn) {
		super(context);
		// Every dp size below is multiplied by this density; the default 80 at density 2 gives a
		// 160-pixel row.
		float ratio=this.getResources().getDisplayMetrics().density;
		this.setLayoutParams(new AbsListView.LayoutParams(
				LayoutParams.FILL_PARENT, (int) (height*ratio)));

		image = new ImageView(context);
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER;
		params.leftMargin = (int) (25 * ratio);
		image.setLayoutParams(params);
		addView(image);

		frontContainer = new LinearLayout(context);
		params = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER;
		frontContainer.setLayoutParams(params);
		addView(frontContainer);

		// In two-column mode the center only wraps its content and gets no weight, because the
		// extra layout created at the end takes the 0.8 weight and fills the remaining width
		// instead.
		params = new LayoutParams(
				twoColumn ? LayoutParams.WRAP_CONTENT : LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER;
		if (!twoColumn) {
			params.weight = 0.8f;
		}
		params.leftMargin = (int) (5 * ratio);
		
		// Only this branch creates detailText, so without detail getDetailUI returns null; the
		// detail line sits 5 dp below the main text and is indented 10 dp.
		if (detail) {
			detailText = new TextView(context);
			text = new TextView(context);
			text.setGravity(Gravity.CENTER_VERTICAL);
			LinearLayout titleDetail = new LinearLayout(context);
			titleDetail.setOrientation(LinearLayout.VERTICAL);
			detailText.setTextColor(0xffcccccc);
			detailText.setTextSize(14f);
			titleDetail.addView(text, new LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
			LayoutParams detailParams = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			detailParams.topMargin=(int)(5*ratio);detailParams.leftMargin=(int)(10*ratio);
			titleDetail.addView(detailText, detailParams);
			detailText.setText("");
			titleDetail.setLayoutParams(params);
			addView(titleDetail);
			// centerView records whichever view fills the center slot, the stacked layout here or
			// the bare text below, so setCenterFillAble can resize it.
			centerView=titleDetail;
		} else {
			text = new TextView(context);
			text.setGravity(Gravity.CENTER_VERTICAL);
			text.setLayoutParams(params);
			addView(text);
			centerView=text;
		}
		// Applied after either branch, so both layouts share the 20 sp white main text.
		text.setTextSize(20f);
		text.setTextColor(0xffffffff);
		
		if (twoColumn) {
			anotherLayout=new LinearLayout(context);
			params=new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			params.gravity=Gravity.CENTER;
			params.weight=0.8f;params.leftMargin=5;
			anotherLayout.setLayoutParams(params);
			addView(anotherLayout);
		}
	}

	public ListItemView(Context context, boolean detail, boolean twoColumn) {
		this(context, detail, 80, twoColumn);
	}
	
	public View getAccessoryView() {
		return accessoryView;
	}

	public LinearLayout getAnotherLayout() {
		return anotherLayout;
	}

	public TextView getDetailUI() {
		return detailText;
	}

	public View getFrontView() {
		return frontView;
	}

	public TextView getTextUI() {
		return text;
	}

	/**
	 * Any earlier accessory is removed first, so at most one is attached, and since addView
	 * appends it always ends up as the last child, after the two-column layout.
	 */
	public void setAccessoryView(View accessoryView) {
		LayoutParams params = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.rightMargin = 10;
		params.leftMargin = 10;
		params.gravity = Gravity.CENTER;
		accessoryView.setLayoutParams(params);
		if (this.accessoryView!=null) this.removeView(this.accessoryView);
		this.addView(accessoryView);
		this.accessoryView = accessoryView;
	}
	
	/**
	 * Edits the center view's existing layout params in place: fill with weight 0.8 to stretch
	 * across free space, or wrap with weight 0 to take only its content width; no relayout is
	 * requested here.
	 */
	public void setCenterFillAble(boolean fillAble){
		LayoutParams params=(LayoutParams)centerView.getLayoutParams();
		if (fillAble){
			params.width=LayoutParams.FILL_PARENT;
			params.weight=0.8f;
		}else{
			params.width=LayoutParams.WRAP_CONTENT;
			params.weight=0.0f;
		}
	}

	public void setDetailText(String detailTextStr) {
		detailText.setText(detailTextStr);
	}

	public void setDetailTextColor(int color) {
		detailText.setTextColor(color);
	}

	/**
	 * The new front view replaces whatever frontContainer held, so it keeps its slot between the
	 * image and the center text.
	 */
	public void setFrontView(View frontView) {
		LayoutParams params = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.rightMargin = 5;
		params.gravity = Gravity.CENTER;
		frontView.setLayoutParams(params);

		frontContainer.removeAllViews();
		frontContainer.addView(frontView);
		this.frontView = frontView;
	}

	public void setImage(Bitmap bitmap) {
		image.setImageBitmap(bitmap);
	}

	public void setText(String textStr) {
		text.setText(textStr);
	}

	public void setTextColor(int color) {
		text.setTextColor(color);
	}
	
	public void setTextSize(float fontSize){
		text.setTextSize(fontSize);
	}

	private View accessoryView;

	private LinearLayout anotherLayout;

	private TextView detailText;

	private View frontView;
	private LinearLayout frontContainer;

	private ImageView image;

	private TextView text;
	
	private View centerView;
}
