/*
 * Checks start-up and the view and learn counters. At start the Application leaves memorise.db in
 * the app's database path, reads two courses and speaks a greeting when the speech engine reports
 * init. Counts written through MemoriseApp must survive closing the helper and running onCreate
 * again. The last test calls DataBaseHelper's queries directly to check that the viewed,
 * not-viewed and count queries follow the stored counts and that unknown ids change nothing.
 */
package com.ralleto.memorise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.ListView;

import com.ralleto.memorise.activities.Activity_CourseItemDetail;
import com.ralleto.memorise.activities.Activity_CourseItemList;
import com.ralleto.memorise.appHelper.MemoriseApp;
import com.ralleto.memorise.dbHelper.DataBaseHelper;
import com.ralleto.memorise.models.CourseItem;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

public class StartAndCountsTest extends AppTestBase {

    @Test
    public void startCopiesAndOpensTheDatabaseReadsCoursesAndWelcomes() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof MemoriseApp);
        assertTrue(app.getDatabasePath("memorise.db").exists());
        assertEquals(2, MemoriseApp.courses.size());
        assertEquals("N5_NOUNS", MemoriseApp.courses.get(0).getCourseTable());

        // Reports success to the app's init listener, as the engine would. The app answers with
        // its welcome line.
        tts().getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertEquals("Welcome to Memorise!", tts().getLastSpokenText());
    }

    @Test
    public void countsAreSavedShownAndKeptAcrossARestart() {
        Activity_CourseItemList list = openMode(R.id.btnList, Activity_CourseItemList.class).get();
        // Opening the first word's detail counts one view for it, and that view must show in the
        // course row after the restart.
        shadowOf((ListView) list.findViewById(R.id.courseitem_list_view)).performItemClick(0);
        next(list, Activity_CourseItemDetail.class);

        // A restart: the Application starts again over the database that is already there.
        MemoriseApp.dbHelper.close();
        // Because the helper is closed before onCreate, the counts read after this come through
        // the newly opened connection.
        RuntimeEnvironment.getApplication().onCreate();

        ListView courses = launch().get().findViewById(R.id.course_list_view);
        View row = courses.getAdapter().getView(0, null, courses);
        assertEquals("1/15 viewed", text(row, R.id.viewCount));
        assertEquals("0/15 learned", text(row, R.id.learnCount));
        shadowOf(courses).performItemClick(0);
        assertEquals(1, MemoriseApp.vocab_courseItems.get(0).getViewCount());
    }

    @Test
    public void viewedAndNotViewedQueriesAndCountsFollowTheSavedCounts() {
        DataBaseHelper db = MemoriseApp.dbHelper;
        // The update calls take only a word id, so the course and its word list are set first.
        MemoriseApp.currentCourse = "N5_VERBS";
        MemoriseApp.vocab_courseItems = db.getAllVocabByLevel("N5_VERBS");
        MemoriseApp.updateViewCount("1");
        MemoriseApp.updateViewCount("1");
        MemoriseApp.updateLearnCount("2");
        // An empty id and id 99, which no word of the course has, must change nothing. The counts
        // asserted below hold only if they do.
        MemoriseApp.updateViewCount("");
        MemoriseApp.updateViewCount("99");

        List<CourseItem> saved = db.getAllVocabByLevel("N5_VERBS");
        assertEquals(2, saved.get(0).getViewCount());
        assertEquals(1, saved.get(1).getLearnCount());
        assertEquals(0, saved.get(1).getViewCount());
        // The viewed list includes word 2, which was only learned, yet getViewCountbyLevel counts
        // word 1 alone. The not-viewed query returns six of the thirteen words that have no
        // counts.
        assertEquals(List.of("1", "2"), ids(db.getAllVocabViewed("N5_VERBS")));
        List<String> notViewed = ids(db.getAllVocabNotViewed("N5_VERBS"));
        assertEquals(6, notViewed.size());
        assertFalse(notViewed.contains("1") || notViewed.contains("2"));
        // Only N5_VERBS was touched, so N5_NOUNS still reports no views.
        assertEquals(1, db.getViewCountbyLevel("N5_VERBS"));
        assertEquals(1, db.getLearnCountbyLevel("N5_VERBS"));
        assertEquals(15, db.getVocabCountbyLevel("N5_VERBS"));
        assertEquals(0, db.getViewCountbyLevel("N5_NOUNS"));
    }

    private static List<String> ids(List<CourseItem> items) {
        List<String> ids = new ArrayList<>();
        for (CourseItem item : items) ids.add(item.getWord_id());
        return ids;
    }
}
