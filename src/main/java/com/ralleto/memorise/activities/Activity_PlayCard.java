/*
 * Shows one vocabulary card from MemoriseApp.vocab_courseItems at MemoriseApp.playingCardIndex and
 * speaks it through the shared MemoriseApp text-to-speech engine. Tapping a field speaks its
 * Japanese reading or English meaning. The play button starts an automatic loop driven by the
 * utterance listener: the reading is spoken; onDone waits one second and speaks the meaning;
 * onDone then waits two seconds, moves the index in serial or random order, shows the next card
 * and speaks its reading. The flags isPlayingCard and havePlayedMeaning carry that loop's state
 * between the UI thread and the speech callbacks.
 */
package com.ralleto.memorise.activities;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.ralleto.memorise.R;
import com.ralleto.memorise.appHelper.MemoriseApp;
import com.ralleto.memorise.models.CourseItem;

import java.lang.ref.WeakReference;
import java.util.Locale;
import java.util.Random;

public class Activity_PlayCard extends AppCompatActivity implements View.OnClickListener {

    private static final String TAG = Activity_PlayCard.class.getSimpleName();
    private static final String TAG_FEATURES = Activity_Features.class.getSimpleName();

    /**
     * Alias of the app-wide engine. Other screens install their own listeners on the same object,
     * so the listener set in onCreate holds only until another screen replaces it.
     */
    private TextToSpeech text_to_speech;
    private String previousActivity = "";

    private TextView wordTextView, hiraganaTextView, meaningTextView;
    private Button btnPlay;

