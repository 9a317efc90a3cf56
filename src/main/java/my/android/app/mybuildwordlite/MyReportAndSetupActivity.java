/*
 * Shows a three-section report menu backed by GameHistory. The sections hold a Play History row
 * that opens MyWordHistoryActivity, an Overall row with total asks and percent correct, and one
 * row per vowel group with counts for its WORD key. Tapping a report row opens MyReportActivity
 * with REPORT_NAME set to ALL or that key and TITLE set to the row's label, so the detail page
 * reads the same counts. The Setup button starts MySetupActivity with request code 1, and
 * returning from it refreshes the list; Main Menu just closes.
 */
package my.android.app.mybuildwordlite;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import my.android.app.mybuildwordlite.store.GameHistory;
import my.android.list.ListItemView;
import my.android.list.Position;
import my.android.list.ReportView;
import my.android.list.SectionListView;
import my.android.list.TitleBarView;
import my.android.ui.view.TextLabel;
import my.android.util.DisplayUtil;

public class MyReportAndSetupActivity extends Activity {
	/**
	 * Section indices used by every MenuAdapter method: 0 is history, 1 is overall and 2 is the
	 * vowel groups, matching getSectionCount of 3.
	 */
	private static int overallType = 1;
	private static int wordType = 2;
	private static int historyType = 0;

	private GameHistory progress = GameHistory.getInstance();

