/*
 * Lists the words of one report taken from BuildGameView: every word when REPORT_NAME is "ALL",
 * otherwise the words of one page key such as WORD1. Each row shows the word and, once it has been
 * asked, its ask count and whole-number percent correct from GameHistory. These counts are overall
 * or for that key, and 80% or more is drawn yellow. Tapping a row stops all sounds and plays that
 * word through GameConfig. Pausing mutes and stops the shared SoundPlayer, and resuming restores
 * volume 1.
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

import java.util.ArrayList;

import my.android.app.mybuildwordlite.game.BuildGameView;
import my.android.app.mybuildwordlite.store.GameHistory;
import my.android.audio.SoundPlayer;
import my.android.list.ReportView;
import my.android.list.Position;
import my.android.list.SectionListView;
import my.android.list.TitleBarView;
import my.android.ui.view.TextLabel;
import my.android.util.GameConfig;

public class MyReportActivity extends Activity {
	private ArrayList<String> words;
	private String reportName;

	/**
	 * Fetched when the activity object is built; a null instance makes onCreate close right away.
	 */
	private GameHistory progress = GameHistory.getInstance();

	private SectionListView listView;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		if (progress == null) {
			finish();
			return;
		}

		Window window = getWindow();
		window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
	    Intent intent = getIntent();
	    
	    // REPORT_NAME must be present, since equals is called on it. The same string later chooses
	    // between overall and per-key counts.
	    reportName = intent.getStringExtra("REPORT_NAME");
	    if (reportName.equals("ALL")) {
	    	words = BuildGameView.getAllWords();
	    } else {
	    	words = BuildGameView.getPageWords(reportName);
	    }

		// Called before setContentView, as Android requires for window features.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		

		LinearLayout ll = new LinearLayout(this);
		ll.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT,
				AbsListView.LayoutParams.FILL_PARENT));
		ll.setOrientation(LinearLayout.VERTICAL);

		TitleBarView titleBar = new TitleBarView(this);
		
	    titleBar.setLeftButtonVisible(true);
	    titleBar.setLeftButtonEnabled(true);
	    titleBar.setLeftButtonOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
	    
	    titleBar.setLeftButtonText("Report");
	    titleBar.setTitle(intent.getStringExtra("TITLE"));
	    titleBar.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
	    		LinearLayout.LayoutParams.WRAP_CONTENT));
	    ll.addView(titleBar);
	    
	    
	    listView = new ReportAdapter(this);
	    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		listView.setLayoutParams(layoutParams);

		ll.addView(listView);
		listView.setBackgroundColor(Color.BLACK);

		setContentView(ll);
	}

	public class ReportAdapter extends SectionListView {

		public ReportAdapter(Context context) {
			super(context);
			setup(context, 1, new int[] { 0 });

		}

		@Override
		public int getHeaderHeight(int section) {

			return 0;
		}

		@Override
		public String getHeaderText(int section) {
			return "";
		}

		@Override
		public View getBodyView(View reuse, ViewGroup parent, Position position) {

			int offset = position.getOffset();

			// The cast relies on this list recycling only ReportView rows; a null reuse gets a
			// fresh one.
			ReportView convertView = (ReportView) reuse;
			if (reuse == null) {
				convertView = new ReportView(this.getContext());
			}
			TextLabel titleLabel = convertView.getTextUI();
			TextLabel askedLabel = convertView.getReport1();
			TextLabel percentLabel = convertView.getReport2();


				// With one section, the row offset indexes words directly.
				String word = words.get(offset);
				titleLabel.setText(words.get(offset));


				int correctCount;
				int allCount;


				if (reportName.equals("ALL")) {
					correctCount = progress.getWordCorrectCount(word);
					allCount = progress.getWordAskCount(word);
				} else {
					correctCount = progress.getWordCorrectCountByType(reportName, word);
					allCount = progress.getWordAskCountByType(reportName, word);
				}


				// The percent is truncated to a whole number. For example, 7 of 9 gives 700 / 9 =
				// 77 (gray) and 4 of 5 gives 80 (yellow). A zero ask count clears both labels
				// instead of dividing by zero.
				int correct = allCount == 0 ? 0 : correctCount * 100 / allCount;
				if (allCount == 0) {
					askedLabel.setText("");
					percentLabel.setText("");
				} else {
					askedLabel.setText("Asked : " + allCount + " times");
					percentLabel.setText("Percent Correct : " + correct + "%");

					// Both branches set a colour so a recycled row does not keep the previous
					// word's colour.
					if (correct >= 80) {// good enough
						askedLabel.setTextColor(Color.YELLOW);
						percentLabel.setTextColor(Color.YELLOW);
					} else {
						askedLabel.setTextColor(Color.LTGRAY);
						percentLabel.setTextColor(Color.LTGRAY);
					}
				}
			

			return convertView;
		}

		@Override
		public void onBodyClick(View view, Position position) {

			int index = position.getOffset();

			// Stopping first keeps the new word from overlapping sound still playing from an
			// earlier tap.
			SoundPlayer.getInstance().stopAll();
			GameConfig.playSound(words.get(index));
		}

		@Override
		public boolean isBodySelectable(Position position) {
			return true;
		}

		@Override
		public int getRowCount(int section) {
			// Follows the list loaded in onCreate, so there is one row per word of the chosen
			// report.
			return words.size();
		}

		@Override
		public int getSectionCount() {
			return 1;
		}
	}

	@Override
	public void onPause() {
		// Sounds are stopped as well as muted, so onResume only restores volume and nothing
		// stopped here restarts.
		SoundPlayer.getInstance().setVolume(0);
		SoundPlayer.getInstance().stopAll();
		super.onPause();
	}

	@Override
	public void onResume() {
		SoundPlayer.getInstance().setVolume(1);
		super.onResume();
	}
}
