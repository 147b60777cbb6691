package com.pelvorix.vbox.main.home.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvorix.vbox.client.manager.ClientManager;
import com.pelvorix.vbox.main.R;
import com.pelvorix.vbox.main.home.models.ProcessInfo;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Rows of the task manager, one per running package. A selected row is kept by "clean now";
 * white-listed packages start selected. A tap toggles the selection.
 */
public class TaskCleanAdapter extends RecyclerView.Adapter<TaskCleanAdapter.TaskHolder> {

    private Context context;
    private LayoutInflater inflater;
    private List<ProcessInfo> processes = new ArrayList<>();
    private Set<String> selected = new HashSet<>();

    public TaskCleanAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    public void setProcesses(List<ProcessInfo> processes) {
        this.processes = processes;
        selected.clear();
        for (ProcessInfo info : processes) {
            if (info.isInWhiteList) {
                selected.add(info.packageName);
            }
        }
    }

    /**
     * True when there are rows and every one of them is selected, so nothing would be cleaned.
     */
    public boolean isAllSelected() {
        if (processes.isEmpty()) {
            return false;
        }
        for (ProcessInfo info : processes) {
            if (!selected.contains(info.packageName)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Stops every running copy of the packages that are not selected, in every user, and keeps
     * only the selected rows.
     */
    public void keepSelected() {
        List<String> stopped = new ArrayList<>();
        List<ProcessInfo> kept = new ArrayList<>();
        for (ProcessInfo info : processes) {
            if (selected.contains(info.packageName)) {
                kept.add(info);
            } else {
                stopped.add(info.packageName);
            }
        }
        ClientManager.getInstance().killProcesses(stopped);
        processes = kept;
        notifyDataSetChanged();
        // The home grid rebinds its tiles on this action, so their running marks update.
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("update_kill_process"));
    }

    @Override
    public TaskHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new TaskHolder(inflater.inflate(R.layout.item_task_clean, parent, false));
    }

    @Override
    public void onBindViewHolder(final TaskHolder holder, int position) {
        final ProcessInfo info = processes.get(position);
        holder.icon.setImageDrawable(info.icon);
        holder.name.setText(info.appName);
        holder.memory.setText(Formatter.formatFileSize(context, info.memUsed));
        holder.check.setChecked(selected.contains(info.packageName));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!selected.remove(info.packageName)) {
                    selected.add(info.packageName);
                }
                holder.check.setChecked(selected.contains(info.packageName));
            }
        });
    }

    @Override
    public int getItemCount() {
        return processes.size();
    }

    static class TaskHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView name;
        TextView memory;
        CheckBox check;

        TaskHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.task_app_icon);
            name = itemView.findViewById(R.id.task_app_name);
            memory = itemView.findViewById(R.id.task_app_memory);
            check = itemView.findViewById(R.id.task_app_check);
            // The row handles the tap, so the check box only shows the state.
            check.setClickable(false);
        }
    }
}
