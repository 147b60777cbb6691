/*
 * Task manager screen. It lists running client apps, one row per package with summed memory, and
 * offers a clean button and a link to the white list. The list is rebuilt from AppInfoHelper in
 * onCreate and again in every onResume, so changes made on the white-list screen appear when the
 * user returns. Clean is refused with a toast when the adapter reports every row selected;
 * otherwise the adapter handles it.
 */
package com.pelvorix.vbox.main.home;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvorix.vbox.main.R;
import com.pelvorix.vbox.main.abs.ui.EsActivity;
import com.pelvorix.vbox.main.home.adapters.TaskCleanAdapter;
import com.pelvorix.vbox.main.home.models.ProcessInfo;
import com.bellevo.ui.statistics.StatisticsManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class TaskManagerActivity extends EsActivity implements View.OnClickListener{
    private RecyclerView taskRecycler;
    private TaskCleanAdapter taskAdapter;
    private LinearLayoutManager taskLayoutManager;
    private Button cleanButton;
    private Button whiteListButton;
    /**
     * The adapter receives this same list object, so replacing it means calling setProcesses
     * again.
     */
    private List<ProcessInfo> tasks;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_manager);

        findViewById(R.id.title_back).setOnClickListener(TaskManagerClickListener.create(this));

        TextView textView = findViewById(R.id.task_manager_title);
        textView.setText(R.string.task_manager);


        //为任务清理创建RecycleView
        whiteListButton= (Button) findViewById(R.id.btn_white_list);
        taskRecycler = (RecyclerView) findViewById(R.id.recyclerview_task);
        cleanButton=(Button)findViewById(R.id.action_clean_now);
        cleanButton.setOnClickListener(this);
        whiteListButton.setOnClickListener(this);
        taskLayoutManager = new LinearLayoutManager(this);
        taskRecycler.setLayoutManager(taskLayoutManager);
        taskAdapter = new TaskCleanAdapter(this);

        // On first start onResume follows at once and loads the list a second time.
        tasks=loadTasks();
        taskAdapter.setProcesses(tasks);
        taskRecycler.setAdapter(taskAdapter);
    }

    @NonNull
    private List<ProcessInfo> loadTasks() {
        // The values come from a HashMap, so row order is not defined and may change between
        // loads.
        Collection<ProcessInfo> infoCollection = AppInfoHelper.getRunningProcessApps(this).values();
        List<ProcessInfo> tasks=new ArrayList<>();
        for (ProcessInfo processInfo : infoCollection) {
            tasks.add(processInfo);
        }
        return tasks;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_white_list:
                startActivity(new Intent(this,WhiteListShowActivity.class));
                break;
            case R.id.action_clean_now:
                StatisticsManager.getInstance().reportEvent("onetapclean");
                // When the adapter reports all rows selected, it gets no keepSelected call and
                // only a toast is shown.
                if(taskAdapter.isAllSelected()){
                    Toast.makeText(this,getString(R.string.all_white_list_toast),Toast.LENGTH_LONG).show();
                }else{
                    taskAdapter.keepSelected();
                }
                break;

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatisticsManager.getInstance().reportEvent("taskmanage_show");
        // Reloads here so white-list changes made on another screen are reflected in the flags and
        // rows.
        tasks=loadTasks();
        taskAdapter.setProcesses(tasks);
        taskAdapter.notifyDataSetChanged();
    }
}
