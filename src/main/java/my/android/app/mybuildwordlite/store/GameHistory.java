package my.android.app.mybuildwordlite.store;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Formatter;
import java.util.Locale;

import my.android.database.RowCursor;
import my.android.database.SqlDatabase;
import my.android.core.database.SqlUtils;
import my.android.database.impl.SqliteDatabase;

/**
 * The type Game history.
 *
 */
public class GameHistory {


    //--------------------------------------------------------------------------
    // Private Static Attributes
    //--------------------------------------------------------------------------

    private static GameHistory instance = null;

    //==========================================================================
    // Private Attributes
    //==========================================================================

    /**
     * Database used to store the different log and history information
     */
    SqlDatabase database;
    /**
     * The current log time start
     */
    long logStartTime;
    /**
     * Indicates if currently there is a log started
     */
    boolean logPending;
    /**
     * The current date at log creation
     */
    String startDate;
    /**
     * The current time at log creation
     */
    String startTime;
    /**
     * The current game type
     */
    String gameType;
    /**
     * The current user in display format
     */
    String userName;
    /**
     * The current user in key format
     */
    String userKey;

    //==========================================================================
    // Constructors
    //==========================================================================

    /**
     * Instantiates a new Game history.
     *
     * @param filePath the file path to the history database
     */
    public GameHistory(String filePath) {
        // getInstance returns the most recently constructed object, or null before any
        // construction.
        instance = this;
        // Existence is checked before the database is opened because the flag decides whether the
        // tables are created. An existing file is used with whatever tables it already has.
        boolean create = !new File(filePath).exists();
        database = new SqliteDatabase(filePath, create);
        userName = null;
        userKey = null;
        if (create) {
            String[] fields = {
                    "USER",
                    "WORD",
                    "TYPE",
                    "ASK",
                    "CORRECT",
                    "SCORE",
                    "MAX_SCORE"
            };
            String[] fieldTypes = {
                    "VARCHAR(50)",
                    "VARCHAR(20)",
                    "VARCHAR(20)",
                    "INT",
                    "INT",
                    "INT",
                    "INT"
            };
            String[] indexKeys = {
                    "USER",
                    "WORD",
                    "TYPE"
            };
            // The index keys give one row per user, word and type.
            database.createTable("WORD_HISTORY", toList(fields),
                    toList(fieldTypes), toList(indexKeys));
            // create table
            String[] overallFields = {
                    "USER",
                    "TYPE",
                    "ASK",
                    "CORRECT",
                    "SCORE",
                    "MAX_SCORE"
            };
            String[] overallFieldTypes = {
                    "VARCHAR(50)",
                    "VARCHAR(20)",
                    "INT",
                    "INT",
                    "INT",
                    "INT"
            };
            String[] overallIndexKeys = {
                    "USER",
                    "TYPE"
            };
            database.createTable("OVERALL_HISTORY", toList(overallFields),
                    toList(overallFieldTypes), toList(overallIndexKeys));

            String[] logFields = {
                    "LOG_TIME",
                    "USER",
                    "LOG_STOP_TIME",
                    "START_DATE",
                    "START_TIME",
                    "STOP_DATE",
                    "STOP_TIME",
                    "GAME_TYPE",
                    "ASK",
                    "CORRECT",
                    "SCORE",
                    "MAX_SCORE",
                    "COMPLETED",
            };
            String[] logFieldTypes = {
                    "INT",
                    "VARCHAR(50)",
                    "INT",
                    "VARCHAR(15)",
                    "VARCHAR(15)",
                    "VARCHAR(15)",
                    "VARCHAR(15)",
                    "VARCHAR2(40)",
                    "INT",
                    "INT",
                    "INT",
                    "INT",
                    "INT",
            };
            String[] logIndexKeys = {
                    "LOG_TIME"
            };
            // LOG_TIME is the millisecond start time from startLog. It links a LOG row to its
            // LOG_DETAIL rows.
            database.createTable("LOG", toList(logFields),
                    toList(logFieldTypes), toList(logIndexKeys));

            String[] logDetailFields = {
                    "LOG_TIME",
                    "DETAIL_TIME",
                    "WORD",
                    "WORD_TYPE",
                    "SCORE",
                    "MAX_SCORE",
                    "CORRECT",
                    "ANSWER"
            };
            String[] logDetailTypes = {
                    "INT",
                    "INT",
                    "VARCHAR(20)",
                    "VARCHAR(20)",
                    "INT",
                    "INT",
                    "INT",
                    "VARCHAR(100)",
            };
            String[] logDetailIndexKeys = {
                    "LOG_TIME",
                    "DETAIL_TIME"
            };
            database.createTable("LOG_DETAIL", toList(logDetailFields),
                    toList(logDetailTypes), toList(logDetailIndexKeys));

            database.createTable("VARIABLE", toList("KEY", "VALUE"),
                    toList("VARCHAR(50)", "VARCHAR(100)"), toList("KEY"));
            database.createTable("USER", toList("USER"),
                    toList("VARCHAR(50)"),
                    toList("USER"));


        }
        // make sure the current user variable exists and select the default user
        RowCursor cursor = database.query("SELECT * FROM VARIABLE WHERE KEY = 'CURRENT_USER'");
        if (!cursor.moveToNext()) {
            database.query("INSERT INTO VARIABLE VALUES ('CURRENT_USER','Default')");
        }
        // Every construction sets the current user to "Default", whatever value was stored.
        setUserName("Default");
    }


