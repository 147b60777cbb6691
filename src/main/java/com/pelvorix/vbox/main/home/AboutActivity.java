/*
 * Shows the about screen: a back control that finishes the activity, the about title, and a fixed
 * version string with a V prefix.
 */
package com.pelvorix.vbox.main.home;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.TextView;

import com.pelvorix.vbox.main.R;
import com.pelvorix.vbox.main.abs.ui.EsActivity;

public class AboutActivity extends EsActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_about);

        findViewById(R.id.title_back).setOnClickListener(v -> finish());
        TextView textView = (TextView) findViewById(R.id.title_content);
        textView.setText(R.string.about_us);

        TextView version = (TextView) findViewById(R.id.about_version);
        // The format puts the literal right after "V", so the label reads V followed by that
        // string.
        version.setText(String.format("V%1$s", "1.0.1"));
    }

}
