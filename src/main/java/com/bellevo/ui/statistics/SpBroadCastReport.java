/*
 * Turns statistics events into broadcasts with the action ACTION_SP_BROADCAST_REPORT. Each
 * broadcast carries either a key and a JSON string or, for activity reports, an is-active flag
 * with a class and a name. A lazily created singleton holds the context and the "serverPreference"
 * preferences, both set by setContext, which must run before any report. Some reports are sent at
 * once on the caller's thread. Others are wrapped in ReportAction or StartProcessSuccessAction and
 * posted to a main-looper handler, which sends them later.
 */
package com.bellevo.ui.statistics;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.pelvorix.vbox.helper.utils.EsLog;
import com.pelvorix.vbox.server.esservice.am.ActivityService;

import org.json.JSONException;
import org.json.JSONObject;

public class SpBroadCastReport {

    public static final String ACTION_SP_BROADCAST_REPORT = "com.intent.action_sp_broadcast_report";
    public static final String EXT_ACTIVE_CLASS = "active_class";
    public static final String EXT_ACTIVE_NAME = "active_name";
    public static final String EXT_IS_ACTIVE = "is_active";
    public static final String EXT_KEY = "key";
    public static final String EXT_VALUE = "value";
    public static final String SERVER_PREFERENCES = "serverPreference";
    private static SpBroadCastReport instance;
    private Context context;
    private SharedPreferences mServerPreference;
    /**
     * Bound to the main looper, so posted actions run on the main thread whatever thread posted
     * them.
     */
    private Handler mUIHandler = new Handler(Looper.getMainLooper());

    private SpBroadCastReport() {
    }

    /**
     * Returns the shared instance.
     *
     * @return the shared report instance
     */
    public static SpBroadCastReport get() {
        // Double-checked locking: the outer check skips the lock once the instance exists, and the
        // inner check stops two threads from both creating one.
        if (instance == null) {
            synchronized (SpBroadCastReport.class) {
                if (instance == null) {
                    instance = new SpBroadCastReport();
                }
            }
        }
        return instance;
    }

    public void setContext(Context context) {
        this.context = context;
        // reportLogin reads this without a null check, so setContext has to run before it.
        mServerPreference = this.context.getSharedPreferences(SERVER_PREFERENCES, Context.MODE_PRIVATE);
    }

    public void sendReportBroadcast(String statisticKey, JSONObject jsonObject) {
        if (context == null) {
            EsLog.e("SpBroadCastReport", " context is null, please init context");
        } else {
            // A null payload is sent as the empty object string "{}".
            if (jsonObject == null) {
                jsonObject = new JSONObject();
            }
            Intent intent = new Intent(ACTION_SP_BROADCAST_REPORT);
            intent.putExtra(EXT_KEY, statisticKey);
            intent.putExtra(EXT_VALUE, jsonObject.toString());
            context.sendBroadcast(intent);
        }

    }

    public void reportLogin(){
        // Reports at most once per preferences file. The flag is written right after posting, so
        // it is already set before the posted broadcast has run.
        boolean hasLogin = mServerPreference.getBoolean(StatisticsContants.KEY_HAS_LOGIN, false);
        if(!hasLogin){
            sendReportBroadcastAsync(StatisticsContants.KEY_HAS_LOGIN, null);
            mServerPreference.edit().putBoolean(StatisticsContants.KEY_HAS_LOGIN, true).apply();
        }
    }


    public void reportStartProcess(int pid){
        // After 2000 ms on the main thread, the action checks whether the process with this pid is
        // still found and reports true or false under start_successed. The context is captured
        // now, so if it is null nothing is sent.
        mUIHandler.postDelayed(new StartProcessSuccessAction(context, pid, StatisticsContants.KEY_HAS_START_SUCCESS, new JSONObject()), 2000);

    }

    public static class StartProcessSuccessAction implements Runnable {

        public Context mContext;
        public int mPid;
        public String mKey;
        public JSONObject mValue;
        public boolean hasSuccessed;

        public StartProcessSuccessAction(Context context, int pid, String key, JSONObject json) {
            mContext = context;
            mPid = pid;
            mKey = key;
            mValue = json;
        }

        @Override
        public void run() {
            // Reset on each run so the result reflects only the current lookup.
            hasSuccessed = false;
            if (ActivityService.get().findProcess(mPid) != null) {
                hasSuccessed = true;
            }
            if (mContext != null) {
                if (mValue == null) {
                    mValue = new JSONObject();
                }
                try {
                    // Writes the result into the same JSONObject it was given, so the flag travels
                    // inside the value string next to any fields already there.
                    mValue.put(StatisticsContants.KEY_HAS_START_SUCCESS, hasSuccessed);
                    Intent intent = new Intent(ACTION_SP_BROADCAST_REPORT);
                    intent.putExtra(EXT_KEY, mKey);
                    intent.putExtra(EXT_VALUE, mValue.toString());
                    mContext.sendBroadcast(intent);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    public void sendReportBroadcastAsync(String statisticKey, JSONObject jsonObject) {
        // The context is captured when posting. Unlike the synchronous sender, a null context here
        // is skipped silently when the action runs.
        mUIHandler.post(new ReportAction(context, statisticKey, jsonObject));
    }

    public void sendReportActiveBroadcast(String activeClass, String activeName) {
        if (context == null) {
            EsLog.e("SpBroadCastReport", " context is null, please init context");
        } else {
            Intent intent = new Intent(ACTION_SP_BROADCAST_REPORT);
            // Active reports carry no EXT_KEY; a receiver tells them apart by EXT_IS_ACTIVE being
            // true.
            intent.putExtra(EXT_IS_ACTIVE, true);
            intent.putExtra(EXT_ACTIVE_CLASS, activeClass);
            intent.putExtra(EXT_ACTIVE_NAME, activeName);
            context.sendBroadcast(intent);
        }
    }

    public static class ReportAction implements Runnable {
        public Context mContext;
        public String mKey;
        public JSONObject mValue;

        public ReportAction(Context context, String key, JSONObject json) {
            mContext = context;
            mKey = key;
            mValue = json;
        }

        @Override
        public void run() {
            if (mContext != null) {
                if (mValue == null) {
                    mValue = new JSONObject();
                }
                Intent intent = new Intent(ACTION_SP_BROADCAST_REPORT);
                intent.putExtra(EXT_KEY, mKey);
                intent.putExtra(EXT_VALUE, mValue.toString());
                mContext.sendBroadcast(intent);
            }
        }
    }
}
