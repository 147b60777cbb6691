/*
 * Supplies ConfigManager's fallback values. createDefaults ignores its context and returns a
 * DefaultValues, whose fillDefaults puts each known key with a typed value into the given map.
 */
package com.pelvorix.vbox.main.util;

import android.content.Context;

import java.util.Map;

public class DefaultConfig {

    public static ConfigManager.Defaults createDefaults(Context context) {
        return new DefaultValues();
    }

    public static class DefaultValues implements ConfigManager.Defaults {

        @Override
        public void fillDefaults(Map<String, Object> defaults) {
            // The l suffix boxes these as Long rather than Integer; unsuffixed numbers such as 32
            // are boxed as Integer and false as Boolean.
            defaults.put("addapp_dialog_show_start", -1l);
            defaults.put("launch_app_packagename", "");
            defaults.put("longclick_guide_show_times", 0);
            defaults.put("feedback_user_action", "");

            defaults.put("installMode", 32);

            defaults.put("cloudrateCount", 1);
            defaults.put("cloudlaunchAppCount", 2);
            defaults.put("rateCount", 0);
            defaults.put("launchhomeCount", 0);
            defaults.put("launchDualAppCount", 0);
            defaults.put("homeFirstlaunchTime", 0l);
            defaults.put("has_show_progress_guide", false);

            defaults.put("version_code", 0);
            defaults.put("last_launch_time", -1l);
            defaults.put("last_notify_later", -1l);
            defaults.put("has_new_version", false);

            defaults.put("token", "");
            // Zero makes CrashUploadService's first check see a very long elapsed time and upload
            // at once.
            defaults.put("lastUploadCrashTime", 0l);
        }
    }
}
