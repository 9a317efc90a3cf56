/*
 * Builds and runs the main menu: a start monster button, five level buttons that fade in one by
 * one, a report button, a buy button and title, and a hint label, all laid out over a
 * BuildGameView that plays the chosen level. Tapping a level button goes to selectLevel, which
 * maps the button's tag to a BuildLevel and enables the start button. Tapping start calls
 * onLevelChosen, which locks the menu and, after 0.1 s, calls onLevelEntered to start the game
 * view and reset the menu. The back button, or backToMenu, calls exitLevel, which saves progress
 * and brings the menu back through showMenu. Layout depends on GameConfig's wide-screen and
 * letterboxed modes and its scale, and layoutLabel must run after gameView has bounds.
 */
package my.android.app.mybuildwordlite.game;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.ArrayList;

import my.android.app.mybuildwordlite.MyReportAndSetupActivity;
import my.android.app.mybuildwordlite.store.BuildLevel;
import my.android.app.mybuildwordlite.store.ResultListener;
import my.android.audio.SoundPlayer;
import my.android.ui.geom.Frame;
import my.android.ui.view.ActionEvent;
import my.android.ui.view.ActionListener;
import my.android.ui.view.AnimatedImageView;
import my.android.ui.view.BorderedLayout;
import my.android.ui.view.ButtonView;
import my.android.ui.view.TextLabel;
import my.android.view.anim.AnimationManager;
import my.android.util.GameConfig;
import my.android.util.RandomUtils;
import my.android.util.TickListener;
import my.android.util.TickTimer;

public class MainMenuLayer extends BorderedLayout implements ResultListener {
    /**
     * Static, so the "Tap start to begin" prompt plays only on the first level selection after the
     * class loads, shared by all instances.
     */
    static boolean showStartHint = true;

    public boolean isInGame() {
        return inGame;
    }

    /**
     * Set true in onLevelEntered and false in exitLevel; isInGame reports it.
     */
    private boolean inGame;
    /**
     * Chosen in selectLevel and passed to gameView.startLevel in onLevelEntered.
     */
    BuildLevel selectedBuild;
    /**
     * Multiplier from GameConfig applied to every layout size in this class; for example, the 78
     * by 70 level button becomes 156 by 140 at scale 2.
     */
    float scale;
    /**
     * When true, layoutLabel puts the back button at the bottom edge of the game view; exitLevel
     * clears it.
     */
    boolean reversed;
    ButtonView report;
    ButtonView startButton;
    ButtonView backButton;
    TextLabel hintLabel;

