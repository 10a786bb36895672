/*
 * Shows one vocabulary item of the current course at a time and steps through
 * MemoriseApp.vocab_courseItems with Next and Previous, speaking each item's hiragana in Japanese.
 * The starting item and its position arrive as intent extras from the list screen; after that,
 * index tracks the position and updateUI pulls items from the shared list. Both navigation buttons
 * are disabled while a step is being spoken and re-enabled by the engine's done or error callback.
 * Each item reached by navigation, and the first one when opened from the list, gets its view
 * count incremented.
 */
package com.ralleto.memorise.activities;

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
import java.util.Locale;

public class Activity_CourseItemDetail extends AppCompatActivity implements View.OnClickListener{

    private static final String TAG = Activity_CourseItemDetail.class.getSimpleName();
    /**
     * Compared with the recorded previous activity to decide whether to auto-speak and count the
     * first item.
     */
    private static final String TAG_LIST =  Activity_CourseItemList.class.getSimpleName();
    private Button btnNext;
    private Button btnPrevious;
    private TextToSpeech text_to_speech;

    /**
     * Zero-based position into MemoriseApp.vocab_courseItems; the Next and Previous handling keeps
     * it between 0 and size − 1 before any refresh.
     */
    private int index = 0;

    private TextView wordTextView;
    private TextView hiraganaTextView;
    private TextView meaningTextView;
    private String previousActivity = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_item_detail);

        setTitle(MemoriseApp.currentCourseName);

        previousActivity = MemoriseApp.previousActivity;
        MemoriseApp.previousActivity = TAG;

        wordTextView = findViewById(R.id.word);
        hiraganaTextView = findViewById(R.id.hiragana);
        meaningTextView = findViewById(R.id.meaning);

        btnPrevious = findViewById(R.id.btnPrevious);
        btnNext = findViewById(R.id.btnNext);

        wordTextView.setOnClickListener(this);
        hiraganaTextView.setOnClickListener(this);
        meaningTextView.setOnClickListener(this);
        btnPrevious.setOnClickListener(this);
        btnNext.setOnClickListener(this);


        String wordId;
        String word = null;
        String hiragana = "";
        String meaning ;

        // getInt yields 0 when the "index" extra is absent; with no extras at all, the screen
        // shows empty text at position 0.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            index = extras.getInt("index");
            wordId = extras.getString("wordId");
            word = extras.getString("word");
            hiragana = extras.getString("hiragana");
            meaning = extras.getString("meaning");
        }else{
            wordId = "";
            word = null;
            meaning = "";
        }

        if(word == null){
            wordTextView.setText(hiragana);
        }else{
            wordTextView.setText(word);
        }

        hiraganaTextView.setText(hiragana);
        meaningTextView.setText(meaning);

        // Grays the end button for the starting position; e.g. with 10 items, index 0 disables
        // Previous and index 9 disables Next.
        if (index <= 0){
            btnPrevious.setEnabled(false);//grayout button
            btnPrevious.setTextColor(getResources().getColor(R.color.colorGray));//grayout text color
        }else if (index >= MemoriseApp.vocab_courseItems.size() - 1){
            btnNext.setEnabled(false);//grayout button
            btnNext.setTextColor(getResources().getColor(R.color.colorGray));//grayout text color
        }

        // This preset locale is replaced before each request, since onClick and updateUI set the
        // language again before every speak.
        MemoriseApp.text_to_speech.setLanguage(Locale.US);
        text_to_speech=MemoriseApp.text_to_speech;

        // These callbacks come from the speech engine, not the UI thread, which is why
        // setButtonEnabled posts through runOnUiThread; onDone and onError end the button lockout
        // that Next and Previous start.
        text_to_speech.setOnUtteranceProgressListener(new UtteranceProgressListener() {
            @Override
            public void onStart(String utteranceId) {
                Log.i(TAG, "TTS : start");
            }

            @Override
            public void onDone(String utteranceId) {
                Log.i(TAG, "TTS : finish");
                setButtonEnabled(true);
            }

            @Override
            public void onError(String utteranceId) {
                Log.i(TAG, "TTS : error");
                setButtonEnabled(true);
            }
        });

        //if previous activity is Activity_CourseItemList, start automatically hiragana pronounce
        if(previousActivity.equals(TAG_LIST)) {
            MemoriseApp.text_to_speech.setLanguage(Locale.JAPANESE);
            new TextToSpeechOperation(this).execute(hiraganaTextView.getText().toString());

            // Only entry from the list counts this first item here; items reached by Next or
            // Previous are counted in updateUI.
            MemoriseApp.updateViewCount(wordId);
        }
    }

    /**
     * Fetches the item at idx from the shared list, pauses 200 ms, then posts to the UI thread the
     * text refresh, the slide animation, Japanese speech and the view-count update. A button value
     * of "Next" uses the left-in slide and any other value the right-in slide. If the pause is
     * interrupted, the exception is printed and no refresh is posted.
     */
    private void updateUI(final int idx, final String button) {

        // onClick returns before calling here whenever the new index would leave the list, so idx
        // is within range.
        final CourseItem courseItem = MemoriseApp.vocab_courseItems.get(idx);
        try {
            // The synchronized block supplies the monitor that wait requires; the wait serves as
            // the pause before the refresh is posted.
            synchronized (this) {
                wait(200);// delay 0.2s
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // Same fallback as in onCreate: an item with no written word shows its
                        // hiragana in the word slot.
                        if(courseItem.getWord() == null){
                            wordTextView.setText(courseItem.getHiragana());
                        }else{
                            wordTextView.setText(courseItem.getWord());
                        }

                        hiraganaTextView.setText(courseItem.getHiragana());
                        meaningTextView.setText(courseItem.getMeaning());

                        if (button.equals("Next")) {
                            RunAnimationSlideLeftIn();
                        } else {
                            RunAnimationSlideRightIn();
                        }

                        MemoriseApp.text_to_speech.setLanguage(Locale.JAPANESE);
                        new TextToSpeechOperation(Activity_CourseItemDetail.this).execute(hiraganaTextView.getText().toString());

                        MemoriseApp.updateViewCount(courseItem.getWord_id());//count++
                    }
                });
            }
        }catch(InterruptedException e){
            e.printStackTrace();
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.word:

                MemoriseApp.text_to_speech.setLanguage(Locale.JAPANESE);
                new TextToSpeechOperation(this).execute(hiraganaTextView.getText().toString());
                break;

            case R.id.hiragana:

                MemoriseApp.text_to_speech.setLanguage(Locale.JAPANESE);
                new TextToSpeechOperation(this).execute(hiraganaTextView.getText().toString());
                break;

            case R.id.meaning:

                MemoriseApp.text_to_speech.setLanguage(Locale.US);
                new TextToSpeechOperation(this).execute(meaningTextView.getText().toString());
                break;

            case R.id.btnNext:

                btnPrevious.setEnabled(true);//enable button
                btnPrevious.setTextColor(getResources().getColor(R.color.colorIslamicGreen));//enable text color

                // Both buttons stay disabled until the engine's onDone or onError calls
                // setButtonEnabled(true).
                setButtonEnabled(false);

                // Example with 5 items: from index 3, Next gives 4, which equals size − 1, so Next
                // is grayed and item 4 is shown; an index of 5 would instead be clamped back to 4
                // and return without a refresh.
                index++;
                if (index > MemoriseApp.vocab_courseItems.size() - 1) {
                    index = MemoriseApp.vocab_courseItems.size() - 1;
                    btnPrevious.setEnabled(true);
                    return;
                }
                //if request last item, then button grayout
                else if (index >= MemoriseApp.vocab_courseItems.size() - 1) {
                    btnNext.setEnabled(false);//grayout button
                    btnNext.setTextColor(getResources().getColor(R.color.colorGray));//grayout text color
                }

                updateUI(index, "Next");

                break;

            case R.id.btnPrevious:

                btnNext.setEnabled(true);//enable button
                btnNext.setTextColor(getResources().getColor(R.color.colorIslamicGreen));//enable text color

                setButtonEnabled(false);

                // Example: from index 1, Previous gives 0, which grays Previous and shows item 0;
                // an index below 0 is restored to 0 and returns without a refresh, leaving Next
                // enabled.
                index--;
                if (index < 0) {
                    index = 0;
                    btnNext.setEnabled(true);
                    return;
                }
                //if request first item, then button grayout
                else if (index <= 0) {
                    btnPrevious.setEnabled(false);//grayout button
                    btnPrevious.setTextColor(getResources().getColor(R.color.colorGray));//grayout text color
                }

                updateUI(index, "Previous");

                break;
        }
    }

    /**
     * Posts to the UI thread because the speech engine's callbacks also call it; it changes only
     * the enabled state, not the gray or green text colour.
     */
    private void setButtonEnabled(final boolean isEnable) {

        runOnUiThread(new Runnable() {
            public void run() {

                btnPrevious.setEnabled(isEnable);
                btnNext.setEnabled(isEnable);
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // Stops this item's speech on back, so it does not keep playing after the screen is left.
        if (text_to_speech != null) {
            text_to_speech.stop();
        }
    }


    /**
     * Speaks params[0] off the UI thread through the activity's text_to_speech field, flushing
     * anything still queued.
     */
    private static class TextToSpeechOperation extends AsyncTask<String, Void, String> {

        final Activity_CourseItemDetail activity;
        private final WeakReference<Activity_CourseItemDetail> activityReference;

        TextToSpeechOperation(Activity_CourseItemDetail activity) {
            this.activityReference = new WeakReference<>(activity);
            this.activity = this.activityReference.get();
        }

        @Override
        protected String doInBackground(String... params) {

            try {

                Log.i(TAG, "TTS text : " + params[0]);

                // On API 21 and later the utterance id "id1" lets the progress listener's onDone
                // or onError fire, which is how this screen's navigation buttons are re-enabled.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    activity.text_to_speech.speak(params[0], TextToSpeech.QUEUE_FLUSH, null, "id1");
                } else {
                    activity.text_to_speech.speak(params[0], TextToSpeech.QUEUE_FLUSH, null);
                }

            } catch (Exception e) {

                e.printStackTrace();
            }

            return "";
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
        }

    }


    //Slide from Left to Right Animation
    private void RunAnimationSlideLeftIn() {

        //R.anim.slide_left_in is animation xml which define slide left in
        Animation mAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_left_in);
        // reset rewinds the freshly loaded animation; the same instance is then started on all
        // three views so they slide together.
        mAnimation.reset();

        // clearAnimation cancels a slide still running from a quick earlier step before the new
        // one starts.
        wordTextView.clearAnimation();
        wordTextView.startAnimation(mAnimation);

        hiraganaTextView.clearAnimation();
        hiraganaTextView.startAnimation(mAnimation);

        meaningTextView.clearAnimation();
        meaningTextView.startAnimation(mAnimation);
    }

    //Slide from Right to Left Animation
    private void RunAnimationSlideRightIn() {

        // Mirror of the left-in slide, used for Previous.
        Animation mAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_right_in);
        mAnimation.reset();

        wordTextView.clearAnimation();
        wordTextView.startAnimation(mAnimation);

        hiraganaTextView.clearAnimation();
        hiraganaTextView.startAnimation(mAnimation);

        meaningTextView.clearAnimation();
        meaningTextView.startAnimation(mAnimation);
    }
}