    /**
     * to list array list.
     *
     * @param data the data
     * @return the array list
     */
    @SafeVarargs
    private final ArrayList<String> toList(String... data) {
        // A null array gives null. Null elements are dropped, so a row built from a null column
        // value comes out shorter than its argument list.
        ArrayList<String> list = new ArrayList<String>();
        if (data == null) {
            list = null;
        } else {
            for (String str : data) {
                if (str != null)
                    list.add(str);
            }
        }
        return list;
    }


    /**
     * Gets instance.
     *
     * @return the instance
     */
    public static GameHistory getInstance() {
        return instance;
    }


    /**
     * Gets word ask count by type.
     *
     * @param type the type
     * @param word the word
     * @return the word ask count by type
     */
    public int getWordAskCountByType(String type, String word) {
        // With no matching row the result is 0. Only the first row is read.
        RowCursor cursor = database.query("SELECT ASK AS TOTAL FROM WORD_HISTORY WHERE WORD='" + SqlUtils.escape(word) + "' and TYPE='" +
                SqlUtils.escape(type) + "' AND USER = '" + userKey + "'");
        if (cursor.moveToNext())
            return cursor.getInt("TOTAL");
        else
            return 0;


    }

    /**
     * Gets logs.
     *
     * @param count the count
     * @return the logs
     */
    public ArrayList<ArrayList<String>> getRecentLogs(int count) {

        RowCursor cursor = database.query("SELECT * FROM LOG WHERE USER = '" + userKey
                + "' ORDER BY LOG_TIME DESC");
        ArrayList<ArrayList<String>> logs = new ArrayList<ArrayList<String>>();
        // Rows come newest first. Each row is: log time, start date, start time, game type,
        // percent correct, ask count, completed flag.
        while (count > 0 && cursor.moveToNext()) {
            String logTime = Long.toString(cursor.getLong("LOG_TIME"));
            String gameType = cursor.getString("GAME_TYPE");
            String startDate = cursor.getString("START_DATE");
            String startTime = cursor.getString("START_TIME");
            int ask = cursor.getInt("ASK");
            int correct = cursor.getInt("CORRECT");
            String completed = Integer.toString(cursor.getInt("COMPLETED"));
            int percent = 0;
            if (ask != 0) {
                // Integer division truncates, so 7 correct out of 9 gives 77. When ask is 0,
                // percent stays 0 and no division happens.
                percent = (correct * 100) / ask;
            }
            ArrayList<String> row = toList(logTime, startDate, startTime, gameType, Integer.toString(percent),
                    Integer.toString(ask), completed);
            logs.add(row);
            count--;
        }


        return logs;
    }

