/*
 * Lets the user pick how to study the current course and opens the matching screen. onClick maps
 * each of the six buttons to a target tag and a mode string. goToNextActivity turns the tag into
 * an Intent, stores the mode in MemoriseApp's practice or play-card status, and records this
 * screen in MemoriseApp.previousActivity before starting the target. Each launch clears the task,
 * so onBackPressed rebuilds back navigation by hand.
 */
package com.ralleto.memorise.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.ralleto.memorise.R;
import com.ralleto.memorise.appHelper.MemoriseApp;

public class Activity_Features extends AppCompatActivity implements View.OnClickListener {

    private static final String TAG = Activity_Features.class.getSimpleName();

    /**
     * Targets are identified by simple class names, and goToNextActivity compares against these
     * same strings. A tag matching none of the first three falls through to the course item list.
     */
    private static final String TAG_REMEMBER = Activity_Remember.class.getSimpleName();
    private static final String TAG_TRAIN = Activity_Train.class.getSimpleName();
    private static final String TAG_PLAY = Activity_PlayCard.class.getSimpleName();
    private static final String TAG_LIST = Activity_CourseItemList.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_features);

        // The course name comes from shared app state, so it has to be set before this screen
        // opens.
        setTitle("Let's study " + MemoriseApp.currentCourseName);

        Button btnStudy, btnPracticeStudied, btnPracticeRandom, btnPlayCardSerial, btnPlayCardRandom, btnList;
        btnStudy                = findViewById(R.id.btnStudy);
        btnPracticeStudied      = findViewById(R.id.btnPracticeStudied);
        btnPracticeRandom       = findViewById(R.id.btnPracticeRandom);
        btnPlayCardSerial       = findViewById(R.id.btnPlayCardSerial);
        btnPlayCardRandom       = findViewById(R.id.btnPlayCardRandom);
        btnList                 = findViewById(R.id.btnList);

        btnStudy.setOnClickListener(this);
        btnPracticeStudied.setOnClickListener(this);
        btnPracticeRandom.setOnClickListener(this);
        btnPlayCardSerial.setOnClickListener(this);
        btnPlayCardRandom.setOnClickListener(this);
        btnList.setOnClickListener(this);

        TextView info = findViewById(R.id.info);
        info.setText("Special thanks to Mr.Alex Sample for data.\n" +
                "http://www.data-source.example/jlpt/");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // The empty mode used for study and list matches no case in goToNextActivity, so both
            // status fields keep their earlier values.
            case R.id.btnStudy : goToNextActivity(TAG_REMEMBER,"");
                break;
            case R.id.btnPracticeStudied : goToNextActivity(TAG_TRAIN,"practiceStudied");
                    break;
            case R.id.btnPracticeRandom : goToNextActivity(TAG_TRAIN,"practiceRandom");
                    break;
            case R.id.btnPlayCardSerial : goToNextActivity(TAG_PLAY,"playCardSerial");
                break;
            case R.id.btnPlayCardRandom : goToNextActivity(TAG_PLAY,"playCardRandom");
                break;
            case R.id.btnList : goToNextActivity(TAG_LIST,"");
                break;
        }
    }

    private void goToNextActivity(String activityTag, String courseSelectType) {

        Intent i;

        if(activityTag.equals(TAG_REMEMBER)){// goto remember activity.
            i = new Intent(this, Activity_Remember.class);

        }else if (activityTag.equals(TAG_TRAIN)){// goto practice activity.
            i = new Intent(this, Activity_Train.class);

        }else if(activityTag.equals(TAG_PLAY)){//goto play card activity
            i = new Intent(this, Activity_PlayCard.class);

        }else {//goto course item list activity
            i = new Intent(this, Activity_CourseItemList.class);
        }

        //decide how to practice or how to play cards
        switch (courseSelectType){

            case "practiceStudied":
                MemoriseApp.practiceStatus = courseSelectType;
                break;

            case "practiceRandom":
                MemoriseApp.practiceStatus = courseSelectType;
                break;

            case "playCardSerial":
                MemoriseApp.playCardStatus = courseSelectType;
                break;

            case "playCardRandom":
                MemoriseApp.playCardStatus = courseSelectType;
                break;
        }

        i.putExtra("callFrom",TAG);
        // Target screens compare this value with their own copy of this tag; the play-card screen,
        // for example, resets its card index only when it sees it.
        MemoriseApp.previousActivity = TAG;
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // NEW_TASK with CLEAR_TASK removes every existing activity from the task, so the started
        // screen is left alone on the stack.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(i);
    }

    @Override
    public void onBackPressed() {

        // After super finishes this screen, the course list is started explicitly, with the same
        // cleared-task flags used for forward navigation.
        super.onBackPressed();

        // go to course list when press back key
        Intent intent = new Intent(this, Activity_CourseList.class);
        MemoriseApp.previousActivity = TAG;
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }
}
