/*
 * Lists the installed apps in a vertical RecyclerView and marks which of them are on the
 * whitelist. Both lists come from AppInfoHelper. onCreate builds the adapter and gives it the apps
 * and the whitelisted packages. onResume fetches both again and notifies the adapter, so changes
 * made while the screen was away show up on return.
 */
package com.pelvorix.vbox.main.home;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.pelvorix.vbox.main.R;
import com.pelvorix.vbox.main.abs.ui.EsActivity;
import com.pelvorix.vbox.main.home.adapters.WhitelistAppAdapter;
import com.pelvorix.vbox.main.home.models.ProcessInfo;

import java.util.List;

public class AddWhiteListActivity extends EsActivity {

    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private WhitelistAppAdapter adapter;

    /**
     * Holds the app list most recently handed to the adapter and is reassigned on every load.
     */
    private List<ProcessInfo> whiteList;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_white_list);

        findViewById(R.id.title_back).setOnClickListener(v -> finish());
        TextView textView = (TextView) findViewById(R.id.add_white_list_title);
        textView.setText(R.string.white_list_add);

        recyclerView = (RecyclerView) findViewById(R.id.add_whitelist_white_list);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new WhitelistAppAdapter(this);
        whiteList = loadWhiteList();
        adapter.setApps(whiteList);
        adapter.setWhitelist(AppInfoHelper.getWhiteListPackages());
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reloaded on every resume because onCreate runs only once per instance, while the
        // installed apps and the whitelist can change between visits.
        whiteList = loadWhiteList();
        adapter.setApps(whiteList);

        adapter.setWhitelist(AppInfoHelper.getWhiteListPackages());
        adapter.notifyDataSetChanged();
    }

    @NonNull
    private List<ProcessInfo> loadWhiteList() {
        return AppInfoHelper.getInstalledApps(this);
    }
}