    /**
     * Gets game details based on the time stamp log. the time format is in long
     *
     * @param logTime the log time
     * @return the log details
     */
    public ArrayList<ArrayList<String>> getLogDetails(long logTime) {

        // DETAIL_TIME is the clock time of each answer, so rows come back in answer order.
        RowCursor cursor = database.query("SELECT * FROM LOG_DETAIL WHERE LOG_TIME = "
                + logTime + " ORDER BY DETAIL_TIME");
        ArrayList<ArrayList<String>> logs = new ArrayList<ArrayList<String>>();
        while (cursor.moveToNext()) {
            String word = cursor.getString("WORD");
            int correct = cursor.getInt("CORRECT");
            String answer = cursor.getString("ANSWER");

            ArrayList<String> row = toList(word, answer, Integer.toString(correct));
            logs.add(row);
        }


        return logs;
    }

    /**
     * Sets user name.
     *
     * @param value the value
     */
    public void setUserName(String value) {
        userName = value;
        // userKey holds the escaped name and is placed directly inside quoted SQL literals.
        // userName keeps the raw value.
        userKey = SqlUtils.escape(userName);
        database.execute("UPDATE VARIABLE SET VALUE='" + userKey + "' WHERE KEY = 'CURRENT_USER'");
    }

    /**
     * Record answer.
     *
     * @param word     the word
     * @param correct  the correct
     * @param points   the points
     * @param maxPoint the max point
     * @param level    the level
     * @param extraTypes further types the answer is counted under
     * @param answer   the answer
     */
    public void recordAnswer(String word, boolean correct, int points, int maxPoint, String level,
                             ArrayList<String> extraTypes, String answer) {

        // word and level are escaped once here and reused in every statement below. Escaping them
        // again would double-escape.
        word = SqlUtils.escape(word);

        level = SqlUtils.escape(level);
        final StringBuilder builder = new StringBuilder();
        // The Formatter appends into builder, so every statement below clears builder first.
        // Without that, queries would concatenate. Locale.US keeps %d as plain digits without
        // grouping separators.
        Formatter formatter = new Formatter(builder, Locale.US);
        // The LOG row is inserted lazily on the first answer after startLog. A game with no
        // answers therefore leaves no LOG row, and finishLog's update then matches nothing.
        if (logPending) {
            formatter.format("INSERT INTO LOG (USER, LOG_TIME, START_DATE, START_TIME, GAME_TYPE, ASK, " +
                            "CORRECT,SCORE, MAX_SCORE, COMPLETED) VALUES ('%s','%d','%s','%s','%s',0,0,0,0,0)" +
                            "",
                    userKey, logStartTime, startDate, startTime, SqlUtils.escape(gameType));
            database.execute(builder.toString());
            logPending = false;
        }

        int correctValue = 0;
        if (correct)
            correctValue = 1;


        // Each answer adds 1 to ASK and 1 or 0 to CORRECT. For two answers scoring 3 of 5 and 0 of
        // 5, one of them right, the totals are ASK 2, CORRECT 1, SCORE 3 and MAX_SCORE 10.
        builder.setLength(0);
        // update game statistics
        formatter.format("UPDATE LOG SET CORRECT = CORRECT + %d , ASK = ASK+1 , SCORE = SCORE+%d , MAX_SCORE = MAX_SCORE + %d WHERE" +
                        " LOG_TIME = %d",
                correctValue, points, maxPoint, logStartTime);
        database.execute(builder.toString());


        builder.setLength(0);
        // record the answer detail
        formatter.format("INSERT INTO LOG_DETAIL VALUES (%d,%d,'%s','%s',%d,%d,%d,'%s') ",
                logStartTime, System.currentTimeMillis(),
                word, level, points, maxPoint, correctValue,
                SqlUtils.escape(answer)
        );
        database.execute(builder.toString());


        builder.setLength(0);
        // COUNT(*) always returns exactly one row, so the moveToNext result is not checked. A zero
        // count means insert, otherwise update.
        formatter.format("SELECT COUNT(*) AS TOTAL FROM WORD_HISTORY WHERE WORD = '%s' AND TYPE = 'ALL' AND USER = '%s'", word, userKey);
        RowCursor cursor = database.query(builder.toString());

        // check if the word was already saved in the database
        cursor.moveToNext();
        int total = cursor.getInt("TOTAL");
        if (total == 0) {
            // new word, so add a record to the database
            builder.setLength(0);
            // The TYPE 'ALL' row holds this word's totals across every level. The per-level row
            // follows.
            formatter.format("INSERT INTO WORD_HISTORY (USER,WORD, TYPE, ASK, CORRECT,SCORE,MAX_SCORE) VALUES ('%s','%s','ALL',1,%d,%d,%d)"
                    , userKey, word, correctValue, points, maxPoint);
            database.execute(builder.toString());
        } else {
            builder.setLength(0);
            formatter.format("UPDATE WORD_HISTORY SET CORRECT = CORRECT + %d , ASK = ASK+1 , SCORE = SCORE+%d , MAX_SCORE = MAX_SCORE + %d WHERE WORD = '%s' AND TYPE = 'ALL' AND USER='%s'",
                    correctValue, points, maxPoint, word, userKey);
            database.execute(builder.toString());

        }


        builder.setLength(0);
        // check if the word was already saved for this type
        formatter.format("SELECT COUNT(*) AS TOTAL FROM WORD_HISTORY WHERE WORD = '%s' AND TYPE = '%s' AND USER = '%s'", word, level, userKey);
        cursor = database.query(builder.toString());
        cursor.moveToNext();
        total = cursor.getInt("TOTAL");
        if (total == 0) {
            // new word for this type, so add a record to the database
            builder.setLength(0);
            formatter.format("INSERT INTO WORD_HISTORY (USER,WORD, TYPE, ASK, CORRECT,SCORE,MAX_SCORE) VALUES ('%s','%s','%s',1,%d,%d,%d)"
                    , userKey, word, level, correctValue, points, maxPoint);
            database.execute(builder.toString());
        } else {

            builder.setLength(0);
            formatter.format("UPDATE WORD_HISTORY SET CORRECT = CORRECT + %d , ASK = ASK+1 , SCORE = SCORE+%d , MAX_SCORE = MAX_SCORE + %d WHERE WORD = '%s' AND TYPE = '%s' AND USER='%s'",
                    correctValue, points, maxPoint, word, level, userKey);
            database.execute(builder.toString());


        }


        builder.setLength(0);
        // check if the overall record already exists
        formatter.format("SELECT COUNT(*) AS TOTAL FROM OVERALL_HISTORY WHERE TYPE = 'ALL' AND USER = '%s'", userKey);
        cursor = database.query(builder.toString());
        cursor.moveToNext();
        total = cursor.getInt("TOTAL");
        if (total == 0) {
            // no overall record yet, so add one to the database
            builder.setLength(0);
            formatter.format("INSERT INTO OVERALL_HISTORY (USER,TYPE, ASK, CORRECT,SCORE,MAX_SCORE) VALUES ('%s','ALL',1,%d,%d,%d)"
                    , userKey, correctValue, points, maxPoint);
            database.execute(builder.toString());
        } else {
            builder.setLength(0);
            formatter.format("UPDATE OVERALL_HISTORY SET CORRECT = CORRECT + %d , ASK = ASK+1 , SCORE = SCORE+%d , MAX_SCORE = MAX_SCORE + %d WHERE TYPE = 'ALL' AND USER = '%s'",
                    correctValue, points, maxPoint, userKey);
            database.execute(builder.toString());
        }
        builder.setLength(0);
        // check if the overall record for this type already exists
        formatter.format("SELECT COUNT(*) AS TOTAL FROM OVERALL_HISTORY WHERE TYPE = '%s'  AND USER= '%s'", level,
                userKey);
        cursor = database.query(builder.toString());
        cursor.moveToNext();
        total = cursor.getInt("TOTAL");
        if (total == 0) {
            // no record for this type yet, so add one to the database
            builder.setLength(0);
            formatter.format("INSERT INTO OVERALL_HISTORY (USER,TYPE, ASK, CORRECT,SCORE,MAX_SCORE) VALUES ('%s','%s',1,%d,%d,%d)"
                    , userKey, level, correctValue, points, maxPoint);
            database.execute(builder.toString());
        } else {
            // record already exists, update the information and increase by one the count

            builder.setLength(0);
            formatter.format("UPDATE OVERALL_HISTORY SET CORRECT = CORRECT + %d , ASK = ASK+1 , SCORE = SCORE+%d , MAX_SCORE = " +
                            "MAX_SCORE + %d WHERE TYPE = '%s' AND USER = '%s'",
                    correctValue, points, maxPoint, level, userKey);
            database.execute(builder.toString());


        }

        // Each extra type gets its own overall row. A type listed twice is counted twice, and a
        // null list is skipped.
        if (extraTypes != null) {
            for (String extraType : extraTypes) {
                String escapedType = SqlUtils.escape(extraType);

                builder.setLength(0);
                // check if the overall record for this type already exists
                formatter.format("SELECT COUNT(*) AS TOTAL FROM OVERALL_HISTORY WHERE TYPE = '%s'  AND USER= '%s'", escapedType,
                        userKey);
                cursor = database.query(builder.toString());
                cursor.moveToNext();
                total = cursor.getInt("TOTAL");

                if (total == 0) {
                    // no record for this type yet, so add one to the database
                    builder.setLength(0);
                    formatter.format("INSERT INTO OVERALL_HISTORY (USER,TYPE, ASK, CORRECT,SCORE,MAX_SCORE) VALUES ('%s','%s',1,%d,%d,%d)"
                            , userKey, escapedType, correctValue, points, maxPoint);
                    database.execute(builder.toString());

                } else {
                    // record already exists, update the information and increase by one the count

                    builder.setLength(0);
                    formatter.format("UPDATE OVERALL_HISTORY SET CORRECT = CORRECT + %d , ASK = ASK+1 , SCORE = SCORE+%d , MAX_SCORE = " +
                                    "MAX_SCORE + %d WHERE TYPE = '%s' AND USER = '%s'",
                            correctValue, points, maxPoint, escapedType, userKey);
                    database.execute(builder.toString());

                }
            }
        }
    }

