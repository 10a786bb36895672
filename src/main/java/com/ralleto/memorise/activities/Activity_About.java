/*
 * Shows a static about screen: it inflates the about layout, sets a fixed title and fills its
 * single text view with the about string from resources.
 */
package com.ralleto.memorise.activities;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.ralleto.memorise.R;

public class Activity_About extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
    	super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        setTitle("About Memorise");
        
        TextView about = findViewById(R.id.about);
        
        about.setText(getResources().getString(R.string.about));
    }
    
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        
        finish();
    }
}
