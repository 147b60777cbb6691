package com.pelvorix.vbox.main.update;

import android.app.Activity;
import android.content.Context;

import com.pelvorix.vbox.main.ESApplication;
import com.pelvorix.vbox.main.util.ConfigManager;

/**
 * Compares the version the cloud config offers ("cms_apk_version") with the installed one and
 * keeps the answer in "has_new_version"; opens the update and download dialogs.
 */
public class UpdateManager {

    private static UpdateManager instance;

    public static synchronized UpdateManager getInstance() {
        if (instance == null) {
            instance = new UpdateManager();
        }
        return instance;
    }

    public void checkUpdate(UpdateCallback callback) {
        if (refreshNewVersion()) {
            callback.onConfirm();
        } else {
            callback.onCancel();
        }
    }

    /**
     * @return whether "cms_apk_version" is newer than the installed version name; an absent or
     * malformed version on either side counts as no new version.
     */
    public boolean refreshNewVersion() {
        boolean hasNewVersion = false;
        try {
            Context context = ESApplication.getInstance();
            String appVersion = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionName;
            String cloudVersion = ConfigManager.getInstance().getString("cms_apk_version");
            hasNewVersion = new Version(cloudVersion).compareTo(new Version(appVersion)) > 0;
        } catch (Exception e) {
            hasNewVersion = false;
        }
        ConfigManager.getInstance().putBoolean("has_new_version", hasNewVersion);
        return hasNewVersion;
    }

    public void showUpdateDialog(Activity activity) {
        new UpdateDialog(activity).show();
    }

    public void startUpdate(Context context) {
        new ApkDownloadDialog(context).show();
    }
}
