/*
 * Runs a two-part word-building game: each page asks for one word, and the player drags a
 * first-part tile from the left column and a second-part tile from the right column into the two
 * answer slots on a cloud. Word lists load from asset files into three static difficulty maps per
 * word set, where each entry pairs a source map (index 0) with a working map (index 1) of words
 * not yet drawn; saveProgress and loadWorkingLogs keep the working maps in log files. startLevel
 * fixes the page count, the word sets and the difficulty thresholds, then showCurrentPage picks a
 * word by the share answered right so far, builds the foil choices and calls setupPage. When both
 * slots are filled, evaluateAnswer scores the try and starts a chain of sound queues, timelines
 * and TickTimer steps that ends in advancePage, or in showResults after the last page. pauseGame
 * sets finished, and every step of that chain returns at once while it is set.
 */
package my.android.app.mybuildwordlite.game;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.media.MediaPlayer;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.TreeMap;
import java.util.TreeSet;

import my.android.app.mybuildwordlite.store.BuildLevel;
import my.android.app.mybuildwordlite.store.DiffConfig;
import my.android.app.mybuildwordlite.store.GameHistory;
import my.android.app.mybuildwordlite.store.ResultListener;
import my.android.audio.PlaybackCallback;
import my.android.audio.SoundPlayer;
import my.android.io.LineReader;
import my.android.io.TextWriter;
import my.android.ui.UiContext;
import my.android.ui.geom.Frame;
import my.android.ui.geom.Point;
import my.android.ui.view.ActionEvent;
import my.android.ui.view.ActionListener;
import my.android.ui.view.AnimatedImageView;
import my.android.ui.view.BorderedLayout;
import my.android.ui.view.ButtonView;
import my.android.ui.view.DotIndicator;
import my.android.ui.view.TextLabel;
import my.android.view.anim.AnimationManager;
import my.android.util.GameConfig;
import my.android.util.Logger;
import my.android.util.RandomUtils;
import my.android.util.Registry;
import my.android.util.ShuffleBag;
import my.android.util.TickListener;
import my.android.util.TickTimer;
import my.android.util.TokenReader;

/**
 * Layout holding the whole game screen: the constructor builds every child view once, and later
 * code only moves, shows, hides or relabels them. Touch events, sound callbacks, TickTimer steps
 * and animation end actions all call back into the same instance and share its fields, so page
 * state such as wordIndex, pageIndex and attemptCount changes only through the flow that
 * startLevel starts.
 */
public class BuildGameView extends BorderedLayout {

    /**
     * Last constructed view, set in the constructor and returned by getInstance.
     */
    static BuildGameView instance;

    /**
     * Word set key (WORD1 to WORD4) to a two-map entry: index 0 maps each category to all its easy
     * words from the word file, index 1 to the easy words not yet drawn. Static, so every instance
     * shares them, and each constructor call replaces them.
     */
    static TreeMap<String, ArrayList<TreeMap<String, ArrayList<String>>>> easyWordMap;
    /**
     * Same layout as easyWordMap, for words whose level field in the word file is 1.
     */
    static TreeMap<String, ArrayList<TreeMap<String, ArrayList<String>>>> middleWordMap;
    /**
     * Same layout as easyWordMap, for words whose level field is 2; any other level counts as
     * easy.
     */
    static TreeMap<String, ArrayList<TreeMap<String, ArrayList<String>>>> hardWordMap;

    /**
     * Position in pageWords of the word on screen; pickWords resets it to 0 and advancePage adds
     * 1, and showCurrentPage draws new words once it reaches the number drawn.
     */
    int wordIndex;
    /**
     * Gates the touch handler, playPrompts and drops; it is cleared while a tile flies to a slot
     * and while an answer is judged, and set again by resetChoices, setupPage, showCurrentPage or
     * a snap back.
     */
    boolean inputEnabled;
    
    /**
     * Percent of correct answers below which showCurrentPage draws easy words; startLevel sets it,
     * and it may be -1 so easy words are skipped or 101 so they are never left.
     */
    float easyThreshold;
    /**
     * Percent below which middle words are drawn once easyThreshold is reached; the same -1 and
     * 101 cases apply.
     */
    float middleThreshold;

    /**
     * Number of tiles built for each column; choiceCount never exceeds it, since showCurrentPage
     * sets 4 or 5 and only lowers it.
     */
    private static int maxChoices = 5;
    /**
     * Tile under the finger, or null when no drag is in progress; set on touch down, cleared when
     * the tile is placed or snaps back.
     */
    WordButton draggedTile;
    /**
     * Touch-down point; each move adds the finger's offset from it to tileOrigin.
     */
    Point touchDownPoint;
    /**
     * Center of the dragged tile when grabbed, where it returns after a drop or a miss.
     */
    Point tileOrigin;
    /**
     * Area of the cloud a tile must overlap to be dropped, worked out again on each grab from the
     * cloud's current frame.
     */
    RectF dropZone;
    
    /**
     * Told 0 when a level starts and 1 when its results show.
     */
    private ResultListener levelListener;
    /**
     * Level being played; it picks the word set, the difficulty weights and which level buttons
     * the results screen shows.
     */
    BuildLevel buildLevel;
    
    /**
     * Number of visible tiles in each column on the current page; both columns always show the
     * same number.
     */
    int choiceCount;
    /**
     * Plays of the prompt on this page; playPrompts switches to the spelled-out sounds once it
     * reaches 2, and setupPage resets it.
     */
    int promptCount;
    
    /**
     * Stopped on any touch down and by pauseGame.
     */
    TickTimer hintTween;
    /**
     * Holds the pending step of the feedback chain so pauseGame can stop it; each step clears it
     * when it fires.
     */
    TickTimer feedbackTween;
    /**
     * Holds the delay before advancing after a wrong last try, kept apart from feedbackTween.
     */
    TickTimer speechTween;
    
    /**
     * Tries per page: 2 with the second-try setting on, else 1; set by showCurrentPage.
     */
    int attemptsAllowed;
    /**
     * Judged tries on the current page; setupPage resets it and evaluateAnswer adds 1 before
     * judging.
     */
    int attemptCount;
    /**
     * Words drawn per fill of pageWords and factor on the page count; startLevel sets it to 1.
     */
    int multiplier = 1;

    private ArrayList<String> recentWords = new ArrayList<String>();

    /**
     * Pages in the level, the question count setting times multiplier.
     */
    int pageCount;
    /**
     * Pages answered right, on either try; it drives the difficulty choice and the results text.
     */
    int correctCount;
    /**
     * 2 points for a right first try and 1 for a right second try, so a level's maximum is
     * pageCount times 2.
     */
    int score;
    /**
     * Index of the page shown; showCurrentPage shows the results once it reaches pageCount.
     */
    int pageIndex;
    
    // Set once the game is paused; pending callbacks check it and stop
    boolean finished;

