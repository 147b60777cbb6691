/*
 * Shows the apps on the white list and opens the add screen when the add area is tapped. The list
 * is built from preferences through AppInfoHelper in onCreate and rebuilt in every onResume. This
 * lets packages added on the add screen appear when the user comes back. Each entry carries a
 * label and icon, and the icon is null if the package is no longer installed.
 */
package com.pelvorix.vbox.main.home;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvorix.vbox.main.R;
import com.pelvorix.vbox.main.abs.ui.EsActivity;
import com.pelvorix.vbox.main.home.adapters.WhiteListAdapter;
import com.pelvorix.vbox.main.home.models.ProcessInfo;

import java.util.List;

public class WhiteListShowActivity extends EsActivity implements View.OnClickListener {
    private RecyclerView whiteListRecycler;
    private WhiteListAdapter whiteListAdapter;
    private LinearLayoutManager whiteListLayoutManager;
    private RelativeLayout addWhiteListLayout;
    private List<ProcessInfo> whiteList;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_white_list_show);

        findViewById(R.id.title_back).setOnClickListener(WhiteListShowClickListener.create(this));

        TextView textView = findViewById(R.id.white_list_title);
        textView.setText(R.string.white_list);

        addWhiteListLayout=(RelativeLayout)findViewById(R.id.add_white_list_img_rl);
        addWhiteListLayout.setOnClickListener(this);

        //为白名单状态列表创建RecycleView
        whiteListRecycler=(RecyclerView)findViewById(R.id.whitelist_white_list);
        whiteListLayoutManager = new LinearLayoutManager(this);
        whiteListRecycler.setLayoutManager(whiteListLayoutManager);
        whiteListAdapter = new WhiteListAdapter(this);
        // On first start onResume follows and loads the list again, so this load mainly gives the
        // adapter data before it is attached.
        whiteList=loadWhiteList();
        whiteListAdapter.setWhiteList(whiteList);
        whiteListRecycler.setAdapter(whiteListAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilt on every return, since the white list in preferences may have changed while
        // another screen was shown.
        whiteList=loadWhiteList();
        whiteListAdapter.setWhiteList(whiteList);
        whiteListAdapter.notifyDataSetChanged();
    }

    @NonNull
    private List<ProcessInfo> loadWhiteList() {
        // getWhiteListApps is static; the call through getInstance only creates a throwaway
        // object.
        return AppInfoHelper.getInstance().getWhiteListApps(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.add_white_list_img_rl:
                startActivity(new Intent(this,AddWhiteListActivity.class));
        }
    }
}
