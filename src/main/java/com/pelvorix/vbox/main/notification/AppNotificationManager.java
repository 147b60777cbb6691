/*
 * Keeps one ongoing notification that shows up to three entries of the clone package, the
 * installed app and its clones, each with a badge count. updateItems turns AppItems into
 * NotificationItems and posts them when the setting allows; refresh reposts the stored list. The
 * first non-empty build registers a Watcher with ClientManager. Its badge callbacks update the
 * stored items in place, repost the notification, and forward the change to ChangeListeners on the
 * main thread. The items field is the state that updateItems, refresh and the callback share.
 */
package com.pelvorix.vbox.main.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import com.pelvorix.vbox.client.manager.ClientManager;
import com.pelvorix.vbox.interfaces.Watcher;
import com.pelvorix.vbox.main.ESApplication;
import com.pelvorix.vbox.main.R;
import com.pelvorix.vbox.main.home.models.AppInfo;
import com.pelvorix.vbox.main.home.models.AppItem;
import com.pelvorix.vbox.main.home.models.CloneAppItem;
import com.pelvorix.vbox.main.splash.SplashActivity;
import com.pelvorix.vbox.main.util.ConfigManager;
import com.bellevo.ui.inf.LibAppPluginOps;

import java.util.ArrayList;
import java.util.List;

public class AppNotificationManager {

    /**
     * A fixed id, so each notify replaces the same notification and cancelNotification removes it.
     */
    private final int notificationId = 1008;
    private static AppNotificationManager instance;
    private NotificationManager notificationManager;
    /**
     * Request codes for per-item PendingIntents cycle from 10 to 500, away from codes 0 and 1 used
     * by the main and speed intents. For example, after 500 is used the counter becomes 501 and is
     * reset to 10.
     */
    private int pendingRequestCode = 10;
    /**
     * Replaced as a whole by updateItems; ItemStateCallback changes badge counts in the entries in
     * place.
     */
    private List<NotificationItem> items = new ArrayList<>();
    private Handler handler;
    /**
     * Registered once, after the first build. Every build reads the badge counts directly, and
     * callbacks keep them current in between.
     */
    private ItemStateCallback itemStateCallback;
    private List<ChangeListener> listeners;

    private AppNotificationManager() {
        notificationManager = (NotificationManager) ESApplication.getInstance().getSystemService(
                Context.NOTIFICATION_SERVICE);
        handler = new Handler(Looper.getMainLooper());
        listeners = new ArrayList<>();
    }

    public static AppNotificationManager getInstance() {
        if (instance == null) {
            synchronized (AppNotificationManager.class) {
                if (instance == null) {
                    instance = new AppNotificationManager();
                }
            }
        }
        return instance;
    }

    /**
     * The list is stored even when notifications are off, so refresh and later badge callbacks
     * work on the current items.
     */
    public void updateItems(List<AppItem> list) {
        items = buildItems(list);
        if (isNotificationEnabled()) {
            postNotification(items);
        }
    }

    private void postNotification(List<NotificationItem> items) {
        RemoteViews remoteViews = buildRemoteViews(items);
        NotificationCompat.Builder builder = createBuilder();
        builder.setContent(remoteViews);
        notificationManager.notify(notificationId, builder.build());
    }

    /**
     * cancel notification .
     */
    public void cancelNotification() {
        notificationManager.cancel(notificationId);
    }

    /**
     * Posts the stored items without checking isNotificationEnabled.
     */
    public void refresh() {
        postNotification(items);
    }

    /**
     * Ongoing and not auto-cancelled, so the notification stays after a tap and cannot be swiped
     * away; tapping its body opens SplashActivity.
     */
    private NotificationCompat.Builder createBuilder() {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(ESApplication.getInstance());
        builder.setAutoCancel(false);
        builder.setOngoing(true);
        builder.setSmallIcon(R.drawable.icon_about);
        builder.setPriority(Notification.PRIORITY_MAX);
        builder.setContentIntent(createMainIntent());
        return builder;
    }