    /**
     * Resets the user data from the database
     *
     * @param diff the diff config to reference the current user
     */
    public void deleteUserData(DiffConfig diff) {
        // Rows are keyed "Default" for index 0, otherwise by the index as text, such as "2".
        // userKey is not used here.
        int userIndex = diff.getCurrentUserIndex();
        String user = "Default";
        if (userIndex > 0) {
            user = Integer.toString(userIndex);
        }
        database.execute("DELETE FROM WORD_HISTORY WHERE USER = '" + user + "'");
        database.execute("DELETE FROM OVERALL_HISTORY WHERE USER = '" + user + "'");
        // LOG_DETAIL is deleted before LOG because its subquery finds the log times through the
        // LOG rows.
        database.execute("DELETE FROM LOG_DETAIL WHERE LOG_TIME IN (" +
                "SELECT LOG_TIME FROM LOG WHERE USER = '" + user + "')");
        database.execute("DELETE FROM LOG WHERE USER = '" + user + "'");
    }

    /**
     * Gets word correct count by type.
     *
     * @param type the type
     * @param word the word
     * @return the word correct count by type
     */
    public int getWordCorrectCountByType(String type, String word) {
        RowCursor cursor = database.query("SELECT CORRECT AS TOTAL FROM WORD_HISTORY WHERE WORD='" + SqlUtils.escape(word) + "' " +
                "and TYPE='" + SqlUtils.escape(type) + "' AND USER = '" + userKey + "'");
        if (cursor.moveToNext())
            return cursor.getInt("TOTAL");
        else
            return 0;


    }

