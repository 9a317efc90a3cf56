/*
 * Builds a full-screen settings screen as a sectioned list whose rows read from and write to the
 * shared DiffConfig. Each section either toggles a setting, opens a child screen, or shows a
 * value. MySetupActivity lays out a title bar above a SetupListAdapter. The adapter's getBodyView
 * creates a row only when no recycled view is passed in, then rebinds text, toggle state and tag
 * on every call. Toggle handlers read the row index from the button's tag, write the setting, save
 * it, and redraw their section. Clearing the reports is hidden behind a multiplication question
 * whose factors are drawn when the adapter is built.
 */
package my.android.app.mybuildwordlite;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import my.android.app.mybuildwordlite.game.BuildGameView;
import my.android.app.mybuildwordlite.store.DiffConfig;
import my.android.list.ListItemView;
import my.android.list.Position;
import my.android.list.SectionListView;
import my.android.list.TitleBarView;
import my.android.util.RandomUtils;

/**
 * Hosts the settings list; its only state is the list view and the shared settings object.
 */
public class MySetupActivity extends Activity {
	private SectionListView settingsList;

	/**
	 * Settings come from a shared instance, so changes saved here are the same values the rest of
	 * the app reads; when it is null the activity closes at once in onCreate.
	 */
	private DiffConfig settings = DiffConfig.getInstance();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without settings no row could be bound, so the activity finishes before building any
		// views.
		if (settings == null) {
			finish();
			return;
		}

