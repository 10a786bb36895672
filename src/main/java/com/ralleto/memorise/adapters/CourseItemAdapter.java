/*
 * Supplies the rows of a vocabulary list, recycling row views and caching their six text views in
 * a ViewHolder stored as the view's tag. Each bind writes the word, its hiragana, the meaning and
 * a 1-based serial number. It also writes the view and learn counters carried by the CourseItem
 * itself, with no database access. The item list is kept by reference, so the row count follows
 * its current size.
 */
package com.ralleto.memorise.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralleto.memorise.R;
import com.ralleto.memorise.models.CourseItem;

import java.util.ArrayList;
import java.util.Locale;

public class CourseItemAdapter extends BaseAdapter {

    private final Context mContext;
    /**
     * Not copied; getCount and getView read whatever this list holds at call time.
     */
    private final ArrayList<CourseItem> courseItems;

    public CourseItemAdapter(Context context, ArrayList<CourseItem> courseItems) {
        this.mContext = context;
        this.courseItems = courseItems;
    }

    @Override
    public int getCount() {
        return courseItems.size();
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
        CourseItem courseItem = courseItems.get(position);

        // Inflation and view lookup happen only for new rows; recycled rows reuse the holder from
        // their tag. attachToRoot is false because the ListView adds the row.
        if (convertView == null) {
            LayoutInflater layoutInflater = LayoutInflater.from(mContext);
            convertView = layoutInflater.inflate(R.layout.list_item_courseitem, parent, false);

            TextView wordTextView = convertView.findViewById(R.id.word);
            TextView hiraganaTextView = convertView.findViewById(R.id.hiragana);
            TextView meaningTextView = convertView.findViewById(R.id.meaning);
            TextView serialNoTextView = convertView.findViewById(R.id.serialNo);
            TextView viewCountTextView = convertView.findViewById(R.id.viewCount);
            TextView learnCountTextView = convertView.findViewById(R.id.learnCount);

            ViewHolder viewHolder = new ViewHolder(wordTextView, hiraganaTextView, meaningTextView, serialNoTextView, viewCountTextView, learnCountTextView);
            convertView.setTag(viewHolder);
        }

        ViewHolder holder = (ViewHolder) convertView.getTag();

        // When an entry has no word, its hiragana fills the word slot so that view is not left
        // blank; the hiragana view below is filled in either case.
        if (courseItem.getWord() == null) {
            holder.wordTextView.setText(courseItem.getHiragana());
        } else {
            holder.wordTextView.setText(courseItem.getWord());
        }
        holder.hiraganaTextView.setText(courseItem.getHiragana());
        holder.meaningTextView.setText(courseItem.getMeaning());
        // Position 0 is shown as "1."; Locale.US keeps ASCII digits.
        holder.serialNoTextView.setText(String.format(Locale.US, "%d.", position + 1));
        // Counters come from the in-memory item, so they show what was loaded or later incremented
        // in memory. An item with viewCount 3 shows "3 viewed".
        holder.viewCountTextView.setText(String.format("%s viewed", String.valueOf(courseItem.getViewCount())));
        holder.learnCountTextView.setText(String.format("%s learned", String.valueOf(courseItem.getLearnCount())));

        return convertView;
    }

    private class ViewHolder {
        private final TextView wordTextView;
        private final TextView hiraganaTextView;
        private final TextView meaningTextView;
        private final TextView serialNoTextView;
        private final TextView viewCountTextView;
        private final TextView learnCountTextView;

        public ViewHolder(TextView wordTextView, TextView hiraganaTextView, TextView meaningTextView, TextView serialNoTextView, TextView viewCountTextView, TextView learnCountTextView) {
            this.wordTextView = wordTextView;
            this.hiraganaTextView = hiraganaTextView;
            this.meaningTextView = meaningTextView;
            this.serialNoTextView = serialNoTextView;
            this.viewCountTextView = viewCountTextView;
            this.learnCountTextView = learnCountTextView;
        }
    }
}