    /**
     * No items gives the empty layout with a message; otherwise the three-slot layout is filled.
     */
    private RemoteViews buildRemoteViews(List<NotificationItem> items) {
        RemoteViews remoteViews;
        if (items.size() == 0) {
            remoteViews = new RemoteViews(
                    ESApplication.getInstance().getPackageName(),
                    R.layout.whatsapp_notification_empty
            );
            remoteViews.setOnClickPendingIntent(R.id.tv_action_view, createMainIntent());
            String des = "No more open App";
            Resources res = ESApplication.getInstance().getResources();
            // For the two package names checked here, the message comes from a string resource;
            // any other clone package keeps the default text.
            if ("com.facebook.katana".equals(ESApplication.clonePackageName)) {
                des = res.getString(R.string.no_more_face_book);
            } else if ("com.whatsapp".equals(ESApplication.clonePackageName)) {
                des = res.getString(R.string.no_more_whats_app);
            }
            remoteViews.setTextViewText(R.id.notification_new_file_title, des);
        } else {
            remoteViews = new RemoteViews(
                    ESApplication.getInstance().getPackageName(),
                    R.layout.whatsapp_notification
            );
            // In the full layout the action button opens SplashActivity with the showspeed extra;
            // the empty layout's button opens it without the extra.
            remoteViews.setOnClickPendingIntent(R.id.tv_action_view, createSpeedIntent());
            fillItems(remoteViews, items);
        }

        return remoteViews;
    }


    /**
     * Always visits all three slots. Items past the third are not shown, and slots without an item
     * get null and are hidden; for example, two items fill slots 0 and 1 and hide slot 2.
     */
    private void fillItems(RemoteViews remoteViews, List<NotificationItem> items) {
        final int itemCount = 3;
        for (int i = 0; i < itemCount; i++) {
            if (i < items.size()) {
                fillItem(i, remoteViews, items.get(i));
            } else {
                fillItem(i, remoteViews, null);
            }
        }
    }

    /**
     * Visibility starts INVISIBLE and becomes VISIBLE only when the item is non-null and has a
     * launch intent. An index outside 0 to 2 keeps the first slot's view ids.
     */
    private void fillItem(int index, RemoteViews remoteViews, NotificationItem item) {
        int nameId = R.id.whatsapp_item1_name;
        int iconId = R.id.whatsapp_item1_icon;
        int itemId = R.id.whatsapp_item1;
        int badgeId = R.id.whatsapp_item1_message;
        int visibility = View.INVISIBLE;
        switch (index) {
            case 0:
                nameId = R.id.whatsapp_item1_name;
                iconId = R.id.whatsapp_item1_icon;
                itemId = R.id.whatsapp_item1;
                badgeId = R.id.whatsapp_item1_message;
                break;
            case 1:
                nameId = R.id.whatsapp_item2_name;
                iconId = R.id.whatsapp_item2_icon;
                itemId = R.id.whatsapp_item2;
                badgeId = R.id.whatsapp_item2_message;
                break;
            case 2:
                nameId = R.id.whatsapp_item3_name;
                iconId = R.id.whatsapp_item3_icon;
                itemId = R.id.whatsapp_item3;
                badgeId = R.id.whatsapp_item3_message;
                break;
        }
        if (item != null) {
            int userId = item.userId;
            String name = item.title;
            PendingIntent intent = createItemIntent(userId, item.packageName);
            if (intent != null) {
                visibility = View.VISIBLE;
                remoteViews.setOnClickPendingIntent(itemId, intent);
                remoteViews.setTextViewText(nameId, name);
                int bgRes = R.drawable.logo_notification_app_green;
                // colorType 1 to 4 selects red, yellow, blue or violet; 0 and any other value keep
                // green.
                switch (item.colorType) {
                    case 1:
                        bgRes = R.drawable.logo_notification_app_red;
                        break;
                    case 2:
                        bgRes = R.drawable.logo_notification_app_yellow;
                        break;
                    case 3:
                        bgRes = R.drawable.logo_notification_app_blue;
                        break;
                    case 4:
                        bgRes = R.drawable.logo_notification_app_violet;
                        break;
                }
                remoteViews.setImageViewResource(iconId, bgRes);
                // The badge is shown only for a positive count; for example, 3 shows "3", while 0
                // hides the badge.
                if (item.badgeCount > 0) {
                    remoteViews.setViewVisibility(badgeId, View.VISIBLE);
                    remoteViews.setTextViewText(badgeId, item.badgeCount + "");
                } else {
                    remoteViews.setViewVisibility(badgeId, View.INVISIBLE);
                }
            }
        }
        remoteViews.setViewVisibility(itemId, visibility);
    }