    /**
     * True while autoplay runs; the speech callback reads it after each pause, so clearing it
     * stops the loop at its next step.
     */
    private boolean isPlayingCard = false;
    /**
     * Tells onDone which half of a card just finished: false after the reading, true after the
     * meaning.
     */
    private boolean havePlayedMeaning = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play_card);

        setTitle(getString(R.string.playCards));
        previousActivity = MemoriseApp.previousActivity;
        MemoriseApp.previousActivity = TAG;

        wordTextView = findViewById(R.id.word);
        hiraganaTextView = findViewById(R.id.hiragana);
        meaningTextView = findViewById(R.id.meaning);
        btnPlay = findViewById(R.id.play);

        wordTextView.setOnClickListener(this);
        hiraganaTextView.setOnClickListener(this);
        meaningTextView.setOnClickListener(this);
        btnPlay.setOnClickListener(this);

        // The index is reset only when arriving from the features screen; from anywhere else the
        // card at the shared index is shown again.
        if (previousActivity.equals(TAG_FEATURES)){
            if (MemoriseApp.playCardStatus.equals("playCardSerial")){
                MemoriseApp.playingCardIndex = 0;
            }else {
                // The random start picks any index below the list size; nextInt throws on an empty
                // course, so the list must hold at least one item.
                MemoriseApp.playingCardIndex = new Random().nextInt(MemoriseApp.vocab_courseItems.size());
            }
        }

        final CourseItem courseItem = MemoriseApp.vocab_courseItems.get(MemoriseApp.playingCardIndex);

        // Items with no written word show their reading in the word field instead.
        if (courseItem.getWord() == null){
            wordTextView.setText(courseItem.getHiragana());
        }else {
            wordTextView.setText(courseItem.getWord());
        }
        hiraganaTextView.setText(courseItem.getHiragana());
        meaningTextView.setText(courseItem.getMeaning());

        // set TTS Listener for Utterance
        text_to_speech = MemoriseApp.text_to_speech;
        // Callbacks may arrive off the UI thread. That is why the view updates below are posted
        // with runOnUiThread while the pauses block the callback's thread.
        text_to_speech.setOnUtteranceProgressListener(new UtteranceProgressListener() {
            @Override
            public void onStart(String utteranceId) {
                Log.i(TAG,getString(R.string.ttsStart));
            }

            @Override
            public void onDone(String utteranceId) {
                Log.i(TAG,getString(R.string.ttsFinish));
                // Finished utterances are ignored unless autoplay is on, so taps that speak a
                // single field do not start the loop.
                if (isPlayingCard) {
                    if (havePlayedMeaning) {
                        havePlayedMeaning = false; // reset
                        // show next card after 2 seconds delay
                        boolean allFinished = false;
                        if (MemoriseApp.playCardStatus.equals("playCardSerial")){
                            // if serial play until last
                            MemoriseApp.playingCardIndex++;
                            // Example with five cards: after card 4 the index becomes 5, which is
                            // past the last index 4. It wraps to 0, and allFinished stops the loop
                            // once card 0 is shown.
                            if (MemoriseApp.playingCardIndex > MemoriseApp.vocab_courseItems.size() - 1) {
                                MemoriseApp.playingCardIndex = 0;
                                // finished playing all cards
                                allFinished = true;
                            }

                        }else {

                            Random rand = new Random();
                            int nextRandom;
                            // Redraws until the index differs from the current card, unless the
                            // course holds only that one card.
                            do {
                                nextRandom = rand.nextInt(MemoriseApp.vocab_courseItems.size());
                            } while (nextRandom == MemoriseApp.playingCardIndex && MemoriseApp.vocab_courseItems.size() > 1);
                            MemoriseApp.playingCardIndex = nextRandom;

                        }

                        final CourseItem courseItem = MemoriseApp.vocab_courseItems.get(MemoriseApp.playingCardIndex);

                        try {
                            synchronized (this) {
                                // Waiting on the listener's own monitor acts as a two-second timed
                                // pause; nothing in this class calls notify, so it lasts for the
                                // timeout unless interrupted.
                                wait(2000);
                                // The flag is copied to a final local so the Runnable can capture
                                // it.
                                final boolean finalAllFinished = allFinished;
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (courseItem.getWord() == null) {
                                            wordTextView.setText(courseItem.getHiragana());
                                        } else {
                                            wordTextView.setText(courseItem.getWord());
                                        }
                                        hiraganaTextView.setText(courseItem.getHiragana());
                                        meaningTextView.setText(courseItem.getMeaning());
                                        RunAnimationSlideLeftIn();
                                        if (finalAllFinished) {
                                            // After a full serial pass the screen may sleep again,
                                            // and the button returns to its play label.
                                            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                                            btnPlay.setText(R.string.strPlay);
                                            isPlayingCard = false;//stop play
                                            havePlayedMeaning = false;
                                        } else {
                                            // play next card's hiragana for next card
                                            if (isPlayingCard) {
                                                // isPlayingCard is checked again because the user
                                                // may have paused during the two-second wait.
                                                // Japanese is set because the meaning was last
                                                // spoken in English.
                                                MemoriseApp.text_to_speech.setLanguage(Locale.JAPANESE);
                                                new TextToSpeechOperation(Activity_PlayCard.this).execute(hiraganaTextView.getText().toString());
                                            }
                                        }
                                    }
                                });
                            }
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }


                    } else {

                        // play meaning after delay
                        try {
                            synchronized (this) {
                                // One-second gap between reading and meaning. havePlayedMeaning is
                                // set before speaking, so the meaning's own onDone takes the
                                // advance branch.
                                wait(1000);
                                havePlayedMeaning = true;
                                final CourseItem courseItem = MemoriseApp.vocab_courseItems.get(MemoriseApp.playingCardIndex);
                                // Skipped if the user paused during the wait, which leaves
                                // havePlayedMeaning true until the play button resets it.
                                if (isPlayingCard) {
                                    MemoriseApp.text_to_speech.setLanguage(Locale.US);
                                    new TextToSpeechOperation(Activity_PlayCard.this).execute(courseItem.getMeaning());
                                }
                            }
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            @Override
            public void onError(String utteranceId) {
                Log.i(TAG,getString(R.string.ttsError));
                // Any speech error ends autoplay; the button label and the keep-screen-on flag are
                // not reset here.
                isPlayingCard = false;//stop play
                havePlayedMeaning = false;
            }
        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Read before the layout is replaced, because re-inflating resets the button to its layout
        // default.
        final String btnText = btnPlay.getText().toString(); // save button text
        super.onConfigurationChanged(newConfig);
        // The layout is inflated again and every view reference and listener is rebound, since the
        // old views are discarded; the card index is reused, not reset.
        setContentView(R.layout.activity_play_card);

        setTitle(getString(R.string.playCards));
        previousActivity = MemoriseApp.previousActivity;
        MemoriseApp.previousActivity = TAG;

        wordTextView = findViewById(R.id.word);
        hiraganaTextView = findViewById(R.id.hiragana);
        meaningTextView = findViewById(R.id.meaning);
        btnPlay = findViewById(R.id.play);

        wordTextView.setOnClickListener(this);
        hiraganaTextView.setOnClickListener(this);
        meaningTextView.setOnClickListener(this);
        btnPlay.setOnClickListener(this);

        CourseItem courseItem = MemoriseApp.vocab_courseItems.get(MemoriseApp.playingCardIndex);

        if (courseItem.getWord() == null){
            wordTextView.setText(courseItem.getHiragana());
        }else {
            wordTextView.setText(courseItem.getWord());
        }
        hiraganaTextView.setText(courseItem.getHiragana());
        meaningTextView.setText(courseItem.getMeaning());

        btnPlay.setText(btnText); // set button text from before changing configuration
    }

    @Override
    public void onPause() {
        // menu is null until the options menu is created. Leaving the screen stops autoplay and
        // speech only when the item's title matches strBGPlayOn, compared case-insensitively;
        // otherwise playback is not stopped here.
        if (menu != null && menu.findItem(R.id.menu_playCard).getTitle().toString().toLowerCase()
                .equals(getResources().getString(R.string.strBGPlayOn).toLowerCase())){
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            btnPlay.setText(R.string.strPlay);
            isPlayingCard = false; // stop play
            if (text_to_speech != null) {
                text_to_speech.stop();
            }
        }

        super.onPause();
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
        // Autoplay is cleared and the shared engine stopped, so a pending callback does not go on
        // to the next card after the screen is gone.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        isPlayingCard = false; // stop play
        if (text_to_speech != null){
            text_to_speech.stop();
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){

            case R.id.word:
                // Taps on card fields are ignored during autoplay, since speaking with QUEUE_FLUSH
                // would cut off the loop's current utterance.
                if (isPlayingCard) return;
                // set japanese pronunciation
                MemoriseApp.text_to_speech.setLanguage(Locale.JAPANESE);
                // The word field speaks the reading text, so the engine is given the reading
                // rather than the written word.
                new TextToSpeechOperation(this).execute(hiraganaTextView.getText().toString());
                break;

            case R.id.hiragana:
                if (isPlayingCard) return;
                // set japanese pronunciation
                MemoriseApp.text_to_speech.setLanguage(Locale.JAPANESE);
                new TextToSpeechOperation(this).execute(hiraganaTextView.getText().toString());
                break;

            case R.id.meaning:
                if (isPlayingCard) return;
                // set english pronunciation
                MemoriseApp.text_to_speech.setLanguage(Locale.US);
                new TextToSpeechOperation(this).execute(meaningTextView.getText().toString());
                break;

            case R.id.play:
                // Play state is taken from the button label: the play label starts autoplay, and
                // any other label pauses it.
                if (btnPlay.getText().toString().toLowerCase()
                        .equals(getResources().getString(R.string.strPlay).toLowerCase())){
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    btnPlay.setText(R.string.strPause);
                    // start play card
                    isPlayingCard = true;
                    // Resetting havePlayedMeaning makes the first onDone speak the current card's
                    // meaning rather than advance.
                    havePlayedMeaning = false;
                    MemoriseApp.text_to_speech.setLanguage(Locale.JAPANESE);
                    new TextToSpeechOperation(this).execute(hiraganaTextView.getText().toString());
                    break;

                } else {
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    btnPlay.setText(R.string.strPlay);
                    // pause play card
                    isPlayingCard = false;
                    havePlayedMeaning = false;
                    // Stopping cuts off the current utterance; with isPlayingCard false, any
                    // callback that still runs does not speak again.
                    text_to_speech.stop();//stop play
                    break;
                }
        }
    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();

        // Back reopens the features screen with the task cleared, as forward navigation does.
        Intent intent = new Intent(this, Activity_Features.class);
        MemoriseApp.previousActivity = TAG;
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    // slide left in animation
    private void RunAnimationSlideLeftIn() {
        // The same animation instance is restarted on all three fields so they slide in together.
        Animation animSlideLeftIn = AnimationUtils.loadAnimation(this, R.anim.slide_left_in);
        animSlideLeftIn.reset();

        wordTextView.clearAnimation();
        wordTextView.startAnimation(animSlideLeftIn);

        hiraganaTextView.clearAnimation();
        hiraganaTextView.startAnimation(animSlideLeftIn);

        meaningTextView.clearAnimation();
        meaningTextView.startAnimation(animSlideLeftIn);

    }

    /**
     * Kept from onCreateOptionsMenu so onPause can read the background-play item's title.
     */
    private Menu menu;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_playcard, menu);
        this.menu = menu;
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        if (id == R.id.menu_playCard) {

            // The item's title is its only state: each tap toggles it between the strBGPlayOn and
            // strBGPlayOff strings, and onPause reads it back.
            if (item.getTitle().toString().toLowerCase().equals(getResources().getString(R.string.strBGPlayOn).toLowerCase())){
                item.setTitle(R.string.strBGPlayOff);
            }else {
                item.setTitle(R.string.strBGPlayOn);
            }

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Speaks one string on an AsyncTask background thread through the activity's engine.
     * QUEUE_FLUSH drops whatever is speaking or queued, and the overload for API 21 and later also
     * passes the utterance id "id1".
     */
    private static class TextToSpeechOperation extends AsyncTask<String, Void, String> {

        private final WeakReference<Activity_PlayCard> activityReference;
        /**
         * Resolved from the weak reference at construction and used directly in doInBackground.
         */
        final Activity_PlayCard activity;

        TextToSpeechOperation(Activity_PlayCard context) {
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
                // Engine errors are only logged; the returned empty string is not used by
                // onPostExecute.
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
