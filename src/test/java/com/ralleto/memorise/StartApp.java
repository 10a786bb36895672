/*
 * Prints the launcher screen as text. It resolves the launch intent, builds that activity by class
 * name through Robolectric, then walks the first ListView found and prints each adapter row. Both
 * helpers recurse depth-first over the view tree: find stops at the first match, and text gathers
 * every TextView below the given view.
 */
package com.ralleto.memorise;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start command (see README), not part of the test suite: with Robolectric as the host, the
 * manifest's Application starts, then the activity that the MAIN/LAUNCHER filter names; prints
 * its title and the text of each row it shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // asSubclass throws ClassCastException if the named class is not an Activity, so a
        // launcher entry that names something else fails here.
        Activity activity = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        System.out.println(activity.getTitle());
        // Searches the whole decor view, so the list is found whatever layout wraps it.
        ListView list = find(activity.getWindow().getDecorView(), ListView.class);
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            StringBuilder row = new StringBuilder();
            // A null convertView makes the adapter build a new row view for each position instead
            // of reusing one.
            text(adapter.getView(i, null, list), row);
            // Each TextView's text is followed by two spaces, and trim removes the pair left after
            // the last one.
            System.out.println(row.toString().trim());
        }
    }

    /**
     * Pre-order: the view itself is tested before its children, and null comes back when nothing
     * in the subtree matches.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Appends text from the view itself and then from each child in order, so a row's texts print
     * in layout order.
     */
    private static void text(View view, StringBuilder out) {
        if (view instanceof TextView) out.append(((TextView) view).getText()).append("  ");
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) text(((ViewGroup) view).getChildAt(i), out);
        }
    }
}
