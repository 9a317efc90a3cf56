/*
 * Shows the most recent play logs as a full-screen list grouped into one section per date.
 * onCreate pulls up to 50 log records from GameHistory, groups them by formatted date into a map,
 * and records the section order in a separate date list. HistoryListAdapter reads those two
 * structures to size sections, draw a report row per game, and open the detail screen for a tapped
 * game. Both structures must be filled before the adapter is created, since its constructor sizes
 * itself from the date list.
 */
package my.android.app.mybuildwordlite;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.TreeMap;

import my.android.app.mybuildwordlite.store.GameHistory;
import my.android.ui.view.TextLabel;
import my.android.list.Position;
import my.android.list.ReportView;
import my.android.list.SectionListView;
import my.android.list.TitleBarView;
import my.android.util.DisplayUtil;
import my.android.util.GameConfig;

public class MyWordHistoryActivity extends Activity {
	/**
	 * Maps a formatted date to its log records; each record is a list of strings in the column
	 * order noted in getBodyView.
	 */
	private TreeMap<String, ArrayList<ArrayList<String>>> recordsByDate;
	/**
	 * Section order: index i of this list is the date shown as section i.
	 */
	private ArrayList<String> dateKeys;
	private SectionListView historyList;

	/**
	 * Shared history store; when it is null onCreate closes the activity before reading any logs.
	 */
	private GameHistory history = GameHistory.getInstance();

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without the history store there is nothing to list, so the activity ends immediately.
		if (history == null) {
			finish();
			return;
		}

		this.getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		// Group by date
		ArrayList<ArrayList<String>> rawSet = history.getRecentLogs(50);
		// The map is used only for lookups; section order comes from dateKeys, which follows the
		// order of the logs as returned.
		recordsByDate = new TreeMap<String, ArrayList<ArrayList<String>>>();
		dateKeys = new ArrayList<String> ();
		ArrayList<ArrayList<String>> curSet;
		String lastDate = null;
		String curDate;
		for (ArrayList<String> rawRecord : rawSet) {
			// Column 1 holds the raw date; records whose formatted dates are equal land in the
			// same group.
			curDate = GameConfig.formatDate(rawRecord.get(1));
			curSet = recordsByDate.get(curDate);
			// The first record seen for a date creates that date's list; later ones append to it.
			if (curSet == null) { // new date
				// Create a list to keep a subset of a date;
				curSet = new ArrayList<ArrayList<String>>();
				recordsByDate.put(curDate, curSet);
			} 
			// Add to same date
			curSet.add(rawRecord);

			// keep date list - skip consecutive repeats
			if ( lastDate == null )
				dateKeys.add(curDate);
			else if ( !lastDate.equals(curDate) )
				dateKeys.add(curDate);

			// A date is appended to dateKeys whenever it differs from the previous record's date,
			// so logs dated A, A, B give sections [A, B] with two rows under A.
			lastDate = curDate;
		}

