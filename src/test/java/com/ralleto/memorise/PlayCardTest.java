/*
 * Checks the card player. Play reads each card's reading, then its meaning, through
 * text-to-speech, then moves to the next card in order or at random. This goes on until play is
 * paused, the last card is passed, or the screen pauses with background play off. Speech runs only
 * when speak() releases the held AsyncTasks and idles the main looper, so each test advances
 * playback by counting speak() calls, each yielding one spoken text here. The card position lives
 * in MemoriseApp.playingCardIndex and survives recreation and rotation.
 */
package com.ralleto.memorise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.Configuration;
import android.os.Looper;
import android.view.Menu;

import androidx.appcompat.widget.Toolbar;

import com.ralleto.memorise.activities.Activity_PlayCard;
import com.ralleto.memorise.appHelper.MemoriseApp;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

public class PlayCardTest extends AppTestBase {

    @Test
    public void playReadsTheReadingThenTheMeaningThenMovesToTheNextCardUntilPaused() {
        Activity_PlayCard cards = openMode(R.id.btnPlayCardSerial, Activity_PlayCard.class).get();
        assertEquals("Play Cards", cards.getTitle());
        assertEquals("水", text(cards, R.id.word));

        click(cards, R.id.play);
        assertEquals("Pause", text(cards, R.id.play));
        // The first release speaks the reading. The second speaks the meaning, and by then the
        // card has already moved on to 山, before that card's reading is spoken.
        speak();
        assertEquals("みず", tts().getLastSpokenText());
        speak();
        assertEquals("water", tts().getLastSpokenText());
        assertEquals("山", text(cards, R.id.word));
        speak();
        assertEquals("やま", tts().getLastSpokenText());

        // Pausing stops the engine, and the speak() that follows must not queue any further task,
        // so the card stays on 山.
        click(cards, R.id.play);
        assertEquals("Play", text(cards, R.id.play));
        assertTrue(tts().isStopped());
        speak();
        assertFalse(speechPending());
        assertEquals("山", text(cards, R.id.word));
    }

    @Test
    public void randomPlayMovesToAnotherCardOfTheCourse() {
        Activity_PlayCard cards = openMode(R.id.btnPlayCardRandom, Activity_PlayCard.class).get();
        // The random start card is whatever index the screen chose, and the meaning shown must
        // match that index.
        int start = MemoriseApp.playingCardIndex;
        assertEquals(MemoriseApp.vocab_courseItems.get(start).getMeaning(), text(cards, R.id.meaning));
        click(cards, R.id.play);
        speak();
        speak();
        // After a reading and a meaning the index must differ. With fifteen words this holds every
        // time only if the random pick skips the current card.
        assertNotEquals(start, MemoriseApp.playingCardIndex);
        assertEquals(MemoriseApp.vocab_courseItems.get(MemoriseApp.playingCardIndex).getMeaning(),
                text(cards, R.id.meaning));
    }

    @Test
    public void randomPlayOnAOneWordCourseStaysOnItsCard() throws InterruptedException {
        // Leaves N5_NOUNS with one word, so there is no other card to move to. Play must stay on
        // index 0 and keep going.
        keepWords("N5_NOUNS", 1);
        Activity_PlayCard cards = openMode(R.id.btnPlayCardRandom, Activity_PlayCard.class).get();
        click(cards, R.id.play);
        speak();
        assertEquals("みず", tts().getLastSpokenText());
        // The engine reports the meaning's end on its own thread, as on a device.
        Thread meaningDone = new Thread(() -> tts().getUtteranceProgressListener().onDone("id1"));
        // A daemon thread, so a callback that never returns cannot keep the JVM running after the
        // test. The join limit of ten seconds and the isAlive check fail the test if handling the
        // meaning's end does not return in time.
        meaningDone.setDaemon(true);
        meaningDone.start();
        meaningDone.join(10000);
        assertFalse(meaningDone.isAlive());
        // Runs on the test thread the work that the callback posted to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, MemoriseApp.playingCardIndex);
        assertEquals("Pause", text(cards, R.id.play));
    }

    @Test
    public void serialPlayStopsAfterTheLastCardBackOnTheFirst() {
        ActivityController<Activity_PlayCard> controller = openMode(R.id.btnPlayCardSerial, Activity_PlayCard.class);
        // Index 14 is the last of the course's 15 words. Recreating the screen makes it read the
        // index again.
        MemoriseApp.playingCardIndex = 14;
        Activity_PlayCard cards = controller.recreate().get();
        assertEquals("これ", text(cards, R.id.word));

        click(cards, R.id.play);
        speak();
        // These two releases speak the last card's reading and then its meaning. After that,
        // serial play wraps the card back to the first word, resets the button to Play and queues
        // nothing more.
        speak();
        assertEquals("this (thing)", tts().getLastSpokenText());
        assertEquals("水", text(cards, R.id.word));
        assertEquals("Play", text(cards, R.id.play));
        assertFalse(speechPending());
    }

    /** Taps the background-play item in the action bar's menu; returns the item's new title. */
    private static String toggleBackgroundPlay(Activity_PlayCard cards) {
        // The screen's action bar is a Toolbar under the appcompat action_bar id, and its menu
        // holds the background-play item.
        Menu menu = ((Toolbar) cards.findViewById(androidx.appcompat.R.id.action_bar)).getMenu();
        assertTrue(menu.performIdentifierAction(R.id.menu_playCard, 0));
        return menu.findItem(R.id.menu_playCard).getTitle().toString();
    }

    @Test
    public void pauseStopsPlayUnlessBackgroundPlayIsOnAndTurningKeepsCardAndLabel() {
        ActivityController<Activity_PlayCard> controller = openMode(R.id.btnPlayCardSerial, Activity_PlayCard.class);
        Activity_PlayCard cards = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        click(cards, R.id.play);
        speak();
        // The returned title is the item's new label. After the first toggle it offers to turn
        // background play off, which means background play is now on.
        assertEquals(cards.getString(R.string.strBGPlayOff), toggleBackgroundPlay(cards));
        // With background play on, a pause and a resume neither stop the engine nor reset the
        // button's label.
        controller.pause().resume();
        assertEquals("Pause", text(cards, R.id.play));
        assertFalse(tts().isStopped());

        // Copies the current configuration and changes only its orientation. The instance the
        // controller holds after the change must still show the same card and the Pause label.
        Configuration turned = new Configuration(cards.getResources().getConfiguration());
        turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
        cards = controller.configurationChange(turned).get();
        assertEquals("Pause", text(cards, R.id.play));
        assertEquals("水", text(cards, R.id.word));

        // The second toggle turns background play off, so the next pause stops the engine and sets
        // the label back to Play.
        assertEquals(cards.getString(R.string.strBGPlayOn), toggleBackgroundPlay(cards));
        controller.pause();
        assertEquals("Play", text(cards, R.id.play));
        assertTrue(tts().isStopped());
    }
}
