package com.pelvorix.vbox.main.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import com.pelvorix.vbox.main.ESApplication;
import com.pelvorix.vbox.main.home.FeedbackDialog;
import com.pelvorix.vbox.main.home.models.FeedbackItem;
import com.bellevo.ui.statistics.StatisticsManager;

import java.io.File;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Phone-side actions for a copy's app (is it installed, install, uninstall, version) and the
 * feedback form.
 */
public class AppCloneUtils {

    public static boolean isInstalledOnPhone(Context context, String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Opens the system installer for the APK at apkPath.
     */
    public static void installToPhone(Activity activity, String apkPath) {
        if (TextUtils.isEmpty(apkPath)) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(apkPath)), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks the system to uninstall the package from the phone.
     */
    public static void uninstallFromPhone(Activity activity, String packageName) {
        Intent intent = new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + packageName));
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * The phone's version code of the package, or 0 when it is not installed.
     */
    public static int getVersionCode(String packageName) {
        try {
            return ESApplication.getInstance().getPackageManager().getPackageInfo(packageName, 0).versionCode;
        } catch (Exception e) {
            return 0;
        }
    }

    public static void showFeedback(Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        new FeedbackDialog(activity).show();
    }

    /**
     * Reports the chosen subjects and the text the user typed.
     */
    public static void submitFeedback(Activity activity, List<FeedbackItem> items, String description) {
        try {
            JSONArray subjects = new JSONArray();
            if (items != null) {
                for (FeedbackItem item : items) {
                    subjects.put(item.getTitle());
                }
            }
            JSONObject params = new JSONObject();
            params.put("subjects", subjects);
            params.put("content", description);
            StatisticsManager.getInstance().reportEvent("feedback_submit", params);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
