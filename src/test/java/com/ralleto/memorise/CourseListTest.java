/*
 * Drives the launcher screen through Robolectric and checks three things: the course list's rows,
 * the About menu item and the six buttons of the study menu. Each test starts from a fresh launch,
 * so every screen is reached by the taps a user would make. Assertions on MemoriseApp's static
 * fields show which shared state each click sets before the next screen reads it.
 */
package com.ralleto.memorise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.ralleto.memorise.activities.Activity_About;
import com.ralleto.memorise.activities.Activity_CourseItemList;
import com.ralleto.memorise.activities.Activity_CourseList;
import com.ralleto.memorise.activities.Activity_Features;
import com.ralleto.memorise.activities.Activity_PlayCard;
import com.ralleto.memorise.activities.Activity_Remember;
import com.ralleto.memorise.activities.Activity_Train;
import com.ralleto.memorise.appHelper.MemoriseApp;

import org.junit.Test;

public class CourseListTest extends AppTestBase {

    @Test
    public void courseListShowsEachCourseAndTappingOneOpensItsStudyMenu() {
        Activity_CourseList courses = launch().get();
        assertEquals("Courses", courses.getTitle());
        ListView list = courses.findViewById(R.id.course_list_view);
        // The database the app starts with holds two courses. Row index 1 is the second course, so
        // its serial label reads 2. and both of its counts start at 0 of its 15 words.
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("2.", text(row, R.id.serialNo));
        assertEquals("JLPT N5 Verbs", text(row, R.id.courseName));
        assertEquals("Common verbs for beginners", text(row, R.id.courseDescription));
        assertEquals("0/15 viewed", text(row, R.id.viewCount));
        assertEquals("0/15 learned", text(row, R.id.learnCount));

        // Tapping the row sets currentCourse to the row's table and loads that table's words into
        // vocab_courseItems before the study menu opens, as the last two assertions check.
        shadowOf(list).performItemClick(1);
        Activity_Features features = next(courses, Activity_Features.class);
        assertEquals("Let's study JLPT N5 Verbs", features.getTitle());
        assertEquals("N5_VERBS", MemoriseApp.currentCourse);
        assertEquals("食べる", MemoriseApp.vocab_courseItems.get(0).getWord());
    }

    @Test
    public void aboutMenuItemOpensTheAboutText() {
        Activity_CourseList courses = launch().get();
        // Drains work posted to the main looper before the options menu item is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(courses).clickMenuItem(R.id.menu_about));
        Activity_About about = next(courses, Activity_About.class);
        assertEquals("About Memorise", about.getTitle());
        assertEquals(about.getString(R.string.about), text(about, R.id.about));
    }

    @Test
    public void studyMenuButtonsOpenTheirModesAndBackReturnsToTheCourseList() {
        Activity_Features features = openCourse(0);
        // After each click, open() takes the activity that the click started and asserts its
        // class. The two practice buttons share one screen, and so do the two play-card buttons,
        // so the status field is what tells the modes apart.
        click(features, R.id.btnStudy);
        open(features, Activity_Remember.class);
        click(features, R.id.btnPracticeStudied);
        open(features, Activity_Train.class);
        assertEquals("practiceStudied", MemoriseApp.practiceStatus);
        click(features, R.id.btnPracticeRandom);
        open(features, Activity_Train.class);
        assertEquals("practiceRandom", MemoriseApp.practiceStatus);
        click(features, R.id.btnPlayCardSerial);
        open(features, Activity_PlayCard.class);
        assertEquals("playCardSerial", MemoriseApp.playCardStatus);
        click(features, R.id.btnPlayCardRandom);
        open(features, Activity_PlayCard.class);
        assertEquals("playCardRandom", MemoriseApp.playCardStatus);
        click(features, R.id.btnList);
        open(features, Activity_CourseItemList.class);

        // Back from the study menu starts the course list as a new activity, and open() needs that
        // started intent in order to find it.
        features.onBackPressed();
        open(features, Activity_CourseList.class);
    }
}
