/*
 * Runs a six-choice vocabulary quiz: it shows one word, puts six meanings on buttons and speaks
 * the word in Japanese through the shared TextToSpeech engine. onCreate takes one course item from
 * each sixth of the item list, shuffles them into MemoriseApp.courseItemsTrain and picks
 * MemoriseApp.qIndexTrain as the question position. checkResult compares the tapped item's word_id
 * with questionId, then builds a new round, returns to Activity_Remember, or opens
 * Activity_Answer_Wrong. Rounds and navigation are carried through static MemoriseApp fields,
 * chiefly previousActivity, qIndexTrain, courseItemsTrain, practiceStatus and
 * isFromRememberActivity. While speech plays, isChecking and disabled buttons block input until
 * the listener's onDone or onError releases them.
 */
package com.ralleto.memorise.activities;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.ralleto.memorise.R;
import com.ralleto.memorise.appHelper.MemoriseApp;
import com.ralleto.memorise.models.CourseItem;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Random;

public class Activity_Train extends AppCompatActivity implements View.OnClickListener {

    private static final String TAG = Activity_Train.class.getSimpleName();
    /**
     * Compared with previousActivity to tell whether this screen was entered from the features
     * screen.
     */
    private static final String TAG_FEATURES = Activity_Features.class.getSimpleName();
    /**
     * Compared with previousActivity to tell whether this screen was entered from the remember
     * screen, which also passes a question index.
     */
    private static final String TAG_REMEMBER = Activity_Remember.class.getSimpleName();
    private TextView questionTextView;
    private Button btnAnswerWord1, btnAnswerWord2, btnAnswerWord3, btnAnswerWord4, btnAnswerWord5, btnAnswerWord6;

    private ArrayList<CourseItem> courseItems;
    private CourseItem selectedCourseItem;

