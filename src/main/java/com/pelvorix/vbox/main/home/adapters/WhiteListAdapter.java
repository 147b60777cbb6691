/*
 * Lists white-listed apps, each with an icon, a name and a remove button. Removing a row drops it
 * from the adapter's list and then saves the package names of all remaining rows through
 * AppInfoHelper, so the stored white list matches the rows shown.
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
 * Rows of the white list screen. The remove button takes a package off the stored white list.
 */
public class WhiteListAdapter extends RecyclerView.Adapter<WhiteListAdapter.WhiteListHolder> {

    private LayoutInflater inflater;
    private List<ProcessInfo> whiteList = new ArrayList<>();

    public WhiteListAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
    }

    public void setWhiteList(List<ProcessInfo> whiteList) {
        // The list is kept by reference and remove edits it in place, so the caller's list changes
        // too and must be modifiable.
        this.whiteList = whiteList;
    }

    private void remove(ProcessInfo info) {
        // Removes by ProcessInfo equality, then rebuilds the full package list from the rows that
        // are left; removing the last row saves an empty list.
        whiteList.remove(info);
        List<String> packages = new ArrayList<>();
        for (ProcessInfo item : whiteList) {
            packages.add(item.packageName);
        }
        AppInfoHelper.saveWhiteList(packages);
        // Redraws every row; no item-level notice is sent.
        notifyDataSetChanged();
    }

    @Override
    public WhiteListHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new WhiteListHolder(inflater.inflate(R.layout.item_white_list, parent, false));
    }

    @Override
    public void onBindViewHolder(WhiteListHolder holder, int position) {
        // The click acts on the info captured at this bind; the full refresh after each removal
        // rebinds the rows, so later taps match what is shown.
        final ProcessInfo info = whiteList.get(position);
        holder.icon.setImageDrawable(info.icon);
        holder.name.setText(info.appName);
        holder.remove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                remove(info);
            }
        });
    }

    @Override
    public int getItemCount() {
        return whiteList.size();
    }

    static class WhiteListHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView name;
        View remove;

        WhiteListHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.white_list_app_icon);
            name = itemView.findViewById(R.id.white_list_app_name);
            remove = itemView.findViewById(R.id.white_list_app_remove);
        }
    }
}
