/*
 * Collects app details for the task manager and white-list screens. Labels and icons come from the
 * package manager, memory figures from the activity manager, and the running and installed app
 * lists from the client layer. The white list lives in shared preferences as a count key plus one
 * numbered key per package. getWhiteListPackages reads it back, and the list builders use it to
 * flag or drop entries. Two further checks look at the clone package named by ESApplication:
 * whether it is installed, and whether its signature equals a fixed value.
 */
package com.pelvorix.vbox.main.home;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.text.format.Formatter;

import com.pelvorix.vbox.client.manager.ClientManager;
import com.pelvorix.vbox.client.core.ClientCore;
import com.pelvorix.vbox.main.ESApplication;
import com.pelvorix.vbox.main.home.models.ProcessInfo;
import com.pelvorix.vbox.main.util.ConfigManager;
import com.pelvorix.vbox.main.util.PackageSigner;
import com.pelvorix.vbox.parcel.ESProcessInfo;
import com.pelvorix.vbox.parcel.EsInstalledApkInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AppInfoHelper {
    public static AppInfoHelper instance;

    /**
     * Each call builds and stores a new object. The class keeps no per-object state, so callers
     * use the result only to reach getAppIcon and the static methods.
     */
    public static AppInfoHelper getInstance() {
        instance=new AppInfoHelper();
        return instance;
    }

    public static long getAvailableMemory(Context context) {
        ActivityManager manager=(ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo info=new ActivityManager.MemoryInfo();
        // Fills the new MemoryInfo in place; availMem is the free system memory in bytes.
        manager.getMemoryInfo(info);
        return info.availMem;
    }

    public static String getAppLabel(Context context, String pkgName) {
        PackageManager packageManager=context.getPackageManager();
        // Starts as the package name, so an uninstalled package is shown by its name.
        String label=pkgName;
        try {
            label=packageManager.getApplicationInfo(pkgName,0).loadLabel(packageManager).toString();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return label;
    }

    /**
     * Looks up the label of the clone package; if that package is missing, the fixed default label
     * is kept.
     */
    public static String getWhatsAppLabel(Context context) {
        String clonePackageName=ESApplication.clonePackageName;
        PackageManager packageManager=context.getPackageManager();
        String label="Whats App";
        try {
            label=packageManager.getApplicationInfo(clonePackageName,0).loadLabel(packageManager).toString();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return label;
    }

    /**
     * Returns null when the package is not found, so callers must allow for a missing icon.
     */
    public Drawable getAppIcon(String pkgName, Context context) {
        Drawable icon=null;
        try {
            PackageManager packageManager=context.getPackageManager();
            icon= packageManager.getApplicationInfo(pkgName,0).loadIcon(packageManager);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return icon;
    }

    public static String formatSize(long byteCount, Activity activity) {
        return Formatter.formatFileSize(activity,byteCount);
    }

    @NonNull
    public static HashMap<String,ProcessInfo> getRunningProcessApps(Context context) {
        List<ESProcessInfo> esProcessInfos = ClientManager.getInstance().getRunningProcesses();
        HashMap<String,ProcessInfo> processInfos = new HashMap<>();
        for (int i = 0; i < esProcessInfos.size(); i++) {
            ESProcessInfo info = esProcessInfos.get(i);
            String appName =getInstance().getAppLabel(context,info.packageName);
            Drawable appLogo = getInstance().getAppIcon(info.packageName,context);
            Long memUsed = info.memUsed;
            if (processInfos.keySet().contains(info.packageName)){
                ProcessInfo preInfo = processInfos.get(info.packageName);
                preInfo.memUsed += memUsed;
            } else {
                // The white list is read again from preferences for each new package.
                boolean isInWhiteList = getInstance().getWhiteListPackages().contains(info.packageName);
                processInfos.put(info.packageName,new ProcessInfo(appName,memUsed,appLogo,info.packageName,isInWhiteList));
            }
        }
        return processInfos;
    }

    @NonNull
    public static List<ProcessInfo> getWhiteListApps(Context context) {
        List<ProcessInfo> whiteList=new ArrayList<>();
        List<String> whiteListPkgNames= getInstance().getWhiteListPackages();
        if ((whiteListPkgNames.size()>0)&&(whiteListPkgNames!=null)){
            for (String pkgName : whiteListPkgNames) {
                String appName=getInstance().getAppLabel(context,pkgName);
                Drawable icon=getInstance().getAppIcon(pkgName,context);
                whiteList.add(new ProcessInfo(appName,icon,pkgName));
            }
        }
        return whiteList;
    }

    @NonNull
    public static List<ProcessInfo> getInstalledApps(Context context) {
        List<EsInstalledApkInfo> installedApkInfos = ClientCore.get().getInstalledApps(0);
        List<ProcessInfo> appInfos=new ArrayList<>();
        List<String> whiteList=getInstance().getWhiteListPackages();
        if ((installedApkInfos.size()>0)&&(installedApkInfos!=null)){
            for (int i = 0; i < installedApkInfos.size(); i++) {
                String packageName = installedApkInfos.get(i).packageName;
                String appName=getInstance().getAppLabel(context,packageName);
                Drawable icon=getInstance().getAppIcon(packageName,context);
                    //过滤已加入白名单的应用
                    if (!whiteList.contains(packageName)){
                        appInfos.add(new ProcessInfo(appName,icon,packageName));
                    }
            }
        }
        return appInfos;
    }

    /**
     * Returns total device memory in bytes.
     */
    public static long getTotalMemory(Context context) {
        //总内存
        ActivityManager manager=(ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo info=new ActivityManager.MemoryInfo();
        manager.getMemoryInfo(info);
        return info.totalMem;
    }

    public static String getMemoryUsagePercent(Context context) {
        double totalMemory=getTotalMemory(context);
        // Division runs in floating point because totalMemory is a double, and the int cast then
        // truncates. Example: 1000 free of 4000 gives "75%"; 746 free of 1000 gives 25.4 and shows
        // "25%".
        return (int) (100.0-getAvailableMemory(context)/totalMemory*100.0)+"%";
    }

    /**
     * Returns false for an empty or null clone package name, or when the package manager has no
     * such package. GET_UNINSTALLED_PACKAGES also counts a package whose data was kept after
     * removal.
     */
    public static boolean isWhatsAppInstalled(Context context) {
        final String pkgName=ESApplication.clonePackageName;
        boolean result=false;
        if (!TextUtils.isEmpty(pkgName)) {
            try {
                context.getPackageManager().getApplicationInfo(pkgName,
                        PackageManager.GET_UNINSTALLED_PACKAGES);
                result = true;
            } catch (PackageManager.NameNotFoundException ignored) {
            }
        }
        return result;
    }

    public static boolean isSignatureMatch(Context context) {
        String whatsAppPack= ESApplication.clonePackageName;
        boolean whatsAppCorrect=false;
        // Any signature string other than the fixed constant, including null, leaves the result
        // false.
        String pkgSign= PackageSigner.getAppSignature(context,whatsAppPack);
        if("556c6019249bbc0cab70495178d3a9d1".equals(pkgSign)){
            whatsAppCorrect=true;
        }
        return whatsAppCorrect;
    }

    /**
     * 获取当前白名单中应用的包名
     */
    public static List<String> getWhiteListPackages() {
        List<String> packageName=new ArrayList<>();
        SharedPreferences preferences= ConfigManager.getInstance();
        // A missing count reads as 0, so an unsaved white list yields an empty list; keys 0 to
        // count-1 are then read in order.
        int size=preferences.getInt("white_list_proc_size",0);
        for (int i = 0; i < size; i++) {
            String pkgName=preferences.getString("process_pkg_name_item_"+i,null);
            packageName.add(pkgName);
        }
        return packageName;
    }

    /**
     * 将列表中的应用加入白名单
     * @param processInfos 被选中的应用的包名
     */
    public static void saveWhiteList(List<String> processInfos) {
        // Writes the count and items 0 to n-1 in one editor, saved synchronously by commit. Items
        // beyond a new, shorter count stay stored but are never read, because readers stop at the
        // count.
        SharedPreferences sharedPreferences=ConfigManager.getInstance();
        SharedPreferences.Editor editor=sharedPreferences.edit();
        editor.putInt("white_list_proc_size",processInfos.size());
        for (int i = 0; i < processInfos.size(); i++) {
            editor.remove("process_pkg_name_item_"+i);
            editor.putString("process_pkg_name_item_"+i,processInfos.get(i));
        }
        editor.commit();
    }
}