    /**
     * Marks the current log as completed.
     */
    public void finishLog() {
        // logStartTime is 0 until startLog runs, so calling this before any start does nothing. A
        // second call overwrites the stop values.
        if (logStartTime > 0) {

            Date date = new Date();
            DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");
            // 12-hour clock with an AM/PM marker in the default locale, matching the format used
            // in startLog.
            DateFormat timeFormat = new SimpleDateFormat("hh:mm:ss a");
            String stopDate = dateFormat.format(date);
            String stopTime = timeFormat.format(date);

            final StringBuilder builder = new StringBuilder();
            // mark the log as completed
            builder.append("UPDATE LOG SET COMPLETED = 1 , ");
            builder.append("LOG_STOP_TIME =")
                    .append(System.currentTimeMillis())
                    .append("")
                    .append(", ");
            builder.append("STOP_DATE = '")
                    .append(stopDate)
                    .append("' , ");
            builder.append("STOP_TIME = '")
                    .append(stopTime)
                    .append("' WHERE ");
            builder.append("LOG_TIME = ")
                    .append(logStartTime)
                    .append(" ");
            builder.append("AND USER = '")
                    .append(userKey)
                    .append("'");
            database.execute(builder.toString());
        }
    }


    /**
     * Start log.
     *
     * @param type the type
     */
    public void startLog(String type) {
        // reset log start time
        logStartTime = System.currentTimeMillis();
        // No database write happens yet. If startLog runs again before any answer, the earlier
        // game leaves no LOG row.
        logPending = true;

        // get current date and time for log purposes.

        Date date = new Date();
        DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");
        DateFormat timeFormat = new SimpleDateFormat("hh:mm:ss a");
        startDate = dateFormat.format(date);
        startTime = timeFormat.format(date);

        this.gameType = type;

    }


