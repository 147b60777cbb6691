package com.pelvorix.vbox.main.home;

import android.view.View;

/**
 * Keeps the activity and passes each click, with the clicked view, to its static handleClick.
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
        TaskManagerActivity.handleClick(activity, view);
    }
}
