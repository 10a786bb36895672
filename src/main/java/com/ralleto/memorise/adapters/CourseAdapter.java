/*
 * Supplies the rows of a course list, inflating a row layout only when no view is recycled and
 * caching its five text views in a ViewHolder kept as the view's tag. Each bind fills the course
 * name, description and a 1-based serial number. It also shows viewed and learned progress, using
 * three count queries on that course's table through the shared MemoriseApp.dbHelper. The courses
 * list is kept by reference, so getCount and getView always read its current contents.
 */
package com.ralleto.memorise.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralleto.memorise.R;
import com.ralleto.memorise.appHelper.MemoriseApp;
import com.ralleto.memorise.models.Course;

import java.util.ArrayList;
import java.util.Locale;

public class CourseAdapter extends BaseAdapter {

    private final Context mContext;
    /**
     * Held by reference rather than copied; items added to or removed from this list change what
     * getCount reports.
     */
    private final ArrayList<Course> courses;

    public CourseAdapter(Context context, ArrayList<Course> courses) {
        this.mContext = context;
        this.courses = courses;
    }

    @Override
    public int getCount() {
        return courses.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Get view for row item
        Course course = courses.get(position);

        // A null convertView means the ListView has no row to recycle, so a new one is built. The
        // row is inflated with attachToRoot false because the ListView attaches it itself.
        if (convertView == null) {
            LayoutInflater layoutInflater = LayoutInflater.from(mContext);
            convertView = layoutInflater.inflate(R.layout.list_item_course, parent, false);

            TextView courseNameTextView = convertView.findViewById(R.id.courseName);
            TextView courseDescTextView = convertView.findViewById(R.id.courseDescription);
            TextView serialNoTextView = convertView.findViewById(R.id.serialNo);
            TextView viewCountTextView = convertView.findViewById(R.id.viewCount);
            TextView learnCountTextView = convertView.findViewById(R.id.learnCount);

            ViewHolder viewHolder = new ViewHolder(courseNameTextView, courseDescTextView, serialNoTextView, viewCountTextView, learnCountTextView);
            // Storing the holder as the tag lets recycled rows skip the findViewById lookups.
            convertView.setTag(viewHolder);
        }

        // Reached for both new and recycled rows; either way the tag holds the holder set above.
        ViewHolder holder = (ViewHolder) convertView.getTag();

        holder.courseNameTextView.setText(course.getCourseName());
        holder.courseDescTextView.setText(course.getCourseDescription());
        // Position is 0-based, so the first row shows "1."; Locale.US keeps the digits ASCII.
        holder.serialNoTextView.setText(String.format(Locale.US, "%d.", position + 1));

        // Counts are queried fresh on every bind, so they match the database whenever the row is
        // redrawn. For example, a table of 50 rows with 12 having viewCount > 0 and 5 having
        // learnCount > 0 shows "12/50 viewed" and "5/50 learned".
        long viewCount = MemoriseApp.dbHelper.getViewCountbyLevel(course.getCourseTable());
        long learnCount = MemoriseApp.dbHelper.getLearnCountbyLevel(course.getCourseTable());
        long wordCount = MemoriseApp.dbHelper.getVocabCountbyLevel(course.getCourseTable());
        holder.viewCountTextView.setText(String.format("%s/%s viewed", String.valueOf(viewCount), String.valueOf(wordCount)));
        holder.learnCountTextView.setText(String.format("%s/%s learned", String.valueOf(learnCount), String.valueOf(wordCount)));

        return convertView;
    }

    private class ViewHolder {
        private final TextView courseNameTextView;
        private final TextView courseDescTextView;
        private final TextView serialNoTextView;
        private final TextView viewCountTextView;
        private final TextView learnCountTextView;

        public ViewHolder(TextView courseNameTextView, TextView courseDescTextView, TextView serialNoTextView, TextView viewCountTextView, TextView learnCountTextView) {
            this.courseNameTextView = courseNameTextView;
            this.courseDescTextView = courseDescTextView;
            this.serialNoTextView = serialNoTextView;
            this.viewCountTextView = viewCountTextView;
            this.learnCountTextView = learnCountTextView;
        }
    }
}