	private SectionListView menuView;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Any return with request code 1, the Setup launch, triggers a refresh whatever the result
		// code, so the rows redraw with current counts.
		if (requestCode == 1) {
			menuView.refresh();
		}

	}

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		// A null GameHistory closes the activity before any view is made.
		if (progress == null) {
			finish();
			return;
		}

		Window window = getWindow();
		window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		LinearLayout ll = new LinearLayout(this);
		ll.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT,
				AbsListView.LayoutParams.FILL_PARENT));
		ll.setOrientation(LinearLayout.VERTICAL);

		TitleBarView titleBar = new TitleBarView(this);

		titleBar.setRightButtonVisible(true);
		titleBar.setLeftButtonVisible(true);
		titleBar.setRightButtonEnabled(true);
		titleBar.setLeftButtonEnabled(true);

		titleBar.setRightButtonText("Setup");
		titleBar.setRightButtonOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MyReportAndSetupActivity.this, MySetupActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivityForResult(intent, 1);
			}
		});
		titleBar.setLeftButtonOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		titleBar.setLeftButtonText("Main Menu");
		titleBar.setTitle("Report");
		titleBar.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		ll.addView(titleBar);

		menuView = new MenuAdapter(this);
		menuView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));

		ll.addView(menuView);
		menuView.setBackgroundColor(Color.BLACK);

		setContentView(ll);
	}

	public class MenuAdapter extends SectionListView {

		public MenuAdapter(Context context) {
			super(context);
			setup(context, 3, new int[] { 0, 1, 2 });
		}

		@Override
		public int getHeaderHeight(int section) {

			// Every section, including any other index, gets a header height of 50.
			int value = 50;
			if (section == overallType) {
				value = 50;
			} else if (section == historyType) {
				value = 50;
			} else if (section == wordType) {
				value = 50;
			}

			return value;
		}

		@Override
		public String getHeaderText(int section) {
			// History shows " Progress", the word groups show a single space, and overall shows an
			// empty header.
			String value = "";
			if (section == historyType) {
				value = " Progress";
			} else if (section == wordType) {
				value = " ";
			}

			return value;
		}

		@Override
		public View getBodyView(View reuse, ViewGroup parent, Position position) {

			int section = position.getSection();
			int offset = position.getOffset();

			// Screen density scales the TextLabel sizes and positions below; for example, 20 * d
			// is 40 at density 2. The ListItemView text sizes are passed unscaled.
			float d = getResources().getDisplayMetrics().density;

			View convertView = reuse;
			if (section == historyType) {
				// The casts assume a recycled view comes from a row of the same kind: ListItemView
				// here, ReportView below.
				ListItemView item = (ListItemView) convertView;

				if (convertView == null) {

					item = new ListItemView(getContext(), true);
					TextView tv = new TextView(getContext());
					tv.setText(">  ");
					tv.setTextSize(22);
					item.setAccessoryView(tv);

					item.getTextUI().setTextSize(23);

					item.getTextUI().setTextColor(Color.WHITE);

				}
				item.setText("Play History");

				convertView = item;
			} else {
				ReportView rv = (ReportView) convertView;
				if (convertView == null) {
					rv = new ReportView(getContext());
					rv.getTextUI().setTextSize(20 * d);
					Display display = DisplayUtil.getDisplay(MyReportAndSetupActivity.this);
					TextLabel arrow = new TextLabel(getContext());

					arrow.setTextSize(22 * d);

					arrow.setBounds(0, 0, 30 * d, 30 * d);

					// Centres the arrow 20 * d from the right edge and 45 * d down; for example,
					// (680, 90) on a 720-wide display at density 2.
					arrow.moveCenterTo(display.getWidth() - 20 * d, 45 * d);
					arrow.setText(">  ");
					arrow.setTextColor(Color.WHITE);

					rv.setArrow(arrow);
				}
				convertView = rv;

					TextLabel titleLabel = rv.getTextUI();
					TextLabel askedLabel = rv.getReport1();
					TextLabel percentLabel = rv.getReport2();

					int correctCount;
					int allCount;
					
					// Title size and text are set on every bind because a recycled ReportView may
					// have shown another row.
					if (section == overallType) {
						titleLabel.setTextSize(25 * d);
						titleLabel.setText("Overall");
						allCount = progress.getTotalAskCount();
						correctCount = progress.getTotalCorrectCount();
					} else if (section == wordType) {
						titleLabel.setTextSize(23 * d);
						if (offset == 0) {
							titleLabel.setText("Short Vowels");
						} else if (offset == 1) {
							titleLabel.setText("Long Vowels");
						} else if (offset == 2) {
							titleLabel.setText("Bossy R's");
						} else if (offset == 3) {
							titleLabel.setText("Other Vowel Teams");
						} else if (offset == 4) {
							titleLabel.setText("Irregular Vowels");
							
						}

						// Offset 0 gives WORD1 (Short Vowels) and offset 3 gives WORD4;
						// onBodyClick builds the same key.
						String key = "WORD" + (offset + 1);

						allCount = progress.getAskCountByType(key);

						correctCount = progress.getCorrectCountByType(key);

					} else {
						correctCount = 0;
						allCount = 0;
					}


					// The percent is a whole number: 17 of 20 gives 85 and turns yellow. Zero asks
					// clear both labels and avoid dividing by zero.
					int correct = allCount == 0 ? 0 : correctCount * 100 / allCount;
					if (allCount == 0) {
						askedLabel.setText("");
						percentLabel.setText("");
					} else {
						askedLabel.setText("Asked : " + allCount + " times");
						percentLabel.setText("Percent Correct : " + correct + "%");

						if (correct >= 80) {// good enough
							askedLabel.setTextColor(Color.YELLOW);
							percentLabel.setTextColor(Color.YELLOW);
						} else {
							askedLabel.setTextColor(Color.LTGRAY);
							percentLabel.setTextColor(Color.LTGRAY);
						}
					
				}
			}

			return convertView;
		}

		@Override
		public void onBodyClick(View view, Position position) {

			int section = position.getSection();
			int offset = position.getOffset();

			if (section == overallType || section == wordType) {
				Intent intent = new Intent(MyReportAndSetupActivity.this, MyReportActivity.class);

				String name;
				if (section == overallType) {
					name = "ALL";
				} else {
					name = "WORD" + (offset + 1);
				}
				intent.putExtra("REPORT_NAME", name);
				// The detail page title is taken from the label of the tapped row.
				intent.putExtra("TITLE", ((ReportView) view).getTextUI().getText());
				startActivity(intent);
			} else {
				// Any section other than overall or word, here the history row, opens the play
				// history.
				Intent intent = new Intent(MyReportAndSetupActivity.this, MyWordHistoryActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
			}
		}

		@Override
		public boolean isBodySelectable(Position position) {
			return true;
		}

		@Override
		public int getRowCount(int section) {

			int value = 1;
			if (section == overallType) {
				value = 1;
		
			} else if (section == historyType) {
				value = 1;
			}else if (section == wordType) {
				// The word section shows 4 rows, offsets 0 to 3.
				value = 4;
			}

			return value;
		}

		@Override
		public int getSectionCount() {
			return 3;
		}
	}
}
