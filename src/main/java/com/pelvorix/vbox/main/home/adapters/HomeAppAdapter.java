/*
 * Drives a RecyclerView grid of app entries on the home screen, where every row, including a
 * special add item, shares one layout and one holder type. The adapter keeps a list of AppItem
 * models, and bindItem fills each row with its name, login and unread badges and background color.
 * It also wires taps to launch or add, and wires long-presses and the menu button to a popup of
 * per-item actions. Those actions call ClientCore and ClientManager for process and badge state,
 * LibUserManager for stored names and colors, and several statistics reporters. Redraws come from
 * system guide broadcasts, a local kill broadcast, AppNotificationManager events and a delayed
 * task after a force stop, all registered in the constructor until releaseListeners and
 * unregisterGuideReceiver remove them.
 */
package com.pelvorix.vbox.main.home.adapters;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvorix.vbox.client.core.ClientCore;
import com.pelvorix.vbox.client.manager.ClientManager;
import com.pelvorix.vbox.main.ESApplication;
import com.pelvorix.vbox.main.R;
import com.pelvorix.vbox.main.notification.AppNotificationManager;
import com.pelvorix.vbox.main.home.AppInstallCallback;
import com.pelvorix.vbox.main.home.AppInfoHelper;
import com.pelvorix.vbox.main.home.ColorChooseDialog;
import com.pelvorix.vbox.main.home.MainActivity;
import com.pelvorix.vbox.main.home.RenameAppDialog;
import com.pelvorix.vbox.main.home.TargetAppDialog;
import com.pelvorix.vbox.main.home.models.AddAppItem;
import com.pelvorix.vbox.main.home.models.ApkData;
import com.pelvorix.vbox.main.home.models.ApkDataLite;
import com.pelvorix.vbox.main.home.models.AppItem;
import com.pelvorix.vbox.main.home.models.CloneAppItem;
import com.pelvorix.vbox.main.util.AppCloneUtils;
import com.pelvorix.vbox.main.util.FlagUtil;
import com.pelvorix.vbox.main.util.ConfigManager;
import com.pelvorix.vbox.main.util.CustomToast;
import com.pelvorix.vbox.main.util.StatUtil;
import com.pelvorix.vbox.main.util.TraceHelper;
import com.bellevo.ui.inf.LibUserManager;
import com.bellevo.ui.statistics.StatisticsManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import jonathanfinerty.once.Once;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeAppAdapter extends RecyclerView.Adapter {

    private LayoutInflater inflater;
    /**
     * Backing list, held by reference when setItems replaces it; each method here that changes it
     * follows up with a notify call so the rows match it.
     */
    private List<AppItem> items;
    Activity activity;
    /**
     * Callbacks the owner supplies for launching an item and for creating or removing a shortcut;
     * the tap handler checks for a null listener, while the popup entries call it without a check.
     */
    public interface ItemActionListener {
        void onAppLaunch(int position, AppItem appItem);
        void onShortcutCreate(int position, AppItem appItem);
        void onShortcutRemove(int position, AppItem appItem);
    }

    ItemActionListener actionListener;

    /**
     * Raised by the second guide action handled in guideReceiver.
     */
    private boolean defaultAppGuideShown;

    /**
     * Read only by the guide check in bindItem; showPopupMenu builds its own local PopupWindow
     * instead of assigning this field.
     */
    private PopupWindow popupWindow;

    /**
     * Gates the guide for the row at position 1; raised by setItems and enableLaunchGuide, cleared
     * when the add item is tapped with the target app ready.
     */
    boolean showLaunchGuide;

    /**
     * For both actions, copies the items into a temporary list, clears the backing list and
     * re-adds them in the same order. The contents stay the same but every row is rebound, which
     * reruns the guide checks in bindItem.
     */
    private BroadcastReceiver guideReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.vbox.addplus.guide.should.show".equals(intent.getAction())) {
                List<AppItem> newItems = new ArrayList<>();
                if (items != null && items.size() > 0) {
                    for (Iterator<AppItem> itor = items.iterator(); itor.hasNext(); ) {
                        AppItem item = itor.next();
                        newItems.add(item);
                    }
                    items.clear();
                    items.addAll(newItems);
                }
                notifyDataSetChanged();
            } else if ("com.vbox.default.app.launch.guide.should.show".equals(intent.getAction())) {
                // The default-app action also records that its guide was shown before the same
                // rebuild.
                defaultAppGuideShown = true;
                List<AppItem> newItems = new ArrayList<>();
                if (items != null && items.size() > 0) {
                    for (Iterator<AppItem> itor = items.iterator(); itor.hasNext(); ) {
                        AppItem item = itor.next();
                        newItems.add(item);
                    }
                    items.clear();
                    items.addAll(newItems);
                }
                notifyDataSetChanged();
            }
        }
    };

    /**
     * Bound to the looper of the thread that constructs the adapter; used only to post refreshTask
     * after a force stop.
     */
    private Handler handler;
    private Runnable refreshTask;
    private LocalBroadcastManager localBroadcastManager;
    private KillBroadcastReceiver killReceiver;
    private AppNotificationManager.ChangeListener appEventListener;

    /**
     * Registers three listeners that each hold this adapter and just redraw every row:
     * guideReceiver on the activity, killReceiver on the local broadcast manager for
     * "update_kill_process", and appEventListener on the AppNotificationManager singleton.
     */
    public HomeAppAdapter(Activity context) {
        items = new ArrayList<>();
        inflater = LayoutInflater.from(context);
        activity = context;
        IntentFilter filter = new IntentFilter("com.vbox.addplus.guide.should.show");
        filter.addAction("com.vbox.default.app.launch.guide.should.show");
        activity.registerReceiver(guideReceiver, filter);
        handler = new Handler();
        refreshTask = new Runnable() {
            @Override
            public void run() {
                notifyDataSetChanged();
            }
        };
        IntentFilter localFilter = new IntentFilter();
        localFilter.addAction("update_kill_process");
        killReceiver = new KillBroadcastReceiver();
        localBroadcastManager = LocalBroadcastManager.getInstance(activity);
        localBroadcastManager.registerReceiver(killReceiver, localFilter);
        // Any app event, whatever its kind, package or user, redraws the whole list so the badges
        // are recomputed.
        appEventListener = new AppNotificationManager.ChangeListener() {
            @Override
            public void onAppEvent(int event, String packageName, int userId) {
                notifyDataSetChanged();
            }
        };
        AppNotificationManager.getInstance().addListener(appEventListener);
    }

    /**
     * Inserts one slot before the current last item, so that item stays at the end. Example: with
     * [A, Add] the index is 1 and adding B gives [A, B, Add]; with an empty list the index is 0
     * and B becomes the only item.
     */
    public void addItem(AppItem item) {
        int index = items.size() == 0 ? 0: items.size() - 1;
        items.add(index, item);
        notifyDataSetChanged();
    }

    /**
     * Returns 0 both for an empty list and for a list of one item, so callers cannot tell these
     * apart from the value alone.
     */
    public int getLastIndex() {
        return items.size() > 0 ? items.size() - 1 : 0;
    }

    /**
     * List.remove matches by equals; nothing is redrawn when the item is absent.
     */
    public void removeItem(AppItem item) {
        if (items.remove(item)) {
            notifyDataSetChanged();
        }
    }

    /**
     * viewType is ignored, so the add item and the app rows share one layout.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createAppHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createAppHolder always returns an AppViewHolder.
        bindItem((AppViewHolder) holder, position);
    }

    /**
     * Looks up the row's child views once, so rebinding a recycled row needs no further
     * findViewById calls.
     */
    class AppViewHolder extends RecyclerView.ViewHolder {
        View iconArea;
        ImageView icon;
        ImageView label;
        TextView name;
        View menu;
        ImageView redPoint;
        ImageView loginBadge;
        TextView unreadBadge;

        AppViewHolder(View itemView) {
            super(itemView);
            iconArea = itemView.findViewById(R.id.item_app_icon_area);
            icon = (ImageView) itemView.findViewById(R.id.item_app_icon);
            label = (ImageView) itemView.findViewById(R.id.item_app_label);
            name = (TextView) itemView.findViewById(R.id.item_app_name);
            menu = itemView.findViewById(R.id.item_app_menu);
            redPoint = (ImageView) itemView.findViewById(R.id.item_app_redpoint);
            loginBadge = (ImageView)itemView.findViewById(R.id.item_app_login);
            unreadBadge = (TextView) itemView.findViewById(R.id.item_unread_message);
        }
    }

    public AppViewHolder createAppHolder(ViewGroup parent, int viewType) {
        // Inflated with a null parent, so the view is not attached here; RecyclerView attaches it
        // itself.
        return new AppViewHolder(inflater.inflate(R.layout.item_home_app, null));
    }

    /**
     * Holders are recycled, so every visibility, text and background is set explicitly in both the
     * add-item and app-item branches, leaving no state from an earlier row. The listeners capture
     * position and item as they are at bind time.
     */
    public void bindItem(final AppViewHolder holder, final int position) {
        final AppItem item = items.get(position);

        // Because && binds tighter than ||, the add item shows the add guide in two cases: when it
        // is the only item, no popup field is set and the launch popup was shown before, or when
        // there are several items and the launch guide is done. Either way this holds only until
        // the add-plus guide is marked done.
        if (item instanceof AddAppItem && (items.size() == 1 && popupWindow == null && Once.beenDone("launch_app_pop_has_showed") ||
                items.size() > 1 && Once.beenDone("show_launch_app_newuser_guide"))) {
            if (!Once.beenDone("show_add_plus_newuser_guide")) {
                showGuide();
            }
        } else if (position == 1 && showLaunchGuide && !Once.beenDone("show_launch_app_newuser_guide")) {
            showGuide();
            Once.markDone("launch_app_pop_has_showed");
        }

        // The add item clears its icon and hides both badges; INVISIBLE on the unread badge keeps
        // its space in the layout, while GONE on the login badge frees it.
        if (item instanceof AddAppItem) {
            holder.name.setText(item.getTitle());
            holder.loginBadge.setVisibility(View.GONE);
            holder.icon.setImageDrawable(null);
            holder.unreadBadge.setVisibility(View.INVISIBLE);
        } else {
            // App rows use a fixed icon, and a non-empty custom name wins over the label from
            // AppInfoHelper.
            holder.icon.setImageResource(R.drawable.whatsapp_logo);
            if (!TextUtils.isEmpty(item.getCustomName())){
                holder.name.setText(item.getCustomName());
            } else {
                holder.name.setText(AppInfoHelper.getWhatsAppLabel(activity));
            }

            // Items that are not CloneAppItem are looked up as user 0, the id whose delete entry
            // showPopupMenu refuses.
            int cloneUserId = 0;
            if (item instanceof CloneAppItem) {
                cloneUserId = ((CloneAppItem) item).userId;
            }
            // The login badge shows whether the package is running for that user in the client
            // core.
            boolean isCloneAppUserLogin = ClientCore.get().isAppRunning(item.getPackageName(), cloneUserId);
            if (isCloneAppUserLogin) {
                holder.loginBadge.setVisibility(View.VISIBLE);
            } else {
                holder.loginBadge.setVisibility(View.GONE);
            }

            int cloneAppUnreadMessage = 0;
            // Any failure while reading the count leaves it at 0, which hides the unread badge
            // instead of breaking the bind.
            try {
                cloneAppUnreadMessage = ClientManager.getInstance().getBadgeCount(cloneUserId, item.getPackageName());
            } catch (Exception e) {
                e.printStackTrace();
            }
            if(cloneAppUnreadMessage > 0) {
                holder.unreadBadge.setVisibility(View.VISIBLE);
                holder.unreadBadge.setText(cloneAppUnreadMessage+"");
            } else {
                holder.unreadBadge.setVisibility(View.INVISIBLE);
            }
        }


        // For the add item, an uninstalled target app opens TargetAppDialog with true and a
        // signature mismatch opens it with false. Only a ready target marks the add-plus guide
        // done, clears showLaunchGuide, reports the click and offers the clone package to install
        // listeners. For app rows, launching marks the launch guide done, then broadcasts the next
        // guide: add-plus first, and feedback once add-plus is done.
        View.OnClickListener appClickListener = v -> {
            if (item instanceof AddAppItem) {
                boolean targetInstalled = AppInfoHelper.isWhatsAppInstalled(activity);
                boolean targetAvailable = AppInfoHelper.isSignatureMatch(activity);
                if (!targetInstalled) {
                    new TargetAppDialog(activity, true).show();
                } else if (!targetAvailable) {
                    new TargetAppDialog(activity, false).show();
                } else {
                    // The feedback broadcast goes out only on the first ready add-plus click,
                    // because the flag is marked right after it.
                    if (!Once.beenDone("show_add_plus_newuser_guide")) {
                        activity.sendBroadcast(new Intent("com.vbox.feedback.guide.should.show"));
                    }
                    Once.markDone("show_add_plus_newuser_guide");
                    showLaunchGuide = false;
                    StatisticsManager.getInstance().reportEvent("addapp_plus_click");
                    TraceHelper.logMessage("addapp_plus_click");
                    StatUtil.report(false, "adplc");
                    notifyApkListeners();
                }
                // Runs in all three add-item branches, including after either dialog.
                showGuide();
            } else if (actionListener != null) {
                Once.markDone("show_launch_app_newuser_guide");
                actionListener.onAppLaunch(position, item);
                Once.markDone("have_launched_app");
                if (!Once.beenDone("show_add_plus_newuser_guide")) {
                    activity.sendBroadcast(new Intent("com.vbox.addplus.guide.should.show"));
                } else if (!Once.beenDone("show_bottom_feedback_guide")) {
                    activity.sendBroadcast(new Intent("com.vbox.feedback.guide.should.show"));
                }
            }
        };
        holder.itemView.setOnClickListener(appClickListener);
        holder.iconArea.setOnClickListener(appClickListener);

        // Returning true consumes the long press, so the click listener does not also fire. Each
        // long press stores 2 under the guide counter before opening the menu.
        View.OnLongClickListener onLongClickListener = v -> {
            ConfigManager.getInstance().putInt("longclick_guide_show_times", 2);
            showPopupMenu(holder, position, item);
            return true;
        };
        holder.itemView.setOnLongClickListener(onLongClickListener);
        holder.iconArea.setOnLongClickListener(onLongClickListener);

        // Opens the same popup as a long press but leaves the guide counter untouched.
        holder.menu.setOnClickListener(v -> showPopupMenu(holder, position, item));

        // Add-item styling uses a fixed background and green name text, and hides the label, menu
        // and red point.
        if (item instanceof AddAppItem){
            holder.iconArea.setBackgroundResource(R.drawable.img_addapp);
            holder.label.setVisibility(View.GONE);
            holder.menu.setVisibility(View.GONE);
            holder.name.setTextColor(activity.getResources().getColor(R.color.color_3bc04f));
            holder.redPoint.setVisibility(View.GONE);
        } else {
            // flag 32 marks a shortcut item
            if (FlagUtil.hasFlag(item.getFlags(), 32)){
                // Flag-32 items take their background from the stored color index through
                // getBackgroundResource; other items always use the green background.
                holder.label.setImageResource(R.drawable.icon_type_blue);
                holder.iconArea.setBackgroundResource(getBackgroundResource(item.getColorIndex()));
            } else {
                holder.label.setImageResource(R.drawable.icon_type_green);
                holder.iconArea.setBackgroundResource(R.drawable.img_appbg_green);
            }

            holder.iconArea.setVisibility(View.VISIBLE);
            holder.menu.setVisibility(View.VISIBLE);
            // A label image is chosen above, but the label itself stays hidden on app rows.
            holder.label.setVisibility(View.GONE);
            holder.name.setTextColor(activity.getResources().getColor(R.color.color_black_alpha_60));
            if (item.hasRedPoint()) {
                holder.redPoint.setVisibility(View.VISIBLE);
            } else {
                holder.redPoint.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Builds a new popup on each call. Every entry first dismisses it, then acts on the item
     * captured at bind time; the add item never gets a menu.
     */
    final void showPopupMenu(final AppViewHolder holder, final int position, final AppItem item) {
        if (item instanceof AddAppItem) {
            return;
        }

        final PopupWindow popupWindow = new PopupWindow(activity);
        View contentView = View.inflate(activity, R.layout.popupwindow_app, null);
        popupWindow.setContentView(contentView);
        // A background drawable together with outside-touchable lets a tap outside the popup
        // dismiss it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        popupWindow.setTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);

        TextView itemShortcut = (TextView) contentView.findViewById(R.id.item_shortcut);
        TextView itemDelete = (TextView) contentView.findViewById(R.id.item_delete);
        TextView phoneAction = (TextView)contentView.findViewById(R.id.item_phone_action);
        TextView renameAction = (TextView) contentView.findViewById(R.id.item_rename_action);
        TextView colorAction = (TextView) contentView.findViewById(R.id.item_choose_color_action);
        TextView stopAction = (TextView) contentView.findViewById(R.id.item_stop);
        int cloneUserId = 0;
        if (item instanceof CloneAppItem) {
            cloneUserId = ((CloneAppItem) item).userId;
        }
        // The stop entry is offered only while the package runs for this user.
        if (ClientCore.get().isAppRunning(item.getPackageName(), cloneUserId)) {
            stopAction.setVisibility(View.VISIBLE);
        } else {
            stopAction.setVisibility(View.GONE);
        }
        final boolean isAppInstalledOnPhone = AppCloneUtils.isInstalledOnPhone(activity, item.getPackageName());
        final int flags = item.getFlags();
        // Flag-32 items offer removing the shortcut and, only when the package is on the phone,
        // uninstalling it. Other items offer removing from the parallel space, plus uninstall or
        // install to the phone depending on whether it is installed there.
        if (FlagUtil.hasFlag(flags, 32)) {
            itemDelete.setText(R.string.remove_shortcut);
            phoneAction.setText(R.string.uninstall_from_phone);
            // Shown only while there is an app on the phone to uninstall.
            phoneAction.setVisibility(isAppInstalledOnPhone ? View.VISIBLE : View.GONE);
        } else {
            itemDelete.setText(R.string.remove_from_parallel);
            if (isAppInstalledOnPhone) {
                phoneAction.setText(R.string.uninstall_from_phone);
            } else {
                phoneAction.setText(R.string.install_to_phone);
            }
        }

        itemShortcut.setOnClickListener(v -> {
            popupWindow.dismiss();
            actionListener.onShortcutCreate(position, item);
            // Only JSONObject.put can throw here; the shortcut callback has already run, so a
            // failure loses just the report.
            try {
                JSONObject params = new JSONObject();
                params.put("package_name", item.getPackageName());
                StatisticsManager.getInstance().reportEvent("shortcut_add", params);
                TraceHelper.logMessage("shortcut_add");
                StatUtil.report(false, "shca");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        });

        // Copied so the lambdas below can use it, since they may only capture effectively final
        // locals.
        final int finalCloneUserId = cloneUserId;
        itemDelete.setOnClickListener(v -> {
            popupWindow.dismiss();
            // Deleting user 0 is refused with a toast and no dialog.
            if (finalCloneUserId == 0) {
                CustomToast.showToastResId(activity, R.string.no_delete_first_app, Toast.LENGTH_LONG);
            } else {
                // The removal callback and its shortcut_delete or uninstall_parallel report run
                // only when the user confirms in the dialog.
                showDeleteConfirm(activity.getString(R.string.uninstall_confirm_msg, item.getCustomName()), () -> {
                    actionListener.onShortcutRemove(position, item);
                    if (FlagUtil.hasFlag(flags, 32)) {
                        try {
                            JSONObject params = new JSONObject();
                            params.put("eventValue", "delete");
                            params.put("package_name", item.getPackageName());
                            StatisticsManager.getInstance().reportEvent("shortcut_delete", params);
                            TraceHelper.logMessage("shortcut_delete");
                            StatUtil.report(false, "shcd");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        try {
                            JSONObject params = new JSONObject();
                            params.put("eventValue", "unistall");
                            params.put("package_name", item.getPackageName());
                            StatisticsManager.getInstance().reportEvent("uninstall_parallel", params);
                            TraceHelper.logMessage("uninstall_parallel");
                            StatUtil.report(false, "unp");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                // Sent as soon as the dialog appears, before any answer; installstyle is "clone"
                // for flag-32 items and "ghost" otherwise.
                try {
                    String installStyle = FlagUtil.hasFlag(flags, 32) ? "clone" : "ghost";
                    JSONObject params = new JSONObject();
                    params.put("installstyle", installStyle);
                    StatisticsManager.getInstance().reportEvent("uninstall_double_alert", params);
                    TraceHelper.logMessage("uninstall_double_alert");
                    StatUtil.report(false, "unta");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        stopAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                // A full redraw is posted 600 ms later, so the login badge is re-read after the
                // process has had time to end.
                ClientCore.get().forceStopApp(item.getPackageName(), finalCloneUserId);
                if (handler != null) {
                    handler.postDelayed(refreshTask, 600);
                }
            }

        });

        renameAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                // On confirm, the new name goes to the item, to LibUserManager for this user id
                // and straight into the visible row, and the whole list is pushed to
                // AppNotificationManager; no notify call is made.
                new RenameAppDialog(activity, item.getCustomName(), new RenameAppDialog.RenameListener() {
                    @Override
                    public void onRename(String newName) {
                        item.setCustomName(newName);
                        LibUserManager.setUserName(finalCloneUserId, newName);
                        holder.name.setText(newName);
                        AppNotificationManager.getInstance().updateItems(items);
                    }
                }).show();
            }
        });
        colorAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                new ColorChooseDialog(activity, new ColorChooseDialog.ColorSelectListener() {
                    @Override
                    public void onColorSelected(int index) {
                        // Example: index 2 maps to the yellow background, and the same index is
                        // stored on the item and in LibUserManager, so later binds of flag-32 rows
                        // reuse it.
                        int bgres = getBackgroundResource(index);
                        item.setColorIndex(index);
                        holder.iconArea.setBackgroundResource(bgres);
                        LibUserManager.setUserBackground(finalCloneUserId, index);
                        AppNotificationManager.getInstance().updateItems(items);
                    }

                }, item.getColorIndex()).show();
            }
        });

        phoneAction.setOnClickListener(v -> {
            popupWindow.dismiss();
            // For a flag-32 item the action is hidden unless the app is installed on the phone.
            if (FlagUtil.hasFlag(flags, 32)) {
                // A flag-32 item that is not on the phone does nothing here.
                if (isAppInstalledOnPhone) {
                    showDeleteConfirm(activity.getString(R.string.uninstall_clone_confirm_msg, item.getCustomName()), () -> {
                        AppCloneUtils.uninstallFromPhone(activity, item.getPackageName());
                        StatisticsManager.getInstance().reportEvent("shortcut_unistall", "unistall");
                        TraceHelper.logMessage("shortcut_unistall");
                        StatUtil.report(false, "shcu");
                        try {
                            JSONObject params = new JSONObject();
                            params.put("eventValue", "unistall");
                            params.put("installstyle", "clone");
                            params.put("package_name", item.getPackageName());
                            StatisticsManager.getInstance().reportEvent("uninstall_phone", params);
                            TraceHelper.logMessage("uninstall_phone");
                            StatUtil.report(false, "untp");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    });
                }
            } else if (isAppInstalledOnPhone) {
                // For other items, an installed package is uninstalled only after the user
                // confirms.
                showDeleteConfirm(activity.getString(R.string.uninstall_confirm_msg, item.getCustomName()), () -> {
                    AppCloneUtils.uninstallFromPhone(activity, item.getPackageName());
                    try {
                        JSONObject params = new JSONObject();
                        params.put("eventValue", "unistall");
                        params.put("installstyle", "ghost");
                        params.put("package_name", item.getPackageName());
                        StatisticsManager.getInstance().reportEvent("uninstall_phone", params);
                        TraceHelper.logMessage("uninstall_phone");
                        StatUtil.report(false, "untp");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                });
            } else {
                // A package that is not on the phone is installed from the item's APK path at
                // once, with no confirmation dialog.
                AppCloneUtils.installToPhone(activity, item.getApkPath());
                StatisticsManager.getInstance().reportEvent("copy_phone", "copy");
                TraceHelper.logMessage("copy_phone");
                StatUtil.report(false, "copp");
            }
        });

        // Anchors the popup below the menu button, even when a long press on the row opened it.
        popupWindow.showAsDropDown(holder.menu);
    }

    /**
     * Only the confirm button is wired: it runs the action, then dismisses. Closing the dialog any
     * other way skips the action.
     */
    private void showDeleteConfirm(String title, final Runnable runnable) {
        final Dialog dialog = new Dialog(activity, R.style.TransparentDialog);
        dialog.setContentView(R.layout.dialog_delete_confirm);
        View btn = dialog.findViewById(R.id.dialog_btn);
        btn.setOnClickListener(v -> {
            runnable.run();
            dialog.dismiss();
        });
        TextView titleTV = (TextView) dialog.findViewById(R.id.dialog_content);
        titleTV.setText(title);
        dialog.show();
    }

    /**
     * Builds an ApkData for ESApplication.clonePackageName, fills sourceDir from the
     * PackageManager and hands a lite copy to each install callback of MainActivity. If the
     * package lookup fails, the exception is printed and no callback runs; an activity that is not
     * MainActivity gets no callbacks either.
     */
    final void notifyApkListeners() {
        ApkData apkData = new ApkData();
        apkData.isCloneApp = true;
        apkData.packageName = ESApplication.clonePackageName;
        try {
            apkData.sourceDir = activity.getPackageManager().getApplicationInfo(apkData.packageName, 0).sourceDir;
            ApkDataLite apkDataLite = new ApkDataLite(apkData.packageName, apkData.sourceDir, apkData.isCloneApp);
            if (apkDataLite != null && activity instanceof MainActivity) {
                for (AppInstallCallback listener : ((MainActivity) activity).getInstallListeners()) {
                    listener.onAppSelected(apkDataLite);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        // A null list, which only setItems(null) can cause, reports zero rows.
        return items == null ? 0 : items.size();
    }

    /**
     * Returns the live backing list, not a copy; changes made through it appear after the next
     * notify.
     */
    public List<AppItem> getItems() {
        return items;
    }

    /**
     * Keeps the caller's list by reference. Once the launch popup has been shown, showLaunchGuide
     * is raised here and never cleared by this method.
     */
    public void setItems(List<AppItem> items) {
        this.items = items;
        if (Once.beenDone("launch_app_pop_has_showed")) {
            showLaunchGuide = true;
        }
        notifyDataSetChanged();
    }

    public void setActionListener(ItemActionListener actionListener) {
        this.actionListener = actionListener;
    }

    /**
     * indexOf uses equals; an item not in the list triggers nothing, otherwise only that row is
     * rebound.
     */
    public void refreshItem(AppItem item) {
        int index = items.indexOf(item);
        if (index >= 0) {
            notifyItemChanged(index);
        }
    }

    /**
     * guideReceiver is never null, so this always unregisters; Context.unregisterReceiver throws
     * IllegalArgumentException for a receiver that is no longer registered.
     */
    public void unregisterGuideReceiver() {
        if (guideReceiver != null) {
            activity.unregisterReceiver(guideReceiver);
        }
    }
    /**
     * Same rebuild as guideReceiver: copies, clears and re-adds the items in order, then rebinds
     * every row.
     */
    public void refreshItems() {
        List<AppItem> newItems = new ArrayList<>();
        if (items != null && items.size() > 0) {
            for (Iterator<AppItem> itor = items.iterator(); itor.hasNext(); ) {
                AppItem item = itor.next();
                newItems.add(item);
            }
            items.clear();
            items.addAll(newItems);
        }
        notifyDataSetChanged();
    }

    /**
     * The body is empty, so the calls from bindItem and the add-item click have no visible effect.
     */
    public void showGuide() {
    }

    public void enableLaunchGuide() {
        showLaunchGuide = true;
    }

    /**
     * Maps a stored color index to a background: 0 default green, 1 red, 2 yellow, 3 second blue,
     * 4 purple. Any other value, such as 5 or -1, falls back to img_appbg_blue.
     */
    public int getBackgroundResource(int color) {
        int resId = R.drawable.img_appbg_blue;
        switch (color) {
            case 0:
                resId = R.drawable.img_appbg_default_green;
                break;
            case 1:
                resId = R.drawable.img_appbg_red;
                break;
            case 2:
                resId = R.drawable.img_appbg_yellow;
                break;
            case 3:
                resId = R.drawable.img_appbg_blue_second;
                break;
            case 4:
                resId = R.drawable.img_appbg_purple;
                break;
        }
        return resId;
    }

    /**
     * Cancels a pending delayed refresh, then removes the kill receiver and the app event
     * listener. The system guide receiver stays registered until unregisterGuideReceiver is
     * called.
     */
    public void releaseListeners() {
        if (refreshTask != null) {
            handler.removeCallbacks(refreshTask);
        }
        localBroadcastManager.unregisterReceiver(killReceiver);
        AppNotificationManager.getInstance().removeListener(appEventListener);
    }

    /**
     * Registered in the constructor for the local "update_kill_process" action; each such
     * broadcast redraws every row so the login badges reflect the stopped process.
     */
    public class KillBroadcastReceiver extends BroadcastReceiver {

        public KillBroadcastReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            notifyDataSetChanged();
        }
    }
}
