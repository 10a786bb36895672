/*
 * Checks the Remember screen. It shows the word at the index saved in shared preferences under
 * lastWordLearned_1, speaks its reading, counts a view, and its remember button opens a quiz on
 * that word. A right answer there returns to Remember with the saved index moved on by one. After
 * the last word the index wraps to 0 and a toast is shown.
 */
package com.ralleto.memorise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.ralleto.memorise.activities.Activity_Remember;
import com.ralleto.memorise.activities.Activity_Train;
import com.ralleto.memorise.appHelper.MemoriseApp;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class RememberTest extends AppTestBase {

    /**
     * The same preferences file the app uses, named by the prefs string resource.
     */
    private static SharedPreferences prefs() {
        Context app = RuntimeEnvironment.getApplication();
        return app.getSharedPreferences(app.getString(R.string.prefs), Context.MODE_PRIVATE);
    }

    /** Taps "remember", answers the quiz right and returns to the Remember screen it opens. */
    private ActivityController<Activity_Remember> rememberAndAnswer(Activity_Remember remember) {
        click(remember, R.id.remember);
        Activity_Train quiz = next(remember, Activity_Train.class);
        assertEquals("practiceRemembered", MemoriseApp.practiceStatus);
        // In remembered mode the quiz asks exactly the word shown on Remember.
        assertEquals(text(remember, R.id.trainingWord), text(quiz, R.id.questionWord));
        speak();
        answer(quiz, true);
        return open(quiz, Activity_Remember.class);
    }

    @Test
    public void rememberShowsTheSavedWordAndARightAnswerBringsTheNextWord() {
        // Saved index 2 is the third word, 川, so Remember opens on it.
        prefs().edit().putInt("lastWordLearned_1", 2).apply();
        Activity_Remember remember = openMode(R.id.btnStudy, Activity_Remember.class).get();
        assertEquals("川", text(remember, R.id.trainingWord));
        assertEquals("かわ", text(remember, R.id.trainingHiragana));
        assertEquals("river", text(remember, R.id.trainingMeaning));
        speak();
        assertEquals("かわ", tts().getLastSpokenText());
        assertEquals(1, MemoriseApp.vocab_courseItems.get(2).getViewCount());

        ActivityController<Activity_Remember> nextWord = rememberAndAnswer(remember);
        assertEquals(1, MemoriseApp.vocab_courseItems.get(2).getLearnCount());
        assertEquals("本", text(nextWord.get(), R.id.trainingWord));
        assertEquals(3, prefs().getInt("lastWordLearned_1", 0));

        // Recreating the screen must keep the same word and the same saved index, and must not add
        // a second view for that word.
        Activity_Remember turned = nextWord.recreate().get();
        assertEquals("本", text(turned, R.id.trainingWord));
        assertEquals(3, prefs().getInt("lastWordLearned_1", 0));
        assertEquals(1, MemoriseApp.vocab_courseItems.get(3).getViewCount());
    }

    @Test
    public void rememberWrapsToTheFirstWordAfterTheLastWithAToast() {
        // 14 is the last of the 15 words, so the next right answer wraps back to the first word.
        prefs().edit().putInt("lastWordLearned_1", 14).apply();
        Activity_Remember remember = openMode(R.id.btnStudy, Activity_Remember.class).get();
        assertEquals("これ", text(remember, R.id.trainingWord));

        Activity_Remember first = rememberAndAnswer(remember).get();
        assertEquals("水", text(first, R.id.trainingWord));
        assertEquals(0, prefs().getInt("lastWordLearned_1", -1));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("You have learned all words."));
    }
}
