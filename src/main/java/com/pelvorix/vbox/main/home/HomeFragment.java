/*
 * Shows the home screen's app grid in a three-column staggered RecyclerView and acts as the view
 * for a HomePresenter, which loads, installs, launches and removes items and reports back through
 * onAppsLoaded, onAppAdded, onAppRemoved and updateApp. The list changes in three ways: ClientCore
 * package-change callbacks reload every app through the presenter on the main thread, local
 * broadcasts add or drop the icons of one package, and onBatchInstall or onAppSelected starts an
 * install. Each install path opens a progress dialog and records the item count, so dismissing the
 * dialog can report how many apps were added. A bottom feedback guide is shown or hidden according
 * to tags kept with the Once library.
 */
package com.pelvorix.vbox.main.home;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvorix.vbox.client.core.ClientCore;
import com.pelvorix.vbox.helper.utils.EsLog;
import com.pelvorix.vbox.main.R;
import com.pelvorix.vbox.main.notification.AppNotificationManager;
import com.pelvorix.vbox.main.abs.header.HeaderFooterAdapter;
import com.pelvorix.vbox.main.abs.ui.BaseFragment;
import com.pelvorix.vbox.main.home.adapters.HomeAppAdapter;
import com.pelvorix.vbox.main.home.adapters.decoration.GridDividerDecoration;
import com.pelvorix.vbox.main.home.models.AddAppItem;
import com.pelvorix.vbox.main.home.models.AppInfo;
import com.pelvorix.vbox.main.home.models.AppItem;
import com.pelvorix.vbox.main.home.models.ApkDataLite;
import com.pelvorix.vbox.main.home.models.CloneAppItem;
import com.pelvorix.vbox.main.util.AliveUtil;
import com.pelvorix.vbox.main.util.AppCloneUtils;
import com.pelvorix.vbox.main.util.CustomToast;
import com.pelvorix.vbox.main.util.FlagUtil;
import com.pelvorix.vbox.main.util.StatUtil;
import com.pelvorix.vbox.main.util.TraceHelper;
import com.pelvorix.vbox.main.widgets.CommonLoadingView;
import com.bellevo.ui.inf.LibAction;
import com.bellevo.ui.statistics.StatisticsManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import jonathanfinerty.once.Once;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragment extends BaseFragment<HomeContract.HomePresenter> implements View.OnClickListener, HomeContract.HomeView, AppInstallCallback {

    private RecyclerView recyclerView;
    /**
     * Assigned only through setPresenter. The receiver, the item listeners and the install paths
     * all call it without a null check, so it must be set before any of them runs.
     */
    private HomeContract.HomePresenter presenter;
    private HomeAppAdapter appAdapter;
    private CommonLoadingView loadingView;
    /**
     * Item launched by onRequestPermissionsResult once every requested permission is granted, then
     * cleared so the launch happens only once.
     */
    private AppItem pendingApp;
    /**
     * Wraps appAdapter and is the adapter the RecyclerView actually holds. The fragment still
     * passes appAdapter positions to appAdapter's own notify and scroll calls.
     */
    private HeaderFooterAdapter wrapperAdapter;
    private InstallLoadingDialog loadingDialog;

    /**
     * ClientCore listener whose only active method is onPackageChanged. It keeps the fragment
     * through a WeakReference so the registered listener does not keep a destroyed fragment alive.
     * It posts work to a main-looper Handler so the reload runs on the UI thread, whatever thread
     * delivers the event.
     */
    public static class AppChangeCallback extends ClientCore.ClientCallback {

        private WeakReference<HomeFragment> fragmentRef;
        private Handler handler;

        public AppChangeCallback(HomeFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
            handler = new Handler(Looper.getMainLooper());
        }

        @Override
        public void onPackageInstalled(String packageName, boolean firstInstall) throws RemoteException {

        }

        @Override
        public void onPackageChanged(String packageName) throws RemoteException {
            // The fragment must still be reachable, not detached, and have a presenter. Otherwise
            // the event is dropped and no reload is queued.
            if (fragmentRef.get() != null) {
                HomeFragment fragment = fragmentRef.get();
                if (!fragment.isDetached() && fragment.getPresenter() != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            fragment.getPresenter().loadApps();
                        }
                    });
                }
            }
        }

        @Override
        public void onPackageUpdated(String packageName) throws RemoteException {

        }

        @Override
        public void onPackageRemoved(String packageName) throws RemoteException {

        }

        @Override
        public void onProcessStarted(int processId, String packageName) throws RemoteException {

        }

        @Override
        public void onProcessDied(int pid, String packageName) throws RemoteException {

        }

        @Override
        public void onTaskStarted(int token, String taskName, boolean coldStart) throws RemoteException {

        }

        @Override
        public void onProcessRestarted(int processId, String packageName) throws RemoteException {

        }

        @Override
        public void onTaskChanged(int token, String taskName, boolean coldStart) throws RemoteException {

        }

        @Override
        public void onPackageRestored(String packageName) throws RemoteException {

        }

        @Override
        public void onPackageDeleted(String packageName) throws RemoteException {

        }

        @Override
        public void onPackageCleared(String packageName) throws RemoteException {

        }

        @Override
        public void onTaskRemoved(int token, String taskName) throws RemoteException {

        }
    }

    /**
     * Creates the fragment with an empty argument Bundle. No state is passed in; everything is
     * built in onViewCreated.
     */
    public static HomeFragment newInstance() {

        Bundle args = new Bundle();

        HomeFragment fragment = new HomeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Registered in onViewCreated and unregistered in onDestroy. It handles three actions:
     * removing a package's icons, replacing a package's icons, and showing the feedback guide.
     */
    private BroadcastReceiver localReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (TextUtils.equals(intent.getAction(), LibAction.Receiver.ACTION_APPCHANGED_REMOVE)) {
                String pkg = intent.getStringExtra(LibAction.Receiver.ACTION_KEY_PKG);
                if (appAdapter != null && appAdapter.getItems() != null) {
                    for (AppItem info:appAdapter.getItems()) {
                        // Removal starts only when a listed item of that package has flag 32 set.
                        // The loop stops at the first match because removeAppsByPackage already
                        // drops every item of the package.
                        if (TextUtils.equals(info.getPackageName(), pkg) && FlagUtil.hasFlag(info.getFlags(), 32)) {
                            EsLog.e("mLocalReceiver", " remove icon");
                            removeAppsByPackage(pkg);
                            break;
                        }
                    }
                }
            } else if (TextUtils.equals(intent.getAction(), LibAction.Receiver.ACTION_APPCHANGED_ADD)) {
                String pkg = intent.getStringExtra(LibAction.Receiver.ACTION_KEY_PKG);
                if (appAdapter != null && appAdapter.getItems() != null) {

                    EsLog.e("mLocalReceiver", " add icon");
                    // Existing items of the package are removed first, so the icons that
                    // showPackage shows for it do not sit beside the old ones.
                    removeAppsByPackage(pkg);
                    presenter.showPackage(pkg);
                }
            } else if (TextUtils.equals(intent.getAction(), "com.vbox.feedback.guide.should.show")) {
                // The guide is shown only until the close button marks this tag done in onClick.
                // After that, the broadcast is ignored.
                if (!Once.beenDone("show_bottom_feedback_guide")) {
                    feedbackGuideLayout.setVisibility(View.VISIBLE);

                    StatisticsManager.getInstance().reportEvent("feedback_float_show");
                    TraceHelper.logMessage("feedback_float_show");
                    StatUtil.report(false, "fdfs");
                }
            }
        }
    };

    private AppChangeCallback installCallback;
    /**
     * Adapter item count taken when the install dialog opens. reportInstallLoadingStats subtracts
     * it from the count at dismissal: 5 before and 8 after gives added_apps 3.
     */
    private int initialAppCount;


    private ImageView closeButton;

    private RelativeLayout feedbackGuideLayout;

    private TextView feedbackButton;

    /**
     * True from showInstallDialog until dismissInstallDialog. The delayed message 257 reads it to
     * decide whether the wait hint is still needed.
     */
    private boolean installInProgress;

    /**
     * Casts the host to MainActivity, so the fragment may only be attached to that activity. Any
     * other host throws ClassCastException here.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        ((MainActivity) getActivity()).addInstallListener(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        ((MainActivity) getActivity()).removeInstallListener(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates with a null parent, so the layout's root layout parameters are not resolved
        // against the container.
        return inflater.inflate(R.layout.fragment_home, null);
    }

    /**
     * The order matters. Views and the dialog are bound first, and initRecyclerView creates
     * appAdapter before the receiver is registered, because onReceive reads both appAdapter and
     * feedbackGuideLayout.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loadingDialog = new InstallLoadingDialog(getContext());
        loadingDialog.setCancelable(false);

        loadingView = view.findViewById(R.id.pb_loading_app);
        recyclerView = view.findViewById(R.id.home_launcher);

        feedbackGuideLayout = view.findViewById(R.id.rl_feedback_guide);
        feedbackButton = view.findViewById(R.id.btn_feedback);
        closeButton = view.findViewById(R.id.iv_close);
        feedbackButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);

        initRecyclerView();
        new AppInstallPresenter(this).refreshAndShowGuide();
        IntentFilter filter = new IntentFilter(LibAction.Receiver.ACTION_APPCHANGED_ADD);
        filter.addAction(LibAction.Receiver.ACTION_APPCHANGED_REMOVE);
        filter.addAction("com.vbox.feedback.guide.should.show");

        getActivity().registerReceiver(localReceiver, filter);

        appAdapter.refreshItems();

        // Both branches test the same condition for the feedback guide. It therefore appears
        // whenever the add-plus guide is done and the feedback guide is not. The launch guide tag
        // only decides whether the add-plus guide broadcast is sent.
        if (Once.beenDone("show_launch_app_newuser_guide")) {
            getActivity().sendBroadcast(new Intent("com.vbox.addplus.guide.should.show"));

            if (Once.beenDone("show_add_plus_newuser_guide") && !Once.beenDone("show_bottom_feedback_guide")) {
                feedbackGuideLayout.setVisibility(View.VISIBLE);

                StatisticsManager.getInstance().reportEvent("feedback_float_show");
                TraceHelper.logMessage("feedback_float_show");
                StatUtil.report(false, "fdfs");
            }


        } else if (Once.beenDone("show_add_plus_newuser_guide") && !Once.beenDone("show_bottom_feedback_guide")) {
            feedbackGuideLayout.setVisibility(View.VISIBLE);

            StatisticsManager.getInstance().reportEvent("feedback_float_show");
            TraceHelper.logMessage("feedback_float_show");
            StatUtil.report(false, "fdfs");
        }

        if (installCallback != null) {
            // A view made again must not leave the earlier view's callback registered.
            ClientCore.get().unregisterListener(installCallback);
        }
        // The new callback holds a weak reference to this fragment. onDestroy unregisters the same
        // instance.
        installCallback = new AppChangeCallback(this);
        ClientCore.get().registerListener(installCallback);
    }

    /**
     * Builds a new HomeAppAdapter on every call. Any earlier adapter first unregisters its guide
     * receiver and releases its listeners, so a re-created view does not leave them behind.
     */
    private void initRecyclerView() {

        recyclerView.setHasFixedSize(true);
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        if (appAdapter != null) {
            appAdapter.unregisterGuideReceiver();
            appAdapter.releaseListeners();
        }
        appAdapter = new HomeAppAdapter(getActivity());
        wrapperAdapter = new HeaderFooterAdapter(appAdapter);

        recyclerView.setAdapter(wrapperAdapter);
        recyclerView.addItemDecoration(new GridDividerDecoration(getContext(), R.dimen.desktop_divider, 3));

        // While the list is moving, the adapter's guide is shown. Once the list stops at the very
        // top, items are refreshed. findFirstVisibleItemPositions returns one entry per span, so
        // with 3 spans the length is 3 and the length > 2 check passes.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState != RecyclerView.SCROLL_STATE_IDLE) {
                    appAdapter.showGuide();
                } else {
                    StaggeredGridLayoutManager manager = (StaggeredGridLayoutManager) recyclerView.getLayoutManager();
                    int[] firstPositions = manager.findFirstVisibleItemPositions(null);
                    if (!recyclerView.canScrollVertically(-1)) {
                        if (firstPositions != null && firstPositions.length > 2) {
                            appAdapter.refreshItems();
                        }
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
        appAdapter.setActionListener(new HomeAppAdapter.ItemActionListener() {
            @Override
            public void onAppLaunch(int position, AppItem item) {
                // Taps on an item that is still installing are ignored. Otherwise the tile is
                // redrawn and the presenter launches it.
                if (!item.isInstalling()) {
                    appAdapter.notifyItemChanged(position);
                    presenter.launchItem(item);
                }
            }

            @Override
            public void onShortcutCreate(int position, AppItem item) {
                // Shortcuts are made only for AppInfo and CloneAppItem entries, so other item
                // types, such as the add tile, do nothing. The toast is skipped when the fragment
                // has no context.
                if (item instanceof AppInfo ||
                        item instanceof CloneAppItem) {
                    presenter.createShortcut(item);
                    if (getContext() != null) {
                        CustomToast.showToastResId(getContext().getApplicationContext(), R.string.shortcut_created, Toast.LENGTH_SHORT);
                    }
                }
            }

            @Override
            public void onShortcutRemove(int position, AppItem item) {
                // The remove action uninstalls the item through the presenter rather than only
                // deleting a shortcut.
                if (item != null) {
                    uninstallItem(item);
                }
            }
        });
    }

    @Override
    @Nullable
    public Activity getHostActivity() {
        return super.getActivity();
    }

    /**
     * A single denied permission shows the not-granted toast and keeps pendingApp. An empty
     * grantResults array leaves allGranted true, so the pending item is launched.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        boolean allGranted = true;
        for (int result : grantResults) {
            if(result != PackageManager.PERMISSION_GRANTED) {
                allGranted = false;
                break;
            }
        }
        if (allGranted) {
            if (pendingApp != null) {
                presenter.launchItem(pendingApp);
                pendingApp = null;
            }
        } else {
            Toast.makeText(getActivity(), getResources().getString(R.string.msg_not_granted), Toast.LENGTH_LONG).show();
        }
    }

    private void uninstallItem(AppItem appItem) {
        presenter.uninstallItem(appItem);
    }

    /**
     * Matches are collected into a separate list before any removal, so the loop never walks the
     * adapter's list while items are being taken out of it. An empty or null package name returns
     * at once.
     */
    private void removeAppsByPackage(String pkg) {
        if (TextUtils.isEmpty(pkg)) {
            return;
        }
        List<AppItem> appInfos = appAdapter.getItems();
        List<AppItem> items = new ArrayList<>();
        for (AppItem info : appInfos) {
            if (!TextUtils.isEmpty(pkg) && pkg.equals(info.getPackageName())) {
                items.add(info);
            }
        }
        for (AppItem info : items) {
            presenter.removeItem(info);
        }
    }



    @Override
    public void setPresenter(HomeContract.HomePresenter presenter) {
        this.presenter = presenter;
    }

    public HomeContract.HomePresenter getPresenter() {
        return presenter;
    }

    /**
     * Paired with hideLoading, which is called on both success and error, so the spinner's
     * animation is always stopped.
     */
    @Override
    public void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
        loadingView.startAnim();
    }

    public void hideLoading() {
        loadingView.setVisibility(View.GONE);
        loadingView.stopAnim();
    }

    /**
     * Results arriving after the fragment has lost its context are dropped. When the AppInfoHelper
     * check fails, the list is not applied and the notification manager gets an empty list.
     * Otherwise an AddAppItem is appended, so the add tile is always last: 4 apps become 5 items,
     * and the notification manager receives that same 5-item list.
     */
    @Override
    public void onAppsLoaded(List<AppItem> apps) {
        if (getContext() != null) {
            if (!AppInfoHelper.isWhatsAppInstalled(getContext())) {
                hideLoading();
                AppNotificationManager.getInstance().updateItems(new ArrayList<AppItem>());
            } else {
                apps.add(new AddAppItem());
                appAdapter.setItems(apps);
                hideLoading();
                AppNotificationManager.getInstance().updateItems(apps);
            }
        }
    }

    @Override
    public void onLoadError(Throwable throwable) {
        throwable.printStackTrace();
        hideLoading();
    }

    @Override
    public void onLoadNothing() {
    }

    /**
     * Each added app advances the install dialog's progress by one and scrolls to the adapter's
     * last index. The reported installstyle is "ghost" when flag 256 is set on the item and
     * "clone" otherwise.
     */
    @Override
    public void onAppAdded(AppItem item) {
        appAdapter.addItem(item);
        recyclerView.smoothScrollToPosition(appAdapter.getLastIndex());
        loadingDialog.incrementProgress();
        AppNotificationManager.getInstance().updateItems(appAdapter.getItems());

        try {
            JSONObject params = new JSONObject();
            params.put("package_name", item.getPackageName());
            params.put("installstyle", FlagUtil.hasFlag(item.getFlags(), 256) ? "ghost": "clone");

            StatisticsManager.getInstance().reportEvent("addapp_success", params);
            TraceHelper.logMessage("addapp_success");

            // New users also get a second event that carries the same parameters.
            if (AliveUtil.isNewUser()) {
                StatisticsManager.getInstance().reportEvent("addapp_success_new", params);
                TraceHelper.logMessage("addapp_success_new");
            }

            StatUtil.report(false, "adas");
        } catch (JSONException e){
            e.printStackTrace();
        }
    }

    @Override
    public void onAppRemoved(AppItem item) {
        appAdapter.removeItem(item);
        AppNotificationManager.getInstance().updateItems(appAdapter.getItems());
    }

    @Override
    public void updateApp(AppItem item) {
        appAdapter.refreshItem(item);
    }

    /**
     * The Handler has no explicit Looper, so it binds to the looper of the thread that constructs
     * the fragment. Message 257 is the only code it handles.
     */
    private Handler mainHandler = new Handler() {
      @Override
      public void handleMessage(Message msg) {
          switch (msg.what) {
              case 257:
                  // Install still running after the delay: show the wait hint.
                  if (installInProgress) {
                      loadingDialog.showWaitHint();
                  }
                  break;
          }
      }
    };

    /**
     * The wait hint is scheduled 2000 ms ahead. If the dialog is dismissed at 1500 ms,
     * installInProgress is already false when message 257 arrives, and no hint appears.
     */
    public void showInstallDialog() {
        initialAppCount = appAdapter.getItemCount();

        loadingDialog.show();
        mainHandler.sendEmptyMessageDelayed(257, 2000);
        installInProgress = true;
    }

    /**
     * Does nothing when the fragment is not added. In that case, neither the dialog nor the flag
     * changes and no stats are reported.
     */
    @Override
    public void dismissInstallDialog() {
        if (isAdded()) {
            loadingDialog.dismiss();
            installInProgress = false;
            reportInstallLoadingStats();
        }
    }

    @Override
    public void enableLaunchGuide() {
        appAdapter.enableLaunchGuide();
    }

    /**
     * A null list starts nothing. Otherwise the dialog's total is the number of files, and
     * onAppAdded advances its progress.
     */
    @Override
    public void onBatchInstall(List<ApkDataLite> files, int userId) {
        if (files != null) {
            showInstallDialog();
            loadingDialog.setTotalCount(files.size());
            presenter.installPackages(files, userId);
        }
    }

    /**
     * A single APK sets the dialog's total to 1 before the presenter installs it.
     */
    @Override
    public void onAppSelected(ApkDataLite apkData) {
        if (apkData != null) {
            showInstallDialog();
            loadingDialog.setTotalCount(1);
            presenter.installApk(apkData);
        }
    }

    /**
     * Undoes the registrations made in onViewCreated and initRecyclerView: the local receiver, the
     * ClientCore listener and the adapter's guide receiver and listeners.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        getActivity().unregisterReceiver(localReceiver);
        ClientCore.get().unregisterListener(installCallback);
        if(appAdapter != null) {
            appAdapter.unregisterGuideReceiver();
            appAdapter.releaseListeners();
        }
    }

    /**
     * When the AppInfoHelper check fails, the grid is reset to only the add tile each time the
     * fragment resumes. In every case the whole list is then redrawn.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (getContext() != null) {
            if (!AppInfoHelper.isWhatsAppInstalled(getContext())) {
                List<AppItem> list = new ArrayList<>();
                list.add(new AddAppItem());
                appAdapter.setItems(list);
            }
            if (appAdapter != null) {
                appAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * The feedback button reports a click and opens feedback, leaving the guide visible. Only the
     * close button hides it.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_feedback:
                StatisticsManager.getInstance().reportEvent("feedback_float_click");
                TraceHelper.logMessage("feedback_float_click");
                StatUtil.report(false, "fdfcl");

                AppCloneUtils.showFeedback(getActivity());
                break;
            case R.id.iv_close:

                feedbackGuideLayout.setVisibility(View.GONE);

                StatisticsManager.getInstance().reportEvent("feedback_float_close");
                TraceHelper.logMessage("feedback_float_close");
                StatUtil.report(false, "fdfc");


                // Marking this tag stops both onViewCreated and the guide broadcast from showing
                // the feedback guide again.
                Once.markDone("show_bottom_feedback_guide");
                CustomToast.showToast(getActivity(), getResources().getString(R.string.msg_setting_feedback_guide), Toast.LENGTH_LONG);
                break;
            default:
                break;
        }
    }

    /**
     * Both counts come from the same adapter, so tiles present in both, such as the add tile,
     * cancel out. Only items added since showInstallDialog make up added_apps.
     */
    private void reportInstallLoadingStats() {
        int numApps = appAdapter.getItemCount();
        try {
            JSONObject params = new JSONObject();
            params.put("added_apps", numApps - initialAppCount);

            StatisticsManager.getInstance().reportEvent("install_loading_hp_show", params);
            TraceHelper.logMessage("install_loading_hp_show");

            if (AliveUtil.isNewUser()) {
                StatisticsManager.getInstance().reportEvent("install_loading_hp_show_new", params);
                TraceHelper.logMessage("install_loading_hp_show_new");
            }
        } catch(JSONException e) {
            e.printStackTrace();
        }
    }

}