    private TextToSpeech text_to_speech;
    /**
     * Word id of the item being asked; checkResult judges an answer by comparing the chosen item's
     * word id with it.
     */
    private String questionId = "";
    private boolean isChecking = false; /** To avoid user raise error from pressing more than one options quickly **/
    /**
     * The caller's name as read from MemoriseApp.previousActivity in onCreate, before that field
     * is overwritten with TAG.
     */
    private String previousActivity = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_train);

        setTitle("You know the answer. Right?");

        // The shared value is read before being replaced with TAG, so any activity started from
        // here sees this screen as its predecessor.
        previousActivity = MemoriseApp.previousActivity;
        MemoriseApp.previousActivity = TAG;

        /** TTS **/
        MemoriseApp.text_to_speech.setLanguage(Locale.US);
        text_to_speech = MemoriseApp.text_to_speech;
        text_to_speech.setOnUtteranceProgressListener(new UtteranceProgressListener() {
            @Override
            public void onStart(String utteranceId) {
                Log.i(TAG, "TTS : start");
            }

            @Override
            public void onDone(String utteranceId) {
                Log.i(TAG, "TTS : finish");
                // onDone runs on a TTS thread, so setButtonEnabled posts to the UI thread. Only
                // here and in onError are the answer buttons unlocked after an utterance.
                setButtonEnabled(true);
                isChecking = false;
            }

            @Override
            public void onError(String utteranceId) {
                Log.i(TAG, "TTS : error");
                setButtonEnabled(true);
                isChecking = false;
            }
        });
        /** - Text to Speech - **/

        //Question
        questionTextView = findViewById(R.id.questionWord);
        questionTextView.setOnClickListener(this);

        //Answer Buttons
        btnAnswerWord1 = findViewById(R.id.answerWord1);
        btnAnswerWord1.setOnClickListener(this);
        btnAnswerWord2 = findViewById(R.id.answerWord2);
        btnAnswerWord2.setOnClickListener(this);
        btnAnswerWord3 = findViewById(R.id.answerWord3);
        btnAnswerWord3.setOnClickListener(this);
        btnAnswerWord4 = findViewById(R.id.answerWord4);
        btnAnswerWord4.setOnClickListener(this);
        btnAnswerWord5 = findViewById(R.id.answerWord5);
        btnAnswerWord5.setOnClickListener(this);
        btnAnswerWord6 = findViewById(R.id.answerWord6);
        btnAnswerWord6.setOnClickListener(this);

        // When previousActivity equals TAG, courseItems is not loaded and the random block below
        // is skipped. The question is then rebuilt from the courseItemsTrain and qIndexTrain
        // already held in MemoriseApp.
        if (!previousActivity.equals(TAG)) {
            if (previousActivity.equals(TAG_REMEMBER)) {
                Bundle data = getIntent().getExtras();
                if (data != null) {
                    // Bundle.getInt returns 0 when the key is absent, so qIndexTrain becomes 0 in
                    // that case.
                    MemoriseApp.qIndexTrain = data.getInt("questionIndex");
                }
            }
            // In studied mode the pool is the viewed items topped up by getItemsViewed; in any
            // other mode it is the whole vocabulary list.
            if (MemoriseApp.practiceStatus.equals("practiceStudied")) {
                getItemsViewed();
            } else {
                courseItems = MemoriseApp.vocab_courseItems;
            }
        }
        if (previousActivity.equals(TAG_FEATURES) || previousActivity.equals(TAG_REMEMBER)) {
            //Random Items
            int sixthSize = courseItems.size() / 6;
            Random random = new Random();
            int num1 = random.nextInt(sixthSize);
            int num2 = random.nextInt(sixthSize) + sixthSize;
            int num3 = random.nextInt(sixthSize) + (sixthSize * 2);
            int num4 = random.nextInt(sixthSize) + (sixthSize * 3);
            int num5 = random.nextInt(sixthSize) + (sixthSize * 4);
            int num6 = random.nextInt(sixthSize) + (sixthSize * 5);
            switch (MemoriseApp.practiceStatus) {
                case "practiceRemembered":
                    // In remembered mode, the draw for the sixth that holds qIndexTrain is
                    // replaced by qIndexTrain, so the word from the remember screen is among the
                    // options. With 60 items and qIndexTrain 23, 23 lies in [20,30) and num3
                    // becomes 23. The last range runs up to courseItems.size(), so with 65 items
                    // index 62 replaces num6.
                    if (MemoriseApp.qIndexTrain >= 0 && MemoriseApp.qIndexTrain < sixthSize) {
                        num1 = MemoriseApp.qIndexTrain;
                    } else if (MemoriseApp.qIndexTrain >= sixthSize && MemoriseApp.qIndexTrain < (sixthSize * 2)) {
                        num2 = MemoriseApp.qIndexTrain;
                    } else if (MemoriseApp.qIndexTrain >= (sixthSize * 2) && MemoriseApp.qIndexTrain < (sixthSize * 3)) {
                        num3 = MemoriseApp.qIndexTrain;
                    } else if (MemoriseApp.qIndexTrain >= (sixthSize * 3) && MemoriseApp.qIndexTrain < (sixthSize * 4)) {
                        num4 = MemoriseApp.qIndexTrain;
                    } else if (MemoriseApp.qIndexTrain >= (sixthSize * 4) && MemoriseApp.qIndexTrain < (sixthSize * 5)) {
                        num5 = MemoriseApp.qIndexTrain;
                    } else if (MemoriseApp.qIndexTrain >= (sixthSize * 5) && MemoriseApp.qIndexTrain < courseItems.size()) {
                        num6 = MemoriseApp.qIndexTrain;
                    }
                    break;
                default:
                    // Here qIndexTrain becomes a position in the six options (0 to 5), not an
                    // index into courseItems.
                    MemoriseApp.qIndexTrain = random.nextInt(6);
                    break;
            }

            ArrayList<Integer> randomIndex = new ArrayList<>();
            randomIndex.add(num1);
            randomIndex.add(num2);
            randomIndex.add(num3);
            randomIndex.add(num4);
            randomIndex.add(num5);
            randomIndex.add(num6);

            ArrayList<Integer> shuffledIndex = new ArrayList<>();
            for (int i = 0; i < 6; i++) {
                if (randomIndex.size() == 1) {
                    shuffledIndex.add(randomIndex.get(0));
                    break;
                } else {
                    // Each pass moves one remaining entry into shuffledIndex and removes it, so
                    // every drawn index is used exactly once. The last entry left is appended when
                    // only one remains.
                    int rand = random.nextInt(randomIndex.size() - 1);
                    shuffledIndex.add(randomIndex.get(rand));
                    randomIndex.remove(rand);
                }
            }

            // When qIndexTrain equals a course index held in shuffledIndex, it is replaced by that
            // entry's position. For example, shuffledIndex [40, 3, 23, ...] with qIndexTrain 23
            // gives 2.
            if (MemoriseApp.practiceStatus.equals("practiceRemembered")
                    || MemoriseApp.practiceStatus.equals("practiceStudied")) {
                for (int i = 0; i < shuffledIndex.size(); i++) {
                    if (MemoriseApp.qIndexTrain == shuffledIndex.get(i)) {
                        MemoriseApp.qIndexTrain = i;
                        break;
                    }
                }
            }

            // courseItemsTrain is shared through MemoriseApp and rebuilt in shuffled order. Button
            // n shows entry n-1, so an option number passed to checkResult is also an index into
            // this list.
            MemoriseApp.courseItemsTrain.clear();
            for (int i = 0; i < shuffledIndex.size(); i++) {
                MemoriseApp.courseItemsTrain.add(courseItems.get(shuffledIndex.get(i)));
            }
        }
        //Choosing Question
        questionId = MemoriseApp.courseItemsTrain.get(MemoriseApp.qIndexTrain).getWord_id();
        if (MemoriseApp.courseItemsTrain.get(MemoriseApp.qIndexTrain).getWord() == null) {
            questionTextView.setText(MemoriseApp.courseItemsTrain.get(MemoriseApp.qIndexTrain).getHiragana());
        } else {
            questionTextView.setText(MemoriseApp.courseItemsTrain.get(MemoriseApp.qIndexTrain).getWord());
        }
        questionTextView.setTag(MemoriseApp.courseItemsTrain.get(MemoriseApp.qIndexTrain).getHiragana());

        btnAnswerWord1.setText(MemoriseApp.courseItemsTrain.get(0).getMeaning());
        btnAnswerWord2.setText(MemoriseApp.courseItemsTrain.get(1).getMeaning());
        btnAnswerWord3.setText(MemoriseApp.courseItemsTrain.get(2).getMeaning());
        btnAnswerWord4.setText(MemoriseApp.courseItemsTrain.get(3).getMeaning());
        btnAnswerWord5.setText(MemoriseApp.courseItemsTrain.get(4).getMeaning());
        btnAnswerWord6.setText(MemoriseApp.courseItemsTrain.get(5).getMeaning());

        // Only a fresh entry from the features or remember screen speaks the question and counts a
        // view. The buttons stay locked with isChecking true until the TTS listener's onDone or
        // onError runs.
        if (previousActivity.equals(TAG_FEATURES) || previousActivity.equals(TAG_REMEMBER)) {
            setButtonEnabled(false);
            isChecking = true;
            MemoriseApp.text_to_speech.setLanguage(Locale.JAPANESE);
            // TTS is switched to Japanese just before speaking, while onCreate first set it to US
            // English.
            new TextToSpeechOperation(Activity_Train.this).execute(questionTextView.getTag().toString());
            MemoriseApp.updateViewCount(questionId);
            RunAnimationSlideDown();
        }
    }

    /**
     * After selecting option
     *
     * @param option position of the selected option from [0] to [5]
     */
    private void checkResult(final int option) {
        // Locking happens first, so a second tap arriving before the next round or screen is
        // ignored by onClick.
        setButtonEnabled(false);
        isChecking = true;
        selectedCourseItem = MemoriseApp.courseItemsTrain.get(option);
        // A match means the option at this position is the question item itself, because options
        // and question come from the same courseItemsTrain list.
        if (selectedCourseItem.getWord_id().equals(questionId)) {
            MemoriseApp.updateLearnCount(questionId);
            // After a correct answer, a session not started from the remember screen gets a new
            // round here. Otherwise control goes back to the remember screen, which is asked to
            // prepare a new word.
            if (!MemoriseApp.isFromRememberActivity) {
                //get more words
                if (MemoriseApp.practiceStatus.equals("practiceStudied")) {
                    getItemsViewed();
                } else {
                    courseItems = MemoriseApp.vocab_courseItems;
                }
                // The same one-per-sixth draw and shuffle as in onCreate, with no forced index,
                // because the next question is chosen only after the six options exist.
                int sixthSize = courseItems.size() / 6;
                Random random = new Random();
                int num1 = random.nextInt(sixthSize);
                int num2 = random.nextInt(sixthSize) + sixthSize;
                int num3 = random.nextInt(sixthSize) + (sixthSize * 2);
                int num4 = random.nextInt(sixthSize) + (sixthSize * 3);
                int num5 = random.nextInt(sixthSize) + (sixthSize * 4);
                int num6 = random.nextInt(sixthSize) + (sixthSize * 5);

                ArrayList<Integer> randomIndex = new ArrayList<>();
                randomIndex.add(num1);
                randomIndex.add(num2);
                randomIndex.add(num3);
                randomIndex.add(num4);
                randomIndex.add(num5);
                randomIndex.add(num6);

                ArrayList<Integer> shuffledIndex = new ArrayList<>();
                for (int i = 0; i < 6; i++) {
                    if (randomIndex.size() == 1) {
                        shuffledIndex.add(randomIndex.get(0));
                        break;
                    } else {
                        int rand = random.nextInt(randomIndex.size() - 1);
                        shuffledIndex.add(randomIndex.get(rand));
                        randomIndex.remove(rand);
                    }
                }

                MemoriseApp.courseItemsTrain.clear();
                for (int i = 0; i < shuffledIndex.size(); i++) {
                    MemoriseApp.courseItemsTrain.add(courseItems.get(shuffledIndex.get(i)));
                }

                // checkResult is reached from onClick on the UI thread, where runOnUiThread runs
                // the block straight away. The buttons stay disabled until the spoken question
                // finishes and the TTS listener re-enables them.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        questionTextView = findViewById(R.id.questionWord);
                        int randomQuestionIndex;
                        // Pick a new question different from the one just answered
                        do {
                            randomQuestionIndex = random.nextInt(MemoriseApp.courseItemsTrain.size());
                        } while (MemoriseApp.courseItemsTrain.get(randomQuestionIndex).getWord_id().equals(questionId));
                        // qIndexTrain now holds a position in courseItemsTrain, matching how
                        // onCreate reads it on a rebuilt screen.
                        MemoriseApp.qIndexTrain = randomQuestionIndex;
                        questionId = MemoriseApp.courseItemsTrain.get(MemoriseApp.qIndexTrain).getWord_id();
                        if (MemoriseApp.courseItemsTrain.get(MemoriseApp.qIndexTrain).getWord() == null) {
                            questionTextView.setText(MemoriseApp.courseItemsTrain.get(MemoriseApp.qIndexTrain).getHiragana());
                        } else {
                            questionTextView.setText(MemoriseApp.courseItemsTrain.get(MemoriseApp.qIndexTrain).getWord());
                        }
                        questionTextView.setTag(MemoriseApp.courseItemsTrain.get(MemoriseApp.qIndexTrain).getHiragana());

                        btnAnswerWord1.setText(MemoriseApp.courseItemsTrain.get(0).getMeaning());
                        btnAnswerWord2.setText(MemoriseApp.courseItemsTrain.get(1).getMeaning());
                        btnAnswerWord3.setText(MemoriseApp.courseItemsTrain.get(2).getMeaning());
                        btnAnswerWord4.setText(MemoriseApp.courseItemsTrain.get(3).getMeaning());
                        btnAnswerWord5.setText(MemoriseApp.courseItemsTrain.get(4).getMeaning());
                        btnAnswerWord6.setText(MemoriseApp.courseItemsTrain.get(5).getMeaning());
                        RunAnimationSlideDown();

                        MemoriseApp.text_to_speech.setLanguage(Locale.JAPANESE);
                        new TextToSpeechOperation(Activity_Train.this).execute(questionTextView.getTag().toString());
                        MemoriseApp.updateViewCount(questionId);
                    }
                });
            } else {
                // The flag is cleared before leaving, so a later train session started elsewhere
                // gets rounds here rather than returning to the remember screen.
                MemoriseApp.isFromRememberActivity = false;
                Intent intent = new Intent(Activity_Train.this, Activity_Remember.class);
                intent.putExtra("prepareNewWord", true);
                MemoriseApp.previousActivity = TAG;
                // NEW_TASK together with CLEAR_TASK clears the current task, so the remember
                // screen starts as the only activity and this one is finished.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        } else {
            //got it wrong
            Intent answerWrong = new Intent(Activity_Train.this, Activity_Answer_Wrong.class);
            // The extras are in two sets: the question item under the word1 keys and the chosen
            // item under the word2 keys, for the wrong-answer screen to show side by side.
            CourseItem questionItem = MemoriseApp.courseItemsTrain.get(MemoriseApp.qIndexTrain);
            answerWrong.putExtra("word1Id", questionItem.getWord_id());
            answerWrong.putExtra("word1", questionItem.getWord());
            answerWrong.putExtra("hiragana1", questionItem.getHiragana());
            answerWrong.putExtra("meaning1", questionItem.getMeaning());
            answerWrong.putExtra("word2Id", selectedCourseItem.getWord_id());
            answerWrong.putExtra("word2", selectedCourseItem.getWord());
            answerWrong.putExtra("hiragana2", selectedCourseItem.getHiragana());
            answerWrong.putExtra("meaning2", selectedCourseItem.getMeaning());
            // Set to TAG so the next screen, and this one if started again, sees that the caller
            // was the train screen.
            MemoriseApp.previousActivity = TAG;
            answerWrong.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            answerWrong.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(answerWrong);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.questionWord:
                // Every case returns early while isChecking is true, so taps during speech or
                // answer handling do nothing. Tapping the question replays its hiragana without
                // locking the buttons.
                if (isChecking) return;
                MemoriseApp.text_to_speech.setLanguage(Locale.JAPANESE);
                new TextToSpeechOperation(Activity_Train.this).execute(questionTextView.getTag().toString());
                break;
            case R.id.answerWord1:
                if (isChecking) return;
                checkResult(0);
                break;
            case R.id.answerWord2:
                if (isChecking) return;
                checkResult(1);
                break;
            case R.id.answerWord3:
                if (isChecking) return;
                checkResult(2);
                break;
            case R.id.answerWord4:
                if (isChecking) return;
                checkResult(3);
                break;
            case R.id.answerWord5:
                if (isChecking) return;
                checkResult(4);
                break;
            case R.id.answerWord6:
                if (isChecking) return;
                checkResult(5);
                break;
        }
    }

    /**
     * Posting to the UI thread lets the TTS listener call this from its own thread; all six
     * buttons are always set together.
     */
    private void setButtonEnabled(final boolean enabled) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                btnAnswerWord1.setEnabled(enabled);
                btnAnswerWord2.setEnabled(enabled);
                btnAnswerWord3.setEnabled(enabled);
                btnAnswerWord4.setEnabled(enabled);
                btnAnswerWord5.setEnabled(enabled);
                btnAnswerWord6.setEnabled(enabled);
            }
        });
    }

    /**
     * Add more items for studied mode
     */
    private void getItemsViewed() {
        // Viewed items for the current course are the base pool; the six-way split in the callers
        // needs at least six items for each sixth to hold one.
        ArrayList<CourseItem> listVocViewed = MemoriseApp.dbHelper.getAllVocabViewed(MemoriseApp.currentCourse);
        if (listVocViewed.size() < 6) {
            ArrayList<CourseItem> listVocNotView = MemoriseApp.dbHelper.getAllVocabNotViewed(MemoriseApp.currentCourse);
            // Topping up happens only when enough unviewed items exist to reach 6, so
            // listVocNotView.get(i) stays in range. Otherwise the list is kept as it is and may
            // hold fewer than 6.
            if (listVocViewed.size() + listVocNotView.size() >= 6) {
                int i = 0;
                while (listVocViewed.size() < 6) {
                    listVocViewed.add(listVocNotView.get(i));
                    i++;
                }
            }
        }
        courseItems = listVocViewed;
    }

    @Override
    public void onBackPressed() {
        // Back is ignored during an answer check or while speech plays, matching the guard in
        // onClick.
        if (isChecking) return;
        if (text_to_speech != null) {
            text_to_speech.stop();
        }
        super.onBackPressed();
        Intent intent;
        // The flag chooses the return screen and is cleared here, so the next session starts
        // without it.
        if (MemoriseApp.isFromRememberActivity) {
            MemoriseApp.isFromRememberActivity = false;
            intent = new Intent(Activity_Train.this, Activity_Remember.class);
        } else {
            intent = new Intent(Activity_Train.this, Activity_Features.class);
        }
        // As in checkResult, the target screen is started with a cleared task and told that it
        // came from this screen.
        MemoriseApp.previousActivity = TAG;
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    /**
     * Calls speak away from the UI thread; it is static and holds the activity through a
     * WeakReference.
     */
    private static class TextToSpeechOperation extends AsyncTask<String, Void, String> {

        private final WeakReference<Activity_Train> activityReference;
        /**
         * Read once from the reference in the constructor, while the activity is surely alive, and
         * used in doInBackground.
         */
        final Activity_Train activity;

        TextToSpeechOperation(Activity_Train context) {
            activityReference = new WeakReference<>(context);
            activity = activityReference.get();
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                Log.i(TAG, "TTS text : " + strings[0]);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // QUEUE_FLUSH drops any speech still queued or playing, so a new question or
                    // replay cuts off the previous one. From Lollipop the utterance id "id1" is
                    // passed, which the progress listener receives in onStart, onDone and onError.
                    activity.text_to_speech.speak(strings[0], TextToSpeech.QUEUE_FLUSH, null, "id1");
                } else {
                    activity.text_to_speech.speak(strings[0], TextToSpeech.QUEUE_FLUSH, null);
                }
            } catch (Exception e) {
                // Any failure is only printed, so no speech result reaches the caller. The empty
                // string returned is not used by onPostExecute.
                e.printStackTrace();
            }
            return "";
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

        }
    }

    /**
     * Run slide down animation for questionTextView
     **/
    private void RunAnimationSlideDown() {
        // The animation is reset and the view's running animation is cleared first, so every call
        // replays the slide from its start, even mid-animation.
        Animation animSlideDown = AnimationUtils.loadAnimation(Activity_Train.this, R.anim.slide_down);
        animSlideDown.reset();

        questionTextView.clearAnimation();
        questionTextView.startAnimation(animSlideDown);
    }
}
