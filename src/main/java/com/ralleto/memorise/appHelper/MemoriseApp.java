/*
 * Starts the app process by preparing the bundled database, loading all courses, and starting
 * text-to-speech, which greets the user once it is ready. The static fields hold state shared
 * across screens, including the current course table, its loaded vocabulary and several index and
 * status values. updateViewCount and updateLearnCount look up a word by id in vocab_courseItems,
 * bump its in-memory counter, and write the new value to the row with that _id in the table named
 * by currentCourse. So vocab_courseItems and currentCourse must be set, and must refer to the same
 * table, before either is called.
 */
package com.ralleto.memorise.appHelper;

import android.app.Application;
import android.content.ContentValues;
import android.database.SQLException;
import android.os.Build;
import android.speech.tts.TextToSpeech;
import android.util.Log;

import com.ralleto.memorise.dbHelper.DataBaseHelper;
import com.ralleto.memorise.models.Course;
import com.ralleto.memorise.models.CourseItem;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

public class MemoriseApp extends Application implements TextToSpeech.OnInitListener {

    private static final String TAG = MemoriseApp.class.getSimpleName();
    public static TextToSpeech text_to_speech;
    public static ArrayList<Course> courses;
    /**
     * Only courseItemsTrain gets an initial list; vocab_courseItems starts null and must be
     * assigned before the update methods iterate it.
     */
    public static ArrayList<CourseItem> vocab_courseItems, courseItemsTrain = new ArrayList<>();
    public static DataBaseHelper dbHelper;
    public static String practiceStatus = "practiceStudied";
    public static String playCardStatus = "playCardSerial";
    public static int qIndexRemember = 0, qIndexTrain = 0, playingCardIndex = 0;
    public static String currentCourseId, currentCourse = "", currentCourseName = "";
    public static boolean isFromRememberActivity = false;
    public static String previousActivity = "";

    @Override
    public void onCreate() {
        super.onCreate();

        dbHelper = new DataBaseHelper(this);

        // The order matters: the file must be copied into place before it is opened, and opened
        // before getAllCourses queries it.
        try {
            dbHelper.createDataBase();
        } catch (IOException e) {
            // Failure is turned into an Error, so startup stops instead of continuing with no
            // database.
            throw new Error("Unable to create database");
        }

        try {
            dbHelper.openDataBase();
        } catch (SQLException sqle) {
            throw new Error("Unable to open database");
        }

        courses = dbHelper.getAllCourses();

        // Initialisation is asynchronous; this class is the listener, so onInit runs later with
        // the result.
        text_to_speech = new TextToSpeech(this, this);
    }

    @Override
    public void onInit(int status) {
        if (status == TextToSpeech.SUCCESS) {
            Log.i(TAG, "TTS : success.");
            text_to_speech.setLanguage(Locale.US);
            // API 21 added the speak overload with an utterance id; older versions use the
            // three-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                text_to_speech.speak("Welcome to Memorise!", TextToSpeech.QUEUE_FLUSH, null, "id1");
            } else {
                text_to_speech.speak("Welcome to Memorise!", TextToSpeech.QUEUE_FLUSH, null);
            }
        } else {
            Log.i(TAG, "TTS : failure.");
        }
    }

    public static void updateViewCount(String word_id) {
        // An empty id returns before any search.
        if (word_id.equals(""))
            return;

        CourseItem mWord = null;
        // The first item whose id matches is incremented and the loop stops. If none matches,
        // mWord stays null and nothing is written.
        for (CourseItem word : vocab_courseItems) {
            if (word.getWord_id().equals(word_id)) {
                mWord = word;
                mWord.addViewCount();
                break;
            }
        }

        if (mWord != null) {
            // Save view count into db here
            ContentValues values = new ContentValues();
            values.put("viewCount", mWord.getViewCount());
            // Only the viewCount column is written, with the id passed as a bound argument to
            // "_id=?".
            dbHelper.updateCount(MemoriseApp.currentCourse, values, "_id=?", new String[]{mWord.getWord_id()});
        }
    }

    public static void updateLearnCount(String word_id) {
        if (word_id.equals(""))
            return;

        CourseItem mWord = null;
        for (CourseItem word : vocab_courseItems) {
            if (word.getWord_id().equals(word_id)) {
                mWord = word;
                mWord.addLearnCount();
                break;
            }
        }

        if (mWord != null) {
            // Save learn count into db here
            ContentValues values = new ContentValues();
            values.put("learnCount", mWord.getLearnCount());
            // Same write path as updateViewCount, but for the learnCount column.
            dbHelper.updateCount(MemoriseApp.currentCourse, values, "_id=?", new String[]{mWord.getWord_id()});
        }
    }
}
