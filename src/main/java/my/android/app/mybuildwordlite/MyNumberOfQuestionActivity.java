/*
 * Each row shows a count from 8 to 20 in steps of 2. The row equal to the stored count is drawn
 * large and yellow with a check mark. A tap writes that row's value into the shared DiffConfig,
 * saves it and closes the activity. The title bar's Setup button closes without writing anything,
 * and the TITLE extra supplies both titles.
 */
package my.android.app.mybuildwordlite;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import my.android.app.mybuildwordlite.store.DiffConfig;
import my.android.list.ListItemView;
import my.android.list.Position;
import my.android.list.SectionListView;
import my.android.list.TitleBarView;

/**
 * Picks the practice question count (NUM_TYPE 0) or the challenge one (any other NUM_TYPE) from a
 * fixed list, then saves the choice and closes.
 */
public class MyNumberOfQuestionActivity extends Activity {
	private DiffConfig settings = DiffConfig.getInstance();

	private int numType;
	private int minValue;
	private int maxValue;
	private int step;


	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		// A missing DiffConfig instance closes the activity before any view is built.
		if (settings == null) {
			finish();
			return;
		}
		Window window = getWindow();
		window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
			    
		Intent intent = getIntent();
		this.setTitle(intent.getStringExtra("TITLE"));
		
		// Without the extra this defaults to 0, which selects the practice count.
		numType = intent.getIntExtra("NUM_TYPE", 0);
		
		// These fixed bounds give (20 - 8) / 2 + 1 = 7 rows: 8, 10, ..., 20. A stored count that
		// is outside the range or odd matches no row, so no row is checked.
		minValue = 8;
		maxValue = 20;
		step = 2;
		
    LinearLayout ll = new LinearLayout(this);
    
    ll.setOrientation(LinearLayout.VERTICAL);
    ll.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT,
    		AbsListView.LayoutParams.FILL_PARENT));
    
    TitleBarView titlebar = new TitleBarView(this);
    titlebar.setLeftButtonVisible(true);
    titlebar.setLeftButtonEnabled(true);
    titlebar.setLeftButtonText("Setup");
    titlebar.setLeftButtonOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
    
    titlebar.setTitle(intent.getStringExtra("TITLE"));
    titlebar.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
    		LinearLayout.LayoutParams.WRAP_CONTENT));
    ll.addView(titlebar);

    NumberAdapter na = new NumberAdapter(this);
    
    na.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
    		LinearLayout.LayoutParams.FILL_PARENT));
    
    ll.addView(na);
    
    setContentView(ll);
	}

	private class NumberAdapter extends SectionListView {

		public NumberAdapter(Context context) {
			super(context);
			setup(context, 1, new int[] { 0 });
		}

		@Override
		public View getBodyView(View reuse, ViewGroup parent, Position position) {

			ListItemView item = null;
			// Only newly created items get the yellow accessory TextView; a reused ListItemView
			// keeps the one it was given at creation, and the code below reads it back.
			if (reuse != null && reuse instanceof ListItemView) {
				item = (ListItemView) reuse;
			} else {
				item = new ListItemView(MyNumberOfQuestionActivity.this, false, 60);
				item.getTextUI().setTextSize(20);
				
				TextView tv = new TextView(MyNumberOfQuestionActivity.this);
				item.setAccessoryView(tv);
				tv.setTextColor(Color.YELLOW);
				tv.setTextSize(40);
			}
			
			
			// Row offset maps to a count linearly; for example, offset 3 gives 3 * 2 + 8 = 14.
			int value = position.getOffset() * step + minValue;
			item.setText(Integer.toString(value));
			
			TextView tv = (TextView)item.getAccessoryView();
			
			// The stored count is read on every bind. Both branches reset text colour, size and
			// check so a recycled row never keeps an earlier highlight.
			int set = (numType == 0 ? settings.getQuestionCount() : settings.getChallengeQuestionCount()); 
			if (set == value) {
				item.getTextUI().setTextColor(Color.YELLOW);
				item.getTextUI().setTextSize(30);
				tv.setText("\u2713   ");
			} else {
				item.getTextUI().setTextColor(Color.WHITE);
				item.getTextUI().setTextSize(20);
				tv.setText("");
			}
			// The tag carries the count to onBodyClick, which reads it instead of recomputing it
			// from the position.
			item.setTag(value);
			return item;
		}

		@Override
		public void onBodyClick(View view, Position position) {
			int value = (Integer)view.getTag();
			if (numType == 0) {
				settings.setQuestionCount(value);
			} else {
				settings.setChallengeQuestionCount(value);
			}
			// The value is saved before the activity closes; invalidateViews redraws the check on
			// the newly chosen row.
			settings.save();
			invalidateViews();
			finish();
		}

		@Override
		public boolean isBodySelectable(Position position) {
			return true;
		}

		@Override
		public int getRowCount(int section) {
			// Integer division drops a partial last step, so a range not divisible by step would
			// end below maxValue.
			return ((maxValue - minValue) / step) + 1;
		}

		@Override
		public int getSectionCount() {
			return 1;
		}

	}
}
