/*
 * Shows two vocabulary entries passed in the launching intent and lets the user tap any field to
 * hear it through the app-wide text-to-speech engine. On back it returns to the training screen.
 * It reads and then overwrites the shared MemoriseApp.previousActivity marker, so both words get
 * their view count bumped only when this screen was opened from the training screen. Each speech
 * request runs through a small AsyncTask that flushes the engine's queue before speaking.
 */
package com.ralleto.memorise.activities;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Build;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.ralleto.memorise.R;
import com.ralleto.memorise.appHelper.MemoriseApp;

import java.lang.ref.WeakReference;
import java.util.Locale;

public class Activity_Answer_Wrong extends AppCompatActivity implements View.OnClickListener {

    private static final String TAG = Activity_Answer_Wrong.class.getSimpleName();
    /**
     * Compared with the recorded previous activity to decide whether this visit counts as a view
     * of both words.
     */
    private static final String TAG_TRAIN = Activity_Train.class.getSimpleName();

    private TextView word1TextView;
    private TextView hiragana1TextView;
    private TextView meaning1TextView;
    private TextView word2TextView;
    private TextView hiragana2TextView;
    private TextView meaning2TextView;
    private TextToSpeech text_to_speech;

    /**
     * Holds the marker as it was before this activity replaced it with its own TAG; it stays empty
     * until onCreate copies it.
     */
    private String previousActivity = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_train_wrong);

        setTitle("Oh! Now You can study 2 words.");

        // Copy first, then overwrite: the next screen reads TAG as its predecessor, while this
        // screen keeps the one that launched it.
        previousActivity = MemoriseApp.previousActivity;
        MemoriseApp.previousActivity = TAG;

        word1TextView = findViewById(R.id.word1);
        hiragana1TextView = findViewById(R.id.hiragana1);
        meaning1TextView = findViewById(R.id.meaning1);
        word2TextView = findViewById(R.id.word2);
        hiragana2TextView = findViewById(R.id.hiragana2);
        meaning2TextView = findViewById(R.id.meaning2);

        word1TextView.setOnClickListener(this);
        hiragana1TextView.setOnClickListener(this);
        meaning1TextView.setOnClickListener(this);
        word2TextView.setOnClickListener(this);
        hiragana2TextView.setOnClickListener(this);
        meaning2TextView.setOnClickListener(this);



        // word1 and word2 start as null and the hiragana values as "", so without extras the word
        // views fall back to an empty reading; the ids and meanings are set in the else branch so
        // every local is assigned before use.
        String word1Id;
        String word1 = null;
        String hiragana1 = "";
        String meaning1 ;
        String word2Id;
        String word2 = null;
        String hiragana2 = "";
        String meaning2 ;

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            word1Id = extras.getString("word1Id");
            word1 = extras.getString("word1");
            hiragana1 = extras.getString("hiragana1");
            meaning1 = extras.getString("meaning1");
            word2Id = extras.getString("word2Id");
            word2 = extras.getString("word2");
            hiragana2 = extras.getString("hiragana2");
            meaning2 = extras.getString("meaning2");
        }else{
            word1Id = "";
            meaning1 = "";
            word2Id = "";
            meaning2 = "";
        }

        // An entry without a written word shows its hiragana in the word slot too, e.g. a missing
        // "word1" extra makes getString return null and both word1TextView and hiragana1TextView
        // show hiragana1.
        if(word1 == null){
            word1TextView.setText(hiragana1);
        }else{
            word1TextView.setText(word1);
        }

        hiragana1TextView.setText(hiragana1);
        meaning1TextView.setText(meaning1);

        if(word2 == null){
            word2TextView.setText(hiragana2);
        }else{
            word2TextView.setText(word2);
        }

        hiragana2TextView.setText(hiragana2);
        meaning2TextView.setText(meaning2);


        // The engine is shared through MemoriseApp, so the listener set below replaces any
        // listener an earlier screen installed on it; here the callbacks only log.
        text_to_speech=MemoriseApp.text_to_speech;

        text_to_speech.setOnUtteranceProgressListener(new UtteranceProgressListener() {
            @Override
            public void onStart(String utteranceId) {
                Log.i(TAG, "TTS : start");
            }

            @Override
            public void onDone(String utteranceId) {
                Log.i(TAG, "TTS : finish");
            }

            @Override
            public void onError(String utteranceId) {
                Log.i(TAG, "TTS : error");
            }
        });


        // The counts go up only after a move from the training screen; arriving from any other
        // screen leaves them unchanged.
        if(previousActivity.equals(TAG_TRAIN)) {
            MemoriseApp.updateViewCount(word1Id);//count++
            MemoriseApp.updateViewCount(word2Id);//count++
        }
    }

    @Override
    public void onDestroy(){
        super.onDestroy();

        // Stops any speech still playing when this screen is destroyed; the shared engine is only
        // stopped, not shut down, so other screens can keep using it.
        if (text_to_speech != null) {
            text_to_speech.stop();
        }
    }

    /**
     * Tapping the word or the hiragana view speaks the hiragana text in Japanese, since the word
     * view may hold the written form; meaning views are spoken with the US English locale. The
     * language is set on the shared engine before each request.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.word1:
            case R.id.hiragana1:


                MemoriseApp.text_to_speech.setLanguage(Locale.JAPANESE);
                new TextToSpeechOperation(this).execute(hiragana1TextView.getText().toString());
                break;

            case R.id.meaning1:

                MemoriseApp.text_to_speech.setLanguage(Locale.US);
                new TextToSpeechOperation(this).execute(meaning1TextView.getText().toString());
                break;
            case R.id.word2:
            case R.id.hiragana2:


                MemoriseApp.text_to_speech.setLanguage(Locale.JAPANESE);
                new TextToSpeechOperation(this).execute(hiragana2TextView.getText().toString());
                break;
            case R.id.meaning2:


                MemoriseApp.text_to_speech.setLanguage(Locale.US);
                new TextToSpeechOperation(this).execute(meaning2TextView.getText().toString());
                break;

        }
    }

    /**
     * Makes one speak call off the UI thread, using the activity read once from the weak reference
     * in the constructor to reach its text_to_speech field.
     */
    private static class TextToSpeechOperation extends AsyncTask<String, Void, String> {

        final Activity_Answer_Wrong activity;
        private final WeakReference<Activity_Answer_Wrong> activityReference;

        TextToSpeechOperation(Activity_Answer_Wrong activity) {
            this.activityReference = new WeakReference<>(activity);
            this.activity = this.activityReference.get();
        }

        @Override
        protected String doInBackground(String... params) {

            try {

                Log.i(TAG, "TTS text : " + params[0]);

                // On API 21 and later the four-argument speak passes the utterance id "id1", which
                // lets the progress listener report start, done and error; older versions use the
                // three-argument form. QUEUE_FLUSH drops anything still queued, so rapid taps
                // speak only the latest text.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    activity.text_to_speech.speak(params[0], TextToSpeech.QUEUE_FLUSH, null, "id1");
                } else {
                    activity.text_to_speech.speak(params[0], TextToSpeech.QUEUE_FLUSH, null);
                }

            } catch (Exception e) {

                e.printStackTrace();
            }

            // The result is not used; onPostExecute only calls super.
            return "";
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
        }

    }

    @Override
    public void onBackPressed() {
        // After the default back handling this relaunches the training screen; TAG is recorded
        // first so the training screen can tell it came from here.
        super.onBackPressed();

        Intent intent = new Intent(Activity_Answer_Wrong.this, Activity_Train.class);
        MemoriseApp.previousActivity = TAG;
        // start Activity_Train in a fresh task, clearing the back stack
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

}
