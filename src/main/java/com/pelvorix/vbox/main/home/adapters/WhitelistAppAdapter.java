/*
 * Lists apps that can join the white list, each with an add button. The caller supplies both
 * lists, and the adapter edits them in place. add appends the package name to the whitelist list
 * and saves that whole list through AppInfoHelper. It then drops the row from the app list.
 */
package com.pelvorix.vbox.main.home.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvorix.vbox.main.R;
import com.pelvorix.vbox.main.home.AppInfoHelper;
import com.pelvorix.vbox.main.home.models.ProcessInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the add-to-white-list screen: installed copies not yet on the white list. The add
 * button appends the package to the stored white list and drops the row.
 */
public class WhitelistAppAdapter extends RecyclerView.Adapter<WhitelistAppAdapter.AppHolder> {

    private LayoutInflater inflater;
    private List<ProcessInfo> apps = new ArrayList<>();
    /**
     * Starts empty, so if setWhitelist is never called, the first add saves a list holding only
     * that package.
     */
    private List<String> whitelist = new ArrayList<>();

    public WhitelistAppAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
    }

    public void setApps(List<ProcessInfo> apps) {
        this.apps = apps;
    }

    public void setWhitelist(List<String> whitelist) {
        this.whitelist = whitelist;
    }

    private void add(ProcessInfo info) {
        // A package already in the list is not added or saved again, but its row is still dropped,
        // so no duplicate reaches storage.
        if (!whitelist.contains(info.packageName)) {
            whitelist.add(info.packageName);
            AppInfoHelper.saveWhiteList(whitelist);
        }
        // Removal uses ProcessInfo equality and happens whether or not a save took place.
        apps.remove(info);
        notifyDataSetChanged();
    }

    @Override
    public AppHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new AppHolder(inflater.inflate(R.layout.item_whitelist_app, parent, false));
    }

    @Override
    public void onBindViewHolder(AppHolder holder, int position) {
        // The click uses the info captured at bind; the full refresh after each add rebinds the
        // rows, so later taps match what is shown.
        final ProcessInfo info = apps.get(position);
        holder.icon.setImageDrawable(info.icon);
        holder.name.setText(info.appName);
        holder.add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                add(info);
            }
        });
    }

    @Override
    public int getItemCount() {
        return apps.size();
    }

    static class AppHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView name;
        View add;

        AppHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.whitelist_app_icon);
            name = itemView.findViewById(R.id.whitelist_app_name);
            add = itemView.findViewById(R.id.whitelist_app_add);
        }
    }
}
