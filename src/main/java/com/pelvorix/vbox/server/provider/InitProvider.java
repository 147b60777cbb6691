/*
 * Answers cross-process call() requests that set up a virtual process or start a service through
 * the shared ActivityService. An init request first passes a rate limiter keyed by process name.
 * When it is allowed, the client config returned by ActivityService gets device info for its user
 * and is sent back in a Bundle. Rate state lasts as long as the provider does.
 */
package com.pelvorix.vbox.server.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.pelvorix.vbox.client.ClientInfo;
import com.pelvorix.vbox.server.esservice.device.DeviceService;
import com.pelvorix.vbox.server.esservice.am.ActivityService;
import com.pelvorix.vbox.server.esservice.am.ClientConfig;
import com.bellevo.ui.statistics.SpBroadCastReport;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Provider to init process start and to communicate with virtual service.
 */

public class InitProvider extends ContentProvider {

    public static String SERVICE_NAME = "virtual.service.InitProvider";
    private ActivityService activityService;
    /**
     * Entries are only ever added, so each process name keeps its attempt history.
     */
    private HashMap<String, TryRecord> recordsByProcess = new HashMap<>();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues contentValues) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues contentValues, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        // Fetched on the first call rather than in onCreate, and reused afterwards.
        if (activityService == null) {
            activityService = ActivityService.get();
        }
        Bundle result = null;
        if (extras != null) {
            if ("_es_|_initprocess_".equals(method)) {
                // The Bundle needs this class loader before parcelables such as ClientInfo are
                // read, or unmarshalling those classes fails.
                extras.setClassLoader(getClass().getClassLoader());
                int vpid = extras.getInt("vpid");
                ClientInfo clientInfo = extras.getParcelable("info");
                int userId = extras.getInt("userId");
                String process = extras.getString("process_name");
                String pkg = extras.getString("package_name");
                result = new Bundle();
                // Callers can tell three outcomes apart: a clientconfig entry, an empty Bundle
                // when initProcess returned null, or err_code -1 when the limiter refused.
                if(checkRateLimit(process,clientInfo)){
                    ClientConfig config = activityService.initProcess(vpid,userId,clientInfo,pkg,process);
                    if(config !=null){
                        // Device info is looked up by the config's own userId, not the one sent in
                        // extras.
                        config.deviceInfo = DeviceService.get().getDeviceInfo(config.userId);
                    }
                    if(config != null) {
                        result.putParcelable("clientconfig", config);
                    }
                }else{
                    result.putInt("err_code", -1);
                }
                return result;
            } else if ("_es_|_start_activity_".equals(method)) {
                extras.setClassLoader(getClass().getClassLoader());
                extras.getInt("userId");
                Intent intent = extras.getParcelable("intent");
                return null;
            } else if ("_es_|_start_service_".equals(method)) {
                extras.setClassLoader(getClass().getClassLoader());
                int userId = extras.getInt("userId");
                Intent intent = extras.getParcelable("intent");
                activityService.startService(userId, intent);
                return null;
            } else if ("_es_|_launch_activity_from_history_".equals(method)) {
            }
        }

        // Reached for null extras, unknown methods and the history branch, where the base
        // ContentProvider returns null.
        return super.call(method, arg, extras);
    }



    /**
     * Returns false to refuse an init. An empty or null process name is always allowed and leaves
     * no record. Attempts are counted in six-minute windows, and refused attempts count too.
     * Synchronized because call() can arrive on several binder threads at once.
     */
    private synchronized boolean checkRateLimit(String process,ClientInfo info){
        if(!TextUtils.isEmpty(process)){
            TryRecord record = recordsByProcess.get(process);
            if(record == null){
                // first init
                record = new TryRecord();
                record.windowStart = System.currentTimeMillis();
                recordsByProcess.put(process,record);
                record.tryCount ++;
            }else{
                record.tryCount ++;
                // next attempt
                long cur = System.currentTimeMillis();
                // A windowCount of 2 or more is a lock-out. Attempts are refused until an hour has
                // passed since the last allowed one, with one report per process name. After that
                // hour the record restarts at 6 tries in a fresh window.
                if(record.windowCount >= 2 ){
                    if(cur - record.lastAllowedAt < 60* 60 * 1000){
                        if(!record.reported){
                            // report
                            record.reported = true;
                            reportMaxTry(process);
                        }
                        return false;
                    }else{
                        // balance it again
                        record.tryCount = 6;
                        record.windowCount = 1;
                        record.windowStart = cur;
                    }
                }
                // Once six minutes have passed, the attempt is allowed and opens a new window at
                // one try, leaving lastAllowedAt unchanged.
                if(cur - record.windowStart > 6 * 60 * 1000){
                    // next window; only a run of windows that each reached 12 tries counts toward the lock-out
                    record.windowStart = cur;
                    // Example: 13 tries in the old window raise windowCount from 1 to 2, which
                    // arms the lock-out check on the next call; 12 or fewer reset it to 0.
                    record.windowCount = record.tryCount > 12 ? record.windowCount + 1 : 0;
                    record.tryCount = 1;
                }else{
                    // Within a window, the 12th try and every later one are refused.
                    if(record.tryCount >= 12){
                        return false;
                    }else if((cur - record.windowStart) >=  2*60*1000){
                        float elapsedMinutes = (float) ((cur - record.windowStart)/1000.0/60.0);
                        if(record.tryCount / elapsedMinutes >= 2.0f) {
                            return false;
                        }
                    }
                    record.lastAllowedAt = cur;
                }
            }
        }

        return true;
    }

    /**
     * Sends a one-off event naming the locked-out process; any failure is printed and swallowed so
     * the limiter still returns its result.
     */
    private void reportMaxTry(String process){
        try{
            JSONObject json = new JSONObject();
            json.put("process",process == null ? "" :process);
            SpBroadCastReport.get().sendReportBroadcast("init_provider_max_try",json);
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    class TryRecord{
        public long lastAllowedAt;
        public long windowStart;
        public int tryCount ;
        /**
         * Number of consecutive windows that ended with more than 12 tries.
         */
        public int windowCount;
        public boolean reported;
    }

}