		// Create the layout
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT,
				AbsListView.LayoutParams.FILL_PARENT));

		// Title bar
		TitleBarView titleBar = new TitleBarView(this);
		titleBar.setLeftButtonVisible(true);
		titleBar.setLeftButtonEnabled(true);
		// The left button only finishes this screen, going back to whatever started it.
		titleBar.setLeftButtonText("Report");
		titleBar.setLeftButtonOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Quit
				finish();
			}
		});
		titleBar.setTitle("Play History");
		titleBar.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		layout.addView(titleBar);

		// List
		historyList = new HistoryListAdapter(this);
		// The list fills the rest of the vertical layout below the title bar.
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		historyList.setLayoutParams(param);
		layout.addView(historyList);
		historyList.setBackgroundColor(Color.BLACK);

		setContentView(layout);
	}

	// --------------------------------------------
	// History list
	public class HistoryListAdapter extends SectionListView {
		/**
		 * Reads dateKeys, so it must be built after the grouping loop in onCreate; each date
		 * section gets body type 0.
		 */
		public HistoryListAdapter(Context context) {
			super(context);

			// Every date section uses body view type 0
			int[] bodyTypes = new int[dateKeys.size()]; 
			for (int i = 0; i < bodyTypes.length; i ++)
				bodyTypes[i] = 0;

			this.setup(context, 1, bodyTypes);
		}

		@Override
		public int getSectionCount() {
			// One section per entry in dateKeys; with no logs there are no sections.
			return dateKeys.size();
		}

		@Override
		public int getRowCount(int section) {
			// The row count is the size of that date's group, looked up through the section's date
			// key.
			return recordsByDate.get(dateKeys.get(section)).size();
		}

		@Override
		public View getBodyView(View convertView, ViewGroup parent,
				Position position) {
			// A report row is built only when no recycled view is supplied; its text and colours
			// are reset on every call below.
			ReportView itemView = (ReportView) convertView;
			if (itemView == null) {
				Resources res = getResources();
				float sd = res.getDisplayMetrics().density;
				// The arrow is placed by hand: with density 2 and a 720-pixel-wide display it is
				// 60 by 60 pixels centred at (680, 90).
				itemView = new ReportView(MyWordHistoryActivity.this, 300);
				itemView.getTextUI().setTextSize(20*sd);
				
				// Arrow to responder view
				TextLabel arrowView = new TextLabel(this.getContext());
				Display d = DisplayUtil.getDisplay(MyWordHistoryActivity.this);
				arrowView.setBounds(0, 0, 30*sd, 30*sd);
				arrowView.moveCenterTo(d.getWidth()-20*sd, 45*sd);
				arrowView.setText(">  ");
				arrowView.setTextSize(22*sd);
				arrowView.setTextColor(Color.WHITE);
				itemView.setArrow(arrowView);
			}

			// Logs => { _id, date, time, type, %, asked, is_completed }
			int section = position.getSection();
			int offset = position.getOffset();

			ArrayList<ArrayList<String>> recordsSubset = recordsByDate.get(dateKeys.get(section));
			ArrayList<String> record = recordsSubset.get(offset);
			// Column 3 is the game type; the stored spelling "Challange" is shown as "Challenge".
			String gameTitle = record.get(3);
			if ( gameTitle.equals("Challange") )
				gameTitle = "Challenge";
			itemView.getTextUI().setText(gameTitle);
			String gameDetail = record.get(2);

			// Columns 4 to 6 must hold integers; parseInt throws if any of them does not.
			int correctPercent = Integer.parseInt(record.get(4));
			int itemsAsked = Integer.parseInt(record.get(5));
			int isCompleted = Integer.parseInt(record.get(6));

			itemView.getDetail().setText(gameDetail);
			TextLabel line1 = itemView.getReport1();
			TextLabel line2 = itemView.getReport2();
			TextLabel line3 = itemView.getReport3();

			if (correctPercent >= 80) {
				line1.setTextColor(Color.YELLOW);
			} else
				line1.setTextColor(Color.LTGRAY);
			line2.setTextColor(line1.getTextColor());
			line2.setText("Percent Correct : " + correctPercent + "%");

			if (itemsAsked == 1)
				line1.setText("Asked : " + itemsAsked + " item");
			else
				line1.setText("Asked : " + itemsAsked + " items");

			if (isCompleted == 1)
				line3.setText("Game Completed!");
			else
				line3.setText("");

			return itemView;
		}

		@Override
		public void onBodyClick(View view, Position position) {
			// Finds the tapped record the same way getBodyView does, via the section's date and
			// the row offset.
			int section = position.getSection();
			int offset = position.getOffset();

			ArrayList<ArrayList<String>> recordsSubset = recordsByDate.get(dateKeys.get(section));
			ArrayList<String> record = recordsSubset.get(offset);
			String gameTitle = record.get(3);
			if (gameTitle.equals("Challange"))
				gameTitle = "Challenge";

			// The title reads as type, then date and time from columns 1 and 2 in parentheses.
			String strTitle = gameTitle + " (" + record.get(1) + ", " +
				record.get(2) + ")";
			// Column 0 is the log id; it is parsed as a long and passed on as KEY so the detail
			// screen can load that game's entries.
			long logId = Long.parseLong(record.get(0));

			// Launch child
			Intent nextScreen = new Intent(MyWordHistoryActivity.this,
					MyWordHistoryDetailActivity.class);
			nextScreen.putExtra("TITLE", strTitle);
			nextScreen.putExtra("KEY", logId);
			startActivity(nextScreen);
		}

		@Override
		public boolean isBodySelectable(Position position) {
			// Every history row can be tapped to open its details.
			return true;
		}

		@Override
		public String getHeaderText(int section) {
			// Headers are the formatted dates with a leading space for padding.
			return " " + dateKeys.get(section);
		}
	} // class HistoryListAdapter
}