    public MainMenuLayer(final Context context) {
        super(context);
        inGame = false;
        Frame layoutFrame = GameConfig.getLayout();
        setBounds(layoutFrame.getLeft(), layoutFrame.getTop(), layoutFrame.getWidth(), layoutFrame.getHeight());
        setBackgroundColor(Color.RED);
        scale = GameConfig.getScale();
        reversed = false;
        // No level is selected until a level button is tapped, and resetLevel clears it again.
        selectedLevel = null;
        report = new ButtonView(context);
        report.setAction(new ActionListener() {
            @Override
            public void onAction(ActionEvent e) {
                // Sounds stop before the report activity opens. FLAG_ACTIVITY_SINGLE_TOP reuses
                // that activity if it is already on top instead of stacking a second copy.
                SoundPlayer.getInstance().stopAll();
                Intent intent = new Intent(context, MyReportAndSetupActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                context.startActivity(intent);
            }
        }, null);
        report.setImage(GameConfig.loadMaskedBitmap("common", "report_button.png"));
        report.setHighlightImage(GameConfig.loadMaskedBitmap("common", "report_button_pressed.png"));
        monsterImage1 = GameConfig.loadMaskedBitmap("common", "monster_main1.png");
        monsterImage2 = GameConfig.loadMaskedBitmap("common", "monster_main2_1.png");
        monsterImage2Alt = GameConfig.loadMaskedBitmap("common", "monster_main2_2.png");
        monsterImage3 = GameConfig.loadMaskedBitmap("common", "monster_main3.png");
        background = new AnimatedImageView(context);
        if (GameConfig.isLetterboxed()) {
            background.setImage(GameConfig.loadMaskedBitmap("common", "main_bkg_2423.png"));
        } else {
            background.setImage(GameConfig.loadMaskedBitmap("common", "main_bkg.png"));
        }
        startButton = new ButtonView(context);
        // The start button shows monsterImage1 at rest, monsterImage2 once a level is selected and
        // monsterImage3 while the level is starting.
        startButton.setImage(monsterImage1);
        startButton.setHighlightImage(monsterImage2Alt);
        startButton.setAction(new ActionListener() {
            @Override
            public void onAction(ActionEvent e) {
                onLevelChosen(startButton);
            }
        }, null);
        // Stays disabled until selectLevel picks a level, so the start action cannot be tapped
        // before there is a selection.
        startButton.setEnabled(false);
        backButton = new ButtonView(context);
        backButton.setAction(new ActionListener() {
            @Override
            public void onAction(ActionEvent e) {
                exitLevel(backButton);
            }
        }, null);
        backButton.setImage(GameConfig.loadMaskedBitmap("common", "back_button.png"));
        backButton.setHighlightImage(GameConfig.loadMaskedBitmap("common", "back_button_pressed.png"));
        hintLabel = new TextLabel(context);
        hintLabel.setBackgroundColor(Color.argb(76, 0, 0, 0));
        hintLabel.setTextColor(Color.WHITE);
        hintLabel.setAlignment(Paint.Align.RIGHT);
        hintLabel.setText("Tap MACARON to choose level ");
        hintLabel.setTextSize(14 * scale);
        hintLabel.setVAlignment(TextLabel.VerticalAlignment.MIDDLE);
        levelButtons = new ArrayList<ButtonView>();
        ActionListener buttonListener = new ActionListener() {
            @Override
            public void onAction(final ActionEvent e) {
                // All five buttons share this listener. It relies on the event source being the
                // tapped button, which the loop below passes as the second argument to setAction.
                MainMenuLayer.this.selectLevel((ButtonView) e.getSource());
            }
        };
        for (int i = 0; i < 5; i++) {
            ButtonView levelBtn = createButton(context, "level" + (i + 1));
            // selectLevel reads this tag, 0 to 4, to choose the BuildLevel, hint text and sound.
            levelBtn.setTag(new Integer(i));
            levelButtons.add(levelBtn);
            levelBtn.setAction(buttonListener, levelBtn);
        }
        // The game view receives the back button, and both start hidden until a level is entered.
        gameView = new BuildGameView(context, backButton);
        gameView.setHidden(true);
        backButton.setHidden(true);
        // The report button is visible only while the game view reports itself interactive;
        // showMenu repeats this check.
        report.setHidden(!gameView.isInteractive());
        newTitle = new AnimatedImageView(context);
        newTitle.setImage(GameConfig.loadMaskedBitmap("common", "new_title.png"));
        buyButton = createButton(context, "buy_button");
        buyButton.setAction(new ActionListener() {
            @Override
            public void onAction(ActionEvent e) {
                GameConfig.openMarketPage(context, "YOUR_ASIN", "my.android.app.mybuildword");
            }
        }, null);
        buyButton.setHidden(false);
        // layoutViews adds the children and schedules the fade-ins, then layoutAll gives every
        // child its bounds.
        layoutViews();
        layoutAll();
    }

    /**
     * Loads prefix.png as the normal image and prefix_pressed.png as the highlight; "level3" loads
     * level3.png and level3_pressed.png.
     */
    public ButtonView createButton(final Context context, final String prefix) {
        ButtonView levelBtn = new ButtonView(context);
        levelBtn.setImage(GameConfig.loadMaskedBitmap("common", prefix + ".png"));
        levelBtn.setHighlightImage(GameConfig.loadMaskedBitmap("common", prefix + "_pressed.png"));
        return levelBtn;
    }

    AnimatedImageView newTitle;
    ButtonView buyButton;
    AnimatedImageView background;
    BuildGameView gameView;
    Bitmap monsterImage1;
    Bitmap monsterImage2;
    Bitmap monsterImage2Alt;
    Bitmap monsterImage3;
    ArrayList<ButtonView> levelButtons;

    /**
     * Returns the menu to a no-selection state after a level starts: level buttons enabled, start
     * disabled, hint hidden and the back button faded from alpha 0 to 1 inside a timeline.
     * selectedLevel is dereferenced, so it must not be null; on the start-button path, selectLevel
     * has set it before start could be tapped.
     */
    public void resetLevel() {
        startButton.stopAnimation();
        for (int i = 0; i < levelButtons.size(); i += 1) {
            levelButtons.get(i).setEnabled(true);
        }
        startButton.setEnabled(false);
        startButton.setHighlighted(false);
        backButton.setHidden(false);
        hintLabel.setHidden(true);
        // Setting alpha 0 before the timeline and 1 inside it makes 1.0 the animated target, so
        // the button fades in.
        backButton.setALPHA(0.0f);
        AnimationManager.beginTimeline("");
        backButton.setALPHA(1.0f);
        AnimationManager.commit();
        gameView.setEnabled(true);
        hintLabel.setText("Tap MACARON to choose level  ");
        selectedLevel.setHighlighted(false);
        selectedLevel.setEnabled(true);
        selectedLevel = null;
    }

    @Override
    public void onResult(Integer r) {
        // a result of 1 moves the back button to the bottom edge
        reversed = r == 1;
        // Re-runs layoutLabel so the new reversed value moves the back button at once.
        layoutLabel();
    }

    /**
     * The level button that is currently highlighted and disabled, or null when none is selected.
     */
    ButtonView selectedLevel;

    /**
     * The previous choice is re-enabled and unhighlighted first, so only the newest pick stays
     * highlighted and disabled. Tags 0 to 3 map to kBuildI to kBuildIV. Any other tag, including
     * 4, falls to kBuildV, which picks one of two sounds at random.
     */
    public void selectLevel(final ButtonView level) {
        SoundPlayer.getInstance().stopAll();
        if (selectedLevel != null) {
            selectedLevel.setHighlighted(false);
            selectedLevel.setEnabled(true);
        }
        selectedLevel = level;
        // The cast expects an Integer tag, as the constructor sets on each level button.
        int tag = (Integer) level.getTag();
        if (tag == 0) {
            selectedBuild = BuildLevel.kBuildI;
            hintLabel.setText("Level 1: Short Vowel ");
            GameConfig.playSound("short vowels");
        } else if (tag == 1) {
            selectedBuild = BuildLevel.kBuildII;
            hintLabel.setText("Level 2: Long Vowels ");
            GameConfig.playSound("long vowels");
        } else if (tag == 2) {
            selectedBuild = BuildLevel.kBuildIII;
            hintLabel.setText("Level 3:  Bossy R's ");
            GameConfig.playSound("bossy r");
        } else if (tag == 3) {
            selectedBuild = BuildLevel.kBuildIV;
            hintLabel.setText("Level 4: Other Vowel Teams ");
            GameConfig.playSound("other vowel teams");
        } else {
            selectedBuild = BuildLevel.kBuildV;
            hintLabel.setText("Level 5: Challenge ");
            if (RandomUtils.nextBoolean())
                GameConfig.playSound("challenge");
            else
                GameConfig.playSound("challenge level");
        }
        hintLabel.postRedraw();
        if (showStartHint) {
            showStartHint = false;
            GameConfig.playSound("Tap start to begin");
        }
        // The chosen button stays highlighted and is disabled until another level is picked or
        // resetLevel runs.
        selectedLevel.setHighlighted(true);
        selectedLevel.setEnabled(false);
        startButton.setEnabled(true);
        startButton.setImage(monsterImage2);
    }

    /**
     * Runs 0.1 s after onLevelChosen and does not read the timer argument. It starts the selected
     * build in the game view and shows it, then resetLevel re-enables the menu controls and fades
     * the back button in.
     */
    public void onLevelEntered(final TickTimer timer) {
        inGame = true;
        gameView.startLevel(this, selectedBuild);
        gameView.setHidden(false);
        // resetLevel, called at the end of this method, shows the back button again with a fade.
        backButton.setHidden(true);
        for (int i = 0; i < levelButtons.size(); i += 1) {
            levelButtons.get(i).setEnabled(false);
        }
        startButton.setEnabled(false);
        resetLevel();
    }

    /**
     * Called from exitLevel's animation end action. It pauses and hides the game view, then fades
     * the title and buy button in from alpha 0 to 1.
     */
    public void showMenu() {
        gameView.setHidden(true);
        gameView.pauseGame();
        report.setHidden(!gameView.isInteractive());

        newTitle.setALPHA(0.0f);
        buyButton.setHidden(false);
        buyButton.setALPHA(0.0f);
        AnimationManager.beginTimeline("");
        newTitle.setALPHA(1.0f);
        buyButton.setALPHA(1.0f);
        AnimationManager.commit();
    }

    /**
     * Locks every menu control while the level loads, sets the start image to monsterImage3 and
     * defers onLevelEntered by 0.1 s through TickTimer, with btn as the timer's tag. The title is
     * made transparent and the buy button is hidden until showMenu brings them back.
     */
    public void onLevelChosen(final ButtonView btn) {
        for (int i = 0; i < levelButtons.size(); i += 1) {
            levelButtons.get(i).setEnabled(false);
        }
        report.setHidden(true);
        startButton.setEnabled(false);
        btn.setEnabled(false);
        startButton.setImage(monsterImage3);
        TickTimer.schedule(0.1f, new TickListener() {
            @Override
            public void onTick(TickTimer timer) {
                MainMenuLayer.this.onLevelEntered(timer);
            }
        }, btn, false);
        newTitle.setALPHA(0.0f);
        buyButton.setHidden(true);
    }

    /**
     * The timer's tag must be the ButtonView to reveal, as layoutViews schedules it. The button is
     * unhidden at alpha 0.1 and animated to full opacity over 0.5 s.
     */
    public void fadeInButton(TickTimer timer) {
        final ButtonView btn = (ButtonView) timer.getTag();
        btn.setHidden(false);
        btn.setALPHA(0.1f);
        AnimationManager.beginTimeline("");
        AnimationManager.setDuration(0.5f);
        btn.setALPHA(1.0f);
        AnimationManager.commit();
    }

    public void layoutViews() {
        addChild(background);
        addChild(startButton);
        // level buttons start hidden and fade in one after another
        for (int i = 0; i < levelButtons.size(); i += 1) {
            final ButtonView btn = levelButtons.get(i);
            addChild(btn);
            btn.setHidden(true);
            // Button i fires after i * 0.2 s, so the five start at 0, 0.2, 0.4, 0.6 and 0.8 s.
            // With the 0.5 s fade, the last one is fully shown at 1.3 s.
            TickTimer.schedule(i * 0.2f, new TickListener() {
                @Override
                public void onTick(TickTimer timer) {
                    MainMenuLayer.this.fadeInButton(timer);
                }
            }, btn, false);
        }
        addChild(report);
        addChild(gameView);
        addChild(backButton);
        addChild(hintLabel);
        addChild(buyButton);
    }

    /**
     * Takes the same path as tapping the back button.
     */
    public void backToMenu() {
        exitLevel(backButton);
    }

    /**
     * Leaves the game: hides the back button, disables the game view and saves its progress, then
     * shows the menu and the hint label from the end action of a 0.3 s timeline. reversed is reset
     * first, so the layoutLabel call at the end puts the back button back at the top-left margin.
     */
    public void exitLevel(final ButtonView btn) {
        inGame = false;
        SoundPlayer.getInstance().stopAll();
        reversed = false;
        backButton.setHidden(true);
        gameView.setEnabled(false);
        gameView.saveProgress();
        startButton.setImage(monsterImage1);
        AnimationManager.beginTimeline("SHOW_PATTERN");
        AnimationManager.setDuration(0.3f);
        AnimationManager.setEndAction(new Runnable() {
            @Override
            public void run() {
                MainMenuLayer.this.showMenu();
                MainMenuLayer.this.hintLabel.setHidden(false);
            }
        });
        AnimationManager.commit();
        layoutLabel();
    }

    /**
     * The back button is a square 47 * scale wide with a 5 * scale margin. At scale 2 it is 94 px;
     * reversed, it sits at y = 640 - 94 = 546 under a 640 px tall game view, flush with its bottom
     * edge. This reads gameView's frame, so that view needs bounds first.
     */
    public void layoutLabel() {
        float s = 47 * scale;
        float m = 5 * scale;
        if (GameConfig.isWideScreen()) {
            if (reversed) {
                backButton.setBounds(m, gameView.getFrame().getHeight() - s, s, s);
            } else {
                backButton.setBounds(m, m, s, s);
            }
            // In wide-screen and plain modes the hint is 480 * scale by 20 * scale, which is 960
            // by 40 at scale 2; letterboxed, it spans the full layout width.
            hintLabel.setBounds(0, 0, 480 * scale, 20 * scale);
        } else {
            if (reversed) {
                backButton.setBounds(m, gameView.getFrame().getHeight() - s, s, s);
            } else {
                backButton.setBounds(m, m, s, s);
            }
            if (GameConfig.isLetterboxed()) {
                hintLabel.setBounds(0, 0, GameConfig.getLayoutWidth(), 20 * scale);
            } else {
                hintLabel.setBounds(0, 0, 480 * scale, 20 * scale);
            }
        }
    }

    /**
     * Positions every child for one of three modes, with every size multiplied by scale: wide
     * screen with a 480 by 360 area, letterboxed with GameConfig's layout width, and otherwise 480
     * by 320.
     */
    public void layoutAll() {
        if (GameConfig.isWideScreen()) {
            newTitle.setBounds(0, 0, 153.9f * scale, 91.2f * scale);
            // The buy button is 188 by 118 scaled by 0.8, so 150.4 by 94.4 at scale 1, and sits 5
            // * scale past the top-left corner.
            buyButton.setBounds(-5 * scale, -5 * scale, 188.0f * scale * 0.8f, 118.0f * scale * 0.8f);
            background.setBounds(0, 0, 480 * scale, 360 * scale);
            startButton.setBounds(40 * scale, 95 * scale, 215 * scale, 248 * scale);
            gameView.setBounds(0, 0, 480 * scale, 360 * scale);
            hintLabel.setBounds(0, 0, 480 * scale, 20 * scale);
        } else if (GameConfig.isLetterboxed()) {
            buyButton.setBounds(-5 * scale, -5 * scale, 188.0f * scale * 0.8f, 118.0f * scale * 0.8f);
            newTitle.setBounds(-5 * scale, -5 * scale, 153.9f * scale, 91.2f * scale);
            // The 568-wide background is centred on the layout: at scale 1 with a layout width of
            // 528, x = -(568 - 528) / 2 = -20.
            background.setBounds(-(568 * scale - GameConfig.getLayoutWidth()) / 2.0f, -20 * scale, 568 * scale, 360 * scale);
            // The start and report buttons shift by half the letterbox offset, while the level
            // buttons below shift by the whole offset. At scale 1 with an offset of 88, start x is
            // 44 + 35 = 79 and level 1 x is 370 + 88 = 458.
            startButton.setBounds(GameConfig.getLetterboxOffset() / 2.0f + 35 * scale, 55 * scale, 215 * scale, 248 * scale);
            gameView.setBounds(0, 0, GameConfig.getLayoutWidth(), 320 * scale);
            hintLabel.setBounds(0, 0, GameConfig.getLayoutWidth(), 20 * scale);
        } else {
            buyButton.setBounds(-5 * scale, -5 * scale, 188.0f * scale * 0.8f, 118.0f * scale * 0.8f);
            newTitle.setBounds(-5 * scale, -5 * scale, 153.9f * scale, 91.2f * scale);
            background.setBounds(0, -20 * scale, 480 * scale, 360 * scale);
            startButton.setBounds(35 * scale, 55 * scale, 215 * scale, 248 * scale);
            gameView.setBounds(0, 0, 480 * scale, 320 * scale);
            hintLabel.setBounds(0, 0, 480 * scale, 20 * scale);
        }
        // gameView needs its bounds before its own layout and before layoutLabel, which reads the
        // game view's height for the reversed back button.
        gameView.layoutViews();
        layoutLabel();
        if (GameConfig.isWideScreen()) {
            report.setBounds(245 * scale, 103 * scale, 138 * scale, 40 * scale);
        } else if (GameConfig.isLetterboxed()) {
            report.setBounds(245 * scale + GameConfig.getLetterboxOffset() / 2.0f, 83 * scale, 138 * scale, 40 * scale);
        } else {
            report.setBounds(245 * scale, 83 * scale, 138 * scale, 40 * scale);
        }

        // Level buttons are 78 by 70 at scale 1 and are positioned by index, so levelButtons must
        // hold at least five, as the constructor creates.
        float bw = 78 * scale;
        float bh = 70 * scale;
        if (GameConfig.isWideScreen()) {
            levelButtons.get(0).setBounds(360 * scale, 20 * scale, bw, bh);
            levelButtons.get(1).setBounds(400 * scale, 90 * scale, bw, bh);
            levelButtons.get(2).setBounds(390 * scale, 170 * scale, bw, bh);
            levelButtons.get(3).setBounds(343 * scale, 233 * scale, bw, bh);
            levelButtons.get(4).setBounds(270 * scale, 280 * scale, bw, bh);
        } else if (GameConfig.isLetterboxed()) {
            final float offset = GameConfig.getLetterboxOffset();
            levelButtons.get(0).setBounds(370 * scale + offset, 15 * scale, bw, bh);
            levelButtons.get(1).setBounds(400 * scale + offset, 80 * scale, bw, bh);
            levelButtons.get(2).setBounds(390 * scale + offset, 150 * scale, bw, bh);
            levelButtons.get(3).setBounds(343 * scale + offset, 210 * scale, bw, bh);
            levelButtons.get(4).setBounds(270 * scale + offset, 250 * scale, bw, bh);
        } else {
            levelButtons.get(0).setBounds(370 * scale, 15 * scale, bw, bh);
            levelButtons.get(1).setBounds(400 * scale, 80 * scale, bw, bh);
            levelButtons.get(2).setBounds(390 * scale, 150 * scale, bw, bh);
            levelButtons.get(3).setBounds(343 * scale, 210 * scale, bw, bh);
            levelButtons.get(4).setBounds(270 * scale, 250 * scale, bw, bh);
        }
    }
}
