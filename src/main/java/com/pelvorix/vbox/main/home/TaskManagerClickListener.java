package com.pelvorix.vbox.main.home;

import android.view.View;

/**
 * Back-button handler for TaskManagerActivity. It keeps the activity only to finish it on click.
 */
final class TaskManagerClickListener implements android.view.View.OnClickListener {
    private final TaskManagerActivity activity;

    private TaskManagerClickListener(TaskManagerActivity activity) {
        this.activity = activity;
    }

    public static View.OnClickListener create(TaskManagerActivity activity) {
        return new TaskManagerClickListener(activity);
    }

    @Override
    public void onClick(View view) {
        activity.finish();
    }
}
