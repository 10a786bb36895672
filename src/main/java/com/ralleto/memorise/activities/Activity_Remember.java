/*
 * Shows one word of the current course at MemoriseApp.qIndexRemember, speaks it on request, and
 * leads on to practising the words learned so far. When launched with the prepareNewWord extra,
 * onCreate advances a per-course counter stored in SharedPreferences under "lastWordLearned_" plus
 * the course id. On a fresh arrival it loads the index from that counter, then fills the three
 * fields. Only a fresh arrival slides the word in, speaks its reading and records a view. Tapping
 * a field speaks its reading or meaning, and the remember button opens the training screen in
 * practiceRemembered mode.
 */
package com.ralleto.memorise.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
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
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.ralleto.memorise.R;
import com.ralleto.memorise.appHelper.MemoriseApp;
import com.ralleto.memorise.models.CourseItem;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Locale;

public class Activity_Remember extends AppCompatActivity implements View.OnClickListener {

    private static final String TAG = Activity_Remember.class.getSimpleName();
    private static final String TAG_FEATURES = Activity_Features.class.getSimpleName();

    private TextView trainingWordTextView, trainingHiraganaTextView, trainingMeaningTextView;
    private Button btnRemember;

    private TextToSpeech text_to_speech;
    /**
     * courseItems aliases the shared course list; courseItemsToShow holds just the single item on
     * screen.
     */
    private ArrayList<CourseItem> courseItems, courseItemsToShow;

