package my.android.app.mybuildwordlite.store;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import my.android.io.BinaryReader;
import my.android.io.BinaryWriter;
import my.android.util.GameConfig;

/**
 * The diff configuration and settings of the users.
 *
 */
public class DiffConfig {


    //--------------------------------------------------------------------------
    // Private Static Attributes
    //--------------------------------------------------------------------------

    private static DiffConfig instance = null;


    //==========================================================================
    // Private Attributes
    //==========================================================================

    /**
     * Monster Sound: the monster's yum, no and chewing sounds
     */
    private boolean monsterSoundOn;
    /**
     * Misc Sound: the fill sound on drop and the bell
     */
    private boolean miscSoundOn;
    /**
     * Plays a tile's sound when it is picked up
     */
    private boolean tileSoundOn;
    /**
     * Indicates if hints are enabled
     */
    boolean hintsEnabled;
    /**
     * Indicates if previously wrong questions are repeated
     */
    boolean repeatWrong;
    /**
     * Indicates if text words are shuffled
     */
    boolean shuffle;
    /**
     * The number of questions of a practice game (levels 1-4)
     */
    int questionCount;
    /**
     * The number of questions of a challenge game (level 5)
     */
    int challengeQuestionCount;
    /**
     * Has 2nd try: a wrong word may be tried once more
     */
    boolean secondTryOn;
    /**
     * Respell the whole word in the 2nd try: both halves are cleared
     */
    boolean respellWholeWord;
    /**
     * Indicate if easy, medium and difficult words are played
     */
    boolean easyOn = true;
    boolean mediumOn = true;
    boolean difficultOn = true;
    /**
     * The current user index
     */
    int currentUserIndex;
    /**
     * The list of users created in the current game
     */
    ArrayList<String> users;
    /**
     * The current game config file path
     */
    String path;


    //==========================================================================
    // Constructors
    //==========================================================================

    /**
     * Instantiates a new Diff configuration.
     *
     * @param filePath the config file or path where its going to be located
     */
    private DiffConfig(String filePath) {
        // Defaults are set first so that any field the file does not contain keeps its default. A
        // version 0 file, for example, leaves monsterSoundOn, miscSoundOn and tileSoundOn at true.
        resetDefaults();
        currentUserIndex = 0;
        users = new ArrayList<>();
        String name;
        // Seeds three slots: "Kid", "User #2" and "User #3". Names from the file then replace
        // these by position.
        for (int i = 0; i < 3; i++) {
            if (i == 0)
                name = "Kid";
            else
                name = "User #" + (i + 1);
            users.add(name);
        }

        this.path = filePath;
        // Only the shared file at path is read here. If it is missing, the defaults and the seeded
        // names stay.
        if (new File(filePath).exists()) {
            load(filePath, true);
        }
        // The users list always has at least three entries here, because load only replaces or
        // appends. Slot 0 falls back to "Kid" when it is empty or contains "User #".
        if (!isValidUser(0)) {
            setUser(0, "Kid");
        }

    }

    //==========================================================================
    // Static Getters
    //==========================================================================

    /**
     * Gets the instance for this a single object class following the singleton
     * pattern
     *
     * @return the instance
     */
    public static DiffConfig getInstance() {
        if (instance == null) {
            // The file is "diff.conf" directly under the game base path. Per-user files add "."
            // and the user index to this path.
            String diffPath = GameConfig.getBasePath() + File.separator + "diff.conf";
            instance = new DiffConfig(diffPath);
        }
        return instance;
    }

    //==========================================================================
    // Public Methods
    //==========================================================================

    /**
     * Reset the default to the initial/run time values.
     */
    private void resetDefaults() {
        monsterSoundOn = true;
        miscSoundOn = true;
        tileSoundOn = true;
        hintsEnabled = true;
        repeatWrong = true;
        shuffle = true;
        questionCount = 10;
        challengeQuestionCount = 14;
        secondTryOn = true;
        respellWholeWord = false;

    }


