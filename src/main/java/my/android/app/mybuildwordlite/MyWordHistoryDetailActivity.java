/*
 * Lists the words of one logged game, each showing the expected word, what was selected, and a
 * check mark when it was right. onCreate reads a title and a log key from the starting intent,
 * loads that game's entries from GameHistory, and builds a title bar above a one-section list.
 * Tapping a row plays the sound for its word. The pause and resume handlers mute and stop sounds
 * while the screen is hidden and restore full volume when it returns.
 */
package my.android.app.mybuildwordlite;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import my.android.app.mybuildwordlite.store.GameHistory;
import my.android.audio.SoundPlayer;
import my.android.list.ListItemView;
import my.android.list.Position;
import my.android.list.SectionListView;
import my.android.list.TitleBarView;
import my.android.util.GameConfig;

public class MyWordHistoryDetailActivity extends Activity {
	/**
	 * Entries of the chosen game, each a list of (word, selected, is_correct) strings; loaded once
	 * in onCreate and read by the adapter.
	 */
	private ArrayList<ArrayList<String>> records;
	private SectionListView detailList;

	private GameHistory history = GameHistory.getInstance();

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (history == null) {
			finish();
			return;
		}

		this.getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		// Use intent data
		Intent intent = this.getIntent();
		String titleBarText = intent.getStringExtra("TITLE");
		// A missing KEY extra falls back to 0, which is still passed to getLogDetails.
		long keyID = intent.getLongExtra("KEY", 0);
		// Must run before the adapter is created, since getRowCount reads records.size().
		records = history.getLogDetails(keyID);

		// Create the layout
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT,
				AbsListView.LayoutParams.FILL_PARENT));

		// Title bar
		TitleBarView titleBar = new TitleBarView(this);
		titleBar.setLeftButtonVisible(true);
		titleBar.setLeftButtonEnabled(true);
		titleBar.setLeftButtonText("Play History");
		titleBar.setLeftButtonOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The left button, labelled for the history list, just finishes this screen to
				// return to it.
				finish();
			}
		});
		titleBar.setTitle(titleBarText);
		titleBar.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		layout.addView(titleBar);

		// List
		detailList = new HistoryDetailListAdapter(this);
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		detailList.setLayoutParams(param);
		layout.addView(detailList);
		detailList.setBackgroundColor(Color.BLACK);

		setContentView(layout);
	}

	@Override
	public void onPause() {
		// Muting and stopping all sounds on pause keeps a word from playing after the screen is
		// hidden.
		SoundPlayer.getInstance().setVolume(0.0f);

		// stop any sound
		SoundPlayer.getInstance().stopAll();

		super.onPause();
	}

	@Override
	public void onResume() {
		// Volume goes back to full whenever the screen returns, undoing the mute from onPause.
		SoundPlayer.getInstance().setVolume(1.0f);

		super.onResume();
	}

	// --------------------------------------------
	// History detail list
	public class HistoryDetailListAdapter extends SectionListView {
		public HistoryDetailListAdapter(Context context) {
			super(context);

			// Body view type of the one section
			int[] bodyTypes = new int[1];
			// The list has a single section whose rows all use body type 0.
			bodyTypes[0] = 0;

			this.setup(context, 1, bodyTypes);
		}

		@Override
		public int getSectionCount() {
			return 1;
		}

		@Override
		public int getRowCount(int section) {
			// One row per recorded entry; an empty result gives an empty list.
			return records.size();
		}

		@Override
		public View getBodyView(View convertView, ViewGroup parent,
				Position position) {
			int offset = position.getOffset();
			ListItemView itemView = (ListItemView) convertView;
			// Fonts and the check-mark accessory are set up only when a new row is built; recycled
			// rows keep them.
			if (itemView == null) {
				itemView = new ListItemView(MyWordHistoryDetailActivity.this,
						true);
				itemView.getTextUI().setTextSize(28);
				itemView.getDetailUI().setTextSize(18);

				TextView checkView = new TextView(
						MyWordHistoryDetailActivity.this);
				// Shows a check mark followed by padding spaces; it is shown or hidden per row
				// below rather than recreated.
				checkView.setText("\u2713  ");
				checkView.setTextSize(25);
				itemView.setAccessoryView(checkView);
			}

			// (word, selected, is_correct)
			ArrayList<String> record = records.get(offset);
			// Column 0 is the expected word, shown as the row title and later used to pick the
			// sound to play.
			String expWord = record.get(0);
			itemView.setText(expWord);
			itemView.setDetailText("    Selected : " + record.get(1));
			// Both branches set visibility because a recycled row may carry the previous row's
			// state; INVISIBLE keeps the space, so rows stay aligned.
			if (Integer.parseInt(record.get(2)) == 1)
				itemView.getAccessoryView().setVisibility(View.VISIBLE);
			else
				itemView.getAccessoryView().setVisibility(View.INVISIBLE);
			return itemView;
		}

		@Override
		public void onBodyClick(View view, Position position) {
			ListItemView row = (ListItemView) view;

			// Play sound
			SoundPlayer.getInstance().stopAll();
			// Sounds are stopped first so clips don't overlap; the word comes from the row's title
			// text, which getBodyView set from column 0.
			GameConfig.playSound(row.getTextUI().getText().toString());

		}

		@Override
		public boolean isBodySelectable(Position position) {
			// Every row can be tapped to hear its word.
			return true;
		}
	} // class HistoryDetailListAdapter
}
