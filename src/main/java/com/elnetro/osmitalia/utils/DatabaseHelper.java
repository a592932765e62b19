/*
 * Stores offline data per user in one SQLite database: JSON documents, downloaded videos with two
 * parallel progress column sets (plain and GOAL-suffixed), home thumbnails, courses with a
 * completed-lesson counter, pending watch-progress changes in two tables, and completed tests.
 * Callers get the shared helper from getInstance. Its constructor opens the database once, and the
 * read, insert and update methods then run through that one handle. Inserts use CONFLICT_REPLACE
 * on each table's composite primary key, so writing an existing key overwrites the whole row.
 * Single-row reads return null when nothing matches, and list reads return an empty list. An
 * isGoal flag picks the goal columns or tables.
 */
package com.elnetro.osmitalia.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;

import com.elnetro.osmitalia.models.OfflineJsonModel;
import com.elnetro.osmitalia.models.OfflineTestModel;
import com.elnetro.osmitalia.models.OfflineVideoModel;

import java.util.ArrayList;

public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * Opened once in the constructor and used by every read, insert and update method. Opening it
     * there runs onCreate or onUpgrade before any query, so the tables always exist by the time a
     * method uses this handle.
     */
    private SQLiteDatabase writableDatabase;
    public static final String DATABASE_NAME = "OSMItalia.db";
    public static final String TABLE_JSON = "Offline_Jsons";
    public static final String TABLE_VIDEO = "Offline_Video";
    public static final String TABLE_THUMBNAILS = "Thumbnails_Homepage";
    public static final String TABLE_COURSE = "Offline_Courses";
    public static final String TABLE_CHANGES = "Changes";
    public static final String TABLE_CHANGES_GOAL = "Changes_Goal";
    public static final String TABLE_TESTS = "Tests";

    /**
     * Created lazily by getInstance and kept for the life of the process.
     */
    private static DatabaseHelper instance;

    /**
     * The method is synchronized, so two threads asking at the same moment still get a single
     * helper. Only the first call's context is used, and contexts passed on later calls are
     * ignored.
     */
    public static synchronized DatabaseHelper getInstance(Context context) {

        if (instance == null) {
            instance = new DatabaseHelper(context);
        }
        return instance;
    }

    /**
     * Version 1 is passed to SQLiteOpenHelper. Calling getWritableDatabase here does the file
     * open, and any table creation, on the calling thread.
     */
    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, 1);
        writableDatabase = getWritableDatabase();
    }


    @Override
    public void onCreate(SQLiteDatabase database) {
        // Every column is TEXT, including counters and seconds. Each primary key includes IDUSER,
        // so one device keeps separate rows per user, and the REPLACE inserts below depend on
        // these keys to decide which row gets overwritten.
        database.execSQL("CREATE TABLE " + TABLE_JSON + " (" +
                "JSONNAME TEXT," +
                "JSONSTRING TEXT," +
                "DATE TEXT," +
                "IDUSER TEXT," +
                "PRIMARY KEY(JSONNAME,IDUSER))");

        // One row per lesson and user holds both progress sets: LASTSECOND, COMPLETED and
        // LASTCHANGE for the plain mode, and the GOAL-suffixed copies for the goal mode.
        database.execSQL("CREATE TABLE " + TABLE_VIDEO + " (" +
                "IDLESSON TEXT," +
                "LINK TEXT," +
                "LASTSECOND TEXT," +
                "LASTSECONDGOAL TEXT," +
                "COMPLETEDGOAL TEXT," +
                "LASTCHANGEGOAL TEXT," +
                "COMPLETED TEXT," +
                "LASTCHANGE TEXT," +
                "IDUSER TEXT," +
                "TOTALDURATION TEXT," +
                "PRIMARY KEY(IDLESSON,IDUSER)" +
                ")");

        // NAME is part of the key, so one training can have several thumbnail rows per user, each
        // with a different name.
        database.execSQL("CREATE TABLE " + TABLE_THUMBNAILS + " (" +
                "NAME TEXT," +
                "IDTRAINING TEXT," +
                "PHOTOLINK TEXT," +
                "IDUSER TEXT," +
                "PRIMARY KEY(IDTRAINING,IDUSER,NAME))");

        // LESSONCOMPLETED is TEXT but is incremented arithmetically by
        // updateOfflineJsonCompletedLessons.
        database.execSQL("CREATE TABLE " + TABLE_COURSE + " (" +
                "IDTRAINING TEXT," +
                "IDUSER TEXT," +
                "JSONSTRING TEXT," +
                "DATE TEXT," +
                "LESSONNUMBER TEXT," +
                "LESSONCOMPLETED TEXT," +
                "PRIMARY KEY(IDTRAINING,IDUSER)" +
                ")");

        // Holds at most one pending progress row per lesson and user. Writing the same lesson
        // again replaces the row.
        database.execSQL("CREATE TABLE " + TABLE_CHANGES + " (" +
                "IDLESSON TEXT," +
                "LASTSECOND TEXT," +
                "COMPLETED TEXT," +
                "LASTSECONDINT TEXT," +
                "IDUSER TEXT," +
                "ALREADYCOMPLETED TEXT," +
                "REALVIDEOID TEXT," +
                "PRIMARY KEY(IDLESSON,IDUSER)" +
                ")");

        // The key is ROUTEOBJECTID plus IDUSER, not IDLESSON. The same lesson can therefore hold
        // several rows, one per route object.
        database.execSQL("CREATE TABLE " + TABLE_CHANGES_GOAL + " (" +
                "IDLESSON TEXT," +
                "LASTSECONDGOAL TEXT," +
                "COMPLETEDGOAL TEXT," +
                "LASTSECONDINTGOAL TEXT," +
                "IDUSER TEXT," +
                "ALREADYCOMPLETEDGOAL TEXT," +
                "REALVIDEOID TEXT," +
                "ROUTEID TEXT," +
                "ROUTEOBJECTID TEXT," +
                "PRIMARY KEY(ROUTEOBJECTID,IDUSER)" +
                ")");


        // ISGOALID is part of the key, so the same test can be stored once for each ISGOALID
        // value, for example "0" and "1".
        database.execSQL("CREATE TABLE " + TABLE_TESTS + " (" +
                "IDTEST TEXT," +
                "TESTOBJECT TEXT," +
                "ANSWERSARRAY TEXT," +
                "IDUSER TEXT," +
                "ISGOALID TEXT," +
                "PRIMARY KEY(IDTEST,ISGOALID,IDUSER)" +
                ")");
    }

    /**
     * For any accepted oldVersion, the net result is that all offline data is discarded and the
     * empty schema is rebuilt by onCreate.
     */
    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        // These drops run before the switch, so the tables are already gone even when the switch
        // throws.
        database.execSQL("DROP TABLE IF EXISTS " + TABLE_JSON);
        database.execSQL("DROP TABLE IF EXISTS " + TABLE_VIDEO);
        database.execSQL("DROP TABLE IF EXISTS " + TABLE_THUMBNAILS);
        database.execSQL("DROP TABLE IF EXISTS " + TABLE_COURSE);
        database.execSQL("DROP TABLE IF EXISTS " + TABLE_CHANGES);
        database.execSQL("DROP TABLE IF EXISTS " + TABLE_CHANGES_GOAL);
        database.execSQL("DROP TABLE IF EXISTS " + TABLE_TESTS);

        switch (oldVersion) {
            // This case has no break, so its statements are followed by those of case 2 before
            // leaving the switch.
            case 1:
                database.execSQL("DROP TABLE IF EXISTS " + TABLE_JSON);
                database.execSQL("DROP TABLE IF EXISTS " + TABLE_VIDEO);
                database.execSQL("DROP TABLE IF EXISTS " + TABLE_THUMBNAILS);
                database.execSQL("DROP TABLE IF EXISTS " + TABLE_COURSE);
                database.execSQL("DROP TABLE IF EXISTS " + TABLE_CHANGES);
                database.execSQL("DROP TABLE IF EXISTS " + TABLE_CHANGES_GOAL);
                database.execSQL("DROP TABLE IF EXISTS " + TABLE_TESTS);
            case 2:
                database.execSQL("DROP TABLE IF EXISTS " + TABLE_JSON);
                database.execSQL("DROP TABLE IF EXISTS " + TABLE_VIDEO);
                database.execSQL("DROP TABLE IF EXISTS " + TABLE_THUMBNAILS);
                database.execSQL("DROP TABLE IF EXISTS " + TABLE_COURSE);
                database.execSQL("DROP TABLE IF EXISTS " + TABLE_CHANGES);
                database.execSQL("DROP TABLE IF EXISTS " + TABLE_CHANGES_GOAL);
                database.execSQL("DROP TABLE IF EXISTS " + TABLE_TESTS);
                break;
            // Version 3 adds nothing of its own and goes straight to the drops and recreation
            // below.
            case 3:
                break;
            // Any oldVersion other than 1, 2 or 3 throws here, before onCreate, so the database is
            // left with no tables.
            default:
                throw new IllegalStateException(
                        "onUpgrade() with unknown oldVersion " + oldVersion);
        }

        database.execSQL("DROP TABLE IF EXISTS " + TABLE_JSON);
        database.execSQL("DROP TABLE IF EXISTS " + TABLE_VIDEO);
        database.execSQL("DROP TABLE IF EXISTS " + TABLE_THUMBNAILS);
        database.execSQL("DROP TABLE IF EXISTS " + TABLE_COURSE);
        database.execSQL("DROP TABLE IF EXISTS " + TABLE_CHANGES);
        database.execSQL("DROP TABLE IF EXISTS " + TABLE_CHANGES_GOAL);
        database.execSQL("DROP TABLE IF EXISTS " + TABLE_TESTS);
        // Recreates every table empty with the version-1 layout.
        onCreate(database);
    }


    /**
     * Returns the distinct values of one column for a user, read from Changes or, with isGoal,
     * from Changes_Goal. The key is concatenated into the SQL rather than bound, so it must be a
     * real column name of the chosen table.
     */
    public ArrayList<String> getFromChangesTable(String key, String id_user, boolean isGoal) {

        ArrayList<String> arrayList = new ArrayList<>();

        Cursor cursor;
        if (!isGoal) {
            // In Changes, each lesson has only one row per user, so DISTINCT IDLESSON changes
            // nothing there.
            cursor = writableDatabase.rawQuery("SELECT DISTINCT " + key + " FROM " + TABLE_CHANGES + " WHERE IDUSER=?", new String[]{id_user});
        } else {
            // In Changes_Goal, one lesson can sit under several route objects. For example, two
            // rows with IDLESSON "L1" under route objects "R1" and "R2" yield the single value
            // "L1".
            cursor = writableDatabase.rawQuery("SELECT DISTINCT " + key + " FROM " + TABLE_CHANGES_GOAL + " WHERE IDUSER=?", new String[]{id_user});
        }

        // When no rows match, the list stays empty. The method never returns null.
        if (cursor.getCount() == 0) {
            //Nothing to show
        } else {
            cursor.moveToFirst();
            for (int i = 0; i < cursor.getCount(); i++) {
                // The column index is looked up by the same key string, so the projected name and
                // the lookup name always agree.
                arrayList.add(cursor.getString(cursor.getColumnIndex(key)));
                cursor.moveToNext();
            }
        }
        cursor.close();
        return arrayList;
    }


    /**
     * No IDUSER filter is applied, so values are collected across every user's stored tests. The
     * key is concatenated into the SQL.
     */
    public ArrayList<String> getFromOfflineTest(String key) {

        ArrayList<String> arrayList = new ArrayList<>();

        // With key "IDTEST", a test stored under two ISGOALID values is returned once.
        Cursor cursor = writableDatabase.rawQuery("SELECT DISTINCT " + key + " FROM " + TABLE_TESTS, null);

        if (cursor.getCount() == 0) {
            //Nothing to show
        } else {
            cursor.moveToFirst();
            for (int i = 0; i < cursor.getCount(); i++) {
                arrayList.add(cursor.getString(cursor.getColumnIndex(key)));
                cursor.moveToNext();
            }
        }
        cursor.close();
        return arrayList;
    }

    /**
     * The meaning of pId depends on isGoal. It is matched against IDLESSON in Changes, or against
     * ROUTEOBJECTID in Changes_Goal. The method returns null when no row matches.
     */
    public OfflineVideoModel getOfflineVideoDataProgress(String pId, String userId, boolean isGoal) {
        OfflineVideoModel video = null;
        String[] mColumns;
        String mWhereClause;
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();

        if (!isGoal) {
            mColumns = new String[]{"LASTSECOND",
                    "COMPLETED",
                    "ALREADYCOMPLETED",
                    "LASTSECONDINT",
                    "REALVIDEOID",
            };
            mWhereClause = "IDLESSON=? AND IDUSER=?";
            builder.setTables(TABLE_CHANGES);
            // The key is IDLESSON plus IDUSER, so at most one row can match.
            Cursor cursor = builder.query(writableDatabase, mColumns, mWhereClause, new String[]{pId, userId}, null, null, null);
            if (cursor.getCount() == 0) {
                //Nothing to show
            } else {
                cursor.moveToFirst();
                // The constructor arguments are not in projection order. ALREADYCOMPLETED is
                // passed last, after REALVIDEOID.
                video = new OfflineVideoModel(
                        cursor.getString(cursor.getColumnIndex("LASTSECOND")),
                        cursor.getString(cursor.getColumnIndex("COMPLETED")),
                        cursor.getString(cursor.getColumnIndex("LASTSECONDINT")),
                        cursor.getString(cursor.getColumnIndex("REALVIDEOID")),
                        cursor.getString(cursor.getColumnIndex("ALREADYCOMPLETED"))
                );
            }
            cursor.close();
        } else {

            mColumns = new String[]{"IDLESSON",
                    "LASTSECONDGOAL",
                    "COMPLETEDGOAL",
                    "ALREADYCOMPLETEDGOAL",
                    "LASTSECONDINTGOAL",
                    "ROUTEID",
                    "ROUTEOBJECTID",
            };
            mWhereClause = "ROUTEOBJECTID=? AND IDUSER=?";

            builder.setTables(TABLE_CHANGES_GOAL);
            // The key is ROUTEOBJECTID plus IDUSER, so at most one row can match.
            Cursor cursor = builder.query(writableDatabase, mColumns, mWhereClause, new String[]{pId, userId}, null, null, null);

            if (cursor.getCount() == 0) {
            } else {
                cursor.moveToFirst();

                // This is the eight-argument constructor. The fixed string "-1" is always passed
                // as its last argument.
                video = new OfflineVideoModel(
                        cursor.getString(cursor.getColumnIndex("IDLESSON")),
                        cursor.getString(cursor.getColumnIndex("LASTSECONDGOAL")),
                        cursor.getString(cursor.getColumnIndex("COMPLETEDGOAL")),
                        cursor.getString(cursor.getColumnIndex("LASTSECONDINTGOAL")),
                        cursor.getString(cursor.getColumnIndex("ROUTEID")),
                        cursor.getString(cursor.getColumnIndex("ROUTEOBJECTID")),
                        cursor.getString(cursor.getColumnIndex("ALREADYCOMPLETEDGOAL")),
                        "-1"
                );
            }
            cursor.close();
        }
        return video;
    }

    /**
     * Returns true when the row was written. An existing row with the same JSONNAME and IDUSER is
     * removed and replaced, so DATE always reflects the latest save.
     */
    public boolean insertOfflineJsons(String jsonName, String jsonString, String date, String id_user) {

        ContentValues values = new ContentValues();

        values.put("JSONNAME", jsonName);
        values.put("JSONSTRING", jsonString);
        values.put("DATE", date);
        values.put("IDUSER", id_user);

        long result = writableDatabase.insertWithOnConflict(TABLE_JSON, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        return result != -1;
    }

    /**
     * Replaces any stored answers for the same IDTEST, ISGOALID and IDUSER. A different ISGOALID
     * creates a separate row.
     */
    public boolean insertOfflineCompletedTest(String IdTest, String TestObject, String AnswersArray, String isGoalId, String id_user) {

        ContentValues values = new ContentValues();

        values.put("IDTEST", IdTest);
        values.put("TESTOBJECT", TestObject);
        values.put("ANSWERSARRAY", AnswersArray);
        values.put("IDUSER", id_user);
        values.put("ISGOALID", isGoalId);

        long result = writableDatabase.insertWithOnConflict(TABLE_TESTS, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        return result != -1;
    }

    /**
     * Replacing a course row also overwrites LESSONNUMBER and LESSONCOMPLETED with the values
     * given here, which resets any progress counted by updateOfflineJsonCompletedLessons.
     */
    public boolean insertOfflineGuideCourse(String idTraining, String jsonString, String date, String id_user, String lessonNumber, String lessonCompletedCourse) {

        ContentValues values = new ContentValues();

        values.put("IDTRAINING", idTraining);
        values.put("JSONSTRING", jsonString);
        values.put("LESSONNUMBER", lessonNumber);
        values.put("LESSONCOMPLETED", lessonCompletedCourse);
        values.put("DATE", date);
        values.put("IDUSER", id_user);

        long result = writableDatabase.insertWithOnConflict(TABLE_COURSE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        return result != -1;
    }

    /**
     * REPLACE deletes the old row, so the mode not being written is reset to 0. For example,
     * saving lesson L with isGoal true after plain progress of 120 leaves LASTSECOND at "0",
     * because TEXT affinity stores the integer 0 as text.
     */
    public boolean insertOfflineVideos(String idLesson, String videoLink, String lastSecond, String videoCompleted, String lastChange, String id_user, String totalVideoDuration, boolean isGoal) {

        ContentValues values = new ContentValues();

        values.put("IDLESSON", idLesson);
        values.put("LINK", videoLink);
        if (!isGoal) {
            values.put("LASTSECOND", lastSecond);
            values.put("COMPLETED", videoCompleted);
            values.put("LASTCHANGE", lastChange);
            // Both LASTCHANGE columns receive the same lastChange in either branch.
            values.put("LASTSECONDGOAL", 0);
            values.put("COMPLETEDGOAL", 0);
            values.put("LASTCHANGEGOAL", lastChange);
        } else {
            values.put("LASTSECONDGOAL", lastSecond);
            values.put("COMPLETEDGOAL", videoCompleted);
            values.put("LASTCHANGEGOAL", lastChange);
            values.put("LASTSECOND", 0);
            values.put("COMPLETED", 0);
            values.put("LASTCHANGE", lastChange);

        }
        // These columns are written whatever the mode, since the row is rebuilt from scratch.
        values.put("IDUSER", id_user);
        values.put("TOTALDURATION", totalVideoDuration);

        long result = writableDatabase.insertWithOnConflict(TABLE_VIDEO, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        return result != -1;
    }

    /**
     * Only the chosen mode's three columns change, so the other mode's progress is kept. The
     * method never inserts: it returns false when no row exists for that lesson and user.
     */
    public boolean updateOfflineVideos(String idLesson, String videoLastSecond, String videoCompleted, String lastChange, String id_user, boolean isGoal) {

        ContentValues values = new ContentValues();

        if (!isGoal) {
            values.put("LASTSECOND", videoLastSecond);
            values.put("COMPLETED", videoCompleted);
            values.put("LASTCHANGE", lastChange);
        } else {
            values.put("LASTSECONDGOAL", videoLastSecond);
            values.put("COMPLETEDGOAL", videoCompleted);
            values.put("LASTCHANGEGOAL", lastChange);
        }

        long result = writableDatabase.update(TABLE_VIDEO, values, "IDLESSON=? AND IDUSER=?", new String[]{idLesson, id_user});
        // update returns the number of rows changed. The key allows at most one, so the result is
        // true or false.
        return result > 0;
    }

    /**
     * Only IDTRAINING, to its own value, and JSONSTRING are written. DATE, LESSONNUMBER and
     * LESSONCOMPLETED keep their stored values, and false means no such course row exists.
     */
    public boolean updateJsonStringCoursesOffline(String trainingId, String jsonString, String id_user) {

        ContentValues values = new ContentValues();

        values.put("IDTRAINING", trainingId);
        values.put("JSONSTRING", jsonString);

        long result = writableDatabase.update(TABLE_COURSE, values, "IDTRAINING=? AND IDUSER=?", new String[]{trainingId, id_user});
        return result > 0;
    }

    /**
     * Acts as an upsert on IDLESSON plus IDUSER. Because REPLACE rewrites the whole row, every
     * column must be supplied, or it would be left NULL.
     */
    public boolean insertOrUpdateVideoWatchTime(String idLesson, String videoLastSecond, String videoCompleted, String userId, String alreadyCompleted, String lastSecondInt, String realVideoId) {

        ContentValues values = new ContentValues();
        values.put("IDLESSON", idLesson);
        values.put("REALVIDEOID", realVideoId);
        values.put("LASTSECOND", videoLastSecond);
        values.put("COMPLETED", videoCompleted);
        values.put("ALREADYCOMPLETED", alreadyCompleted);
        values.put("LASTSECONDINT", lastSecondInt);
        values.put("IDUSER", userId);

        long result = writableDatabase.insertWithOnConflict(TABLE_CHANGES, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        return result != -1;
    }

    /**
     * Acts as an upsert on ROUTEOBJECTID plus IDUSER. Saving the same idLesson under a new
     * routeObjectId adds a row rather than replacing one.
     */
    public boolean insertOrUpdateVideoWatchTimeGoal(String idLesson, String videoLastSecond, String videoCompleted, String userId, String alreadyCompleted, String lastSecondInt, String realVideoId, String routeId, String routeObjectId) {

        ContentValues values = new ContentValues();
        values.put("IDLESSON", idLesson);
        values.put("REALVIDEOID", realVideoId);
        values.put("LASTSECONDGOAL", videoLastSecond);
        values.put("COMPLETEDGOAL", videoCompleted);
        values.put("ALREADYCOMPLETEDGOAL", alreadyCompleted);
        values.put("LASTSECONDINTGOAL", lastSecondInt);
        values.put("IDUSER", userId);
        values.put("ROUTEID", routeId);
        values.put("ROUTEOBJECTID", routeObjectId);

        long result = writableDatabase.insertWithOnConflict(TABLE_CHANGES_GOAL, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        return result != -1;
    }

    /**
     * The row is keyed by NAME, IDTRAINING and IDUSER, so a new name for the same training adds a
     * row instead of replacing one.
     */
    public boolean insertOfflineThumbnail(String name, String idTraining, String photoLink, String id_user) {
        ContentValues values = new ContentValues();
        values.put("NAME", name);
        values.put("IDTRAINING", idTraining);
        values.put("PHOTOLINK", photoLink);
        values.put("IDUSER", id_user);

        long result = writableDatabase.insertWithOnConflict(TABLE_THUMBNAILS, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        return result != -1;
    }

    /**
     * NAME is not part of the filter. When a training has several thumbnails, the link comes from
     * whichever row the cursor returns first. The result is null when none exists.
     */
    public String getPhotoLinkFromId(String idTraining, String id_user) {
        String videoThumbnail = null;
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();

        String[] mColumns = new String[]{"PHOTOLINK"};
        String mWhereClause = "IDTRAINING=? AND IDUSER=?";


        builder.setTables(TABLE_THUMBNAILS);
        Cursor cursor = builder.query(writableDatabase, mColumns, mWhereClause, new String[]{idTraining, id_user}, null, null, null);

        if (cursor.getCount() == 0) {
            //Nothing to show
        } else {
            cursor.moveToFirst();
            videoThumbnail = cursor.getString(cursor.getColumnIndex("PHOTOLINK"));
        }
        cursor.close();
        return videoThumbnail;
    }

    /**
     * The table and key are concatenated into the statement, and only the value is bound. There is
     * no IDUSER filter, so matching rows of every user are deleted, and the count of removed rows
     * is returned.
     */
    public Integer deleteDataString(String table, String key, String value) {
        SQLiteDatabase db = this.getWritableDatabase();
        return db.delete(table, key + "=?", new String[]{value});
    }

    /**
     * GET JSON FROM ID
     **/
    public OfflineJsonModel getJsonFromId(String jsonName, String userId) {
        // Stays null unless a row matches. The primary key allows at most one row for this name
        // and user.
        OfflineJsonModel offlineJsonModel = null;
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();

        String[] mColumns = new String[]{"JSONNAME", "JSONSTRING", "DATE"};
        String mWhereClause = "JSONNAME=? AND IDUSER=?";


        builder.setTables(TABLE_JSON);
        Cursor cursor = builder.query(writableDatabase, mColumns, mWhereClause, new String[]{jsonName, userId}, null, null, null);

        if (cursor.getCount() == 0) {
            //Nothing to show
        } else {
            cursor.moveToFirst();
            offlineJsonModel = new OfflineJsonModel(
                    cursor.getString(cursor.getColumnIndex("JSONNAME")),
                    cursor.getString(cursor.getColumnIndex("JSONSTRING")),
                    cursor.getString(cursor.getColumnIndex("DATE"))
            );
        }
        cursor.close();
        return offlineJsonModel;
    }

    /**
     * Reads the Offline_Courses table. IDTRAINING is placed in the first constructor argument, the
     * slot JSONNAME fills in getJsonFromId, and the two lesson counters follow DATE.
     */
    public OfflineJsonModel getCourseJsonFromId(String idCourse, String userId) {
        OfflineJsonModel offlineJsonModel = null;
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();

        String[] mColumns = new String[]{"IDTRAINING", "JSONSTRING", "DATE", "LESSONNUMBER", "LESSONCOMPLETED"};
        String mWhereClause = "IDTRAINING=? AND IDUSER=?";


        builder.setTables(TABLE_COURSE);
        Cursor cursor = builder.query(writableDatabase, mColumns, mWhereClause, new String[]{idCourse, userId}, null, null, null);

        if (cursor.getCount() == 0) {
            //Nothing to show
        } else {
            cursor.moveToFirst();
            offlineJsonModel = new OfflineJsonModel(
                    cursor.getString(cursor.getColumnIndex("IDTRAINING")),
                    cursor.getString(cursor.getColumnIndex("JSONSTRING")),
                    cursor.getString(cursor.getColumnIndex("DATE")),
                    cursor.getString(cursor.getColumnIndex("LESSONNUMBER")),
                    cursor.getString(cursor.getColumnIndex("LESSONCOMPLETED"))
            );
        }
        cursor.close();
        return offlineJsonModel;
    }

    /**
     * A null isGoalId throws NullPointerException at the equals call below.
     */
    public OfflineTestModel getOfflineTestFromId(String iDTest, String userId, String isGoalId) {
        OfflineTestModel offlineTestModel = null;
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();

        String[] mColumns = new String[]{"IDTEST", "TESTOBJECT", "ANSWERSARRAY", "ISGOALID"};

        builder.setTables(TABLE_TESTS);
        Cursor cursor;

        // The value "3" drops the ISGOALID condition, so any stored variant of the test can match,
        // and the first row the cursor yields is returned.
        if (isGoalId.equals("3")) {
            cursor = builder.query(writableDatabase, mColumns, "IDTEST=? AND IDUSER=?", new String[]{iDTest, userId}, null, null, null);
        } else {
            // Any other value must match ISGOALID exactly, which the primary key narrows to at
            // most one row.
            cursor = builder.query(writableDatabase, mColumns, "IDTEST=? AND IDUSER=? AND ISGOALID=?", new String[]{iDTest, userId, isGoalId}, null, null, null);
        }

        if (cursor.getCount() == 0) {
            //Nothing to show
        } else {
            cursor.moveToFirst();
            offlineTestModel = new OfflineTestModel(
                    cursor.getString(cursor.getColumnIndex("IDTEST")),
                    cursor.getString(cursor.getColumnIndex("TESTOBJECT")),
                    cursor.getString(cursor.getColumnIndex("ANSWERSARRAY")),
                    cursor.getString(cursor.getColumnIndex("ISGOALID"))
            );
        }
        cursor.close();
        return offlineTestModel;
    }

    public void updateOfflineJsonCompletedLessons(String idCourse, String userId) {
        // The addition runs inside SQLite. A stored "4" becomes the number 5, which TEXT affinity
        // saves back as "5". A NULL count stays NULL. If no course row matches, nothing changes
        // and nothing is reported.
        writableDatabase.execSQL("UPDATE " + TABLE_COURSE + " SET " + " LESSONCOMPLETED = LESSONCOMPLETED + " + 1 + " " +
                " WHERE IDTRAINING=? AND IDUSER=?", new String[]{idCourse, userId});
    }

    /**
     * Reads the Offline_Video row for one lesson and user, taking either the plain or the GOAL
     * progress columns. It returns null when the lesson is not stored.
     */
    public OfflineVideoModel getVideoFromId(String pId, String userId, boolean isGoal) {
        OfflineVideoModel video = null;
        String[] mColumns;
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        if (!isGoal) {
            mColumns = new String[]{
                    "IDLESSON",
                    "LINK",
                    "LASTSECOND",
                    "COMPLETED",
                    "LASTCHANGE",
                    "TOTALDURATION"
            };
        } else {
            mColumns = new String[]{
                    "IDLESSON",
                    "LINK",
                    "LASTSECONDGOAL",
                    "COMPLETEDGOAL",
                    "LASTCHANGEGOAL",
                    "TOTALDURATION"
            };
        }


        builder.setTables(TABLE_VIDEO);
        Cursor cursor = builder.query(writableDatabase, mColumns, "IDLESSON=? AND IDUSER=?", new String[]{pId, userId}, null, null, null);

        if (cursor.getCount() == 0) {
            //Nothing to show
        } else {
            cursor.moveToFirst();

            if (!isGoal) {
                // This is the seven-argument constructor, with null passed as the last argument.
                // The goal branch below uses a six-argument constructor instead.
                video = new OfflineVideoModel(
                        cursor.getString(cursor.getColumnIndex("IDLESSON")),
                        cursor.getString(cursor.getColumnIndex("LINK")),
                        cursor.getString(cursor.getColumnIndex("LASTSECOND")),
                        cursor.getString(cursor.getColumnIndex("COMPLETED")),
                        cursor.getString(cursor.getColumnIndex("LASTCHANGE")),
                        cursor.getString(cursor.getColumnIndex("TOTALDURATION")),
                        null
                );

            } else {
                video = new OfflineVideoModel(
                        cursor.getString(cursor.getColumnIndex("IDLESSON")),
                        cursor.getString(cursor.getColumnIndex("LINK")),
                        cursor.getString(cursor.getColumnIndex("LASTSECONDGOAL")),
                        cursor.getString(cursor.getColumnIndex("COMPLETEDGOAL")),
                        cursor.getString(cursor.getColumnIndex("LASTCHANGEGOAL")),
                        cursor.getString(cursor.getColumnIndex("TOTALDURATION"))
                );
            }
        }
        cursor.close();
        return video;
    }

    /**
     * No IDUSER filter is applied, so the lesson's video row is removed for every user. The same
     * holds for the other id-based deletes below.
     */
    public Integer deleteOfflineVideoFromId(String idLesson) {
        SQLiteDatabase db = this.getWritableDatabase();
        return db.delete(TABLE_VIDEO, "IDLESSON=?", new String[]{idLesson});
    }

    public Integer deleteOfflineTestFromId(String iDTest) {
        SQLiteDatabase db = this.getWritableDatabase();
        return db.delete(TABLE_TESTS, "IDTEST=?", new String[]{iDTest});
    }

    public Integer deleteOfflineJson(String jsonName) {
        SQLiteDatabase db = this.getWritableDatabase();
        return db.delete(TABLE_JSON, "JSONNAME=?", new String[]{jsonName});
    }

    public Integer deleteOfflineGoal(String idCourse) {
        SQLiteDatabase db = this.getWritableDatabase();
        return db.delete(TABLE_COURSE, "IDTRAINING=?", new String[]{idCourse});
    }

    /**
     * Deletes only from Changes. Rows for the lesson in Changes_Goal are left in place.
     */
    public Integer deleteOfflineVideoFromChanges(String idLesson) {
        SQLiteDatabase db = this.getWritableDatabase();
        return db.delete(TABLE_CHANGES, "IDLESSON=?", new String[]{idLesson});
    }

    public Integer deleteAllTableChanges(boolean isGoal) {
        SQLiteDatabase db = this.getWritableDatabase();
        if (!isGoal) {
            // The where clause "1" matches every row, so the whole table is emptied for all users,
            // and the number of deleted rows is returned.
            return db.delete(TABLE_CHANGES, "1", null);
        } else {
            return db.delete(TABLE_CHANGES_GOAL, "1", null);
        }
    }

    public ArrayList<String> getAllOfflineVideos(String id_user) {
        ArrayList<String> videoIds = new ArrayList<>();
        Cursor cursor;
        // Returns lesson ids in cursor order, or an empty list when the user has none.
        cursor = writableDatabase.rawQuery("SELECT IDLESSON FROM " + TABLE_VIDEO + " WHERE IDUSER=?", new String[]{id_user});

        if (cursor.getCount() == 0) {
            //Nothing to show
        } else {

            videoIds = new ArrayList<>();

            // A fresh cursor sits before the first row, so moveToNext visits each row exactly
            // once. Column 0 is the only projected column.
            while (cursor.moveToNext()) {
                videoIds.add(cursor.getString(0));
            }
        }
        cursor.close();
        return videoIds;
    }

    public ArrayList<String> getAllOfflineTest(String id_user) {
        ArrayList<String> videoIds = new ArrayList<>();
        Cursor cursor;
        // There is no DISTINCT, so a test stored under two ISGOALID values appears twice in the
        // result.
        cursor = writableDatabase.rawQuery("SELECT IDTEST FROM " + TABLE_TESTS + " WHERE IDUSER=?", new String[]{id_user});

        if (cursor.getCount() == 0) {
            //Nothing to show
        } else {

            videoIds = new ArrayList<>();

            while (cursor.moveToNext()) {
                videoIds.add(cursor.getString(0));
            }
        }
        cursor.close();
        return videoIds;
    }

    public ArrayList<String> getAllOfflineCourses(String id_user) {
        ArrayList<String> courseIds = new ArrayList<>();
        Cursor cursor;
        // The primary key allows one row per training and user, so each course id appears once.
        cursor = writableDatabase.rawQuery("SELECT IDTRAINING FROM " + TABLE_COURSE + " WHERE IDUSER=?", new String[]{id_user});

        if (cursor.getCount() == 0) {
            //Nothing to show
        } else {

            courseIds = new ArrayList<>();

            while (cursor.moveToNext()) {
                courseIds.add(cursor.getString(0));
            }
        }
        cursor.close();
        return courseIds;
    }

}
