/*
 * Checks the word list and the word detail screen of the first course. Rows show a serial number,
 * the word, its reading, its meaning and its counts. Opening a word counts a view, which the list
 * shows once it resumes. The detail screen speaks the word, pages with Next and Previous, and
 * disables and greys the button at either end. openWord taps a row and returns the detail screen
 * that the tap started.
 */
package com.ralleto.memorise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.ralleto.memorise.activities.Activity_CourseItemDetail;
import com.ralleto.memorise.activities.Activity_CourseItemList;
import com.ralleto.memorise.activities.Activity_Features;
import com.ralleto.memorise.appHelper.MemoriseApp;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

public class WordListTest extends AppTestBase {

    private Activity_CourseItemDetail openWord(ActivityController<Activity_CourseItemList> list, int position) {
        shadowOf((ListView) list.get().findViewById(R.id.courseitem_list_view)).performItemClick(position);
        return next(list.get(), Activity_CourseItemDetail.class);
    }

    @Test
    public void wordListShowsEachWordOpensItsDetailAndIsFreshOnReturn() {
        ActivityController<Activity_CourseItemList> list = openMode(R.id.btnList, Activity_CourseItemList.class);
        assertEquals("JLPT N5 Nouns", list.get().getTitle());
        ListView words = list.get().findViewById(R.id.courseitem_list_view);
        assertEquals(15, words.getAdapter().getCount());
        // Position 12 is the thirteenth word, which has no written form, so its word field shows
        // the reading instead.
        View kanaOnly = words.getAdapter().getView(12, null, words);
        assertEquals("13.", text(kanaOnly, R.id.serialNo));
        assertEquals("ここ", text(kanaOnly, R.id.word));
        assertEquals("ここ", text(kanaOnly, R.id.hiragana));
        assertEquals("here", text(kanaOnly, R.id.meaning));
        // The counts are read from the list's first laid-out child, not from a fresh adapter view,
        // so the later check sees that same row refreshed.
        assertEquals("0 viewed", text(words.getChildAt(0), R.id.viewCount));
        assertEquals("0 learned", text(words.getChildAt(0), R.id.learnCount));

        openWord(list, 0);
        // Pausing and resuming the list, as coming back from the detail does, must reload the
        // counts. The idle lets any posted refresh run.
        list.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1 viewed", text(words.getChildAt(0), R.id.viewCount));

        list.get().onBackPressed();
        open(list.get(), Activity_Features.class);
    }

    @Test
    public void detailShowsAndSpeaksTheWordCountsAViewPagesWithASlideAndSpeaksTappedFields() {
        Activity_CourseItemDetail detail = openWord(openMode(R.id.btnList, Activity_CourseItemList.class), 1);
        assertEquals("山", text(detail, R.id.word));
        assertEquals("やま", text(detail, R.id.hiragana));
        assertEquals("mountain", text(detail, R.id.meaning));
        speak();
        assertEquals("やま", tts().getLastSpokenText());
        assertEquals(1, MemoriseApp.vocab_courseItems.get(1).getViewCount());

        // Next shows the third word with a slide animation set on the word view, and keeps Next
        // disabled until the new word's reading has been spoken.
        click(detail, R.id.btnNext);
        assertEquals("川", text(detail, R.id.word));
        assertEquals("river", text(detail, R.id.meaning));
        assertNotNull(detail.findViewById(R.id.word).getAnimation());
        assertFalse(detail.findViewById(R.id.btnNext).isEnabled());
        speak();
        assertEquals("かわ", tts().getLastSpokenText());
        assertTrue(detail.findViewById(R.id.btnNext).isEnabled());
        // Paging counts a view for the new word as well.
        assertEquals(1, MemoriseApp.vocab_courseItems.get(2).getViewCount());

        // A tap on the meaning speaks the meaning.
        click(detail, R.id.meaning);
        speak();
        assertEquals("river", tts().getLastSpokenText());
    }

    @Test
    public void pagingGreysOutAndStopsAtBothEnds() {
        ActivityController<Activity_CourseItemList> list = openMode(R.id.btnList, Activity_CourseItemList.class);
        Activity_CourseItemDetail first = openWord(list, 0);
        Button previous = first.findViewById(R.id.btnPrevious);
        // performClick calls the listener even on a disabled button, so the word staying on 水
        // shows that the handler itself stops at the first word.
        assertFalse(previous.isEnabled());
        assertEquals(first.getColor(R.color.colorGray), previous.getCurrentTextColor());
        speak();
        click(first, R.id.btnPrevious);
        assertEquals("水", text(first, R.id.word));

        // A new detail screen started from the same list at position 14, the last word.
        Activity_CourseItemDetail last = openWord(list, 14);
        Button next = last.findViewById(R.id.btnNext);
        assertFalse(next.isEnabled());
        assertEquals(last.getColor(R.color.colorGray), next.getCurrentTextColor());
        assertEquals("これ", text(last, R.id.word));
        speak();
        click(last, R.id.btnNext);
        assertEquals("これ", text(last, R.id.word));
        // No speech is queued, so at the last word the handler returns before showing and speaking
        // any word.
        assertFalse(speechPending());

        click(last, R.id.btnPrevious);
        assertEquals("どこ", text(last, R.id.word));
        // Leaving the last word re-enables Next and brings back its green colour. Returning to the
        // last word greys it again.
        assertEquals(last.getColor(R.color.colorIslamicGreen), next.getCurrentTextColor());
        speak();
        click(last, R.id.btnNext);
        assertEquals("これ", text(last, R.id.word));
        assertEquals(last.getColor(R.color.colorGray), next.getCurrentTextColor());
    }
}