    /**
     * Returns null when LibAppPluginOps gives no intent, which leaves that slot hidden.
     */
    private PendingIntent createItemIntent(int userId, String packageName) {
        Intent intent = LibAppPluginOps.getNotificationIntent(userId, packageName);
        if (intent == null) {
            return null;
        } else {
            PendingIntent pendingIntent = PendingIntent.getActivity(
                    ESApplication.getInstance(),
                    pendingRequestCode++,
                    intent,
                    PendingIntent.FLAG_UPDATE_CURRENT
            );
            if (pendingRequestCode > 500) {
                pendingRequestCode = 10;
            }
            return pendingIntent;
        }
    }

    /**
     * The fixed request code 0, with FLAG_UPDATE_CURRENT, makes repeated calls update one
     * PendingIntent, kept apart from the speed intent's code 1.
     */
    private PendingIntent createMainIntent() {
        Intent intent = new Intent(ESApplication.getInstance(), SplashActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return PendingIntent.getActivity(
                ESApplication.getInstance(),
                0,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT
        );
    }

    private PendingIntent createSpeedIntent() {
        Intent intent = new Intent(ESApplication.getInstance(), SplashActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("showspeed", true);
        return PendingIntent.getActivity(
                ESApplication.getInstance(),
                1,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT
        );
    }

    /**
     * Keeps only entries of clonePackageName, in input order, so the first three matches fill the
     * slots. AppInfo maps to user 0, CloneAppItem to its own userId, and other item types are
     * skipped. The custom name is preferred over the app name, and a failed badge lookup counts as
     * 0.
     */
    private List<NotificationItem> buildItems(List<AppItem> data) {
        List<NotificationItem> items = new ArrayList<>();
        if (data == null || data.size() == 0) {
            return items;
        }

        for (AppItem item : data) {
            String pkg = item.getPackageName();
            if (!ESApplication.clonePackageName.equals(pkg)) {
                continue;
            }
            int userId;
            if (item instanceof AppInfo) {
                userId = 0;
            } else if (item instanceof CloneAppItem) {
                userId = ((CloneAppItem) item).userId;
            } else {
                continue;
            }

            String title = item.getCustomName();
            if (TextUtils.isEmpty(title)) {
                title = item.getName();
            }

            int badgeCount = 0;
            try {
                badgeCount = ClientManager.getInstance().getBadgeCount(userId, item.getPackageName());
            } catch (Exception e) {
                e.printStackTrace();
            }
            items.add(new NotificationItem(item.getPackageName(), title, item.getColorIndex(), userId, badgeCount));
        }

        // Registered on the first build with non-empty data, since null or empty input returns
        // earlier.
        if (itemStateCallback == null) {
            itemStateCallback = new ItemStateCallback();
            ClientManager.getInstance().registerCallback(itemStateCallback);
        }

        return items;
    }

    /**
     * A listener already in the list is not added again.
     */
    public void addListener(ChangeListener changeListener) {
        if (!listeners.contains(changeListener)) {
            synchronized (listeners) {
                listeners.add(changeListener);
            }
        }
    }

    public void removeListener(ChangeListener changeListener) {
        if (listeners.contains(changeListener)) {
            synchronized (listeners) {
                listeners.remove(changeListener);
            }
        }
    }

    /**
     * Defaults to true when the setting was never stored.
     */
    public boolean isNotificationEnabled() {
        return ConfigManager.getInstance().getBoolean("key_whatsapp_notification_setting_open", true);
    }

    private class NotificationItem {
        public int userId;
        public String packageName;
        public String title;
        public int badgeCount;
        public int colorType;

        public NotificationItem(String packageName, String title, int colorType, int userId, int badgeCount) {
            this.packageName = packageName;
            this.title = title;
            this.colorType = colorType;
            this.userId = userId;
            this.badgeCount = badgeCount;
        }
    }

    /**
     * Matches items by both package and user, so a clone's badge change does not touch the
     * installed app's entry.
     */
    private class ItemStateCallback extends Watcher.Stub {

        @Override
        public void onBadgeChanged(final int userId, final String packageName, final int totalBadge) throws RemoteException {
            if (items != null) {
                for (NotificationItem item : items) {
                    if (item.packageName.equals(packageName)
                            && item.userId == userId) {
                        item.badgeCount = totalBadge;
                    }
                }
                if (isNotificationEnabled()) {
                    postNotification(items);
                }
            }
            // Listeners are called through the main-thread handler, so onAppEvent always runs on
            // the main thread.
            if (listeners.size() != 0) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        for (ChangeListener changeListener : listeners) {
                            changeListener.onAppEvent(userId, packageName, totalBadge);
                        }
                    }
                });
            }
        }
    }

    public interface ChangeListener {
        void onAppEvent(int userId, String packageName, int totalBadge);
    }
}
