/*
 * Checks the quiz screen. It shows the word at qIndexTrain in MemoriseApp.courseItemsTrain with
 * six meanings, keeps the answers disabled until the question's reading has been spoken, counts a
 * learn on a right answer and raises view counts on a wrong one. The tests read that state through
 * MemoriseApp's static fields. The shared answer() helper picks a button by comparing each
 * button's text with the asked word's meaning.
 */
package com.ralleto.memorise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ralleto.memorise.activities.Activity_Answer_Wrong;
import com.ralleto.memorise.activities.Activity_Features;
import com.ralleto.memorise.activities.Activity_Train;
import com.ralleto.memorise.appHelper.MemoriseApp;
import com.ralleto.memorise.models.CourseItem;

import org.junit.Test;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class QuizTest extends AppTestBase {

    /**
     * The word being asked: courseItemsTrain holds the six candidates, and qIndexTrain points at
     * the one whose meaning is right.
     */
    private static CourseItem asked() {
        return MemoriseApp.courseItemsTrain.get(MemoriseApp.qIndexTrain);
    }

    /**
     * A set, so two buttons with the same meaning would bring its size below six. The size checks
     * rely on that to catch duplicates.
     */
    private static Set<String> answers(Activity_Train quiz) {
        Set<String> meanings = new HashSet<>();
        for (int id : ANSWERS) meanings.add(text(quiz, id));
        return meanings;
    }

    @Test
    public void quizAsksAWordWithSixMeaningsAndARightAnswerCountsALearnAndAsksAgain() {
        Activity_Train quiz = openMode(R.id.btnPracticeRandom, Activity_Train.class).get();
        CourseItem first = asked();
        // The question shows the written word, or the reading when word is null for a kana-only
        // entry.
        String shown = first.getWord() == null ? first.getHiragana() : first.getWord();
        assertEquals(shown, text(quiz, R.id.questionWord));
        assertEquals(6, answers(quiz).size());
        assertTrue(answers(quiz).contains(first.getMeaning()));
        // The buttons are disabled until speak() has run the question's speech, and enabled after
        // it.
        assertFalse(quiz.findViewById(R.id.answerWord1).isEnabled());
        speak();
        assertEquals(first.getHiragana(), tts().getLastSpokenText());
        assertTrue(quiz.findViewById(R.id.answerWord1).isEnabled());

        answer(quiz, true);
        // A right answer raises the asked word's learn count both in memory and in the database.
        // N5_NOUNS is the first course, the one openMode opens.
        assertEquals(1, first.getLearnCount());
        assertEquals(1, MemoriseApp.dbHelper.getLearnCountbyLevel("N5_NOUNS"));
        // A new question follows at once, and it asks a different word.
        assertNotEquals(first.getWord_id(), asked().getWord_id());
        assertTrue(answers(quiz).contains(asked().getMeaning()));
        speak();
        assertEquals(asked().getHiragana(), tts().getLastSpokenText());

        quiz.onBackPressed();
        open(quiz, Activity_Features.class);
    }

    @Test
    public void studiedModeAsksViewedWordsToppedUpWithUnseenOnes() {
        Activity_Features features = openCourse(0);
        // Marks word 15 as viewed before studied mode opens. The expected set is that word's
        // meaning plus the meanings of the first five unseen words, so viewed words come first and
        // unseen ones fill the remaining places up to six.
        MemoriseApp.updateViewCount("15");
        click(features, R.id.btnPracticeStudied);
        Activity_Train quiz = next(features, Activity_Train.class);
        assertEquals(Set.of("this (thing)", "water", "mountain", "river", "book", "school"), answers(quiz));
    }

    @Test
    public void studiedModeOnAShortCourseStillToppedUpToSix() {
        // With eight words and only three viewed, all three viewed meanings must appear, and the
        // remaining three of the six are still filled from unseen words.
        keepWords("N5_NOUNS", 8);
        Activity_Features features = openCourse(0);
        for (String id : new String[]{"1", "2", "3"}) MemoriseApp.updateViewCount(id);
        click(features, R.id.btnPracticeStudied);
        Activity_Train quiz = next(features, Activity_Train.class);
        assertEquals(6, answers(quiz).size());
        assertTrue(answers(quiz).containsAll(Set.of("water", "mountain", "river")));
    }

    @Test
    public void everyOptionIsAskedSometimesOnOpeningAndAfterARightAnswer() {
        Activity_Features features = openCourse(0);
        Set<Integer> opening = new HashSet<>(), following = new HashSet<>();
        // Eighty fresh quizzes make it almost certain that each index from 0 to 5 shows up both as
        // the opening question and as the question after a right answer. The chance of missing one
        // given index is (5/6)^80, about 4.6e-7. A right meaning stuck at one position would fail
        // this check.
        for (int i = 0; i < 80; i++) {
            click(features, R.id.btnPracticeRandom);
            Activity_Train quiz = next(features, Activity_Train.class);
            opening.add(MemoriseApp.qIndexTrain);
            // The answer buttons are enabled only after the question's speech, so speak() must
            // come before answer().
            speak();
            answer(quiz, true);
            following.add(MemoriseApp.qIndexTrain);
        }
        assertEquals(Set.of(0, 1, 2, 3, 4, 5), opening);
        assertEquals(Set.of(0, 1, 2, 3, 4, 5), following);
    }

    @Test
    public void aSpeechErrorOnTheQuestionStillUnlocksTheAnswersAndBack() {
        Activity_Train quiz = openMode(R.id.btnPracticeRandom, Activity_Train.class).get();
        // An error callback for the question's utterance must unlock the answers just as a
        // finished one does. The idle runs the work that the callback posted.
        tts().getUtteranceProgressListener().onError("id1");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(quiz.findViewById(R.id.answerWord6).isEnabled());
        quiz.onBackPressed();
        open(quiz, Activity_Features.class);
    }

    @Test
    public void wrongAnswerShowsBothWordsCountsTheirViewsAndBackReturnsToTheSameQuestion() {
        Activity_Train quiz = openMode(R.id.btnPracticeRandom, Activity_Train.class).get();
        speak();
        CourseItem question = asked();
        answer(quiz, false);
        // Snapshot of the options taken right after the wrong tap. answer() taps the first button
        // whose text is not the asked meaning, so, assuming the buttons show the options in list
        // order, the chosen word is option 0, or option 1 when option 0 is the question.
        List<CourseItem> options = List.copyOf(MemoriseApp.courseItemsTrain);
        CourseItem chosen = options.get(0) == question ? options.get(1) : options.get(0);

        Activity_Answer_Wrong wrong = next(quiz, Activity_Answer_Wrong.class);
        assertEquals(question.getHiragana(), text(wrong, R.id.hiragana1));
        assertEquals(question.getMeaning(), text(wrong, R.id.meaning1));
        assertEquals(chosen.getHiragana(), text(wrong, R.id.hiragana2));
        assertEquals(chosen.getMeaning(), text(wrong, R.id.meaning2));
        assertEquals(2, question.getViewCount());
        assertEquals(1, chosen.getViewCount());
        // Tapping a meaning on the wrong-answer screen speaks that meaning.
        click(wrong, R.id.meaning2);
        speak();
        assertEquals(chosen.getMeaning(), tts().getLastSpokenText());

        // Back starts the quiz again, and it must show the same question and the same set of
        // options, not a fresh draw.
        wrong.onBackPressed();
        Activity_Train again = next(wrong, Activity_Train.class);
        assertEquals(text(quiz, R.id.questionWord), text(again, R.id.questionWord));
        assertEquals(answers(quiz), answers(again));
    }
}
