/*
 * Lists the items of the current course from MemoriseApp.vocab_courseItems and opens the detail
 * screen for a tapped item, passing its position and fields as extras. It records itself in
 * MemoriseApp.previousActivity so the detail screen knows to auto-speak and count the item. When
 * the user comes back from the detail screen it refreshes the adapter so updated data shows. Back
 * restarts the feature screen in a new task.
 */
package com.ralleto.memorise.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.ralleto.memorise.R;
import com.ralleto.memorise.adapters.CourseItemAdapter;
import com.ralleto.memorise.appHelper.MemoriseApp;
import com.ralleto.memorise.models.CourseItem;

import java.util.ArrayList;

public class Activity_CourseItemList extends AppCompatActivity {

    private static final String TAG = Activity_CourseItemList.class.getSimpleName();
    private static final String TAG_DETAIL =  Activity_CourseItemDetail.class.getSimpleName();
    /**
     * Kept as a field so onResume can call notifyDataSetChanged on it.
     */
    private CourseItemAdapter courseItemAdapter;

    private String previousActivity = "";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_item_list);

        setTitle(MemoriseApp.currentCourseName);

        previousActivity = MemoriseApp.previousActivity;
        MemoriseApp.previousActivity = TAG;


        // courseItems refers to the shared list, and the click handler indexes it by the tapped
        // list position.
        final ArrayList<CourseItem> courseItems = MemoriseApp.vocab_courseItems;

        ListView courseItemListView = findViewById(R.id.courseitem_list_view);

        courseItemAdapter = new CourseItemAdapter(this, courseItems);

        courseItemListView.setAdapter(courseItemAdapter);

        courseItemListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                CourseItem selectedCourseItem = courseItems.get(position);// start from 0
                Intent i = new Intent(Activity_CourseItemList.this, Activity_CourseItemDetail.class);
                // position is zero-based and matches the detail screen's index into the same
                // shared list.
                i.putExtra("index", position);
                i.putExtra("wordId", selectedCourseItem.getWord_id());
                i.putExtra("word", selectedCourseItem.getWord());
                i.putExtra("hiragana", selectedCourseItem.getHiragana());
                i.putExtra("meaning", selectedCourseItem.getMeaning());


                // Set just before starting the detail screen, so its onCreate sees this screen's
                // TAG.
                MemoriseApp.previousActivity = TAG;
                startActivity(i);
            }
        });

    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // onResume also runs right after onCreate, when the marker already holds TAG, so the
        // refresh below fires only on return from the detail screen.
        previousActivity = MemoriseApp.previousActivity;
        MemoriseApp.previousActivity = TAG;

        if(previousActivity.equals(TAG_DETAIL)){
            //refresh adapter
            courseItemAdapter.notifyDataSetChanged();
        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        Intent intent = new Intent(Activity_CourseItemList.this, Activity_Features.class);
        // Marks this screen as the predecessor of the feature screen started next.
        MemoriseApp.previousActivity = TAG;

        // start Activity_Features in a fresh task, clearing the back stack
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        startActivity(intent);
    }

}