    /**
     * Gets total ask count.
     *
     * @return the total ask count
     */
    public int getTotalAskCount() {
        // The TYPE 'ALL' row holds the totals across every level. With no row the result is 0.
        RowCursor cursor = database.query("SELECT ASK AS TOTAL FROM OVERALL_HISTORY WHERE TYPE='ALL' AND USER = '"
                +
                userKey + "'");
        if (cursor.moveToNext())
            return cursor.getInt("TOTAL");
        else
            return 0;


    }


    /**
     * Gets ask count by type.
     *
     * @param type the type
     * @return the ask count by type
     */
    public int getAskCountByType(String type) {
        RowCursor cursor = database.query("SELECT ASK AS TOTAL FROM OVERALL_HISTORY WHERE TYPE='" + SqlUtils.escape(type) + "' AND USER" +
                " = '" + userKey + "'");
        if (cursor.moveToNext())
            return cursor.getInt("TOTAL");
        else
            return 0;


    }

    /**
     * Gets total correct count.
     *
     * @return the total correct count
     */
    public int getTotalCorrectCount() {
        RowCursor cursor = database.query("SELECT CORRECT AS TOTAL FROM OVERALL_HISTORY WHERE TYPE='ALL' AND USER = '"
                + userKey + "'");
        if (cursor.moveToNext())
            return cursor.getInt("TOTAL");
        else
            return 0;


    }

    /**
     * Gets correct count by type.
     *
     * @param type the type
     * @return the correct count by type
     */
    public int getCorrectCountByType(String type) {
        RowCursor cursor = database.query("SELECT CORRECT AS TOTAL FROM OVERALL_HISTORY WHERE TYPE='" + SqlUtils.escape(type) + "' AND " +
                "USER = '" + userKey + "'");
        if (cursor.moveToNext())
            return cursor.getInt("TOTAL");
        else
            return 0;


    }

    /**
     * Gets word ask count.
     *
     * @param word the word
     * @return the word ask count
     */
    public int getWordAskCount(String word) {
        RowCursor cursor = database.query("SELECT ASK AS TOTAL FROM WORD_HISTORY WHERE WORD='" + SqlUtils.escape(word) + "' and TYPE='ALL' " +
                "AND USER = '" + userKey + "'");
        if (cursor.moveToNext())
            return cursor.getInt("TOTAL");
        else
            return 0;


    }

    /**
     * Gets word correct count.
     *
     * @param word the word
     * @return the word correct count
     */
    public int getWordCorrectCount(String word) {
        RowCursor cursor = database.query("SELECT CORRECT AS TOTAL FROM WORD_HISTORY WHERE WORD='" + SqlUtils.escape(word) + "' and " +
                "TYPE='ALL' AND USER= '" + userKey + "'");
        if (cursor.moveToNext())
            return cursor.getInt("TOTAL");
        else
            return 0;


    }


}
