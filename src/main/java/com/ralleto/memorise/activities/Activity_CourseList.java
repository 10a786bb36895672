/*
 * Shows the courses in MemoriseApp.courses. Tapping one makes it current: its id, table and name
 * are stored in MemoriseApp and its vocabulary is loaded through the database helper before the
 * feature screen opens. Later screens read these shared fields for their titles and item lists, so
 * they must be set before that screen starts. An options menu opens the about screen.
 */
package com.ralleto.memorise.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.ralleto.memorise.R;
import com.ralleto.memorise.adapters.CourseAdapter;
import com.ralleto.memorise.appHelper.MemoriseApp;
import com.ralleto.memorise.models.Course;

import java.util.ArrayList;

public class Activity_CourseList extends AppCompatActivity {

    private static final String TAG = Activity_CourseList.class.getSimpleName();
    private String previousActivity = "";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_list);

        setTitle("Courses");

        previousActivity = MemoriseApp.previousActivity;
        MemoriseApp.previousActivity = TAG;

        final ArrayList<Course> courses = MemoriseApp.courses;

        CourseAdapter courseAdapter = new CourseAdapter(this, courses);
        ListView courseListView = findViewById(R.id.course_list_view);


        courseListView.setAdapter(courseAdapter);

        courseListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                Course selectedCourse = courses.get(position);

                // These three fields and the item list below are set together so that every later
                // screen sees one consistent current course.
                MemoriseApp.currentCourseId = selectedCourse.getCourseId();
                MemoriseApp.currentCourse = selectedCourse.getCourseTable();
                MemoriseApp.currentCourseName = selectedCourse.getCourseName();
                // Loads the course's items with the course table as argument; the result replaces
                // the list left in vocab_courseItems by any earlier course.
                MemoriseApp.vocab_courseItems = MemoriseApp.dbHelper.getAllVocabByLevel(MemoriseApp.currentCourse);


                Intent i = new Intent(Activity_CourseList.this, Activity_Features.class);
                // Set just before starting, so the feature screen sees this screen's TAG as its
                // predecessor.
                MemoriseApp.previousActivity = TAG;
                startActivity(i);
            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Returning true makes the inflated about menu visible.
        this.getMenuInflater().inflate(R.menu.menu_about, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Only menu_about is handled here; any other item falls through to the default handling.
        switch(item.getItemId())
        {
            case R.id.menu_about:

                Intent intentAbout = new Intent(this, Activity_About.class);
                startActivity(intentAbout);

                return true;
        }

        return super.onOptionsItemSelected(item);
    }

}
