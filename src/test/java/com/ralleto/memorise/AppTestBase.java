package com.ralleto.memorise;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ralleto.memorise.activities.Activity_CourseList;
import com.ralleto.memorise.activities.Activity_Features;
import com.ralleto.memorise.activities.Activity_Train;
import com.ralleto.memorise.appHelper.MemoriseApp;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.ArrayList;
import java.util.List;

/**
 * Starts the app as Android does (Robolectric runs the manifest's Application first) and moves
 * through it the way a user does: the launcher activity, then the screens that each click starts.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    /** The screens' speak tasks (AsyncTask), held until speak() runs them. */
    private final List<Runnable> speechTasks = new ArrayList<>();

    @Before
    public void holdSpeechTasks() {
        ShadowPausedAsyncTask.overrideExecutor(speechTasks::add);
    }

    /** Runs the speak tasks handed over so far, then the engine's callbacks that they posted. */
    protected void speak() {
        List<Runnable> tasks = new ArrayList<>(speechTasks);
        speechTasks.clear();
        tasks.forEach(Runnable::run);
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected boolean speechPending() {
        return !speechTasks.isEmpty();
    }

    protected static ShadowTextToSpeech tts() {
        return shadowOf(MemoriseApp.text_to_speech);
    }

    /** Cuts a course in the app's database down to its first `count` words. */
    protected static void keepWords(String course, int count) {
        String path = RuntimeEnvironment.getApplication().getDatabasePath("memorise.db").getPath();
        SQLiteDatabase db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READWRITE);
        db.delete(course, "_id > ?", new String[]{String.valueOf(count)});
        db.close();
    }

    protected static ActivityController<Activity_CourseList> launch() {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(Activity_CourseList.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(Activity_CourseList.class, intent).setup();
    }

    /** The screen that `from` started last, created and resumed as Android would. */
    protected static <T extends Activity> ActivityController<T> open(Activity from, Class<T> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup();
    }

    protected static <T extends Activity> T next(Activity from, Class<T> screen) {
        return open(from, screen).get();
    }

    protected static Activity_Features openCourse(int position) {
        Activity_CourseList courses = launch().get();
        shadowOf((ListView) courses.findViewById(R.id.course_list_view)).performItemClick(position);
        return next(courses, Activity_Features.class);
    }

    /** Opens the first course, then taps one of its study menu's buttons. */
    protected static <T extends Activity> ActivityController<T> openMode(int button, Class<T> screen) {
        Activity_Features features = openCourse(0);
        features.findViewById(button).performClick();
        return open(features, screen);
    }

    protected static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    protected static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    protected static final int[] ANSWERS = {R.id.answerWord1, R.id.answerWord2, R.id.answerWord3,
            R.id.answerWord4, R.id.answerWord5, R.id.answerWord6};

    /** Taps the answer that holds the asked word's meaning, or else the first one that doesn't. */
    protected static void answer(Activity_Train quiz, boolean right) {
        String meaning = MemoriseApp.courseItemsTrain.get(MemoriseApp.qIndexTrain).getMeaning();
        for (int id : ANSWERS) {
            if (text(quiz, id).equals(meaning) == right) {
                click(quiz, id);
                return;
            }
        }
        throw new AssertionError("no such answer");
    }
}
