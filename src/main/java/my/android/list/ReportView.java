/*
 * Lays out a report row on a BorderedLayout by placing five TextLabel children at fixed bounds
 * scaled by screen density: a large title and a detail line on the left, and three left-aligned
 * report lines in a column starting at reportMargin. Callers reach the labels through the getters
 * to set their text, and may add an arrow label. The row's own height is given in dp.
 */
package my.android.list;

import android.content.Context;
import android.graphics.Paint;
import android.widget.AbsListView;
import my.android.ui.view.BorderedLayout;
import my.android.ui.view.TextLabel;

public class ReportView extends BorderedLayout {

	public ReportView(Context context) {
		// Uses a 90 dp height, a report column at 260 and no top margin.
		this(context, 90, 260, 0);
	}
	
	public ReportView(Context context, int reportMargin) {
		this(context, 90, reportMargin, 0);
	}

	public ReportView(Context context, int height, int reportMargin, int margin) {
		super(context);
		float ratio=this.getResources().getDisplayMetrics().density;
		this.setLayoutParams(new AbsListView.LayoutParams(
				AbsListView.LayoutParams.FILL_PARENT, (int) (height*ratio)));

		title=new TextLabel(context);
		detail=new TextLabel(context);
		title.setTextColor(0xffffffff);
		detail.setTextColor(0xffcccccc);
		title.setAlignment(Paint.Align.LEFT);
		
		report1 = new TextLabel(context);
		report2 = new TextLabel(context);
		report3 = new TextLabel(context);
		report1.setVAlignment(TextLabel.VerticalAlignment.MIDDLE);
		report2.setVAlignment(TextLabel.VerticalAlignment.MIDDLE);
		report3.setVAlignment(TextLabel.VerticalAlignment.MIDDLE);
		report1.setAlignment(Paint.Align.LEFT);
		report2.setAlignment(Paint.Align.LEFT);
		report3.setAlignment(Paint.Align.LEFT);
		detail.setAlignment(Paint.Align.LEFT);
		report1.setTextColor(0xffffffff);
		report2.setTextColor(0xffffffff);
		report3.setTextColor(0xffffffff);

		// The report lines start at vertical offsets margin, margin + 20 and margin + 45; with
		// margin 0 at density 2 they land at 0, 40 and 90 pixels.
		report1.setBounds((reportMargin) * ratio, margin * ratio,
				300 * ratio, 20 * ratio);
		report2.setBounds((reportMargin) * ratio, (margin + 20) * ratio,
				300 * ratio, 20 * ratio);
		report3.setBounds((reportMargin) * ratio, (margin + 40 + 5) * ratio,
				300 * ratio, 20 * ratio);
		// The left column's third bound is reportMargin - 20, so the default reportMargin of 260
		// gives 240 before scaling.
		title.setBounds(20 * ratio, 5 * ratio, (reportMargin - 20)
				* ratio, 50 * ratio);
		detail.setBounds(20 * ratio, 60 * ratio, (reportMargin - 20)
				* ratio, 20 * ratio);

		addChild(title);
		addChild(detail);
		addChild(report1);
		addChild(report2);
		addChild(report3);
		
		// Text sizes are multiplied by density as well, so a title size of 30 at density 1.5 is
		// passed as 45.
		title.setTextSize(30 * ratio);
		detail.setTextSize(15 * ratio);
		report1.setTextSize(16 * ratio);
		report2.setTextSize(16 * ratio);
		report3.setTextSize(16 * ratio);
	}
	
	public TextLabel getDetail(){
		return detail;
	}
	
	public TextLabel getReport1(){
		return report1;
	}
	
	public TextLabel getReport2(){
		return report2;
	}
	
	public TextLabel getReport3(){
		return report3;
	}
	
	/**
	 * Adds an arrow label, placed by its own bounds, to the row.
	 */
	public void setArrow(TextLabel arrow){
		addChild(arrow);
	}
	
	public TextLabel getTextUI(){
		return title;
	}
	
	private TextLabel title, detail, report1, report2, report3;

}
