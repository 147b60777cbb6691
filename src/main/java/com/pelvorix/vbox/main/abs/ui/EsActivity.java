/*
 * Base activity whose getters return the activity itself, typed as Activity and as Context, and
 * its application context.
 */
package com.pelvorix.vbox.main.abs.ui;

import android.app.Activity;
import android.content.Context;
import android.support.v7.app.AppCompatActivity;

/**
 * Base of the app's activities.
 */
public class EsActivity extends AppCompatActivity {

    public Activity getActivity() {
        return this;
    }

    public Context getContext() {
        return this;
    }

    public Context getAppContext() {
        return getApplicationContext();
    }
}