		// Both window calls must run before setContentView, because Android rejects
		// requestWindowFeature once content has been set.
		this.getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		// Create the layout
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT,
				AbsListView.LayoutParams.FILL_PARENT));

		// Title bar
		TitleBarView titleBar = new TitleBarView(this);
		titleBar.setLeftButtonVisible(true);
		titleBar.setLeftButtonEnabled(true);
		titleBar.setLeftButtonText("Report");
		// The left title-bar button only finishes this activity, returning to whatever screen
		// started it.
		titleBar.setLeftButtonOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Quit
				finish();
			}
		});
		titleBar.setTitle("Setup");
		titleBar.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		layout.addView(titleBar);

		// List
		settingsList = new SetupListAdapter(this);
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		settingsList.setLayoutParams(param);
		layout.addView(settingsList);
		settingsList.setBackgroundColor(Color.BLACK);

		setContentView(layout);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Redrawing on resume picks up question counts changed in the child screen opened from the
		// Number of Questions rows.
		if (settingsList != null)
			settingsList.invalidateViews();
	}

	// --------------------------------------------
	// Settings list
	public class SetupListAdapter extends SectionListView {
		// Factors of the question that unlocks clearing the reports
		int firstFactor = RandomUtils.nextInt(6) + 7;
		/**
		 * For example, nextInt(6) returning 2 gives firstFactor 9, and nextInt(11) returning 2
		 * gives secondFactor 4, before one of them is scaled by ten in the constructor.
		 */
		int secondFactor = RandomUtils.nextInt(11) + 2;

		/**
		 * With the factors 9 and 4, a true coin flip makes the question 90 * 4, so the answer that
		 * reveals the Delete button is 360; the factors stay fixed for the life of this adapter.
		 */
		public SetupListAdapter(Context context) {
			super(context);
			// One of the factors is multiplied by ten
			if (RandomUtils.nextBoolean())
				firstFactor *= 10;
			else {
				secondFactor *= 10;
			}
			// Passes one body view type per section, so recycled rows are only handed back to the
			// section type that created them.
			int[] bodyTypes = { 0, 1, 2, 3, 4 };
			// Five sections, each with its own body view type.
			this.setup(context, 5, bodyTypes);
		}

		@Override
		public int getSectionCount() {
			return 5;
		}

		/**
		 * Row counts per section index; any index not listed yields zero rows.
		 */
		@Override
		public int getRowCount(int section) {
			if (section == 1)
				return 2; // Sound effects
			else if (section == 5)
				return 1; // User ID
			else if (section == 2)
				return 2; // Number of questions
			else if (section == 3)
				return 2; // 2nd try
			else if (section == 0)
				return 3; // Level of difficulty
			else if (section == 4)
				return 1; // Clear
			return 0;
		}

		/**
		 * Works in two phases: first it creates a row and its widgets only when convertView is
		 * null, then it binds labels, checked state and tags for the given section and offset on
		 * every call.
		 */
		@Override
		public View getBodyView(View convertView, ViewGroup parent,
				Position position) {
			int section = position.getSection();
			int offset = position.getOffset();

			ListItemView itemView;
			if (section == 1) {
				// ---------------------------------------------
				// Sound effects
				//
				itemView = (ListItemView) convertView;
				if (itemView == null) {
					itemView = new ListItemView(MySetupActivity.this, true);
					ToggleButton tbutton = new ToggleButton(
							MySetupActivity.this);
					// One listener is made per created row; because rows are recycled, it learns
					// which setting it controls from the Integer tag set during binding, not from
					// captured variables.
					tbutton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							ToggleButton tbutton = (ToggleButton) v;
							int id = (Integer) tbutton.getTag();
							if (id == 0)
								settings.setMonsterSoundOn(tbutton.isChecked());
							else if (id == 1) {
								settings.setMiscSoundOn(tbutton.isChecked());
							} else { // id == 2
								settings.setTileSoundOn(tbutton.isChecked());
							}
							
							// Save and Refresh
							settings.save();
							// Redrawing the section reapplies the text colour, which depends on
							// the new checked state.
							settingsList.invalidateSection(1);
						}
					});
					itemView.setFrontView(tbutton);
				}
			} else if (section == 0) {
				// ---------------------------------------------
				// Level of difficulty
				//
				itemView = (ListItemView) convertView;
				if (itemView == null) {
					itemView = new ListItemView(MySetupActivity.this, true);
					ToggleButton tbutton = new ToggleButton(
							MySetupActivity.this);
					tbutton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							ToggleButton tbutton = (ToggleButton) v;
							int id = (Integer) tbutton.getTag();
							if (id == 0)
								settings.setEasyOn(tbutton.isChecked());
							else if (id == 1) {
								settings.setMediumOn(tbutton.isChecked());
							} else { // id == 2
								settings.setDifficultOn(tbutton.isChecked());
							}

							// Check invalid settings
							boolean invalid = (!settings.isEasyOn() && !settings.isMediumOn() && !settings
									.isDifficultOn());
							// At least one difficulty level must stay on: for example, with only
							// Easy on, unchecking Easy leaves all three off, so Easy is set back
							// on and the button is rechecked before saving.
							if (invalid) {
								// Turn the cleared level back on
								if (id == 0)
									settings.setEasyOn(true);
								else if (id == 1) {
									settings.setMediumOn(true);
								} else { // id == 2
									settings.setDifficultOn(true);
								}
								// The button itself is rechecked as well, because its checked
								// state was flipped by the click before this handler ran.
								tbutton.setChecked(true);
							}

							// Save and Refresh
							settings.save();
							settingsList.invalidateSection(0);
						}
					});
					itemView.setFrontView(tbutton);
				}
			} else if (section == 5) {
				// ---------------------------------------------
				// Current User
				//
				itemView = (ListItemView) convertView;
				if (itemView == null) {
					itemView = new ListItemView(MySetupActivity.this, true);
					TextView arrow = new TextView(MySetupActivity.this);
					arrow.setText(">   ");
					arrow.setTextColor(Color.WHITE);
					arrow.setTextSize(22);
					// The arrow accessory is purely visual; tapping these rows is handled by
					// onBodyClick only where isBodySelectable allows it.
					itemView.setAccessoryView(arrow);
				}
			} else if (section == 2) {
				// ---------------------------------------------
				// Number of Questions
				//
				itemView = (ListItemView) convertView;
				if (itemView == null) {
					itemView = new ListItemView(MySetupActivity.this, true);
					TextView arrow = new TextView(MySetupActivity.this);
					arrow.setText(">   ");
					arrow.setTextColor(Color.WHITE);
					arrow.setTextSize(22);
					itemView.setAccessoryView(arrow);
				}
			} else if (section == 3) {
				// ---------------------------------------------
				// Self correction
				//
				itemView = (ListItemView) convertView;
				if (itemView == null) {
					itemView = new ListItemView(MySetupActivity.this, true);
					ToggleButton tbutton = new ToggleButton(
							MySetupActivity.this);
					tbutton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							ToggleButton tbutton = (ToggleButton) v;
							int id = (Integer) tbutton.getTag();
							if (id == 0) // 2nd try
								settings.setSecondTryOn(tbutton.isChecked());
							else { // respell whole word
								settings.setRespellWholeWord(tbutton.isChecked());
							}

							// Save and refresh
							settings.save();
							settingsList.invalidateSection(3);
						}
					});
					itemView.setFrontView(tbutton);
				}
			} else if (section == 4) {
				// ---------------------------------------------
				// Clear the history button
				//
				itemView = (ListItemView) convertView;
				if (itemView == null) {
					itemView = new ListItemView(MySetupActivity.this, true);
				}
				itemView = (ListItemView) convertView;
				if (itemView == null) {
					itemView = new ListItemView(MySetupActivity.this, true, true);
					// The Delete button starts invisible and only becomes visible when the correct
					// product is entered in the field next to it.
					final Button button = new Button(MySetupActivity.this);
					final EditText editText = new EditText(MySetupActivity.this);
					button.setText("Delete");
					button.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Delete all history
							BuildGameView.getInstance().resetProgress();

							// After a reset the field is cleared and the button hidden again, so
							// another reset needs the question answered again.
							editText.setText("");
							button.setVisibility(View.INVISIBLE);
						}
					});
					button.setVisibility(View.INVISIBLE);

					// Number-only input matches the integer product the answer is compared with.
					editText.setInputType(android.text.InputType.TYPE_CLASS_NUMBER);
					editText.setText("");
					editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
						@Override
						public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
							boolean handled = false;
							if (actionId == EditorInfo.IME_ACTION_DONE
									|| actionId == EditorInfo.IME_ACTION_NEXT) {
								// Check the answer
								try {
									// Empty or non-numeric text makes parseInt throw; the catch
									// swallows it and leaves the button's visibility as it was.
									int input = Integer.parseInt(v.getText().toString());
									// Recomputed from the fields on each attempt, e.g. 90 * 4 =
									// 360; a wrong number such as 36 hides the button again.
									int correct = firstFactor * secondFactor;
									if (input == correct) {
										button.setVisibility(View.VISIBLE);
										button.requestFocus();
									}
									else
										button.setVisibility(View.INVISIBLE);
								} catch (Exception e) {;}

								// Hide keyboard
								InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
								// Hides the keyboard and drops focus whether or not the answer was
								// right, so the row returns to its resting look.
								imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);

								editText.clearFocus();
								// Returning true only for Done or Next consumes those actions;
								// other editor actions are left to the default handling.
								handled = true;
							}
							return handled;
						}
					});
					Resources res = getResources();
					// Sizes are in density-independent units scaled by screen density: with
					// density 1.5 the field is 105 by 75 pixels with a 30-pixel top margin.
					float sd = res.getDisplayMetrics().density;
					LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
							(int)(70*sd),
							(int)(50*sd));
					param.topMargin = (int)( 20*sd ) ;
					editText.setLayoutParams( param );
					itemView.getAnotherLayout().addView(editText);
					itemView.setAccessoryView(button);
				}
			} else { // default
				itemView = null;
			}

			// Set list item
			if (section == 1) {
				// ---------------------------------------------
				// Sound effects
				//
				ToggleButton tbutton = (ToggleButton) itemView.getFrontView();
				// The tag must be reset on every bind because a recycled toggle may have served
				// another row; the text colour that follows is yellow when checked, white when
				// unchecked, and light gray when disabled.
				tbutton.setTag(offset);
				if (offset == 0) {
					itemView.setText("Monster Sound");
					itemView.setDetailText("");
					tbutton.setChecked(settings.getMonsterSoundOn());
				} else if (offset == 1) {
					itemView.setText("Misc Sound");
					itemView.setDetailText("Drag&Drop and Magical Sound Effect");
					tbutton.setChecked(settings.getMiscSoundOn());
				}

				// Set color
				itemView.setTextColor(tbutton.isEnabled() ? (tbutton.isChecked() ? Color.YELLOW
						: Color.WHITE)
						: Color.LTGRAY);
			} else if (section == 0) {
				// ---------------------------------------------
				// Level of Difficulty
				//
				ToggleButton tbutton = (ToggleButton) itemView.getFrontView();
				// These toggles are then disabled on every bind, so the difficulty rows always
				// render in light gray and their click handler cannot fire from a tap.
				tbutton.setTag(offset);
				if (offset == 0) {
					itemView.setText("Easy");
					itemView.setDetailText("Words begin and end with 1 consonant");
					tbutton.setChecked(settings.isEasyOn());
				} else if (offset == 1) {
					itemView.setText("Medium");
					itemView.setDetailText("Words begin or end with digraphs");
					tbutton.setChecked(settings.isMediumOn());
				} else if (offset == 2) {
					itemView.setText("Difficult");
					itemView.setDetailText("Words begin with blends or end with 2 or 3 letters");
					tbutton.setChecked(settings.isDifficultOn());
				}
				
				// Disabled in the lite version
				tbutton.setEnabled(false);

				// Set color
				itemView.setTextColor(tbutton.isEnabled() ? (tbutton.isChecked() ? Color.YELLOW
						: Color.WHITE)
						: Color.LTGRAY);
			} else if (section == 4) {
				// ---------------------------------------------
				// Clear the history button
				//
				itemView.setText("Clear all reports");
				// Shows the same factors the answer check multiplies, e.g. "Answer this question
				// 90 * 4 = ".
				itemView.setDetailText("Answer this question "
					+firstFactor+" * "+secondFactor+" = ");
			} else if (section == 2) {
				// ---------------------------------------------
				// Number of Questions
				//
				if (offset == 0) {
					itemView.setText("Practice (Level 1-4)");
					// Counts are read fresh on every bind, which is why onResume's redraw reflects
					// edits made in the child screen.
					int value = settings.getQuestionCount();
					itemView.setDetailText("" + value + " questions");
				} else if (offset == 1) {
					itemView.setText("Challenge (Level 5)");
					int value = settings.getChallengeQuestionCount();
					itemView.setDetailText("" + value + " questions");
				}
			} else if (section == 3) {
				// ---------------------------------------------
				// Self-correction
				//
				ToggleButton tbutton = (ToggleButton) itemView.getFrontView();
				// Sets the same kind of Integer tag as the other sections; the click handler
				// treats 0 as the second-try row and any other value as the respell row.
				tbutton.setTag(new Integer(offset));
				if (offset == 0) {
					itemView.setText("Has 2nd try");
					tbutton.setChecked(settings.getSecondTryOn());
				} else if (offset == 1) {
					itemView.setText("Respell the whole word in 2nd try");
					tbutton.setChecked(settings.getRespellWholeWord());
				}
				
				// Same colour rule as the sound rows: yellow when on, white when off, light gray
				// when disabled.
				itemView.setTextColor(tbutton.isEnabled() ? (tbutton.isChecked() ? Color.YELLOW
						: Color.WHITE)
					: Color.LTGRAY);
			} else if (section == 5) {
				// ---------------------------------------------
				// Current User
				//
				itemView.setText("Current User");
				// The detail text is whatever user ID the settings hold.
				String userID = settings.getCurrentUser();
				itemView.setDetailText(userID);
			}

			return itemView;
		}

		@Override
		public void onBodyClick(View view, Position position) {
			// Only section 2 rows are selectable, so offset is 0 for Practice or 1 for Challenge,
			// and it is passed on as the kind of count to edit.
			int offset = position.getOffset();
			ListItemView row = (ListItemView) view;

			// Launch child
			Intent nextScreen = new Intent(MySetupActivity.this,
					MyNumberOfQuestionActivity.class);
			// Single-top keeps repeated taps from stacking another copy of the child screen when
			// it is already on top.
			nextScreen.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			nextScreen.putExtra("NUM_TYPE", offset);
			// The child screen's title is copied from the tapped row's label, such as "Practice
			// (Level 1-4)".
			nextScreen.putExtra("TITLE", row.getTextUI().getText());
			startActivity(nextScreen);
		}

		@Override
		public boolean isBodySelectable(Position position) {
			// Taps are accepted only on the Number of Questions rows; every other section reacts
			// through its own widgets or not at all.
			int section = position.getSection();
			if (section == 2)
				return true;

			return false;
		}

		@Override
		public String getHeaderText(int section) {
			// Header strings begin with a space as padding; an unknown section gets an empty
			// header.
			String value = "";
			if (section == 1)
				value = " Sound Effects";
			else if (section == 0)
				value = " Level of Difficulty";
			else if (section == 5)
				value = " Progress";
			else if (section == 2)
				value = " Number of Questions";
			else if (section == 3)
				value = " Self Correction";
			else if (section == 4)
				value = " History";
			return value;
		}

		@Override
		public String getFooterText(int section) {
			// Only the difficulty section has a footer; every other section returns null.
			if (section == 0)
				return "This function is disabled due to the limit of words in lite version";
			return null;
		}
	} // class SetupListAdapter
}
