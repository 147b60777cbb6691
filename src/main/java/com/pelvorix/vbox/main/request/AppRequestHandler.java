package com.pelvorix.vbox.main.request;

import android.content.Context;
import android.util.Log;

import com.bellevo.ui.inf.LibAppPluginOps;
import com.bellevo.ui.thread.TaskRunner;

import java.io.IOException;

/**
 * Handles the engine's install and uninstall requests in the server process: an installed package
 * that needs it gets its APK optimised off the calling thread.
 */
public class AppRequestHandler implements LibAppPluginOps.ApkRequestListener {

    private static final String TAG = "AppRequestHandler";

    private final Context context;

    public AppRequestHandler(Context context) {
        this.context = context;
    }

    @Override
    public void onRequestInstall(final String pkg, String sharedPkg, boolean needOpt) {
        Log.d(TAG, "install " + pkg + " shared=" + sharedPkg + " opt=" + needOpt);
        if (!needOpt || pkg == null) {
            return;
        }
        TaskRunner.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    LibAppPluginOps.preApkOpt(pkg);
                } catch (IOException e) {
                    Log.e(TAG, "preApkOpt " + pkg, e);
                }
            }
        });
    }

    @Override
    public void onRequestUninstall(String pkg) {
        Log.d(TAG, "uninstall " + pkg);
    }
}