    /**
     * Sets a different user in the current list of users either by filling
     * an empty user spot and/or replacing it
     *
     * @param index the user index being changed
     * @param user  the username or empty string to default the user slot to a
     *              default username
     */
    public void setUser(int index, String user) {
        String name;
        // An empty name reverts the slot to a default name and deletes that slot's per-user
        // settings file. For slot 0, if it is also the current user, the in-memory settings go
        // back to the defaults.
        if (user.equals("")) {
            if (index == 0) {
                name = "Kid";
            } else {
                name = "User #" + (index + 1);
            }
            // get the entire filename
            String fileName = path + "." + index;
            File file = new File(fileName);
            if (file.exists()) {
                file.delete();
            }

            if (index == 0) {
                if (index == currentUserIndex) {
                    resetDefaults();
                }
            }
        } else {
            name = user;
        }
        // An index past the end appends instead, so the name lands at users.size() rather than at
        // index. With three users, index 5 ends up at position 3. A negative index throws.
        if (index < users.size()) {
            users.set(index, name);
        } else {
            users.add(name);
        }
    }


    /**
     * Loads the diff config file.
     *
     * @param filename     the file path
     * @param userSpecific unused; the user information is always read
     */
    public void load(String filename, boolean userSpecific) {
        // Any exception, including a short or missing file, is printed and swallowed. Fields read
        // before the failure keep their new values.
        try (BinaryReader reader = new BinaryReader()) {
            reader.open(new File(filename));
            // A version 1 file has three sound flags before the shared block, while version 0
            // starts at secondTryOn. Any other version reads nothing more and keeps the current
            // values.
            int version = reader.readInt();
            if (version == 1) {
                monsterSoundOn = reader.readBoolean();
                miscSoundOn = reader.readBoolean();
                tileSoundOn = reader.readBoolean();
            }
            if (version == 1 || version == 0) {
                secondTryOn = reader.readBoolean();
                respellWholeWord = reader.readBoolean();
                currentUserIndex = reader.readInt();
                int userCount = reader.readInt();
                // Names replace existing slots by position, and extra ones are appended. Slots
                // beyond userCount keep their names, so the list never shrinks here.
                for (int i = 0; i < userCount; i++) {
                    if (i < users.size()) {
                        users.set(i, reader.readUtf());
                    } else {
                        users.add(reader.readUtf());
                    }
                }
                // The read order must match save: challengeQuestionCount, questionCount, then
                // hintsEnabled, shuffle and repeatWrong.
                challengeQuestionCount = reader.readInt();
                questionCount = reader.readInt();
                hintsEnabled = reader.readBoolean();
                shuffle = reader.readBoolean();
                repeatWrong = reader.readBoolean();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Sets hints enabled.
     *
     * @param enabled the enabled
     */
    public void setHintsEnabled(boolean enabled) {
        hintsEnabled = enabled;
    }

    /**
     * Checks if the user in the user list is a valid user
     *
     * @param index the user index
     * @return true if its a valid user
     */
    public boolean isValidUser(int index) {
        String name = users.get(index);
        // Returns false for an empty name or any name containing "User #". A name such as "User 7"
        // without '#' counts as valid. An index outside the list throws.
        return !name.equals("") && (name.indexOf("User #") < 0 ||
                name.indexOf("User ") < 0);
    }

    /**
     * Sets the number of questions of a challenge game
     *
     * @param challengeQuestionCount the new question count
     */
    public void setChallengeQuestionCount(int challengeQuestionCount) {
        this.challengeQuestionCount = challengeQuestionCount;
    }

    /**
     * Sets if the word in the puzzle are shuffled
     *
     * @param shuffle the shuffle
     */
    public void setShuffle(boolean shuffle) {
        this.shuffle = shuffle;
    }

    /**
     * Gets hints enabled.
     *
     * @return hints enabled.
     */
    public boolean getHintsEnabled() {
        return hintsEnabled;
    }

    /**
     * Sets question count.
     *
     * @param questionCount the maximum number of questions to be created
     */
    public void setQuestionCount(int questionCount) {
        this.questionCount = questionCount;
    }

    /**
     * Sets if previously wrong questions are asked again
     *
     * @param repeatWrong the repeat wrong
     */
    public void setRepeatWrong(boolean repeatWrong) {
        this.repeatWrong = repeatWrong;
    }

    /**
     * Gets shuffle.
     *
     * @return the shuffle
     */
    public boolean getShuffle() {
        return shuffle;
    }

    /**
     * Sets if the 2nd try respells the whole word
     *
     * @param respellWholeWord the respell whole word
     */
    public void setRespellWholeWord(boolean respellWholeWord) {
        this.respellWholeWord = respellWholeWord;
    }

    /**
     * Gets repeat wrong.
     *
     * @return the repeat wrong
     */
    public boolean getRepeatWrong() {
        return repeatWrong;
    }

    /**
     * Sets if a 2nd try is given
     *
     * @param secondTryOn the second try on
     */
    public void setSecondTryOn(boolean secondTryOn) {
        this.secondTryOn = secondTryOn;
    }


    /**
     * Gets respell whole word.
     *
     * @return the respell whole word
     */
    public boolean getRespellWholeWord() {
        return respellWholeWord;
    }

    /**
     * Sets monster sound on.
     *
     * @param monsterSoundOn the monster sound on
     */
    public void setMonsterSoundOn(boolean monsterSoundOn) {
        this.monsterSoundOn = monsterSoundOn;
    }

    /**
     * Gets second try on.
     *
     * @return the second try on
     */
    public boolean getSecondTryOn() {
        return secondTryOn;
    }

    /**
     * Sets if the misc sounds are played in the game
     *
     * @param miscSoundOn indicates if the misc sounds should be played
     */
    public void setMiscSoundOn(boolean miscSoundOn) {
        this.miscSoundOn = miscSoundOn;
    }

    /**
     * Gets user index.
     *
     * @return the current user index
     */
    public int getCurrentUserIndex() {
        return currentUserIndex;
    }

    /**
     * Sets if a tile's sound plays when it is picked up
     *
     * @param tileSoundOn enables the tile sound
     */
    public void setTileSoundOn(boolean tileSoundOn) {
        this.tileSoundOn = tileSoundOn;
    }

    /**
     * Gets the current user name
     *
     * @return the name of the current user being used
     */
    public String getCurrentUser() {
        // Throws if currentUserIndex is outside the list, for example a loaded index larger than
        // the user count.
        return users.get(currentUserIndex);
    }

    /**
     * Gets the number of questions of a challenge game
     *
     * @return the challenge question count
     */
    public int getChallengeQuestionCount() {
        return challengeQuestionCount;
    }

    /**
     * Gets question count.
     *
     * @return the maximum number of questions to be created
     */
    public int getQuestionCount() {
        return questionCount;
    }

    /**
     * Saves the diff config in the config file. This method always updates the
     * shared file used between users and also writes the current user
     * settings file.
     */
    public void save() {
        // two files: the shared one with the user list
        // and another with the current user settings.
        String[] fileNames = new String[]{path, path + "." + currentUserIndex};
        // Only the shared file gets the current index and the user list. The per-user file carries
        // the settings alone.
        boolean[] userInfo = new boolean[]{true, false};
        // Each file is opened and written on its own. An IOException on one is printed, and the
        // loop still writes the next.
        for (int i = 0; i < fileNames.length; i++) {
            String filename = fileNames[i];
            boolean userSpecific = userInfo[i];
            try (BinaryWriter writer = new BinaryWriter()) {
                writer.open(new File(filename));
                // The version is always 1, so load reads the three sound flags before secondTryOn.
                writer.writeInt(1);
                writer.writeBoolean(monsterSoundOn);
                writer.writeBoolean(miscSoundOn);
                writer.writeBoolean(tileSoundOn);
                writer.writeBoolean(secondTryOn);
                writer.writeBoolean(respellWholeWord);
                if (userSpecific) {
                    writer.writeInt(currentUserIndex);
                    writer.writeInt(users.size());
                    for (String username : users) {
                        writer.writeUtf(username);
                    }
                }
                writer.writeInt(challengeQuestionCount);
                writer.writeInt(questionCount);
                writer.writeBoolean(hintsEnabled);
                writer.writeBoolean(shuffle);
                writer.writeBoolean(repeatWrong);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Gets monster sound on.
     *
     * @return the monster sound on
     */
    public boolean getMonsterSoundOn() {
        return monsterSoundOn;
    }

    /**
     * Gets if the misc sounds are played in the games.
     *
     * @return the misc sound on
     */
    public boolean getMiscSoundOn() {
        return miscSoundOn;
    }

    /**
     * Gets tile sound on.
     *
     * @return the tile sound on
     */
    public boolean getTileSoundOn() {
        return tileSoundOn;
    }

    public boolean isEasyOn() {
        return easyOn;
    }

    public void setEasyOn(boolean easyOn) {
        this.easyOn = easyOn;
    }

    public boolean isMediumOn() {
        return mediumOn;
    }

    public void setMediumOn(boolean mediumOn) {
        this.mediumOn = mediumOn;
    }

    public boolean isDifficultOn() {
        return difficultOn;
    }

    public void setDifficultOn(boolean difficultOn) {
        this.difficultOn = difficultOn;
    }
}