    private String previousActivity = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_remember);

        setTitle("Can you remember?");

        // The caller's tag is captured before this screen records its own, so the checks below can
        // tell an arrival from the features screen.
        previousActivity = MemoriseApp.previousActivity;

        MemoriseApp.previousActivity = TAG;

        trainingWordTextView = findViewById(R.id.trainingWord);
        trainingHiraganaTextView = findViewById(R.id.trainingHiragana);
        trainingMeaningTextView = findViewById(R.id.trainingMeaning);
        btnRemember = findViewById(R.id.remember);

        trainingWordTextView.setOnClickListener(this);
        trainingHiraganaTextView.setOnClickListener(this);
        trainingMeaningTextView.setOnClickListener(this);
        btnRemember.setOnClickListener(this);

        // for TTS 英語発音
        MemoriseApp.text_to_speech.setLanguage(Locale.US);

        // set TTS Listener for Utterance
        text_to_speech = MemoriseApp.text_to_speech;
        // This listener only logs. Installing it also replaces any listener the play-card screen
        // set on the same engine.
        text_to_speech.setOnUtteranceProgressListener(new UtteranceProgressListener() {
            @Override
            public void onStart(String utteranceId) {
                Log.i(TAG,"TTS : start");
            }

            @Override
            public void onDone(String utteranceId) {
                Log.i(TAG,"TTS : finish");
            }

            @Override
            public void onError(String utteranceId) {
                Log.i(TAG,"TTS : error");
            }
        });

        courseItems = MemoriseApp.vocab_courseItems;
        courseItemsToShow = new ArrayList<>();

        SharedPreferences sharedPref = getSharedPreferences(getString(R.string.prefs), Activity.MODE_PRIVATE);
        // Index of the word last reached in this course, defaulting to 0 for a course never
        // studied.
        int lastWordLearned = sharedPref.getInt("lastWordLearned_" + MemoriseApp.currentCourseId, 0);

        boolean prepareNewWord = false;
        Bundle extras = getIntent().getExtras();
        // A recreated screen, such as after rotation, has already taken its new word.
        if (extras != null && savedInstanceState == null){
            prepareNewWord = extras.getBoolean("prepareNewWord");
            if (prepareNewWord) {
                // increase last word learned index
                SharedPreferences.Editor editor = sharedPref.edit();
                // Example with ten words: a counter of 9 has reached the last index, so it wraps
                // to 0 with a message; a counter of 3 becomes 4.
                if (lastWordLearned >= MemoriseApp.vocab_courseItems.size()-1){
                    editor.putInt("lastWordLearned_" + MemoriseApp.currentCourseId, 0);
                    // show message **a course is finished learning.
                    Toast.makeText(getApplicationContext(),"You have learned all words.\n" +
                            "You can learn again from beginning.", Toast.LENGTH_LONG).show();
                }else {
                    editor.putInt("lastWordLearned_" + MemoriseApp.currentCourseId, (lastWordLearned + 1));
                }
                // apply writes to disk in the background but updates the in-memory preferences at
                // once, so the read below already sees the new value.
                editor.apply();
            }
        }

        // when create or re-create or recall from other activity.
        if (previousActivity.equals(TAG_FEATURES) || prepareNewWord){
            // On any other arrival the shared index is left as it was, so the word already in use
            // is shown again.
            MemoriseApp.qIndexRemember = sharedPref.getInt("lastWordLearned_" + MemoriseApp.currentCourseId, 0);
        }

        // The list is cleared first so that index 0 holds the current item.
        courseItemsToShow.clear();
        // The index must lie within the course list; get throws otherwise.
        courseItemsToShow.add(courseItems.get(MemoriseApp.qIndexRemember));

        // Items with no written word show their reading in the word field.
        if (courseItemsToShow.get(0).getWord() == null){
            trainingWordTextView.setText(courseItemsToShow.get(0).getHiragana());
        }else {
            trainingWordTextView.setText(courseItemsToShow.get(0).getWord());
        }

        trainingHiraganaTextView.setText(courseItemsToShow.get(0).getHiragana());
        trainingMeaningTextView.setText(courseItemsToShow.get(0).getMeaning());

        // Animation, speech and the view count run only on a fresh arrival, so a recreated screen
        // does not count the same word twice.
        if (previousActivity.equals(TAG_FEATURES) || prepareNewWord){

            RunAnimationSlideDown();

            // Japanese replaces the US language set above, because the reading is what is spoken
            // on arrival.
            MemoriseApp.text_to_speech.setLanguage(Locale.JAPANESE);
            new TextToSpeechOperation(this).execute(trainingHiraganaTextView.getText().toString());

            MemoriseApp.updateViewCount(courseItemsToShow.get(0).getWord_id());

        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){

            case R.id.trainingWord:
                // set japanese pronunciation
                MemoriseApp.text_to_speech.setLanguage(Locale.JAPANESE);
                // Both word taps speak the reading text, so the engine gets the reading rather
                // than the written word.
                new TextToSpeechOperation(this).execute(trainingHiraganaTextView.getText().toString());
                break;

            case R.id.trainingHiragana:
                // set japanese pronunciation
                MemoriseApp.text_to_speech.setLanguage(Locale.JAPANESE);
                new TextToSpeechOperation(this).execute(trainingHiraganaTextView.getText().toString());
                break;

            case R.id.trainingMeaning:
                // set english pronunciation
                MemoriseApp.text_to_speech.setLanguage(Locale.US);
                new TextToSpeechOperation(this).execute(trainingMeaningTextView.getText().toString());
                break;

            case  R.id.remember:

                // go to practice only remembered activity
                Intent intent = new Intent(this, Activity_Train.class);
                // The training screen receives the current index and this tag as extras, and the
                // shared status fields are set before the start so that screen can read them.
                intent.putExtra("questionIndex",MemoriseApp.qIndexRemember);
                intent.putExtra("callFrom",TAG);
                MemoriseApp.previousActivity = TAG;
                MemoriseApp.practiceStatus = "practiceRemembered";
                MemoriseApp.isFromRememberActivity = true; // want to practice only remembered words
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // As elsewhere, NEW_TASK with CLEAR_TASK leaves training as the only activity in
                // the task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);

                break;

        }
    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();

        // Speech is stopped so a word still being read does not carry over to the features screen.
        if (text_to_speech != null){
            text_to_speech.stop();
        }

        Intent intent = new Intent(this, Activity_Features.class);
        MemoriseApp.previousActivity = TAG;
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    // slide down animation
    private void RunAnimationSlideDown() {
        // Only the word field slides down; reset rewinds the freshly loaded animation before it
        // starts.
        Animation animSlideDown = AnimationUtils.loadAnimation(this, R.anim.slide_down);
        animSlideDown.reset();
        trainingWordTextView.clearAnimation();
        trainingWordTextView.startAnimation(animSlideDown);
    }

    /**
     * Same helper as on the play-card screen: speaks one string on an AsyncTask background thread
     * with QUEUE_FLUSH, cutting off earlier speech. On API 21 and later it also passes the
     * utterance id "id1".
     */
    private static class TextToSpeechOperation extends AsyncTask<String, Void, String> {

        private final WeakReference<Activity_Remember> activityReference;
        final Activity_Remember activity;

        TextToSpeechOperation(Activity_Remember context) {
            activityReference = new WeakReference<>(context);
            activity = activityReference.get();
        }

        @Override
        protected String doInBackground(String... params) {
            try {

                Log.i(TAG,"TTS text : " + params[0]);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    activity.text_to_speech.speak(params[0], TextToSpeech.QUEUE_FLUSH, null, "id1");
                }else {
                    activity.text_to_speech.speak(params[0], TextToSpeech.QUEUE_FLUSH, null);
                }

            } catch (Exception e) {
                // Failures are only logged, and the empty result is ignored.
                e.printStackTrace();
            }
            return "";
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

        }
    }
}