    /**
     * Builds the data and the views in a fixed order: the static maps and helper collections
     * first, because loadFoils and loadWordFile fill them; each word file before its working log,
     * because loadWorkingLogs keeps only words found in the source lists; and the length sets turn
     * into lists only after all four files are read. Then every child view is created and added
     * and the touch listener installed. No page is shown until startLevel runs.
     */
    public BuildGameView (Context context, ButtonView homeButton) {

        super (context);
        
        // Registered before any data loads, so getInstance returns this view from here on.
        instance = this;
        
        answerLog = new StringBuilder ();
        usedWords = new ArrayList<String> ();
        foilMap = new TreeMap<String, String[]> ();
        beginFoilMap = new TreeMap<String, String[]> ();
        
        // Separate player for the sound of each drop, restarted by finishTileDrop.
        fillSoundPlayer = GameConfig.createSoundPlayer ("fill_sound");
        
    	wordsByLength = new TreeMap<String, TreeMap<Integer, Object>> ();
    	pageWords = new ArrayList<String> ();
    	usedKeys = new ArrayList<String> ();
    	usedMaps = new ArrayList<TreeMap<String, ArrayList<String>>> ();
    	usedIndexes = new ArrayList<Integer> ();

        // Factor from game units to pixels; every size and position below is given in game units
        // times scale.
        scale = GameConfig.getScale ();
        
        // Width of the play area in game units, 480 unless the letterbox branch below changes it.
        this.gameWidth = 480f;
        this.backgroundX = 0;
        
        // Only a letterboxed screen that is not wide gets a side offset: half the letterbox
        // offset, added to x positions so the play area sits centered, with gameWidth taken from
        // the real layout width.
        if (GameConfig.isWideScreen () == false && GameConfig.isLetterboxed ()) {

            sideOffset = GameConfig.getLetterboxOffset() / 2f;
            gameWidth = GameConfig.getLayoutWidth() / scale;
            
        } else {
            
            sideOffset = 0;
            
        }

        // Shifts the 568-unit-wide background left by half its excess over gameWidth so it stays
        // centered; with gameWidth 480 and scale 2 this is -(568 - 480) / 2 * 2 = -88 pixels.
        this.backgroundX = -(568 - this.gameWidth) / 2f * this.scale;
        
        promptSounds = new ArrayList<String> ();
        feedbackSounds = new ArrayList<String> ();

        wordDetails = new TreeMap<String, String[]> ();
        setPercents = new TreeMap<String, Integer> ();
        
        this.homeButton = homeButton;
        
        this.needsSave = false;
        
        this.pageWordKeys = new ArrayList<String>();

        // The static maps are created again here, so building a second view drops all words and
        // progress loaded by the first.
        easyWordMap = new TreeMap<String, ArrayList<TreeMap<String,ArrayList<String>>>>();
        middleWordMap = new TreeMap<String, ArrayList<TreeMap<String,ArrayList<String>>>>();
        hardWordMap = new TreeMap<String, ArrayList<TreeMap<String,ArrayList<String>>>>();
        
    	// showCurrentPage looks up every first and second part in these maps, so both foil files
    	// must load before a page is shown.
    	loadFoils (beginFoilMap, "begin_foils.txt");
        loadFoils (foilMap, "foils.txt");

        // Each set is read from its word file, then its saved working lists are merged in; WORD1
        // to WORD4 are the keys pageWordKeys uses.
        loadWordFile ("WORD1", "sw1.txt");
        loadWorkingLogs ("WORD1");
        
        loadWordFile ("WORD2", "sw2.txt");
        loadWorkingLogs ("WORD2");
        
        loadWordFile ("WORD3", "sw3.txt");
        loadWorkingLogs ("WORD3");
        
        loadWordFile ("WORD4", "sw4.txt");
        loadWorkingLogs ("WORD4");
        
        // Answer history goes to a database file under the app's base path.
        String reportPath = GameConfig.getBasePath() + File.separator + "user_report.db";
        
        this.reportDatabase = new GameHistory(reportPath);
        
        // Settings object whose getters are called at each use, so changed settings apply from the
        // next check.
        this.gameSettings = DiffConfig.getInstance();

        // Turn each length's sorted word set into a list
        for (int i = 1; i <= 4; i++) {
        	
        	String key = "WORD" + i;
        	TreeMap<Integer, Object> lengthMap = wordsByLength.get(key);
        	// The keys are copied first so the values are replaced outside the loop over the map's
        	// own keys.
        	ArrayList<Integer> keys = new ArrayList<Integer> ();
        	
        	// Create a list of keys
        	for (Integer value : lengthMap.keySet()) {
				keys.add(value);
			}
        	
        	for (Integer myKey : keys) {
				
        		// loadWordFile stored a TreeSet under each length; the cast holds only on this
        		// first pass, since afterwards every value is an ArrayList, so this conversion
        		// runs once per load.
        		TreeSet<String> words = (TreeSet<String>) lengthMap.get(myKey);
    			ArrayList<String> list = new ArrayList<String> ();
    			
            	for (String word : words) {
    				list.add(word);
    			}
            	
            	// The list keeps the set's sorted order without duplicates.
            	lengthMap.put(myKey, list);
        		
			}
        	
        }

        // The background for each level
        backgroundView = new AnimatedImageView (context);
        // The highlight image is the results background; showResults turns highlighting on and
        // startLevel turns it off.
        backgroundView.setImage(GameConfig.loadMaskedBitmap("common", "play_bkg_2423.png"));
        backgroundView.setHighlightImage(GameConfig.loadMaskedBitmap("common", "finish_bkg_2423.png"));
        addChild(backgroundView);
            
        this.levelLabel = new TextLabel (context);
        this.levelLabel.setTextSize(14f * scale);
        this.levelLabel.setBackgroundColor(Color.argb(76, 0, 0, 0));
        this.levelLabel.setTextColor(Color.WHITE);
        this.levelLabel.setAlignment(Paint.Align.RIGHT);
        this.levelLabel.setVAlignment(TextLabel.VerticalAlignment.MIDDLE);
        addChild(levelLabel);
            
        messageLabel = new TextLabel (context);
        // Sits inside cloudGroup, so its bounds are relative to the cloud; it shows the built word
        // and, during speakWord, the part being spoken.
        messageLabel.setBounds(-5 * scale, 50 * scale, 248.2f * scale, 153f * scale);
        messageLabel.setStrokeColor(Color.WHITE);
        messageLabel.setStrokeSize(10 * scale);
        messageLabel.setTextColor(Color.rgb(0xe3, 0x00, 0x5d));
        messageLabel.setAlignment(Paint.Align.CENTER);
        messageLabel.setAutoAdjustTextSize(true);
        messageLabel.setText("TEST");
        messageLabel.setTextSize(45 * scale);

        cloudView = new AnimatedImageView(context);
        cloudView.setBounds(0, 0, 239.7f * scale, 159.8f * scale);
        
        // Groups the cloud and the message so one alpha change or move acts on both: layoutViews
        // places it, the food feedback fades it, and showResults hides it.
        cloudGroup = new BorderedLayout(context);
        cloudGroup.setBounds(0, 0, 239.7f * scale, 159.8f * scale);
        cloudGroup.addChild(cloudView);
        cloudGroup.addChild(messageLabel);
        addChild(cloudGroup);

        // Food image starts invisible; playCloudFeedback fades it in on the cloud and
        // showFoodApproach moves it to the monster.
        foodView = new AnimatedImageView (context);
        foodView.setBounds(0, 0, 74 * scale, 64 * scale);
        foodView.setALPHA(0);
        addChild(foodView);

        // Create the monster image
        monsterView = new AnimatedImageView (context);
        // Monster drawn at 95% of its 305 by 282 unit art size.
        monsterView.setBounds(0, 0, 305 * scale * 0.95f, 282 * scale * 0.95f);
        addChild(monsterView);

        // Create the two slots for answers
        firstChoices = new ArrayList<WordButton> ();
        secondChoices = new ArrayList<WordButton> ();

        // Slot backgrounds: the plain pair for play, and the alternate pair that evaluateAnswer
        // swaps in after a right answer and setupPage swaps back.
        oneChoiceBlank = GameConfig.loadMaskedBitmap("common", "1choice_blank.png");
        oneChoiceBlankAlt = GameConfig.loadMaskedBitmap("common", "1choice_blank2.png");
        twoChoiceBlank = GameConfig.loadMaskedBitmap("common", "2choice_blank.png");
        twoChoiceBlankAlt = GameConfig.loadMaskedBitmap ("common", "2choice_blank2.png");

        // The answer slots are in neither choice list, so the touch handler never drags them; a
        // tap on a filled slot only replays its sound.
        firstAnswerSlot = new WordButton (context, oneChoiceBlank, null, true, -1, 3);
        firstAnswerSlot.setBounds(0, 0, 50 * scale, 42 * scale);
        firstAnswerSlot.getLabel().setTextColor(Color.rgb(0xe3, 0x00, 0x5d));
        firstAnswerSlot.setImage(oneChoiceBlank);
        firstAnswerSlot.setHighlightImage(GameConfig.loadMaskedBitmap("common", "1choice_blank_pressed.png"));

        secondAnswerSlot = new WordButton (context, twoChoiceBlank, null, true, -1, 3);
        secondAnswerSlot.setBounds(0, 0, 71 * scale, 42 * scale);
        secondAnswerSlot.getLabel().setTextColor(Color.rgb(0xe3, 0x00, 0x5d));
        secondAnswerSlot.setImage(twoChoiceBlank);
        secondAnswerSlot.setHighlightImage(GameConfig.loadMaskedBitmap("common", "2choice_blank_pressed.png"));

        addChild(firstAnswerSlot);
        addChild(secondAnswerSlot);
        
        // First choices
        Bitmap oneChoiceImage = GameConfig.loadMaskedBitmap ("common", "1choice.png");
        Bitmap oneChoicePressed = GameConfig.loadMaskedBitmap("common", "1choice_pressed.png");
        Bitmap oneChoiceInactive = GameConfig.loadMaskedBitmap("common", "1choice_inactive.png");

        // Second choices
        Bitmap twoChoiceImage = null;
        Bitmap twoChoicePressed = null;
        Bitmap twoChoiceInactive = null;
        
        twoChoiceImage = GameConfig.loadMaskedBitmap("common", "2choice.png");
        twoChoicePressed = GameConfig.loadMaskedBitmap("common", "2choice_pressed.png");
        twoChoiceInactive = GameConfig.loadMaskedBitmap("common", "2choice_inactive.png");
        
        Frame oneChoiceFrame = new Frame (0, 0, 61 * scale, 56 * scale);
        Frame twoChoiceFrame = new Frame (0, 0, 75 * scale, 56 * scale);
        
        // Builds maxChoices pairs up front; each page shows the first choiceCount of each list and
        // hides the rest.
        for (int i = 0; i < maxChoices; i++) {
        	
            // First-column tiles are created highlightable and second-column tiles not; the touch
            // handler and finishTileDrop use isHighlightable to tell which slot a tile belongs in.
            WordButton word1 = new WordButton (context, oneChoiceImage, oneChoiceInactive, true, 0, 10);
            word1.setFrame(oneChoiceFrame);
            
            WordButton word2 = new WordButton (context, twoChoiceImage, twoChoiceInactive, false, 0, 6);
            word2.setFrame(twoChoiceFrame);

            word1.setImage(oneChoiceImage);
            word1.setHighlightImage(oneChoicePressed);
            
            word2.setImage(twoChoiceImage);
            word2.setHighlightImage(twoChoicePressed);
            
            addChild(word1);
            addChild(word2);
            
            firstChoices.add(word1);
            secondChoices.add(word2);
            
        }

        this.monsterHappy1 = GameConfig.loadMaskedBitmap ("common", "monster_happy1.png");
        this.monsterHappy2 = GameConfig.loadMaskedBitmap ("common", "monster_happy2.png");

        this.monsterSmile1 = GameConfig.loadMaskedBitmap ("common", "monster_smile1.png");
        this.monsterSmile2 = GameConfig.loadMaskedBitmap ("common", "monster_smile2.png");
        this.monsterSmile3 = GameConfig.loadMaskedBitmap ("common", "monster_smile3.png");
        
        this.monsterNormal1 = GameConfig.loadMaskedBitmap ("common", "monster_normal1.png");
        this.monsterNormal2 = GameConfig.loadMaskedBitmap ("common", "monster_normal2.png");
 
        this.monsterSad1 = GameConfig.loadMaskedBitmap ("common", "monster_sad1.png");
        this.monsterSad2 = GameConfig.loadMaskedBitmap ("common", "monster_sad2.png");
 
        this.monsterEating0 = GameConfig.loadMaskedBitmap ("common", "monster_eating0.png");
        this.monsterEating1 = GameConfig.loadMaskedBitmap ("common", "monster_eating1.png");
        this.monsterEating2 = GameConfig.loadMaskedBitmap ("common", "monster_eating2.png");

        this.monsterHungry1 = GameConfig.loadMaskedBitmap ("common", "monster_hungry.png");
        this.monsterHungry2 = GameConfig.loadMaskedBitmap ("common", "monster_hungry2.png");
 
        this.foodImage = GameConfig.loadMaskedBitmap ("common", "food.png");
        this.cloudImage = GameConfig.loadMaskedBitmap ("common", "cloud.png");
        
        this.cloud1Image = GameConfig.loadMaskedBitmap ("common", "cloud1.png");
        this.cloud2Image = GameConfig.loadMaskedBitmap ("common", "cloud2.png");
        
        this.monsterView.setImage(this.monsterNormal1);
        this.foodView.setImage(this.foodImage);
        this.cloudView.setImage(this.cloudImage);
        
        this.monsterView.setAnimationDuration(0.3f);
        
        this.cloudView.setImages(new Bitmap[] { this.cloudImage, this.cloud1Image });
        this.cloudView.setAnimationDuration(0.3f);
        this.cloudView.setAnimationRepeatCount(3);
        
        this.cloudView.setHighlightImage(GameConfig.loadMaskedBitmap("common", "cloud_hilight.png"));
        
        // Replays the prompt; passing the button tells playPrompts the call came from a tap rather
        // than from setupPage.
        repeatButton = new ButtonView(context);
        repeatButton.setAction(new ActionListener() {
            
            @Override
            public void onAction(ActionEvent event) {
                playPrompts(repeatButton);
            }
            
        }, null);
        
        repeatButton.setImage(GameConfig.loadMaskedBitmap("common", "repeat_button.png"));
        repeatButton.setHighlightImage(GameConfig.loadMaskedBitmap("common", "repeat_button_pressed.png"));
        addChild(repeatButton);
        
        // One dot per page, sized by startLevel and advanced by showCurrentPage.
        pageIndicator = new DotIndicator (context);
        pageIndicator.setDotSize(7 * scale);
        pageIndicator.setDotSpace(8 * scale);
        addChild(pageIndicator);
        
        // Shows food_N.png for N right answers on the results screen.
        this.resultFoodView = new AnimatedImageView (context);
        this.resultFoodView.setBounds(0, 0, 318 * scale, 190 * scale);
        addChild(resultFoodView);

        bubbleText = new TextLabel(context);
        bubbleText.setBounds(-21 * scale, 23 * scale, 240 * scale,
                100 * scale);
        bubbleText.setAlignment(Paint.Align.CENTER);
        bubbleText.setAutoAdjustTextSize(false);
        bubbleText.setStrokeSize(5 * scale);
        bubbleText.setStrokeColor(Color.WHITE);
        bubbleText.setTextSize(20 * scale);
        bubbleText.setTextColor(Color.rgb(0x9d, 0x09, 0x0d));

        // Speech bubble for the results text, shown only by showResults.
        bubbleGroup = new BorderedLayout(context);
        bubbleGroup.setBounds(0, 0, 196 * scale, 152 * scale);
        bubbleImage = new AnimatedImageView(context);
        bubbleImage.setBounds(0, 0, 196 * scale, 152 * scale);
        bubbleImage.setImage(GameConfig.loadMaskedBitmap("common", "bubble_text.png"));
        bubbleGroup.addChild(bubbleImage);
        bubbleGroup.addChild(bubbleText);
        addChild(bubbleGroup);
        
        // Results-screen buttons: next and previous step through the five levels with wrap-around
        // and play again restarts the current one, all keeping the same listener.
        nextLevelButton = new ButtonView (context);
        nextLevelButton.setAction(new ActionListener() {
            
            @Override
            public void onAction(ActionEvent event) {
                startNextLevel(nextLevelButton);
            }
            
        }, null);
        nextLevelButton.setImage(GameConfig.loadMaskedBitmap("common", "next_level.png"));
        nextLevelButton.setHighlightImage(GameConfig.loadMaskedBitmap("common", "next_level_pressed.png"));
        addChild(nextLevelButton);

        this.playAgainButton = new ButtonView (context);
        playAgainButton.setAction(new ActionListener() {
            
            @Override
            public void onAction(ActionEvent event) {
                replayLevel(playAgainButton);
            }
        }, null);
        playAgainButton.setImage(GameConfig.loadMaskedBitmap("common", "play_again.png"));
        playAgainButton.setHighlightImage(GameConfig.loadMaskedBitmap("common", "play_again_pressed.png"));
        addChild(playAgainButton);

        this.prevLevelButton = new ButtonView (context);
        prevLevelButton.setAction(new ActionListener() {
            
            @Override
            public void onAction(ActionEvent event) {
                startPreviousLevel(prevLevelButton);
            }
        }, null);
        
        prevLevelButton.setImage(GameConfig.loadMaskedBitmap("common", "prev_level.png"));
        prevLevelButton.setHighlightImage(GameConfig.loadMaskedBitmap("common", "prev_level_pressed.png"));
        addChild(prevLevelButton);

        this.handleDisplayMode ();

        // One listener drives the drag: ACTION_DOWN grabs a visible enabled tile or replays a
        // filled slot, ACTION_MOVE follows the finger and lights the cloud over the drop zone, and
        // a release drops the tile into its slot if the cloud is lit or sends it back.
        this.setOnTouchListener(new View.OnTouchListener() {
            
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                int action = event.getAction();
                
                if (action == MotionEvent.ACTION_DOWN) {
                    
                    // Ignored while input is off, as during feedback, and while a tile is already
                    // held.
                    if (inputEnabled && draggedTile == null) {

                        // Any new touch cancels a pending hint timer.
                        if (hintTween != null) {
                            hintTween.stop();
                            hintTween = null;
                        }
                        
                        // See if we grabbed a choice button
                        Point pt = new Point(event.getX(), event.getY());
                        // Two hit squares around the finger, 44 by 44 units and 20 by 20 units;
                        // with scale 1 and a touch at (100, 100) they span 78 to 122 and 90 to 110
                        // on each axis.
                        float radius = 22 * scale;
                        float playRadius = 10 * scale;
                        RectF rect = new Frame(pt.getX() - radius, pt.getY()
                                - radius, radius * 2, radius * 2).toRectF();
                        RectF playRect = new Frame(pt.getX() - playRadius, pt.getY()
                                - playRadius, playRadius * 2, playRadius * 2).toRectF();
                        
                        // First-column tiles are tested before second-column ones and the loop
                        // stops at the first hit, so overlapping tiles resolve to the earliest in
                        // this order.
                        ArrayList<WordButton> list = new ArrayList<WordButton> ();
                        list.addAll(firstChoices);
                        list.addAll(secondChoices);
                        
                        boolean grabbed = false;
                        for (int i = 0; i < list.size() && grabbed == false; i++) {
                            WordButton button = list.get(i);
                            RectF buttonRect = button.getFrame().toRectF();
                            
                            // Placed tiles are hidden and wrong ones may be disabled, so neither
                            // can be grabbed.
                            if (button.isHidden() || button.isEnabled() == false) {
                                continue;
                            }

                            // A tile whose getPosition is negative is hit by the larger square,
                            // any other only by the smaller one; && binds tighter than ||.
                            if (button.getPosition() < 0
                                    && buttonRect.intersect(rect)
                                    || button.getPosition() >= 0
                                    && buttonRect.intersect(playRect)) {
                                
                                // Origin and touch point let each move place the tile relative to
                                // where it was grabbed rather than centering it on the finger.
                                tileOrigin = button.getCenter();
                                touchDownPoint = pt;
                                draggedTile = button;
                                draggedTile.setHighlighted(true);
                                draggedTile.setImageVisible(true);
                                
                                // Brought to the front so it is drawn over the other tiles while
                                // dragged.
                                bringChildToFront(draggedTile);

                                // With tile sound on, grabbing a tile stops looping sounds and
                                // plays the tile's part.
                                if (gameSettings.getTileSoundOn()) {
                                    
                                    SoundPlayer player = SoundPlayer.getInstance();
                                    player.stopLoops();
                                    player.play(GameConfig
                                        .getSoundAsset(button.getSound()), null,
                                        null, true);
                                    
                                }

                                grabbed = true;
                                
                            }

                        }

                        // The drop zone is the cloud frame inset 40 units left and right, 20 at
                        // the top and 40 at the bottom; with scale 1 the 239.7 by 159.8 cloud
                        // gives a 159.7 by 99.8 zone.
                        if (grabbed) {
                            
                            Frame cloudFrame = cloudGroup.getFrame();
                            dropZone = new Frame(cloudFrame.getLeft() + (40*scale), cloudFrame.getTop() + (20*scale), cloudFrame
                                            .getWidth()
                                            - (80*scale), cloudFrame.getHeight() - (60*scale)).toRectF();
                            
                        } else if (firstAnswerSlot.getText().equals("") == false
                                && firstAnswerSlot.getFrame().toRectF()
                                        .intersect(playRect)) {
                            
                            // Tapping a filled first slot inside the small square replays its part
                            // after stopping all other sound, and unhighlightListener clears the
                            // highlight 0.2 seconds later, getting the slot as the timer's tag.
                            firstAnswerSlot.setHighlighted(true);
                            
                            SoundPlayer player = SoundPlayer.getInstance();
                            player.stopAll();
                            player.play(GameConfig
                                .getSoundAsset(firstAnswerSlot.getSound()), null,
                                null, true);
                            
                            TickTimer.schedule(0.2f, unhighlightListener,
                                    firstAnswerSlot, false);
                            
                        } else if (secondAnswerSlot.getText().equals("") == false
                                && secondAnswerSlot.getFrame().toRectF()
                                        .intersect(playRect)) {
                            
                            // Same replay for the second slot, checked only when no tile was
                            // grabbed and the first slot was not hit.
                            secondAnswerSlot.setHighlighted(true);
                            
                            SoundPlayer player = SoundPlayer.getInstance();
                            player.stopAll();
                            player.play(GameConfig
                                    .getSoundAsset(secondAnswerSlot.getSound()),
                                null, null, true);
                            
                            TickTimer.schedule(0.2f, unhighlightListener,
                                    secondAnswerSlot, false);
                            
                        }

                    }
                    
                } else if (action == MotionEvent.ACTION_UP
                        || action == MotionEvent.ACTION_OUTSIDE
                        || action == MotionEvent.ACTION_CANCEL) {

                    // A release only matters while a tile is held; input stays off until the drop
                    // or the snap back finishes.
                    if (inputEnabled && draggedTile != null) {
                        
                        inputEnabled = false;
                        
                        // The cloud is lit only if the last move left the tile over the drop zone,
                        // so the lit state decides between drop and return.
                        if (cloudView.isHighlighted()) {
                            
                            // The tile's column picks the list searched below and the slot it
                            // flies to.
                            ArrayList<WordButton> buttons = draggedTile.isHighlightable() ? firstChoices
                                    : secondChoices;
                            
                            // Fade back in the first hidden choice of this column
                            for (int i = 0; i < choiceCount; i++) {
                                WordButton button = buttons.get(i);
                                if (button.isHidden() == false) {
                                    continue;
                                }
                                // Alpha goes to 0 outside the timeline and to 1 inside it, so the
                                // tile that held this slot fades back in at its origin while the
                                // new one takes its place.
                                button.setALPHA(0);
                                button.setHidden(false);
                                
                                AnimationManager.beginTimeline("");
                                button.setALPHA(1);
                                AnimationManager.commit();
                                
                                break;
                            }
                            
                            // Animate the tile to the matching answer slot
                            AnimationManager.beginTimeline("");

                            // finishTileDrop runs when the flight to the slot ends; it reads
                            // draggedTile, which therefore stays set until then.
                            AnimationManager.setEndAction(
                                    new Runnable() {
                                        public void run() {
                                            finishTileDrop ();
                                        }
                                    });

                            if (draggedTile.isHighlightable()) {
                                
                                draggedTile.setCenter(firstAnswerSlot.getCenter());
                                
                            } else {
                                
                                draggedTile.setCenter(secondAnswerSlot.getCenter());
                            }
                            
                            AnimationManager.commit();
                            
                            // Returning here skips the snap back below.
                            return true;
                        }

                        // Missed the cloud: input comes back at once while the tile animates home.
                        inputEnabled = true;
                        draggedTile.setHighlighted(false);
                        
                        AnimationManager.beginTimeline("");
                        draggedTile.setCenter(tileOrigin);
                        draggedTile.setImageVisible(true);
                        AnimationManager.commit();
                        
                        cloudView.setHighlighted(false);
                        draggedTile = null;
                    }
                    
                } else if (action == MotionEvent.ACTION_MOVE) {

                    // Moves the tile by the finger's offset from the touch-down point: touch down
                    // at (100, 200) with the tile at (90, 210), then a move to (150, 180), shifts
                    // by (50, -20) and centers the tile at (140, 190).
                    if (inputEnabled && draggedTile != null) {

                        Point pt = new Point(event.getX(), event.getY());
                        float xShift = pt.getX() - touchDownPoint.getX();
                        float yShift = pt.getY() - touchDownPoint.getY();
                        
                        draggedTile.moveCenterTo(xShift + tileOrigin.getX(),
                                yShift + tileOrigin.getY());
                        
                        // RectF.intersect changes only the rectangle it is called on, so dropZone
                        // stays as computed.
                        if (draggedTile.getFrame().toRectF()
                                .intersect(dropZone)) {
                            cloudView.setHighlighted(true);
                        } else {
                            cloudView.setHighlighted(false);
                        }
                        
                    }

                }

                // Every event is consumed, so the view keeps receiving the move and up events of
                // the gesture.
                return true;
            }
            
        });

    }

    /**
     * Returns the view the constructor registered last, or null before one exists.
     */
    public static BuildGameView getInstance() {
        return instance;
    }

    /**
     * Collects every word of one set from the source maps of all three difficulties; the TreeSet
     * drops words listed under more than one category and sorts the result. key must be a set the
     * constructor loaded, since each map's get returns null for any other.
     */
    public static ArrayList<String> getPageWords (String key) {
    	
		TreeSet<String> words = new TreeSet<String> ();
		TreeMap<String, ArrayList<String>> map;
    	
        map = easyWordMap.get(key).get(0);
    	
        for (String category : map.keySet()) {
			words.addAll(map.get(category));
		}
        
        map = middleWordMap.get(key).get(0);
    	
        for (String category : map.keySet()) {
			words.addAll(map.get(category));
		}
        
        map = hardWordMap.get(key).get(0);
    	
        for (String category : map.keySet()) {
			words.addAll(map.get(category));
		}
        
    	return new ArrayList<String> (words);
    }

    /**
     * Same as getPageWords over WORD1 to WORD4 together, so a word found in several sets appears
     * once.
     */
    public static ArrayList<String> getAllWords () {
    	
		TreeSet<String> words = new TreeSet<String> ();
		TreeMap<String, ArrayList<String>> map;
		
    	for (int i = 1; i <= 4; i++) {
    		
    		String key = "WORD" + i;
	        map = easyWordMap.get(key).get(0);
	    	
	        for (String category : map.keySet()) {
				words.addAll(map.get(category));
			}
	        
	        map = middleWordMap.get(key).get(0);
	    	
	        for (String category : map.keySet()) {
				words.addAll(map.get(category));
			}
	        
	        map = hardWordMap.get(key).get(0);
	    	
	        for (String category : map.keySet()) {
				words.addAll(map.get(category));
			}
	        
	    	
    	}
        
    	return new ArrayList<String> (words);
    }
    
    /**
     * End action of the drop flight: copies the tile's text and sound into its slot, hides and
     * disables the tile at its origin, and either starts judging when both slots are filled or
     * hands input back for the other part.
     */
    public void finishTileDrop () {
    	
        // The fill sound plays only when nothing is queued on SoundPlayer, so it never overlaps
        // queued prompts or feedback, and only with misc sounds on.
        if (SoundPlayer.getInstance().getQueueSize() == 0 && gameSettings.getMiscSoundOn()) {
            
            if (fillSoundPlayer.isPlaying()) {
               
                // Rewinding a sound still playing makes a quick second drop restart it from the
                // start.
                fillSoundPlayer.seekTo(0);
                
            }
            
            fillSoundPlayer.start();

        }

        // First-column tiles fill the first slot, others the second; a second drop in the same
        // column overwrites the slot, and the touch handler has already faded the earlier tile
        // back in.
        if (draggedTile.isHighlightable()) {
            
            firstAnswerSlot.setText(draggedTile.getText());
            firstAnswerSlot.setSound(draggedTile.getSound());

        } else {
            
            secondAnswerSlot.setText(draggedTile.getText());
            secondAnswerSlot.setSound(draggedTile.getSound());

        }

        // Hidden and disabled, the placed tile cannot be grabbed again while its part sits in the
        // slot; it waits at its origin until it is shown again.
        draggedTile.setHidden(true);
        draggedTile.setEnabled(false);
        draggedTile.setCenter(tileOrigin);
        
        // Check the answer once both slots are filled
        if (firstAnswerSlot.getText().equals("") == false
                && secondAnswerSlot.getText().equals("") == false) {

        	// Posted rather than called, so evaluateAnswer runs after this method has released
        	// draggedTile and reset the cloud.
        	UiContext.getHandler().post(
                    new Runnable() {
                        public void run() {
                            evaluateAnswer();
                        }
                    });
        	
		} else {
			
			// Only one slot is filled: the tile is enabled again, though still hidden, so a later
			// drop in its column can fade it back in, and play goes on.
			draggedTile.setEnabled(true);
            inputEnabled = true;
		}
		
		// The timeline below works on a tile that is hidden, so nothing visible moves; it leaves
		// the tile at its origin with its image on.
		draggedTile.setHighlighted(false);
		
		AnimationManager.beginTimeline("");
		draggedTile.setCenter(tileOrigin);
		draggedTile.setImageVisible(true);
		AnimationManager.commit();
		
		// Clearing the cloud highlight and draggedTile readies the handler for the next grab.
		cloudView.setHighlighted(false);
		draggedTile = null;

    }
    
    /**
     * Forgets which words were drawn: every working list of every set and difficulty is emptied,
     * so pickWords refills each category from its full source list, then user data is deleted from
     * the report database and the emptied lists are written out.
     */
    public void resetProgress () {
    	// The three maps share one type, so they are walked together through an Object array and
    	// cast back.
    	Object[] maps = new Object[] {easyWordMap, middleWordMap, hardWordMap};
		for (Object mapObject : maps) {
	    	
	        TreeMap<String, ArrayList<TreeMap<String, ArrayList<String>>>> map = (TreeMap<String, ArrayList<TreeMap<String, ArrayList<String>>>>) mapObject;
			for (String key : map.keySet()) {

		        ArrayList<TreeMap<String, ArrayList<String>>> list = map.get(key);
		        // Index 1 is the working map; the source map at index 0 is left alone.
		        TreeMap<String, ArrayList<String>> workingMap = list.get(1);
		        
		        for (String category : workingMap.keySet()) {
		        	
		        	ArrayList<String> wordList = workingMap.get(category);
		        	wordList.clear();
		        	
				}
		        
			}

		}

        // needsSave is forced on because saveProgress writes nothing otherwise.
        reportDatabase.deleteUserData (gameSettings);
        this.needsSave = true;
        this.saveProgress ();
    }
    
    /**
     * Returns the two-map entry of a set in the hard map, creating it on first use with an empty
     * source map at index 0 and an empty working map at index 1; the middle and easy versions
     * below work the same way.
     */
    public ArrayList<TreeMap<String, ArrayList<String>>> getOrCreateHardEntry(String key) {
        ArrayList<TreeMap<String, ArrayList<String>>> map = hardWordMap.get(key);

        if (map == null) {
            map = new ArrayList<TreeMap<String, ArrayList<String>>>();
            hardWordMap.put(key, map);
            map.add(new TreeMap<String, ArrayList<String>>());
            map.add(new TreeMap<String, ArrayList<String>>());
        }

        return map;
    }
    
    // Holds the answers given on the current page, for the report
    StringBuilder answerLog;
    
    // Keeps track of the words used on all pages
    ArrayList<String> usedWords;
    
    // Foils for each second part, read from foils.txt
    TreeMap<String, String[]> foilMap;
    
    // Foils for each first part, read from begin_foils.txt
    TreeMap<String, String[]> beginFoilMap;
    
    /**
     * Player for the drop sound, made from the fill_sound asset in the constructor.
     */
    MediaPlayer fillSoundPlayer;
    
    // For each word set, maps lengths to the second parts of that length
    TreeMap<String, TreeMap<Integer, Object>> wordsByLength;
    
    // Words chosen for the current round
    ArrayList<String> pageWords;
    
    // Word categories used on the page
    ArrayList<String> usedKeys;
    /**
     * Working map each page word was drawn from, in the order of pageWords.
     */
    ArrayList<TreeMap<String, ArrayList<String>>> usedMaps;
    /**
     * Index each page word had in its working list when drawn, in the order of pageWords.
     */
    ArrayList<Integer> usedIndexes;

    // Scaling factor for different resolutions
    float scale;
    
    // Screen width in game coordinates (480 unless letterboxed)
    float gameWidth;
    /**
     * Left edge of the 568-unit background in pixels, negative so the wider image is centered.
     */
    float backgroundX;
    
    // Offset for playing area on letterboxed screens
    float sideOffset;
    
    // Sound keys that introduce the current puzzle
    ArrayList<String> promptSounds;
    
    // Sound keys played instead of the prompt once it was heard twice
    ArrayList<String> feedbackSounds;
    
    // Maps each word to its two parts, their sounds and its category
    TreeMap<String, String[]> wordDetails;
    
    // Share of easy words among easy and hard ones, for each word set
    TreeMap<String, Integer> setPercents;
    
    // Button passed in by the owner, shown while playing
    ButtonView homeButton;
    
    // Set when progress changed and should be written out
    boolean needsSave;

    // Word set key for each page of the level
    ArrayList<String> pageWordKeys;

    /**
     * Answer history: startLevel opens a log, evaluateAnswer records each right answer and each
     * wrong last try, and showCurrentPage closes the log before the results.
     */
    GameHistory reportDatabase;
    /**
     * Settings singleton; its getters are called at each use rather than cached.
     */
    DiffConfig gameSettings;

    /**
     * Draws count words, one per page from pageIndex on, each from a category not yet used in this
     * draw. Categories come from a bag kept in Registry under prefix plus set key, such as
     * EASYWORD1; words come from the category's working list, refilled in random order from the
     * source list when empty. A drawn word leaves its working list, so words repeat only after a
     * category has been run through. Returns the working lists the words came from and leaves the
     * words in pageWords.
     */
    public ArrayList pickWords(TreeMap<String, ArrayList<TreeMap<String, ArrayList<String>>>> map, String prefix, int count, float totalPages) {
        ArrayList<ArrayList<String>> picked = new ArrayList<ArrayList<String>>();
        // Starting a new draw restarts wordIndex and clears the per-draw lists.
        wordIndex = 0;
        usedKeys.clear();
        pageWords.clear();
        usedMaps.clear();
        usedIndexes.clear();
        // Counts words rejected in a row for already being used in this level.
        int retries = 0;
        while (picked.size() < count) {
            // Each word uses the set of its own page, so pageWordKeys needs entries up to
            // pageIndex + count - 1.
            String pageKey = pageWordKeys.get(pageIndex + picked.size());
            ArrayList<TreeMap<String, ArrayList<String>>> entry = map.get(pageKey);
            TreeMap<String, ArrayList<String>> sourceMap = entry.get(0);
            TreeMap<String, ArrayList<String>> workingMap = entry.get(1);
            // Category bag for this difficulty and set; it is filled only when found empty.
            ArrayList<String> categories = Registry.getList(prefix + pageKey);
            // Refill the category bag, each category weighted by its word count
            if (categories.size() == 0) {
                // Each category enters the bag ceil(size * totalPages / total) times, capped at
                // its word count and at least once; with sizes 6, 3 and 1 (total 10) and 5 pages
                // that gives 3, 2 and 1 entries, and with 10 pages 6, 3 and 1.
                int total = 0;
                for (String name : sourceMap.keySet()) {
                    total = sourceMap.get(name).size() + total;
                }
                for (String name : sourceMap.keySet()) {
                    int size = sourceMap.get(name).size();
                    int share = (int) Math.ceil(size * totalPages / total);
                    if (share <= 0) {
                        size = 1;
                    } else if (share <= size) {
                        size = share;
                    }
                    // Inserting each name at a random index shuffles the bag as it is built.
                    for (int i = 0; i < size; i++) {
                        if (categories.size() == 0) {
                            categories.add(name);
                        } else {
                            categories.add(RandomUtils.nextInt(categories.size()), name);
                        }
                    }
                }
            }
            // The chosen category stays in the bag, so categories keep their weights from draw to
            // draw; it is removed only when already used in this draw.
            int categoryIndex = RandomUtils.nextInt(categories.size());
            String category = categories.get(categoryIndex);
            if (usedKeys.contains(category)) {
                categories.remove(categoryIndex);
                continue;
            }
            // A category with no working list yet gets an empty one, filled below.
            ArrayList<String> words = workingMap.get(category);
            if (words == null) {
                words = new ArrayList<String>();
                workingMap.put(category, words);
            }
            // Refill the shuffled word list of the category
            if (words.size() == 0) {
                // Random insertion gives a fresh shuffle of all the category's words.
                for (String name : sourceMap.get(category)) {
                    if (words.size() == 0) {
                        words.add(name);
                        continue;
                    }
                    words.add(RandomUtils.nextInt(words.size()), name);
                }
            }
            // words is never empty here: it was refilled above if it was, and a source list exists
            // only once a word was added to it.
            int wordPick = RandomUtils.nextInt(words.size());
            String word = words.get(wordPick);
            Logger.log(word + " , " + usedWords.contains(word) + " , " + retries + " , " + usedWords);
            // A word already used in this level is dropped from the working list and another is
            // tried; once retries passes 100 the next word is taken even if used, which bounds the
            // loop when a category runs short.
            if (usedWords.contains(word) && retries <= 100) {
                words.remove(wordPick);
            } else {
                // Accepted words go into the parallel lists and stay marked used for the rest of
                // the level.
                usedWords.add(word);
                pageWords.add(word);
                usedIndexes.add(Integer.valueOf(wordPick));
                usedMaps.add(workingMap);
                picked.add(words);
                usedKeys.add(category);
                words.remove(wordPick);
                retries = 0;
            }
            // Runs after an accept too, so the counter starts the next word at 1 rather than 0.
            retries++;
        }
        return picked;
    }

    /**
     * Reads one word file into the source maps of set key: each line goes by its level into the
     * hard map (2), the middle map (1) or the easy map (anything else) under its category, and its
     * parts, sounds and category go to wordDetails. Second parts are also grouped by length in
     * wordsByLength. Any exception is printed and ends the load, keeping what was read so far.
     */
    public void loadWordFile(String key, String fileName) {
        try {
            LineReader reader = new LineReader(GameConfig.openAsset(fileName), Charset.forName("UTF8"));
            ArrayList<TreeMap<String, ArrayList<String>>> easyEntry = getOrCreateEasyEntry(key);
            ArrayList<TreeMap<String, ArrayList<String>>> hardEntry = getOrCreateHardEntry(key);
            ArrayList<TreeMap<String, ArrayList<String>>> middleEntry = getOrCreateMiddleEntry(key);
            TreeMap<String, ArrayList<String>> easyMap = easyEntry.get(0);
            TreeMap<String, ArrayList<String>> hardMap = hardEntry.get(0);
            TreeMap<String, ArrayList<String>> middleMap = middleEntry.get(0);
            int hardCount = 0;
            int easyCount = 0;
            int middleCount = 0;
            // A new length map for this set, replacing one from an earlier load of the same key.
            wordsByLength.put(key, new TreeMap<Integer, Object>());
            while (true) {
                String line = reader.readLine();
                if (line == null) {
                    reader.close();
                    // Share of easy words among easy and hard ones, leaving middle words out: 30
                    // easy and 10 hard give 30 * 100 / 40 = 75.
                    setPercents.put(key, Integer.valueOf(easyCount * 100 / (easyCount + hardCount)));
                    return;
                }
                // Blank lines are skipped.
                if (!"".equals(line)) {
                    // Fields are separated by '@'; the fifth one is not used
                    TokenReader tokens = new TokenReader(line, "@");
                    String word = tokens.nextToken();
                    String firstPart = tokens.nextToken();
                    String secondPart = tokens.nextToken();
                    String category = tokens.nextToken();
                    tokens.nextToken();
                    String firstSound = tokens.nextToken();
                    String secondSound = tokens.nextToken();
                    // The last field is the difficulty level as a number.
                    int level = Integer.parseInt(tokens.nextToken());
                    // Second parts are grouped by their character count.
                    Integer length = Integer.valueOf(secondPart.length());
                    TreeMap<Integer, Object> lengthMap = wordsByLength.get(key);
                    TreeSet<String> parts = (TreeSet<String>) lengthMap.get(length);
                    if (parts == null) {
                        parts = new TreeSet<String>();
                        lengthMap.put(length, parts);
                    }
                    parts.add(secondPart);
                    // Keyed by the whole word, so a word present in more than one file keeps the
                    // details of the file read last.
                    wordDetails.put(word, new String[] { firstPart, secondPart, firstSound, secondSound, category });
                    ArrayList<String> list;
                    if (level == 2) {
                        list = hardMap.get(category);
                        hardCount++;
                    } else if (level == 1) {
                        middleCount++;
                        list = middleMap.get(category);
                    } else {
                        list = easyMap.get(category);
                        easyCount++;
                    }
                    // The category's list is created in the matching difficulty map on its first
                    // word.
                    if (list == null) {
                        list = new ArrayList<String>();
                        if (level == 2) {
                            hardMap.put(category, list);
                        } else if (level == 1) {
                            middleMap.put(category, list);
                        } else {
                            easyMap.put(category, list);
                        }
                    }
                    list.add(word);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills map from a foil file, one entry per line.
     */
    public void loadFoils(TreeMap<String, String[]> map, String fileName) {
        try {
            LineReader reader = new LineReader(GameConfig.openAsset(fileName), Charset.forName("UTF8"));
            while (true) {
                String line = reader.readLine();
                if (line == null) {
                    reader.close();
                    return;
                }
                // Lines look like key=foil1,foil2,...; others, such as a blank line, are skipped
                int index = line.indexOf('=');
                if (index < 0) {
                    continue;
                }
                // The key is everything before the first '=' and the foils are the comma-separated
                // rest, so a line x=a,b gives key x with foils a and b; a repeated key keeps its
                // last line.
                map.put(line.substring(0, index), line.substring(index + 1).split(","));
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Plays the page's prompt, stopping all sound first so repeats do not stack. The first play,
     * which setupPage makes, adds a random build command before the word; the second plays the
     * word alone; from the third on, the word is spelled out as first-part phoneme, second-part
     * sound and whole word. Nothing plays while input is off.
     */
    public void playPrompts(ButtonView button) {
        if (inputEnabled) {
            // promptCount stops growing at 2, so every later tap takes this branch.
            if (promptCount >= 2) {
                SoundPlayer player = SoundPlayer.getInstance();
                player.stopAll();
                for (int i = 0; i < feedbackSounds.size(); i++) {
                    player.play(GameConfig.getSoundAsset(feedbackSounds.get(i)), null, null, button != null);
                }
            } else {
                promptCount++;
                SoundPlayer player = SoundPlayer.getInstance();
                player.stopAll();
                if (promptCount <= 1) {
                    // Command keys come from the BUILD_COMMAND list in Registry, filled with two
                    // phrases three times each when empty; the chosen key is not removed.
                    ArrayList<String> keys = Registry.getList("BUILD_COMMAND");
                    if (keys.size() == 0) {
                        keys.add("build the word");
                        keys.add("make the word");
                        keys.add("build the word");
                        keys.add("make the word");
                        keys.add("build the word");
                        keys.add("make the word");
                    }
                    player.play(GameConfig.getSoundAsset(keys.get(RandomUtils.nextInt(keys.size()))), null, null, button != null);
                }
                // promptSounds holds just the page word, set by setupPage.
                for (int i = 0; i < promptSounds.size(); i++) {
                    player.play(GameConfig.getSoundAsset(promptSounds.get(i)), null, null, button != null);
                }
            }
        }
    }

    /**
     * Timer callback for a slot tap: the tag given to TickTimer.schedule is the slot to
     * un-highlight.
     */
    public void clearHighlight(TickTimer tween) {
        ((WordButton) tween.getTag()).setHighlighted(false);
    }

    /**
     * Runs after a wrong first try's feedback sounds and prepares the retry, checking each slot
     * against the word's parts. With respell on, both slots empty and every tile shows, the tile
     * of a wrong part disabled; with it off, a right part stays in its slot with its tile hidden,
     * and only the wrong slot empties, its tile shown but disabled. For an answer c + at built as
     * c + an with respell off, c stays, the an tile is disabled and the second slot clears.
     */
    public void resetChoices(WordButton draggedTile) {
        String[] details = wordDetails.get(pageWords.get(wordIndex));
        String firstValue = details[0];
        String secondValue = details[1];
        boolean firstMatch = firstValue
                .equals(firstAnswerSlot.getText());
        boolean secondMatch = secondValue.equals(secondAnswerSlot.getText());
        if (gameSettings.getRespellWholeWord()) {
            for (int i = 0; i < choiceCount; i++) {
                WordButton button = firstChoices.get(i);
                if (button.getText().equals(firstAnswerSlot.getText())) {
                    if (firstMatch) {
                        button.setEnabled(true);
                    } else {
                        button.setEnabled(false);
                    }
                } else {
                    button.setEnabled(true);
                }
                button.setHidden(false);
                button = secondChoices.get(i);
                if (button.getText().equals(secondAnswerSlot.getText())) {
                    if (secondMatch) {
                        button.setEnabled(true);
                    } else {
                        button.setEnabled(false);
                    }
                } else {
                    button.setEnabled(true);
                }
                button.setHidden(false);
            }
            firstAnswerSlot.setText("");
            firstAnswerSlot.setSound("");
            secondAnswerSlot.setText("");
            secondAnswerSlot.setSound("");
        } else {
            for (int i = 0; i < choiceCount; i++) {
                WordButton button = firstChoices.get(i);
                if (button.getText().equals(firstAnswerSlot.getText())) {
                    if (firstMatch) {
                        button.setEnabled(true);
                        button.setHidden(true);
                    } else {
                        button.setEnabled(false);
                        button.setHidden(false);
                    }
                } else {
                    button.setEnabled(true);
                    button.setHidden(false);
                }
                button = secondChoices.get(i);
                if (button.getText().equals(secondAnswerSlot.getText())) {
                    if (secondMatch) {
                        button.setEnabled(true);
                        button.setHidden(true);
                    } else {
                        button.setEnabled(false);
                        button.setHidden(false);
                    }
                } else {
                    button.setEnabled(true);
                    button.setHidden(false);
                }
            }
            if (firstMatch == false) {
                firstAnswerSlot.setText("");
                firstAnswerSlot.setSound("");
            }
            if (secondMatch == false) {
                secondAnswerSlot.setText("");
                secondAnswerSlot.setSound("");
            }
        }
        // Input comes back only here, once the retry layout is ready.
        inputEnabled = true;
    }

    /**
     * Starts or restarts a level: resets score and level state, takes the page count from the
     * settings (the challenge count for level 5), opens a report log, turns the level's easy,
     * middle and hard weights into the two percent thresholds, fills pageWordKeys with a word set
     * per page, and shows the first page.
     */
    public void startLevel(ResultListener levelListener, BuildLevel buildLevel) {
        // Default hard weight; levels 3 to 5 set their own.
        int hardWords = 8;
        this.levelListener = levelListener;
        foodView.setHidden(false);
        // The listener hears 0 before any view changes.
        this.levelListener.onResult(0);
        score = 0;
        this.buildLevel = buildLevel;
        if (monsterView.isAnimating()) {
            monsterView.stopAnimation();
        }
        // During play the monster stands right of center, lower on wide screens; showResults moves
        // it left.
        if (GameConfig.isWideScreen()) {
            monsterView.moveCenterTo(352 * scale + sideOffset * 1.5f, 210 * scale);
        } else {
            monsterView.moveCenterTo(352 * scale + sideOffset * 1.5f, 185 * scale);
        }
        // Clearing usedWords means words avoid repeats only within one level.
        usedWords.clear();
        pageWords.clear();
        usedIndexes.clear();
        usedKeys.clear();
        usedMaps.clear();
        // multiplier is reset before the page counts below use it.
        multiplier = 1;
        int easyWords;
        int middleWords;
        if (this.buildLevel == BuildLevel.kBuildI) {
            pageCount = multiplier * gameSettings.getQuestionCount();
            levelLabel.setText("Level 1: Short Vowels ");
            reportDatabase.startLog("Short Vowels");
            easyWords = 4;
            middleWords = 8;
        } else if (this.buildLevel == BuildLevel.kBuildII) {
            pageCount = multiplier * gameSettings.getQuestionCount();
            levelLabel.setText("Level 2: Long Vowels ");
            reportDatabase.startLog("Long Vowels");
            reportDatabase.startLog("Long Vowels");
            easyWords = 6;
            middleWords = 6;
        } else if (this.buildLevel == BuildLevel.kBuildIII) {
            pageCount = multiplier * gameSettings.getQuestionCount();
            levelLabel.setText("Level 3:  Bossy R's ");
            reportDatabase.startLog("Bossy R's");
            easyWords = 8;
            hardWords = 4;
            middleWords = 8;
        } else if (this.buildLevel == BuildLevel.kBuildIV) {
            pageCount = multiplier * gameSettings.getQuestionCount();
            levelLabel.setText("Level 4: Other Vowel Teams ");
            reportDatabase.startLog("Other Vowel Teams");
            easyWords = 10;
            middleWords = 4;
            hardWords = 6;
        } else {
            pageCount = multiplier * gameSettings.getChallengeQuestionCount();
            levelLabel.setText("Level 5: Challenge ");
            reportDatabase.startLog("Challenge");
            easyWords = 28;
            middleWords = 26;
            hardWords = 26;
        }
        int totalWords;
        // Only the weights of enabled difficulties count: level 1 with all three on totals 4 + 8 +
        // 8 = 20.
        if (gameSettings.isEasyOn()) {
            totalWords = easyWords;
        } else {
            totalWords = 0;
        }
        if (gameSettings.isMediumOn()) {
            totalWords += middleWords;
        }
        if (gameSettings.isDifficultOn()) {
            totalWords += hardWords;
        }
        int easyTotal;
        if (gameSettings.isEasyOn()) {
            easyTotal = easyWords;
        } else {
            easyTotal = 0;
        }
        // Percent of correct answers below which easy, then middle words are picked
        easyThreshold = Math.round((float) easyTotal / totalWords * pageCount) * 100.0f / pageCount;
        // Lowering by 1 lets a percentage truncated by integer division still reach the boundary:
        // with 3 pages, 1 right gives 33, which passes 32.33 but not 33.33. At exactly 100, 101
        // keeps every score below it, so all pages stay easy.
        if (easyThreshold < 100.0f) {
            easyThreshold -= 1.0f;
        } else if (easyThreshold == 100.0f) {
            easyThreshold = 101.0f;
        }
        // The middle boundary adds the middle weight only with medium on; otherwise it equals the
        // easy one and the middle band is empty. Level 1 with 10 pages gives round(12 / 20 * 10) =
        // 6, so 60, then 59.
        middleThreshold = Math.round((float) (gameSettings.isMediumOn() ? easyTotal + middleWords : easyTotal) / totalWords * pageCount) * 100.0f / pageCount;
        if (middleThreshold < 100.0f) {
            middleThreshold -= 1.0f;
        } else if (middleThreshold == 100.0f) {
            middleThreshold = 101.0f;
        }
        // Level 4's longer label gets a smaller text size.
        if (this.buildLevel == BuildLevel.kBuildIV) {
            levelLabel.setTextSize(13f * scale);
        } else {
            levelLabel.setTextSize(14f * scale);
        }
        pageWordKeys.clear();
        if (buildLevel == BuildLevel.kBuildV) {
            // Challenge pages: the first always uses WORD1, every later one draws a set from a bag
            // holding each of the four sets twice.
            ShuffleBag<String> bag = new ShuffleBag<String>();
            if (pageCount > 0) {
                bag.add("WORD1");
                bag.add("WORD2");
                bag.add("WORD3");
                bag.add("WORD4");
                bag.add("WORD1");
                bag.add("WORD2");
                bag.add("WORD3");
                bag.add("WORD4");
            } else {
                bag.add("WORD1");
                bag.add("WORD2");
                bag.add("WORD3");
                bag.add("WORD4");
            }
            for (int i = 0; i < pageCount; i++) {
                if (i == 0) {
                    pageWordKeys.add("WORD1");
                } else {
                    pageWordKeys.add(bag.next());
                }
            }
        } else {
            // The other levels use their one set on every page.
            for (int i = 0; i < pageCount; i++) {
                if (buildLevel == BuildLevel.kBuildI) {
                    pageWordKeys.add("WORD1");
                } else if (buildLevel == BuildLevel.kBuildII) {
                    pageWordKeys.add("WORD2");
                } else if (buildLevel == BuildLevel.kBuildIII) {
                    pageWordKeys.add("WORD3");
                } else if (buildLevel == BuildLevel.kBuildIV) {
                    pageWordKeys.add("WORD4");
                } else if (buildLevel == BuildLevel.kBuildV) {
                    pageWordKeys.add("WORD5");
                }
            }
        }
        // Clears the pause flag so the feedback chain runs again.
        finished = false;
        pageIndex = 0;
        correctCount = 0;
        pageIndicator.setNumberOfPage(pageCount);
        resultFoodView.setHidden(true);
        nextLevelButton.setHidden(true);
        playAgainButton.setHidden(true);
        prevLevelButton.setHidden(true);
        bubbleGroup.setHidden(true);
        pageIndicator.setHidden(false);
        repeatButton.setHidden(false);
        backgroundView.setHighlighted(false);
        // Hides the results views before this, then shows the first page.
        showCurrentPage();
    }

    /**
     * Resets the page for the word at wordIndex and lays out the choices. showCurrentPage calls it
     * with initial true after writing new choice texts, so labels fade in over 0.4 seconds, and
     * with false when the page reuses the current choices. It ends by playing the first prompt,
     * which needs inputEnabled set above.
     */
    public void setupPage(boolean initial) {
        // Undoes the alternate slot images a right answer swapped in.
        firstAnswerSlot.setImage(oneChoiceBlank);
        secondAnswerSlot.setImage(twoChoiceBlank);
        attemptCount = 0;
        inputEnabled = true;
        // Reset before playPrompts at the end, so that play counts as the first.
        promptCount = 0;
        monsterView.setImage(monsterNormal1);

        if (monsterView.isAnimating()) {
            monsterView.stopAnimation();
        }
        
        cloudView.setImage(this.cloudImage);
        
        if (cloudView.isAnimating()) {
            cloudView.stopAnimation();
        }
        
        // The food approach fades the cloud group out, so it is faded back in for each page.
        cloudGroup.setALPHA(1);
        cloudView.invalidate();
        
        monsterView.stopAnimation();
        promptSounds.clear();
        feedbackSounds.clear();
        String word = pageWords.get(wordIndex);
        String[] details = wordDetails.get(word);
        String firstAnswer = details[0];
        String secondAnswer = details[1];
        String firstSound = details[2];
        String secondSound = details[3];
        messageLabel.setText("");
        messageLabel.postRedraw();
        // Prompt lists: the word alone, and its spelled-out form of first-part phoneme key,
        // second-part sound and word.
        promptSounds.add(word);
        feedbackSounds.add("phoneme_" + firstSound);
        feedbackSounds.add(secondSound);
        feedbackSounds.add(word);
        // Layout in pixels from game units; with scale 1 the first column starts at x 60 and y 145
        // with rows 50 apart, or y 160 and rows 53 apart on wide screens.
        int firstStartX = (int) (60*scale);
        int firstStartY = (int) (145*scale);

        int rowHeight = (int) (50*scale);
        int rowSpacing = (int) (20*scale);
        int columnGap = rowSpacing * 2;
        int colWidth = (int) (100*scale);

        if (GameConfig.isWideScreen()) {
            firstStartY = (int) (160*scale);
            rowHeight = (int) (53*scale);
        }

        firstAnswerSlot.setHidden(false);
        secondAnswerSlot.setHidden(false);
        // Slots sit 40 units left and 27 units right of the cloud center, 5 units up, at the
        // cloud's current position.
        firstAnswerSlot.moveCenterTo(cloudGroup.getCenter().getX() - 40*scale, cloudGroup.getCenter().getY() - 5 *scale);
        secondAnswerSlot.moveCenterTo(cloudGroup.getCenter().getX() + 27*scale, cloudGroup.getCenter().getY() - 5 *scale);
        
        // Tiles use fixed offsets per row to form a loose scatter while the base y grows by
        // rowHeight each row; with scale 1 on a narrow screen the first-column centers are (40,
        // 115), (100, 155), (30, 175), (90, 210) and (30, 235), plus sideOffset on x.
        for (int i = 0; i < maxChoices; i++) {
            WordButton firstChoice = firstChoices.get(i);
            WordButton secondChoice = secondChoices
                    .get(i);
            if (i == 0) {
                firstChoice.moveCenterTo(firstStartX - rowSpacing + sideOffset,
                        firstStartY - 30 * scale);
            } else if (i == 1) {
                firstChoice.moveCenterTo(firstStartX + rowSpacing + 20 * scale + sideOffset, firstStartY
                        - 40 * scale);
            } else if (i == 2) {
                firstChoice.moveCenterTo(firstStartX - rowSpacing - 10 * scale + sideOffset, firstStartY
                        - 70 * scale);
            } else if (i == 3) {
                firstChoice.moveCenterTo(firstStartX + rowSpacing + 10 * scale + sideOffset, firstStartY
                        - 85 * scale);
            } else if (i == 4) {
                firstChoice.moveCenterTo(firstStartX - rowSpacing - 10 * scale + sideOffset, firstStartY
                        - 110 * scale);
            }
            
            // Second column: with scale 1 on a narrow screen, i = 0 sits at (60 + 100 + 40, 145 -
            // 2) = (200, 143).
            if (i == 0) {
                if (GameConfig.isWideScreen()) {
                    secondChoice.moveCenterTo(firstStartX + colWidth + columnGap
                        + sideOffset, firstStartY - 5 * scale);
                } else {
                    secondChoice.moveCenterTo(firstStartX + colWidth + columnGap + sideOffset, firstStartY
                        - 2 * scale);
                }
            } else if (i == 1) {
                secondChoice.moveCenterTo(firstStartX + colWidth + 10 * scale
                        + sideOffset, firstStartY);
            } else if (i == 2) {
                secondChoice.moveCenterTo(firstStartX + colWidth + columnGap + sideOffset,
                        firstStartY + 5 * scale);
            } else if (i == 3) {
                secondChoice.moveCenterTo(firstStartX + colWidth - 35 * scale
                        + sideOffset, firstStartY - 20 * scale);
            } else if (i == 4) {
                secondChoice.moveCenterTo(firstStartX + colWidth - 110 * scale
                        + sideOffset, firstStartY - 51 * scale);
            }
            
            firstStartY += rowHeight;
        }
        
        // choice ends up as the first-column tile showing the first answer; the check after the
        // loop reads it, so that part must be among the choices.
        WordButton choice = null;
        WordButton button;
        
        for (int i = 0; i < this.choiceCount; i++) {
            button = firstChoices.get(i);
            button.setEnabled(true);
            
            // Only the tiles holding the word's parts get the answer sounds and their normal text;
            // the others show their other text.
            if (button.getNormalText().equals(firstAnswer)) {
                button.setSound("phoneme_" + firstSound);
                button.showNormalText();
                choice = button;
            } else {
                button.showAnotherText();
            }
            
            button.setALPHA(1);
            button.setHidden(false);
            
            // On a new page labels start hidden and fade in with the timeline at the end.
            if (initial) {
                button.hideLabel();
            }
            
            bringChildToFront(button);
            button = secondChoices.get(i);
            button.setEnabled(true);
            
            if (button.getNormalText().equals(secondAnswer)) {
                button.setSound(secondSound);
                button.showNormalText();
            } else {
                button.showAnotherText();
            }
            
            button.setALPHA(1);
            button.setHidden(false);
            
            if (initial) {
                button.hideLabel();
            }
            
            bringChildToFront(button);
        }
        
        // When the answer tile's two texts are the same, every first-column tile switches to its
        // normal text.
        if (choice.getNormalText().equals(choice.getAnotherText())) {
            for (int i = 0; i < this.choiceCount; i++) {
                button = firstChoices.get(i);
                button.showNormalText();
            }
        }

        // Slots start empty on each page.
        firstAnswerSlot.setText("");
        secondAnswerSlot.setText("");
        // Tiles beyond choiceCount are hidden for this page.
        for (int i = this.choiceCount; i < maxChoices; i++) {
            button = firstChoices.get(i);
            button.setHidden(true);
            button = secondChoices.get(i);
            button.setHidden(true);
        }

        layoutViews ();
        
        if (initial) {
            AnimationManager.beginTimeline("");
            AnimationManager.setDuration(.4f);
            for (int i = 0; i < this.choiceCount; i++) {
                button = firstChoices.get(i);
                button.showLabel();
                button = secondChoices.get(i);
                button.showLabel();
            }
            AnimationManager.commit();
        }

        playPrompts(null);
    }
    
    /**
     * Places the background, cloud, labels, result views and buttons for the current frame; the
     * wide and narrow branches differ only in the background's y and the bubble's height.
     */
    public void layoutViews() {
    	
        if (GameConfig.isWideScreen()) {
            
            backgroundView.setBounds(backgroundX, 0, 568 * scale, 360 * scale);           
            cloudGroup.moveCenterTo(160 * scale + sideOffset, 60 * scale);
            
        } else {
            
            backgroundView.setBounds(backgroundX, -20 * scale, 568 * scale,
                360 * scale);
            cloudGroup.moveCenterTo(160 * scale + sideOffset, 60 * scale);
            
        }

        // The label and dot row span the view's full width, the dots 6 units above its bottom.
        Frame frame = getFrame ();

        this.levelLabel.setBounds(0, 0, frame.getWidth(), 20 * scale);
        this.pageIndicator.setBounds(0, 0, frame.getWidth(), 20 * scale);
        this.pageIndicator.moveCenterTo(frame.getWidth() / 2f, frame.getHeight() - 6 * scale);
        
        int imageWidth = (int) (47 * scale);
        int imageHeight = (int) (47 * scale);
        
        if (GameConfig.isWideScreen()) {
            
            this.resultFoodView.setBounds(frame.getWidth() - 318 * scale, frame
                    .getHeight()
                    - 187 * scale, 318 * scale, 190 * scale);
            this.bubbleGroup.moveCenterTo(295 * scale + sideOffset, 142 * scale);
            this.prevLevelButton.setBounds(25 * scale + sideOffset, 8 * scale,
                126 * scale, 61 * scale);
            this.playAgainButton.setBounds(184 * scale + sideOffset, 5 * scale,
                126 * scale, 61 * scale);
            this.nextLevelButton.setBounds(335 * scale + sideOffset, 8 * scale,
                126 * scale, 61 * scale);
            this.repeatButton.setBounds(260 * scale + sideOffset + sideOffset, 5
                    * scale, imageWidth, imageHeight);
            
        } else {
            
            this.resultFoodView.setBounds(frame.getWidth() - 318 * scale, frame
                    .getHeight()
                    - 187 * scale, 318 * scale, 190 * scale);
            this.bubbleGroup.moveCenterTo(295 * scale + sideOffset, 122 * scale);
            this.prevLevelButton.setBounds(25 * scale + sideOffset, 8 * scale,
                126 * scale, 61 * scale);
            this.playAgainButton.setBounds(184 * scale + sideOffset, 5 * scale,
                126 * scale, 61 * scale);
            this.nextLevelButton.setBounds(335 * scale + sideOffset, 8 * scale,
                126 * scale, 61 * scale);
            this.repeatButton.setBounds(260 * scale + sideOffset + sideOffset, 5
                    * scale, imageWidth, imageHeight);
        }
    }

    /**
     * Middle-map twin of getOrCreateHardEntry.
     */
    public ArrayList<TreeMap<String, ArrayList<String>>> getOrCreateMiddleEntry(String key) {
        ArrayList<TreeMap<String, ArrayList<String>>> map = middleWordMap
                .get(key);
        if (map == null) {
            map = new ArrayList<TreeMap<String, ArrayList<String>>>();
            middleWordMap.put(key, map);
            map.add(new TreeMap<String, ArrayList<String>>());
            map.add(new TreeMap<String, ArrayList<String>>());
        }
        return map;
    }

    public void handleDisplayMode() {
        if (GameConfig.isWideScreen()) {

        } else {

        }
    }

    /**
     * Restarts the level just played with the same listener.
     */
    public void replayLevel(ButtonView button) {
        startLevel(levelListener, buildLevel);
    }

    /**
     * Easy-map twin of getOrCreateHardEntry.
     */
    public ArrayList<TreeMap<String, ArrayList<String>>> getOrCreateEasyEntry(String key) {
        ArrayList<TreeMap<String, ArrayList<String>>> map = easyWordMap
                .get(key);
        if (map == null) {
            map = new ArrayList<TreeMap<String, ArrayList<String>>>();
            easyWordMap.put(key, map);
            map.add(new TreeMap<String, ArrayList<String>>());
            map.add(new TreeMap<String, ArrayList<String>>());
        }
        return map;
    }
    
    /**
     * Results screen: signals 1 to the listener, hides the play views, moves the monster left,
     * writes the results text, shows the food image for the number right, animates the monster by
     * score and fades in the level buttons, saving progress when that fade ends.
     */
    public void showResults() {
    	
        levelListener.onResult(1);
        this.inputEnabled = true;

        monsterView.stopAnimation();
        repeatButton.setHidden(true);
        monsterView.setHidden(false);
        firstAnswerSlot.setHidden(true);
        secondAnswerSlot.setHidden(true);
        foodView.setHidden(true);

        this.resultFoodView.setHidden(false);
        this.bubbleGroup.setHidden(false);

        if (GameConfig.isWideScreen()) {
            monsterView.moveCenterTo (140 * scale + sideOffset, 210 * scale);
        } else {
            monsterView.moveCenterTo (140 * scale + sideOffset, 185 * scale);
        }

        // Drawing order, back to front: bubble, monster, food image.
        bringChildToFront (this.bubbleGroup);
        bringChildToFront (monsterView);
        bringChildToFront (this.resultFoodView);
        
        // Text cases in order: all pages right, exactly one, none, otherwise the count; the first
        // wins when a one-page level was answered right.
        if (correctCount == pageCount && pageCount > 0) {

            bubbleText.setText ("Howie ate\nall " + correctCount + " macarons");

        } else if (correctCount == 1) {
            
            bubbleText.setText("Howie ate\n" + correctCount + " macaron");
            
        } else if (correctCount == 0) {
            
            bubbleText.setText("Howie is hungry.\nLet's play more!");
            
        } else {

            bubbleText.setText("Howie ate\n" + correctCount + " macarons");
            
        }
        
        // One image asset per possible count, from food_0.png up to the page count.
        resultFoodView.setImage(GameConfig.loadMaskedBitmap ("common", "food_" + correctCount + ".png"));
        
        // Pick the monster animation from the score
        monsterView.setImage(monsterNormal1);
        // Percent of the maximum score of 2 per page: 13 points over 10 pages give 13 * 100 / 20 =
        // 65, happy; 7 give 35, smile; any score above 0 under 30 percent gives normal; 0 gives
        // hungry. A level with no pages counts as 100.
        int percent = (pageCount == 0) ? 100 : score * 100 / (pageCount * 2);
        if (percent >= 60) {
        	
            monsterView.setImages(new Bitmap[] { monsterHappy1, monsterHappy2 });
            monsterView.setAnimationDuration(0.7f);
            monsterView.setAnimationRepeatCount(5);
            
        } else if (percent >= 30) {
            
            monsterView.setImages(new Bitmap[] { monsterSmile1, monsterSmile2 });
            monsterView.setAnimationDuration(0.7f);
            monsterView.setAnimationRepeatCount(0);
            
        } else if (percent > 0) {

            monsterView.setImages(new Bitmap[] { monsterNormal1, monsterNormal2, });
            monsterView.setAnimationDuration(0.7f);
            monsterView.setAnimationRepeatCount(0);
        } else {

            monsterView.setImages(new Bitmap[] { monsterHungry1, monsterHungry2, });
            monsterView.setAnimationDuration(0.7f);
            monsterView.setAnimationRepeatCount(0);
        }
        
        monsterView.startAnimation();

        for (int i = 0; i < maxChoices; i++) {
            firstChoices.get(i).setHidden(true);
            secondChoices.get(i).setHidden(true);
        }
        
        this.cloudGroup.setHidden(true);
        this.backgroundView.setHighlighted(true);

        this.pageIndicator.setHidden (true);
        // Level 5 shows no next button and level 1 no previous one here, though startNextLevel and
        // startPreviousLevel wrap.
        this.nextLevelButton.setHidden(buildLevel == BuildLevel.kBuildV);
        this.prevLevelButton.setHidden(buildLevel == BuildLevel.kBuildI);
        this.playAgainButton.setHidden(false);

        // Alpha 0 now and 1 inside the timeline fades the buttons in.
        this.nextLevelButton.setALPHA(0);
        this.prevLevelButton.setALPHA(0);
        this.playAgainButton.setALPHA(0);
        
        AnimationManager.beginTimeline("");

        // Progress is saved only after the fade, and only if evaluateAnswer marked it changed.
        AnimationManager.setEndAction(
                new Runnable() {
                    public void run() {
                        saveProgress();
                    }
                });
                    
        nextLevelButton.setALPHA(1);
        prevLevelButton.setALPHA(1);
        playAgainButton.setALPHA(1);
        
        AnimationManager.commit();
        
    }

    /**
     * Moves to the next level, wrapping from 5 back to 1.
     */
    public void startNextLevel(ButtonView button) {
    	BuildLevel newLevel = null;
    	if (buildLevel == BuildLevel.kBuildI) {
    		newLevel = BuildLevel.kBuildII;
    	} else if (buildLevel == BuildLevel.kBuildII) {
    		newLevel = BuildLevel.kBuildIII;
    	} else if (buildLevel == BuildLevel.kBuildIII) {
    		newLevel = BuildLevel.kBuildIV;
    	} else if (buildLevel == BuildLevel.kBuildIV) {
    		newLevel = BuildLevel.kBuildV;
    	} else if (buildLevel == BuildLevel.kBuildV) {
    		newLevel = BuildLevel.kBuildI;
    	}
    	
    	startLevel(levelListener, newLevel);
    }

    /**
     * Shows page pageIndex, or the results once every page is done. When the drawn words are used
     * up it draws a new word from the difficulty matching the percent right so far, builds
     * matching first and second parts plus foils for the two columns and calls setupPage(true);
     * otherwise it calls setupPage(false) with the current choices.
     */
    public void showCurrentPage () {

        pageIndicator.setCurrentPage(pageIndex);
        
        // The log is closed before showResults, after the last answer was recorded.
        if (pageIndex >= pageCount) {

        	reportDatabase.finishLog();
        	showResults ();
            
        } else {

            // Per-page resets; answerLog must start empty so evaluateAnswer can spot the first
            // try.
            answerLog.setLength(0);
            foodView.setALPHA(0);
            promptCount = 0;
            this.inputEnabled = true;
            
            if (gameSettings.getSecondTryOn()) {
                
                attemptsAllowed = 2;

            } else {
                
                attemptsAllowed = 1;

            }
            
            messageLabel.clearSpans();
            messageLabel.setTextColor(Color.rgb(0xed, 0x13, 0x59));

            // pageCount is above pageIndex here, so the divisor is never 0; integer division
            // truncates, 1 of 3 giving 33.
            int percentage = (correctCount * 100) / pageCount;
            
            // New words are drawn when none are held or wordIndex has passed them; with multiplier
            // 1 that is every page.
            if (usedKeys.size () == 0 || wordIndex >= usedKeys.size ()) {
            	
                // Half right or more earns 5 tiles per column, less earns 4; the foil steps below
                // may lower it.
                if (percentage >= 50) {
                	
                    choiceCount = 5;
                    
                } else {
                	
                    choiceCount = 4;
                    
                }

                // With thresholds 19 and 59 over 10 pages: 0 or 1 right gives 0 or 10 percent,
                // easy; 2 to 5 right, middle; 6 or more, hard.
                if (percentage < easyThreshold) {
                	
                    pickWords (easyWordMap, "EASY", multiplier, pageCount);
                    
                } else if (percentage < middleThreshold) {
                    
                    pickWords (middleWordMap, "MIDDLE", multiplier, pageCount);

                } else {

                    pickWords (hardWordMap, "HARD", multiplier, pageCount);

                }
                
                // Parallel lists: each part sits at the same index as its sound key, so every
                // insert and removal below touches both.
                ArrayList<String> possibleFirsts = new ArrayList<String> ();
                ArrayList<String> possibleSeconds = new ArrayList<String> ();
                ArrayList<String> allFirstSounds = new ArrayList<String> ();
                ArrayList<String> allSecondSounds = new ArrayList<String> ();

                for (int j = 0; j < pageWords.size (); j++) {
                	
                    String key = pageWords.get(j);
                    String[] details = wordDetails.get(key);
                    String first = details[0];
                    String second = details[1];
                    String firstSound = details[2];
                    String secondSound = details[3];
                    // Distinct parts of the drawn words are inserted at random positions.
                    if (possibleFirsts.contains(first) == false) {
                    	
                        if (possibleFirsts.size() == 0) {
                        	
                            possibleFirsts.add(first);
                            allFirstSounds.add(firstSound);
                            
                        } else {
                        	
                            int swapIndex = RandomUtils.nextInt(possibleFirsts
                                    .size());
                            possibleFirsts.add(swapIndex, first);
                            allFirstSounds.add(swapIndex, firstSound);
                            
                        }
                    }
                    
                    if (possibleSeconds.contains(second) == false) {
                    	
                        if (possibleSeconds.size() == 0) {
                        	
                            possibleSeconds.add(second);
                            allSecondSounds.add(secondSound);
                            
                        } else {
                        	
                            int swapIndex = RandomUtils.nextInt(possibleSeconds
                                    .size());
                            possibleSeconds.add(swapIndex, second);
                            allSecondSounds.add(swapIndex, secondSound);
                            
                        }
                    }
                }

                // Candidate first-part foils: the union of the beginFoilMap entries of every first
                // part, each of which needs an entry.
                ArrayList<String> beginFoils = new ArrayList<String> ();
                
                for (String key : possibleFirsts) {
                	
                    for (String foil : beginFoilMap.get(key)) {
                    	
                        if (beginFoils.contains(foil) == false) {
                        	
                            beginFoils.add(foil);
                            
                        }
                    }
                }
                
                // Remove any foils also in the answer list
                for (String foil : possibleFirsts) {
                    beginFoils.remove(foil);
                }

                // Add foils
                while (possibleFirsts.size() < choiceCount && beginFoils.size() > 0) {
                    // A random foil goes into a random position of the list; the foil's own text
                    // serves as its sound key, later prefixed with phoneme_.
                    int index = RandomUtils.nextInt(beginFoils.size());
                    int foilIndex = RandomUtils.nextInt(possibleFirsts
                            .size());
                    possibleFirsts.add(foilIndex, beginFoils.get(index));
                    allFirstSounds.add(foilIndex, beginFoils.get(index));
                    beginFoils.remove(index);
                }

                // Same steps for second parts with foilMap; a second-part foil's text is its sound
                // key as it stands.
                ArrayList<String> foils = new ArrayList<String> ();
                
                for (String key : possibleSeconds) {
                	
                    for (String foil : foilMap.get(key)) {
                    	
                        if (foils.contains(foil) == false) {
                        	
                            foils.add(foil);
                            
                        }

                    }
                }
                
                // Remove any foils also in the answer list
                for (String foil : possibleSeconds) {

                	foils.remove(foil);

                }

                // Add foils
                while (possibleSeconds.size() < choiceCount && foils.size() > 0) {
                	
                    int index = RandomUtils.nextInt(foils.size());
                    String foil = foils.get(index);
                    int foilIndex = RandomUtils.nextInt(possibleSeconds.size());
                    possibleSeconds.add(foilIndex, foil);
                    allSecondSounds.add(foilIndex, foil);
                    foils.remove(index);
                    
                }
                
                // Both columns get the shorter list's length: 5 first parts and 3 second parts
                // make choiceCount 3.
                if (possibleFirsts.size() < possibleSeconds.size()) {
                    choiceCount = possibleFirsts.size();
                } else {
                    choiceCount = possibleSeconds.size();
                }

                // Drop foils from the longer list, never the word's own part, down to choiceCount
                String[] answerParts = wordDetails.get(pageWords.get(wordIndex));
                for (int i = possibleFirsts.size() - 1; possibleFirsts.size() > choiceCount; i--) {
                    if (possibleFirsts.get(i).equals(answerParts[0]) == false) {
                        possibleFirsts.remove(i);
                        // Sounds are removed at the same index so the lists stay aligned.
                        allFirstSounds.remove(i);
                    }
                }
                for (int i = possibleSeconds.size() - 1; possibleSeconds.size() > choiceCount; i--) {
                    if (possibleSeconds.get(i).equals(answerParts[1]) == false) {
                        possibleSeconds.remove(i);
                        allSecondSounds.remove(i);
                    }
                }

                // Each pair of tiles takes a random remaining part from each list; the lists now
                // hold exactly choiceCount items, so every part, the word's own included, lands on
                // a tile.
                for (int i = 0; i < choiceCount; i++) {

                    WordButton firstChoice = firstChoices
                            .get(i);
                    WordButton secondChoice = secondChoices
                            .get(i);
                    int index1 = RandomUtils.nextInt(possibleFirsts
                            .size());
                    String firstText = possibleFirsts
                            .get(index1);
                    int index2 = RandomUtils.nextInt(possibleSeconds
                            .size());
                    String secondText = possibleSeconds
                            .get(index2);
                    String firstSound = "phoneme_"
                            + allFirstSounds.get(index1);
                    String secondSound = allSecondSounds
                            .get(index2);
                    // Normal and other text and sound are set alike here.
                    firstChoice.setNormalText(firstText);
                    firstChoice.setNormalSound(firstSound);
                    firstChoice.setAnotherText(firstText);
                    firstChoice.setAnotherSound(firstSound);
                    secondChoice.setNormalText(secondText);
                    secondChoice.setNormalSound(secondSound);
                    secondChoice.setAnotherText(secondText);
                    secondChoice.setAnotherSound(secondSound);
                    possibleFirsts.remove(index1);
                    possibleSeconds.remove(index2);
                    allFirstSounds.remove(index1);
                    allSecondSounds.remove(index2);
                }

                // The views are shown after setupPage has placed everything.
                setupPage(true);
                monsterView.setImage(monsterNormal1);
                monsterView.setHidden(false);
                homeButton.setHidden(false);
                repeatButton.setHidden(false);
                
                pageIndicator.setCurrentPage(pageIndex);
                pageIndicator.redraw();
                this.cloudGroup.setHidden(false);

            } else {
            	
                // Another word from the same draw: the choices stay and only the page is reset.
                setupPage(false);
            }
            
        }
    }

    /**
     * Merges saved working lists for set key from the files working_<level>_<key>_1000.log, one
     * per difficulty. Each block is a category line, a count line and that many word lines, as
     * saveProgress writes them; a block replaces the category's working list and keeps only words
     * still in its source list. A missing file leaves the working map as it is, and an IOException
     * is printed.
     */
    public void loadWorkingLogs(String key) {
        for (String level : new String[] { "easy", "middle", "hard" }) {
            String fn = GameConfig.getBasePath() + File.separator
                    + "working_" + level + "_" + key + "_" + 1000 + ".log";
            File test = new File(fn);
            boolean exists = test.exists();
            try {
                if (exists) {
                    LineReader reader = new LineReader(fn, Charset
                            .forName("UTF8"));
                    TreeMap<String, ArrayList<String>> workingMap;
                    TreeMap<String, ArrayList<String>> sourceMap;
                    if (level.equals("middle")) {
                        workingMap = getOrCreateMiddleEntry(
                                key).get(1);
                        sourceMap = getOrCreateMiddleEntry(
                                key).get(0);
                    } else if (level.equals("hard")) {
                        workingMap = getOrCreateHardEntry(
                                key).get(1);
                        sourceMap = getOrCreateHardEntry(
                                key).get(0);
                    } else {
                        workingMap = getOrCreateEasyEntry(
                                key).get(1);
                        sourceMap = getOrCreateEasyEntry(
                                key).get(0);
                    }
                    while (true) {
                        String line = reader.readLine();
                        if (line == null) {
                            break;
                        }
                        if ("".equals(line)) {
                            continue;
                        }
                        // Blank lines between blocks are skipped; any other line starts a block.
                        String category = line;
                        ArrayList<String> list = new ArrayList<String>();
                        workingMap.put(category, list);
                        ArrayList<String> sourceList = sourceMap.get(category);
                        int count = Integer.parseInt(reader.readLine());
                        for (int i = 0; i < count; i++) {
                            String word = reader.readLine();
                            // Words no longer in the word file are left out.
                            if (sourceList.contains(word)) {
                                list.add(word);
                            }
                        }
                    }
                    reader.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Moves to the previous level, wrapping from 1 to 5.
     */
    public void startPreviousLevel(ButtonView button) {
        BuildLevel newLevel = null;
        if (buildLevel == BuildLevel.kBuildI) {
            newLevel = BuildLevel.kBuildV;
        } else if (buildLevel == BuildLevel.kBuildII) {
            newLevel = BuildLevel.kBuildI;
        } else if (buildLevel == BuildLevel.kBuildIII) {
            newLevel = BuildLevel.kBuildII;
        } else if (buildLevel == BuildLevel.kBuildIV) {
            newLevel = BuildLevel.kBuildIII;
        } else if (buildLevel == BuildLevel.kBuildV) {
            newLevel = BuildLevel.kBuildIV;
        }

        startLevel(levelListener, newLevel);
    }

    /**
     * Stops the game in place: finished makes every pending feedback step return, animations and
     * sounds are cancelled and all three timers stop. Only startLevel clears finished, so play
     * resumes only by starting a level.
     */
    public void pauseGame() {
        this.finished = true;
        AnimationManager.cancelAll();
        SoundPlayer.getInstance().stopAll();
        if (this.monsterView.isAnimating()) {
            monsterView.stopAnimation();
        }
        if (this.cloudView.isAnimating()) {
            this.cloudView.stopAnimation();
        }

        if (this.feedbackTween != null) {
            this.feedbackTween.stop();
            this.feedbackTween = null;
        }

        if (this.speechTween != null) {
            this.speechTween.stop();
            this.speechTween = null;
        }

        if (this.hintTween != null) {
            this.hintTween.stop();
            this.hintTween = null;
        }
    }

    /**
     * Marks text in the message label with the accent color over gray base text; speakWord calls
     * it as each part finishes playing, passing that part with the spacing of the shown word.
     */
    public void showMessage(String message) {
        messageLabel.clearSpans();
        messageLabel.setTextColor(Color.LTGRAY);
        messageLabel.addHighlight(message, Color.rgb(0xe3, 0x00, 0x5d));
        messageLabel.postRedraw();
    }

    @Override
    public boolean isInteractive() {
        return true;
    }

    /**
     * Writes every working list, for each set and difficulty, to the file loadWorkingLogs reads,
     * as category, count and word blocks. It runs only while needsSave is set and clears it first,
     * so a failed write is not retried until the next change; an exception stops the remaining
     * files.
     */
    public void saveProgress() {
        if (this.needsSave == false) {
            return;
        }
        this.needsSave = false;
        try {
            for (String key : easyWordMap.keySet()) {
                String fn = GameConfig.getBasePath() + File.separator
                        + "working_easy_" + key + "_" + 1000 + ".log";
                TextWriter writer = new TextWriter(fn, Charset.forName("UTF8"));
                TreeMap<String, ArrayList<String>> map = easyWordMap
                        .get(key).get(1);
                for (String category : map.keySet()) {
                    ArrayList<String> wordList = map.get(category);
                    writer.writeLine(category);
                    writer.writeLine(Integer.toString(wordList.size()));
                    for (String word : wordList) {
                        writer.writeLine(word);
                    }
                }
                writer.close();
            }
            for (String key : middleWordMap.keySet()) {
                String fn = GameConfig.getBasePath() + File.separator
                        + "working_middle_" + key + "_" + 1000 + ".log";
                TextWriter writer = new TextWriter(fn, Charset.forName("UTF8"));
                TreeMap<String, ArrayList<String>> map = middleWordMap
                        .get(key).get(1);
                for (String category : map.keySet()) {
                    ArrayList<String> wordList = map.get(category);
                    writer.writeLine(category);
                    writer.writeLine(Integer.toString(wordList.size()));
                    for (String word : wordList) {
                        writer.writeLine(word);
                    }
                }
                writer.close();
            }
            for (String key : hardWordMap.keySet()) {
                String fn = GameConfig.getBasePath() + File.separator
                        + "working_hard_" + key + "_" + 1000 + ".log";
                TextWriter writer = new TextWriter(fn, Charset.forName("UTF8"));
                TreeMap<String, ArrayList<String>> map = hardWordMap
                        .get(key).get(1);
                for (String category : map.keySet()) {
                    ArrayList<String> wordList = map.get(category);
                    writer.writeLine(category);
                    writer.writeLine(Integer.toString(wordList.size()));
                    for (String word : wordList) {
                        writer.writeLine(word);
                    }
                }
                writer.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces the slots with the message label showing word.
     */
    public void showWordPrompt(String word) {
        firstAnswerSlot.setHidden(true);
        secondAnswerSlot.setHidden(true);
        messageLabel.setHidden(false);
        messageLabel.clearSpans();
        messageLabel.setTextColor(Color.rgb(0xe3, 0x00, 0x5d));
        messageLabel.setText(word);
        messageLabel.postRedraw();
    }

    /**
     * Callbacks of the answer reveal fill the slots as each part is spoken.
     */
    public void setFirstAnswer(String answer) {
        firstAnswerSlot.setText(answer);
    }

    public void setSecondAnswer(String answer) {
        secondAnswerSlot.setText(answer);
    }

    /**
     * Both indexes move together; showCurrentPage then reuses drawn words, draws new ones or shows
     * the results.
     */
    public void advancePage() {
        wordIndex++;
        pageIndex++;
        showCurrentPage();
    }

    /**
     * Last step of the right-answer chain; the timer that called it has fired, so its reference is
     * dropped before the pause check.
     */
    public void advanceAfterDelay() {
        this.feedbackTween = null;
        if (this.finished) {
            return;
        }
        advancePage();
    }

    /**
     * After the happy feedback: neutral face, then advance 0.5 seconds later.
     */
    public void showNeutralThenAdvance() {
        this.feedbackTween = null;
        if (this.finished) {
            return;
        }
        monsterView.stopAnimation();
        monsterView.setImage(monsterNormal1);
        
        // The step is kept in feedbackTween so pauseGame can stop it.
        this.feedbackTween = TickTimer.schedule(0.5f, new TickListener() {
            public void onTick(TickTimer tween) {
                advanceAfterDelay();
            }
        }, null, false);
    }

    /**
     * Picks one of three happy variants from the HAPPY bag in Registry, filled with each variant
     * twice when empty and shrinking by the one drawn, so six draws use each twice. The variant
     * sets the monster frames and a delay; with monster sound on, a sound from the variant's own
     * bag plays, and some sounds lengthen the delay. happyDoneListener fires after the delay.
     */
    public void playHappyFeedback() {
        this.feedbackTween = null;
        if (this.finished) {
            return;
        }
        ArrayList<String> keys = Registry.getList("HAPPY");
        if (keys.size() == 0) {
            keys.add("HAPPY1");
            keys.add("HAPPY2");
            keys.add("HAPPY3");
            keys.add("HAPPY1");
            keys.add("HAPPY2");
            keys.add("HAPPY3");
        }
        int value = RandomUtils.nextInt(keys.size());
        String key = keys.get(value);
        float delay;
        if (key.equals("HAPPY3")) {
            monsterView.setImage(this.monsterNormal2);
            monsterView.stopAnimation();
            // Three neutral frames then seven hungry ones, played once over 2 seconds.
            monsterView.setImages(new Bitmap[] { monsterNormal2,
                    monsterNormal2, monsterNormal2, monsterHungry1,
                    monsterHungry1, monsterHungry1, monsterHungry1,
                    monsterHungry1, monsterHungry1, monsterHungry1 });
            monsterView.setAnimationRepeatCount(1);
            monsterView.setAnimationDuration(2.0f);

            delay = 1.5f;
            if (gameSettings.getMonsterSoundOn()) {
                ArrayList<String> yumKeys = Registry.getList("YUM1_FEEDBACK");
                SoundPlayer player = SoundPlayer.getInstance();
                if (yumKeys.size() == 0) {
                    yumKeys.add("yum1");
                    yumKeys.add("yes1");
                    yumKeys.add("yes2");
                    yumKeys.add("yes4");
                }
                int yumIndex = RandomUtils.nextInt(yumKeys.size());
                player.play(GameConfig.getSoundAsset(yumKeys
                        .get(yumIndex)));
                yumKeys.remove(yumIndex);
            }
            feedbackTween = TickTimer.schedule(delay, this.happyDoneListener, null,
                    false);
        } else if (key.equals("HAPPY1")) {
            monsterView.setImage(this.monsterHappy1);
            monsterView.stopAnimation();
            monsterView.setImages(new Bitmap[] { this.monsterHappy1,
                    this.monsterHappy2 });
            monsterView.setAnimationRepeatCount(0);
            monsterView.setAnimationDuration(0.5f);
            delay = 1.0f;
            if (gameSettings.getMonsterSoundOn()) {
                ArrayList<String> yumKeys = Registry.getList("YUM2_FEEDBACK");
                SoundPlayer player = SoundPlayer.getInstance();
                if (yumKeys.size() == 0) {
                    yumKeys.add("yum1");
                    yumKeys.add("yes3");
                    yumKeys.add("yes5");
                    yumKeys.add("yes8");
                }
                int yumIndex = RandomUtils.nextInt(yumKeys.size());
                String yumKey = yumKeys.get(yumIndex);
                // Longer sounds get longer delays: 1.3 seconds for yes5, 1.5 for yes8 or yum1,
                // else 1.0.
                if (yumKey.equals("yes5")) {
                    delay = 1.3f;
                } else if (yumKey.equals("yes8")) {
                    delay = 1.5f;
                } else if (yumKey.equals("yum1")) {
                    delay = 1.5f;
                }
                player.play(GameConfig.getSoundAsset(yumKey));
                yumKeys.remove(yumIndex);
            }
            feedbackTween = TickTimer.schedule(delay,
                    this.happyDoneListener, null, false);
        } else {
            monsterView.setImage(monsterSmile1);
            monsterView.stopAnimation();
            monsterView.setImages(new Bitmap[] { monsterSmile1,
                    monsterSmile2 });
            monsterView.setAnimationDuration(0.5f);
            monsterView.setAnimationRepeatCount(0);

            delay = 1.0f;
            if (gameSettings.getMonsterSoundOn()) {
                ArrayList<String> yumKeys = Registry.getList("YUM3_FEEDBACK");
                SoundPlayer player = SoundPlayer.getInstance();
                if (yumKeys.size() == 0) {
                    yumKeys.add("yum2");
                    yumKeys.add("yes6");
                    yumKeys.add("yes7");
                }
                int yumIndex = RandomUtils.nextInt(yumKeys.size());
                String yumKey = yumKeys.get(yumIndex);
                // yes7 gets 1.5 seconds, the rest 1.0.
                if (yumKey.equals("yes7")) {
                    delay = 1.5f;
                }
                player.play(GameConfig.getSoundAsset(yumKey));
                yumKeys.remove(yumIndex);
            }
            feedbackTween = TickTimer.schedule(delay,
                    this.happyDoneListener, null, false);
        }
        // The frames set in any branch start animating here.
        monsterView.startAnimation();
        // Removing the drawn key is what drains the bag.
        keys.remove(value);
    }

    /**
     * Chews for 1.5 seconds, then moves on to the happy feedback.
     */
    public void playChewAnimation() {
        this.feedbackTween = null;
        if (this.finished) {
            return;
        }
        monsterView.setImage(monsterEating1);
        monsterView.setImages(new Bitmap[] { monsterEating1, monsterEating2 });
        monsterView.setAnimationDuration(0.5f);
        monsterView.setAnimationRepeatCount(0);
        monsterView.startAnimation();
        feedbackTween = TickTimer.schedule(1.5f,
                new TickListener() {
                    public void onTick(TickTimer tween) {
                        playHappyFeedback();
                    }
                }, null, false);
    }

    /**
     * Plays a random chew sound from the CHEW_FEEDBACK bag, removing it, then starts the chew
     * animation 0.5 seconds later.
     */
    public void playChewSound() {
        this.feedbackTween = null;
        if (this.finished) {
            return;
        }
        ArrayList<String> keys = Registry.getList("CHEW_FEEDBACK");
        SoundPlayer player = SoundPlayer.getInstance();
        if (keys.size() == 0) {
            keys.add("chewing1");
            keys.add("chewing2");
            keys.add("chewing3");
        }
        int value = RandomUtils.nextInt(keys.size());
        player.play(GameConfig.getSoundAsset(keys
                .get(value)));
        keys.remove(value);
        feedbackTween = TickTimer.schedule(0.5f,
                new TickListener() {
                    public void onTick(TickTimer tween) {
                        playChewAnimation();
                    }
                }, null, false);
    }

    /**
     * Shows the first eating frame and hides the food as it reaches the monster. With monster
     * sound on, the chew sound step follows almost at once; with it off, the chew animation
     * follows after 0.5 seconds.
     */
    public void playEatingAnimation() {
        if (this.finished) {
            return;
        }
        monsterView.setImage(monsterEating0);
        foodView.setALPHA(0);
        monsterView.postRedraw();
        if (gameSettings.getMonsterSoundOn()) {
            feedbackTween = TickTimer.schedule(0.01f,
                    new TickListener() {
                        public void onTick(TickTimer tween) {
                            playChewSound();
                        }
                    }, null, false);
        } else {
            this.feedbackTween = TickTimer.schedule(0.5f,
                    this.eatDoneListener, null, false);
        }
    }

    /**
     * Over 0.5 seconds the cloud group fades out while the food moves to 20 units left of and 10
     * units below the monster's center, then eating starts.
     */
    public void showFoodApproach() {
        this.feedbackTween = null;
        if (this.finished) {
            return;
        }
        bringChildToFront(foodView);
        AnimationManager.beginTimeline("");
        AnimationManager.setDuration(0.5f);
        AnimationManager.setEndAction(new Runnable() {
            public void run() {
                playEatingAnimation();
            }
        });
        cloudGroup.setALPHA(0);
        Point point = monsterView.getCenter();
        foodView.moveCenterTo(point.getX() - 20
                * scale, point.getY() + 10 * scale);
        AnimationManager.commit();
    }

    /**
     * Waits 0.7 seconds after the cloud feedback before the food moves.
     */
    public void startFoodSequence() {
        if (this.finished) {
            return;
        }
        this.feedbackTween = TickTimer.schedule(0.7f,
                new TickListener() {
                    public void onTick(TickTimer tween) {
                        showFoodApproach();
                    }
                }, null, false);
    }

    /**
     * Turns the cloud to its second image and fades the food in at the cloud's center, then plays
     * a bell from the NO_FEEDBACK bag and fades the cloud group in, starting the food sequence
     * when that ends. With misc sounds on both fades take 0.145 seconds, otherwise 0.3.
     */
    public void playCloudFeedback() {
        if (this.finished) {
            return;
        }
        messageLabel.setText("");
        messageLabel.postRedraw();
        cloudView.setImage(cloud2Image);
        foodView.setALPHA(0);
        // The food starts at the cloud, so showFoodApproach flies it from there to the monster.
        foodView.setCenter (cloudGroup.getCenter());
        cloudView.stopAnimation();

        if (gameSettings.getMiscSoundOn()) {

            AnimationManager.beginTimeline("");
            AnimationManager.setDuration(0.145f);
            foodView.setALPHA(1);
            AnimationManager.commit();

        } else {

            AnimationManager.beginTimeline("");
            AnimationManager.setDuration(0.3f);
            foodView.setALPHA(1);
            AnimationManager.commit();

        }

        AnimationManager.beginTimeline("");
        if (gameSettings.getMiscSoundOn()) {

            ArrayList<String> keys = Registry.getList("NO_FEEDBACK");
            SoundPlayer player = SoundPlayer.getInstance();

            if (keys.size() == 0) {
                
                keys.add("bell1");

            }

            int value = RandomUtils.nextInt(keys.size());
            player.play(GameConfig.getSoundAsset(keys
                    .get(value)));
            keys.remove(value);

            AnimationManager.setDuration(0.145f);

        } else {
            
            AnimationManager.setDuration(0.3f);

        }
        
        AnimationManager.setEndAction(new Runnable() {
            public void run() {
                startFoodSequence();
            }
        });

        cloudGroup.setALPHA(1);
        AnimationManager.commit();
    }

    /**
     * Called at the end of speakWord's queue; playCloudFeedback repeats the pause check.
     */
    public void replayCloudFeedback() {
        if (this.finished) {
            return;
        }
        playCloudFeedback();
    }

    /**
     * Queues, in order: a silent entry that starts the monster animation, the first-part phoneme,
     * the second-part sound and the word, then praise, a silent entry that stops the animation and
     * one that starts the cloud feedback. Each callback gets the tag of its play call, so the
     * message marks the first part, then the second, and finally shows the plain word.
     */
    public void speakWord() {
        this.feedbackTween = null;
        if (this.finished) {
            return;
        }
        String word = pageWords.get(wordIndex);
        // Same padding as the text shown by showWordThenSpeak; the part tags carry a space before
        // the first part and after the second.
        String spaceWord = " " + word + " ";
        String[] details = wordDetails.get (word);
        String firstAnswer = details[0];
        String secondAnswer = details[1];
        String firstSound = "phoneme_" + details[2];
        String secondSound = details[3];

        SoundPlayer player = SoundPlayer.getInstance();

        player.play(null, new PlaybackCallback() {
            public void onFinished(Object tag) {
                monsterView.startAnimation();
            }
        }, null, false);

        player.play(GameConfig.getSoundAsset(firstSound),
                new PlaybackCallback() {
                    public void onFinished(Object tag) {
                        showMessage((String) tag);
                    }
                }, " " + firstAnswer, true);

        player.play(GameConfig.getSoundAsset(secondSound),
                new PlaybackCallback() {
                    public void onFinished(Object tag) {
                        showMessage((String) tag);
                    }
                }, secondAnswer + " ", true);

        player.play(GameConfig.getSoundAsset(word),
                new PlaybackCallback() {
                    public void onFinished(Object tag) {
                        showWordPrompt(((String) tag).trim ());
                    }
                }, spaceWord, true);
        
        GameConfig.playPraise();

        player.play(null, new PlaybackCallback() {
            public void onFinished(Object tag) {
                monsterView.stopAnimation();
            }
        }, null, false);
        
        player.play(null, new PlaybackCallback() {
            public void onFinished(Object tag) {
                replayCloudFeedback();
            }
        }, null, true);

    }

    /**
     * Shows the word padded with a space on each side, then speaks it 0.75 seconds later.
     */
    public void showWordThenSpeak() {
        if (this.finished) {
            return;
        }
        showWordPrompt(" " + pageWords.get(wordIndex) + " ");
        feedbackTween = TickTimer.schedule(0.75f, new TickListener() {
            public void onTick(TickTimer tween) {
                speakWord();
            }
        }, null, false);
    }

    /**
     * Advance step after a wrong last try; it uses speechTween so it does not clash with
     * feedbackTween.
     */
    public void advanceAfterSpeech() {
        this.speechTween = null;
        if (this.finished) {
            return;
        }
        advancePage();
    }

    public void scheduleAdvanceAfterSpeech() {
        this.speechTween = TickTimer.schedule(0.5f,
                new TickListener() {
                    public void onTick(TickTimer tween) {
                        advanceAfterSpeech();
                    }
                }, null, false);
    }

    /**
     * Empties both slots before the answer reveal refills them part by part.
     */
    public void clearAnswers() {
        firstAnswerSlot.setText("");
        secondAnswerSlot.setText("");
    }
    
    /**
     * Judges the two slots against the page word and appends the try to answerLog. A right answer
     * scores 2 on the first try or 1 on the second, is recorded and starts the right-answer chain.
     * A wrong try with tries left plays sad and try-again sounds, then resetChoices; a wrong last
     * try is recorded with 0 points, then the answer is spoken and shown part by part before the
     * page advances.
     */
    public void evaluateAnswer () {
    	
        attemptCount++;
        String key = pageWords.get(wordIndex);
        String[] details = wordDetails.get(key);
        String firstAnswer = details[0];
        String secondAnswer = details[1];
        String firstSound = "phoneme_" + details[2];
        String secondSound = details[3];
        String category = details[4];
        String pageKey = pageWordKeys.get(pageIndex);
        // Tags passed with the answer to the report: first part, category and second part, each
        // also with the page's set key.
        ArrayList<String> extraTypes = new ArrayList<String> ();
        extraTypes.add("SB1_B_" + firstAnswer);
        extraTypes.add("SB1_V_" + category);
        extraTypes.add("SB1_R_" + secondAnswer);
        extraTypes.add("SB2_" + pageKey + "_B_" + firstAnswer);
        extraTypes.add("SB2_" + pageKey + "_V_" + category);
        extraTypes.add("SB2_" + pageKey + "_R_" + secondAnswer);
        SoundPlayer player = SoundPlayer.getInstance();
        // A right answer needs both slots to match the word's parts exactly.
        boolean allCorrect = firstAnswerSlot.getText().equals(firstAnswer) && secondAnswerSlot.getText().equals(secondAnswer);
        // Drawing words changed the working lists, so the next results screen writes them.
        needsSave = true;
        boolean firstAttempt = true;
        
        // A non-empty log means an earlier try on this page.
        if (answerLog.length() > 0) {
        	
            answerLog.append(", ");
            firstAttempt = false;
            
        }
        
        answerLog.append (firstAnswerSlot.getText() + "-" + secondAnswerSlot.getText());
        
        // With two tries allowed, attempts are labelled: a wrong first try gives c-an (1st), and a
        // second try adds , c-at (2nd).
        if (attemptsAllowed > 1) {
        	
            if (firstAttempt) {
            	
                if (allCorrect == false) {

                    answerLog.append(" (1st)");
                    
                }
                
            } else {
            	
                answerLog.append(" (2nd)");
                
            }
        }
        
        if (allCorrect) {
        	
            // Smile frames are set here; speakWord's first queue entry starts them.
            monsterView.setAnimationRepeatCount(0);
            monsterView.setImages(new Bitmap[] { monsterSmile2, monsterSmile3 });
            monsterView.setAnimationDuration(0.75f);
            correctCount++;
            
            // The report gets the points earned, 2 or 1, out of 2.
            if (attemptCount == 1) {
            	
                score += 2;
                reportDatabase.recordAnswer (pageWords.get (wordIndex), true, 2, 2, pageKey, extraTypes, answerLog.toString ());
                
            } else {
            	
                score++;
                reportDatabase.recordAnswer (pageWords.get (wordIndex), true, 1, 2, pageKey, extraTypes, answerLog.toString ());
                
            }

            // Over 0.15 seconds the choices hide and the slots take their alternate images, the
            // first moving 4 units right and the second 3 units left; showWordThenSpeak runs when
            // this ends.
            AnimationManager.beginTimeline("");
            AnimationManager.setEndAction(new Runnable() {
                            public void run() {
                                showWordThenSpeak();
                            }
                        });
            AnimationManager.setDuration(0.15f);

            for (int i = 0; i < choiceCount; i++) {
            	
                firstChoices.get(i).setHidden(true);
                secondChoices.get(i).setHidden(true);
            }
            
            firstAnswerSlot.setImage(oneChoiceBlankAlt);
            secondAnswerSlot.setImage(twoChoiceBlankAlt);
            firstAnswerSlot.moveCenterTo(firstAnswerSlot.getCenter().getX() + (4*scale), firstAnswerSlot.getCenter().getY());
            secondAnswerSlot.moveCenterTo(secondAnswerSlot.getCenter().getX() - (3*scale), secondAnswerSlot.getCenter().getY());
            
            AnimationManager.commit();
            
        } else if (attemptCount < attemptsAllowed) {
        	
            // Retry branch, reached only on a first try when two tries are allowed.
            monsterView.setAnimationRepeatCount(0);
            monsterView.setImages(new Bitmap[] { monsterSad1, monsterSad2 });
            monsterView.setAnimationDuration(0.75f);
            
            if (gameSettings.getMonsterSoundOn()) {
            	
                ArrayList<String> keys = Registry.getList("SAD_FEEDBACK");
                
                if (keys.size() == 0) {
                	
                    keys.add("no1");
                    keys.add("no2");
                    
                }
                
                int value = RandomUtils.nextInt(keys.size());
                // Whichever sound comes first, the silent start entry is queued just before it, so
                // the sad animation begins with the spoken feedback.
                player.play(null, this.startMonsterListener, null, false);
                player.play(GameConfig.getSoundAsset(keys.get(value)));
                keys.remove(value);
                
            }
            
            ArrayList<String> keys = Registry.getList("AGAIN_FEEDBACK");
            
            if (keys.size() == 0) {
            	
                keys.add("Try again");
                keys.add("Lets try again");
                
            }
            
            int value = RandomUtils.nextInt(keys.size());

            if (gameSettings.getMonsterSoundOn() == false) {

                player.play(null, this.startMonsterListener, null, false);
                player.play(GameConfig.getSoundAsset(keys.get(value)));
                
            } else {

                player.play(GameConfig.getSoundAsset(keys.get(value)));

            }
            
            keys.remove(value);

            // Then the animation stops and resetChoices readies the retry once all of this has
            // played.
            player.play(null, this.stopMonsterListener, null, false);
            player.play(null, new PlaybackCallback() {
                            public void onFinished(Object tag) {
                                resetChoices((WordButton) tag);
                            }
                        }, draggedTile, true);
            
        } else {
        	
            // Last try wrong: optional sad sound, a record with 0 points, then the reveal.
            if (gameSettings.getMonsterSoundOn()) {
            	
                ArrayList<String> keys = Registry.getList("SAD_FEEDBACK");
                
                if (keys.size() == 0) {
                	
                    keys.add("no1");
                    keys.add("no2");
                    
                }
                
                int value = RandomUtils.nextInt(keys.size());
                player.play(GameConfig.getSoundAsset(keys.get(value)));
                keys.remove(value);
                
            }

            reportDatabase.recordAnswer (pageWords.get (wordIndex), false, 0, 2, pageKey, extraTypes, answerLog.toString ());
            monsterView.setAnimationRepeatCount(0);
            monsterView.setImages (new Bitmap[] { monsterSad1, monsterSad2 });
            monsterView.setAnimationDuration (0.75f);
            // Here the sad animation starts at once rather than from the queue.
            monsterView.startAnimation();
            player.play (GameConfig.getSoundAsset("the answer is"), null, null, true);

            // Queued after the answer-is sound: the slots clear, then fill with the first and
            // second parts as each sound ends, the message shows the word, and the advance is
            // scheduled.
            player.play(null,
                        new PlaybackCallback() {
                            public void onFinished(Object tag) {
                            	clearAnswers ();
                            }
                        }, null, true);
            
            player.play(GameConfig.getSoundAsset(firstSound),
                    new PlaybackCallback() {
                        public void onFinished(Object tag) {
                            setFirstAnswer((String) tag);
                        }
                    }, firstAnswer, true);
            
            player.play(GameConfig.getSoundAsset(secondSound),
                        new PlaybackCallback() {
                            public void onFinished(Object tag) {
                                setSecondAnswer((String) tag);
                            }
                        }, secondAnswer, true);
            
            player.play(GameConfig.getSoundAsset(key),
                        new PlaybackCallback() {
                            public void onFinished(Object tag) {
                                showWordPrompt((String) tag);
                            }
                        }, key, true);
            
            player.play(null, new PlaybackCallback() {
                            public void onFinished(Object tag) {
                                scheduleAdvanceAfterSpeech();
                            }
                        }, null, true);
        }
    }
    
    /**
     * Shared queue callbacks that start and stop the monster animation at chosen points of a sound
     * sequence.
     */
    PlaybackCallback startMonsterListener = new PlaybackCallback () {
        
        @Override
        public void onFinished(Object tag) {
            monsterView.startAnimation();
        }
        
    };

    PlaybackCallback stopMonsterListener = new PlaybackCallback () {

        @Override
        public void onFinished(Object tag) {
            monsterView.stopAnimation();
        }

    };

    /**
     * Clears a slot's tap highlight when its timer fires.
     */
    private TickListener unhighlightListener = new TickListener() {
        public void onTick(TickTimer tween) {
            clearHighlight(tween);
        }
    };

    /**
     * Fires after the happy delay and moves on to the neutral face.
     */
    private TickListener happyDoneListener = new TickListener() {
        @Override
        public void onTick(TickTimer tween) {
            showNeutralThenAdvance();
        }
    };

    /**
     * Used when monster sound is off, going from the eating frame straight to the chew animation.
     */
    private TickListener eatDoneListener = new TickListener() {
        @Override
        public void onTick(TickTimer tween) {
            playChewAnimation();
        }
    };

    /**
     * Level buttons, shown only on the results screen.
     */
    ButtonView nextLevelButton;
	ButtonView playAgainButton;
	ButtonView prevLevelButton;
    
    AnimatedImageView backgroundView;
    TextLabel levelLabel;
    TextLabel messageLabel;
    
    AnimatedImageView cloudView;
    BorderedLayout cloudGroup;
    
    AnimatedImageView foodView;
    AnimatedImageView resultFoodView;

    ButtonView repeatButton;
    DotIndicator pageIndicator;

    /**
     * Tiles of the two columns, maxChoices each; a page uses the first choiceCount of both.
     */
    ArrayList<WordButton> firstChoices;
    ArrayList<WordButton> secondChoices;

    Bitmap oneChoiceBlank;
    Bitmap oneChoiceBlankAlt;
    
    Bitmap twoChoiceBlank;
    Bitmap twoChoiceBlankAlt;
    
    /**
     * The two slots on the cloud; their text is the player's answer, which evaluateAnswer
     * compares.
     */
    WordButton firstAnswerSlot;
    WordButton secondAnswerSlot;

    /**
     * Monster frames loaded once in the constructor and reused by every animation.
     */
    Bitmap monsterHappy1;
    Bitmap monsterHappy2;
    Bitmap monsterSmile1;
    Bitmap monsterSmile2;
    Bitmap monsterSmile3;
    Bitmap monsterNormal1;
    Bitmap monsterNormal2;
    Bitmap monsterSad1;
    Bitmap monsterSad2;
    Bitmap monsterEating0;
    Bitmap monsterEating1;
    Bitmap monsterEating2;
    
    /**
     * Hungry frames serve the zero-score results and the HAPPY3 variant.
     */
    Bitmap monsterHungry1;
    Bitmap monsterHungry2;
    
    Bitmap foodImage;
    Bitmap cloudImage;

    /**
     * cloud1Image is the second frame of the cloud animation; cloud2Image is shown by
     * playCloudFeedback.
     */
    Bitmap cloud1Image;
    Bitmap cloud2Image;

    AnimatedImageView bubbleImage;
    TextLabel bubbleText;
    BorderedLayout bubbleGroup;

    /**
     * Shown throughout; each feedback step replaces its frames and animation settings.
     */
    AnimatedImageView monsterView;

}
